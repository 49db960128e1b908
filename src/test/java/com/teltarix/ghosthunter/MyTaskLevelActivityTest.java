/*
 * Tests the task screens for a fresh member: tab switching in MyTaskActivity, and clearing
 * new-player task levels in order in MyTaskLevelActivity. The level screen is built from the very
 * intent NewPlayerMapActivity started, so its extras are those the map sends. Each cleared level
 * is checked in the award panel, in MemberInfo and in the local database through DBHelper. The
 * result is then handed back to the map, whose next-level hint must move on.
 */
package com.teltarix.ghosthunter;

import static com.teltarix.ghosthunter.Social2Support.tap;
import static com.teltarix.ghosthunter.Social2Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import teltarix.game.member.MemberInfo;
import teltarix.tss.database.DBHelper;

@RunWith(RobolectricTestRunner.class)
public class MyTaskLevelActivityTest {

	/**
	 * This is the application the fresh member was created in; DBHelper opens its local database.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = Social2Support.newMember();
	}

	@Test
	public void taskTabsSwitch() {
		// MapView's ibTask opens it with empty extras
		MyTaskActivity a = Robolectric.buildActivity(MyTaskActivity.class, new Intent(app, MyTaskActivity.class)).setup().get();
		tap(a.findViewById(R.id.btTab2));
		// getCreatedFromResId tells which drawable a background came from: the tapped tab shows
		// tab_selected and the others tab_key.
		assertEquals(R.drawable.tab_selected, shadowOf(a.findViewById(R.id.btTab2).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.tab_key, shadowOf(a.findViewById(R.id.btTab0).getBackground()).getCreatedFromResId());
		tap(a.findViewById(R.id.ibReturn));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void challengeLevelsInTurn() throws Exception {
		// the new-player area shows the next level and opens the levels from its task button
		NewPlayerMapActivity map = Robolectric.buildActivity(NewPlayerMapActivity.class).setup().get();
		TextView hint = map.findViewById(R.id.tvTaskLevelTitle);
		assertEquals("初识幽灵", hint.getText().toString());
		tap(map.findViewById(R.id.ibTask));
		// Reusing the map's intent gives the level screen the title and task id the map chose.
		ShadowActivity.IntentForResult opened = shadowOf(map).getNextStartedActivityForResult();
		MyTaskLevelActivity a = Robolectric.buildActivity(MyTaskLevelActivity.class, opened.intent).setup().get();
		assertEquals("新手任务", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
		ListView lv = a.findViewById(R.id.lv);
		// The task has four levels; the first awards 20 exp and 100 SC.
		assertEquals(4, lv.getAdapter().getCount());
		assertEquals("经验:20;星币:100", row(lv, 0).get("tvAward"));
		// The "1" marks the level that is open for play, and it moves one row down after each
		// clear.
		assertLevel(lv, "1", "0", "0", "0");

		long sc = MemberInfo.getSC();
		// Tapping a level row plays it; the winner panel appearing marks the reply as handled.
		shadowOf(lv).performItemClick(0);
		View winner = a.findViewById(R.id.lyWinner);
		waitFor(() -> winner.getVisibility() == View.VISIBLE);
		GridView award = a.findViewById(R.id.gvWinnerGoods);
		assertEquals(2, award.getAdapter().getCount());
		assertEquals("经验", ((Map<?, ?>) award.getAdapter().getItem(0)).get("tvName"));
		assertEquals("20", ((Map<?, ?>) award.getAdapter().getItem(0)).get("tvNum"));
		assertEquals("星币", ((Map<?, ?>) award.getAdapter().getItem(1)).get("tvName"));
		// The fresh member's exp goes from 0 to 20.
		assertEquals(20, MemberInfo.getLong("exp"));
		assertEquals(sc + 100, MemberInfo.getSC());
		assertEquals(R.drawable.task_finish, row(lv, 0).get("ivKey"));
		assertLevel(lv, "0", "1", "0", "0");
		DBHelper db = new DBHelper(app);
		// finishLevelIds grows as a comma-prefixed list: ",1" after the first level, then ",1,2".
		assertEquals(",1", db.getStr("select finishLevelIds from memberTask where tId=3 and memberId=" + MemberInfo.memberId()));

		// the next level's award holds goods: the member's goods row comes with the reply
		tap(a.findViewById(R.id.btWinnerFinish));
		assertEquals(View.GONE, winner.getVisibility());
		// The potion count is read before the second level so that its award of 2 can be checked
		// as a difference.
		int potions = db.getInt("select sum(num) from memberGoods where gId=20 and memberId=" + MemberInfo.memberId());
		shadowOf(lv).performItemClick(1);
		waitFor(() -> winner.getVisibility() == View.VISIBLE);
		// This award has a third entry for the goods: 2 of gId 20, added to the member's rows.
		assertEquals(3, award.getAdapter().getCount());
		assertEquals("2", ((Map<?, ?>) award.getAdapter().getItem(2)).get("tvNum"));
		assertEquals(potions + 2, db.getInt("select sum(num) from memberGoods where gId=20 and memberId=" + MemberInfo.memberId()));
		assertLevel(lv, "0", "0", "1", "0");
		assertEquals(",1,2", db.getStr("select finishLevelIds from memberTask where tId=3 and memberId=" + MemberInfo.memberId()));

		// back to the new-player area, which reads the status and shows the next level
		tap(a.findViewById(R.id.ibReturn));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The two activities were built apart, so the level screen's result is handed to the map
		// by hand. Idling the main looper then runs the map's posted work before the hint is read.
		shadowOf(map).receiveResult(opened.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("魔方之力", hint.getText().toString());
	}

	private static Map<?, ?> row(ListView lv, int i) {
		return (Map<?, ?>) lv.getAdapter().getItem(i);
	}

	/**
	 * Compares each row's tvStatus with the given list, naming the level on failure.
	 */
	private static void assertLevel(ListView lv, String... status) {
		for (int i = 0; i < status.length; i++) {
			assertEquals("level " + (i + 1), status[i], row(lv, i).get("tvStatus"));
		}
	}
}
