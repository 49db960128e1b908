package com.teltarix.ghosthunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import gameserver.Store;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import teltarix.StartState;
import teltarix.game.member.MemberHelper;
import teltarix.game.member.MemberInfo;
import teltarix.tss.database.DBHelper;

/** The new-player area of a newly registered member (grade 1), its tasks synced from the server. */
@RunWith(RobolectricTestRunner.class)
public class NewPlayerMapActivityTest {
	private Application app;
	private NewPlayerMapActivity area;

	@Before
	public void setUp() throws Exception {
		StartState.reset();
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(100));
		app = RuntimeEnvironment.getApplication();
		MemberInfo.init(app);
		assertEquals(1, new MemberHelper(app).Reg("temp__", ""));
		DBHelper db = new DBHelper(app);
		db.updateData("taskLevel");
		db.updateData("memberTask");
	}

	/** The area as the start opens it for a member of grade 1. */
	private void open() {
		area = Robolectric.buildActivity(NewPlayerMapActivity.class).setup().get();
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void touch(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle(50);
	}

	private String text(int id) {
		return ((TextView) area.findViewById(id)).getText().toString();
	}

	private ShadowActivity.IntentForResult started(Class<?> screen, int requestCode) {
		ShadowActivity.IntentForResult r = shadowOf(area).getNextStartedActivityForResult();
		assertEquals(screen.getName(), r.intent.getComponent().getClassName());
		assertEquals(requestCode, r.requestCode);
		return r;
	}

	@Test
	public void theTaskHintTheBottomBarAndBack() {
		open();
		assertEquals("初识幽灵", text(R.id.tvTaskLevelTitle));
		assertEquals("在新手区捕捉1只幽灵", text(R.id.tvTaskLevelDesc));

		// the hint opens the task's levels; when the first is cleared, the hint moves on
		touch(area.findViewById(R.id.tvTaskLevelDesc));
		ShadowActivity.IntentForResult levels = started(MyTaskLevelActivity.class, 1);
		assertEquals("新手任务", levels.intent.getStringExtra("title"));
		assertEquals(3, levels.intent.getIntExtra("tId", -1));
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
		assertEquals(View.VISIBLE, area.findViewById(R.id.flBG).getVisibility());
		shadowOf(area).receiveResult(me.intent, Activity.RESULT_OK, new Intent());
		idle(300);
		assertEquals(View.GONE, area.findViewById(R.id.flBG).getVisibility());
		assertFalse(area.isFinishing());
		touch(area.findViewById(R.id.ibCenter));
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
		shadowOf(area).receiveResult(system.intent, Activity.RESULT_OK, new Intent().putExtra("status", 80));
		assertEquals(MapViewActivity.class.getName(), shadowOf(area).getNextStartedActivity().getComponent().getClassName());
		assertTrue(area.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(area).getResultCode());
	}
}
