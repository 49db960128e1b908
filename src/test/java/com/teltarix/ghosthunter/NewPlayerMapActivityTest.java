/*
 * Tests the new-player area for a member of grade 1 registered in setUp, with taskLevel and
 * memberTask pulled from the server. Time moves forward only through idle, which advances the main
 * looper; frames are 100 ms apart and real view animations are on, so the ghosts and panels run on
 * that clock. touch sends a raw down/up pair, and started takes the next launched screen and
 * checks its class and request code. Together they test ghost panels and fights, the return of a
 * beaten ghost, the task hint, the bottom bar, the Back list and menu status 80.
 */
package com.teltarix.ghosthunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import gameserver.Store;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowView;

import teltarix.StartState;
import teltarix.game.member.MemberHelper;
import teltarix.game.member.MemberInfo;
import teltarix.tss.database.DBHelper;

/** The new-player area of a newly registered member (grade 1), its tasks synced from the server. */
@RunWith(RobolectricTestRunner.class)
public class NewPlayerMapActivityTest {
	/**
	 * BODY[i] and GHOST[i] belong to the same ghost; index 5 is the sixth ghost, sent as
	 * monsterIndex 5.
	 */
	private static final int[] BODY = { R.id.ivMonsterBody01, R.id.ivMonsterBody02, R.id.ivMonsterBody03,
			R.id.ivMonsterBody04, R.id.ivMonsterBody05, R.id.ivMonsterBody06 };
	private static final int[] GHOST = { R.id.lyMonster01, R.id.lyMonster02, R.id.lyMonster03, R.id.lyMonster04,
			R.id.lyMonster05, R.id.lyMonster06 };

	private Application app;
	private NewPlayerMapActivity area;

	@After
	public void tearDown() {
		// Switches real view animations back off so they do not carry into other tests.
		ShadowView.setUseRealViewAnimations(false);
	}

	@Before
	public void setUp() throws Exception {
		// Resets the StartState shared with other tests before a new member is registered.
		StartState.reset();
		// With a 100 ms frame delay, every idle advances animation frames in 100 ms steps.
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(100));
		// the panel's rings turn for ever: Robolectric's own animation runner would run them within one idle
		ShadowView.setUseRealViewAnimations(true);
		app = RuntimeEnvironment.getApplication();
		MemberInfo.init(app);
		// Reg must return 1 for this fresh user name, or the rest of the setup is meaningless.
		assertEquals(1, new MemberHelper(app).Reg("temp__", ""));
		DBHelper db = new DBHelper(app);
		// Pulls both task tables into the local database so the area can show the task hint.
		db.updateData("taskLevel");
		db.updateData("memberTask");
	}

	/** The area as the start opens it for a member of grade 1. */
	private void open() {
		area = Robolectric.buildActivity(NewPlayerMapActivity.class).setup().get();
	}

	private static void idle(long ms) {
		// idleFor moves the main looper clock forward by ms and runs every task that falls due in
		// that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Sends a down and then an up at (0,0) straight to the view, then idles 50 ms so the handlers
	 * that react to the touch can run.
	 */
	static void touch(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle(50);
	}

	private String text(int id) {
		return ((TextView) area.findViewById(id)).getText().toString();
	}

	/**
	 * Takes the next launch made for a result, so each call checks the next screen opened, in
	 * order. It asserts the target class and the request code, then returns the launch for its
	 * extras.
	 */
	private ShadowActivity.IntentForResult started(Class<?> screen, int requestCode) {
		ShadowActivity.IntentForResult r = shadowOf(area).getNextStartedActivityForResult();
		assertEquals(screen.getName(), r.intent.getComponent().getClassName());
		assertEquals(requestCode, r.requestCode);
		return r;
	}

	@Test
	public void sixGhostsShowTheirStatsAndABeatenOneComesBackLater() {
		open();
		// 3.5 s of looper time lets all six ghosts appear with their animations running.
		idle(3500);
		for (int i = 0; i < 6; i++) {
			ImageView body = (ImageView) area.findViewById(BODY[i]);
			assertEquals(View.VISIBLE, body.getVisibility());
			assertTrue(((AnimationDrawable) body.getDrawable()).isRunning());
		}

		// the fourth ghost is a grade-1 one
		touch(area.findViewById(R.id.ivMonsterBody04));
		assertEquals(View.VISIBLE, area.findViewById(R.id.flMonster).getVisibility());
		assertEquals("黄衣幽灵", text(R.id.tvMonsterName));
		assertEquals("100", text(R.id.tvMonsterLife));
		assertEquals("1级", text(R.id.tvMonsterGrade));
		assertEquals("防御:10", text(R.id.tvMonsterDefense));
		assertEquals("敏捷:25", text(R.id.tvMonsterSensitivity));
		assertEquals("攻击:10", text(R.id.tvMonsterLethal));
		touch(area.findViewById(R.id.btExit));
		assertEquals(View.GONE, area.findViewById(R.id.flMonster).getVisibility());

		// the sixth, grade 2, is fought with its own figures
		touch(area.findViewById(R.id.ivMonsterBody06));
		assertEquals("铜衣幽灵", text(R.id.tvMonsterName));
		touch(area.findViewById(R.id.btStartWar));
		// Fights are started with request code 0, and the other screens with 1.
		ShadowActivity.IntentForResult war = started(MonsterGreenWarActivity.class, 0);
		assertEquals(5, war.intent.getIntExtra("monsterIndex", -1));
		assertEquals(0, war.intent.getIntExtra("fromType", -1));
		assertEquals(2, war.intent.getIntExtra("grade", -1));
		// The grade-2 ghost carries 200 life, 20 attack, 15 defense and 30 sensitivity, against
		// 100 life and grade 1 for the fourth ghost.
		assertEquals(200, war.intent.getIntExtra("life", -1));
		assertEquals(20, war.intent.getIntExtra("attack", -1));
		assertEquals(15, war.intent.getIntExtra("defense", -1));
		assertEquals(30, war.intent.getIntExtra("sensitivity", -1));

		// A result of status 1 from the fight closes the panel and hides only the beaten ghost; 9
		// s later it is visible again.
		shadowOf(area).receiveResult(war.intent, Activity.RESULT_OK, new Intent().putExtra("status", 1));
		idle(100);
		assertEquals(View.GONE, area.findViewById(R.id.flMonster).getVisibility());
		assertEquals(View.GONE, area.findViewById(R.id.lyMonster06).getVisibility());
		assertEquals(View.VISIBLE, area.findViewById(R.id.lyMonster05).getVisibility());
		idle(9000);
		assertEquals(View.VISIBLE, area.findViewById(R.id.lyMonster06).getVisibility());
	}

	@Test
	public void leavingWhileABeatenGhostIsAwayIsQuiet() {
		ActivityController<NewPlayerMapActivity> c = Robolectric.buildActivity(NewPlayerMapActivity.class).setup();
		area = c.get();
		idle(3500);
		touch(area.findViewById(R.id.ivMonsterBody04));
		touch(area.findViewById(R.id.btStartWar));
		ShadowActivity.IntentForResult war = started(MonsterGreenWarActivity.class, 0);
		shadowOf(area).receiveResult(war.intent, Activity.RESULT_OK, new Intent().putExtra("status", 1));
		// the closed panel's rings have done their turn
		idle(1500);
		// The test passes if the return scheduled for the destroyed area runs during the 9 s idle
		// without throwing.
		c.pause().stop().destroy();
		// the ghost's return comes after the area is gone
		idle(9000);
	}

	@Test
	public void theTaskHintTheBottomBarAndBack() {
		open();
		assertEquals("初识幽灵", text(R.id.tvTaskLevelTitle));
		assertEquals("在新手区捕捉1只幽灵", text(R.id.tvTaskLevelDesc));

		// the hint opens the task's levels; when the first is cleared, the hint moves on
		touch(area.findViewById(R.id.tvTaskLevelDesc));
		// The hint opens the new-player task (tId 3) with request code 1 and the title "新手任务".
		ShadowActivity.IntentForResult levels = started(MyTaskLevelActivity.class, 1);
		assertEquals("新手任务", levels.intent.getStringExtra("title"));
		assertEquals(3, levels.intent.getIntExtra("tId", -1));
		// Marks level 1 as finished in the server store and pulls memberTask again, so the area
		// reads the change when the result comes back.
		Store.change(Store.find("memberTask", "memberId", MemberInfo.memberId()).stream()
				.filter(r -> r.get("tId").equals("3")).findFirst().get(), "finishLevelCount", "1", "finishLevelIds", ",1");
		new DBHelper(app).updateData("memberTask");
		shadowOf(area).receiveResult(levels.intent, Activity.RESULT_OK, new Intent());
		assertEquals("小试身手", text(R.id.tvTaskLevelTitle));
		touch(area.findViewById(R.id.ibTask));
		started(MyTaskLevelActivity.class, 1);

		// the bottom bar; a screen handing back no status leaves the area as it was
		touch(area.findViewById(R.id.ibStatus));
		ShadowActivity.IntentForResult me = started(MyInfomationActivity.class, 1);
		// flBG covers the area while a child screen is open; an empty result hides it again after
		// 300 ms.
		assertEquals(View.VISIBLE, area.findViewById(R.id.flBG).getVisibility());
		shadowOf(area).receiveResult(me.intent, Activity.RESULT_OK, new Intent());
		idle(300);
		assertEquals(View.GONE, area.findViewById(R.id.flBG).getVisibility());
		assertFalse(area.isFinishing());
		touch(area.findViewById(R.id.ibCenter));
		// Both the center and system buttons open MainMenuActivity; only the "go" extra tells them
		// apart.
		assertEquals("center", started(MainMenuActivity.class, 1).intent.getStringExtra("go"));
		touch(area.findViewById(R.id.ibMC));
		started(MyMagicCubeActivity.class, 1);
		touch(area.findViewById(R.id.ibGoto));
		started(MyGoodsBackpackActivity.class, 1);
		touch(area.findViewById(R.id.ibSystem));
		ShadowActivity.IntentForResult system = started(MainMenuActivity.class, 1);
		assertEquals("system2", system.intent.getStringExtra("go"));

		// Back offers the system list; "返回,继续练习" only closes it, "探索区" opens the map
		area.onBackPressed();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		// The Back list has five items: item 4 only closes it, and item 0 opens MapViewActivity
		// and finishes the area.
		assertEquals(5, shadowOf(list).getItems().length);
		assertEquals("探索区", shadowOf(list).getItems()[0]);
		shadowOf(list).clickOnItem(4);
		assertFalse(area.isFinishing());
		area.onBackPressed();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(MapViewActivity.class.getName(), shadowOf(area).getNextStartedActivity().getComponent().getClassName());
		assertTrue(area.isFinishing());
	}

	@Test
	public void statusEightyFromTheMenuOpensTheMap() {
		open();
		touch(area.findViewById(R.id.ibSystem));
		ShadowActivity.IntentForResult system = started(MainMenuActivity.class, 1);
		// A menu result carrying status 80 makes the area open the map, finish, and set its own
		// result to RESULT_OK.
		shadowOf(area).receiveResult(system.intent, Activity.RESULT_OK, new Intent().putExtra("status", 80));
		assertEquals(MapViewActivity.class.getName(), shadowOf(area).getNextStartedActivity().getComponent().getClassName());
		assertTrue(area.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(area).getResultCode());
	}
}
