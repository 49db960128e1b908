/*
 * Opens the main menu screen with each "go" value and checks its title, which of the eight rows
 * show and with what labels. It also checks which screen each row starts and the status handed
 * back when a row closes the menu. menu builds the screen and checks it against ROWS and BUTTONS
 * by index. opens touches a button and returns the intent it started, while closes sends a raw
 * down and up pair and reads the result at once. The second test runs the database steps of the
 * logout and clear-data rows by hand, then starts the welcome screen and waits for it to rebuild
 * the tables and ask for a login.
 */
package com.teltarix.ghosthunter;

import static com.teltarix.ghosthunter.SocialState.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import teltarix.game.member.MemberInfo;
import teltarix.tss.database.DBHelper;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

	/**
	 * Row i's layout goes with BUTTONS[i]; menu pairs both by position with labels[i + 1].
	 */
	private static final int[] ROWS = { R.id.lyMainMenu11, R.id.lyMainMenu12, R.id.lyMainMenu13, R.id.lyMainMenu14,
			R.id.lyMainMenu15, R.id.lyMainMenu16, R.id.lyMainMenu17, R.id.lyMainMenu18 };
	private static final int[] BUTTONS = { R.id.btMainMenu11, R.id.btMainMenu12, R.id.btMainMenu13, R.id.btMainMenu14,
			R.id.btMainMenu15, R.id.btMainMenu16, R.id.btMainMenu17, R.id.btMainMenu18 };

	@Test
	public void menusShowTheirRowsOpenTheirScreensAndReturnTheirStatus() throws Exception {
		SocialState.newMember();
		Activity me = menu("me", "我的功能", "我的状态", "我的背包", "我的魔方", "我的消息", "我的好友", "邀请朋友");
		Class<?>[] mine = { MyInfomationActivity.class, MyGoodsBackpackActivity.class, MyMagicCubeActivity.class,
				MessageActivity.class, FansListActivity.class, SendToWeixinActivity.class };
		for (int i = 0; i < mine.length; i++) {
			opens(me, i, mine[i]);
		}

		Activity center = menu("center", "星爵基地", "物品商店", "魔方研究所", "魔方交易", "仓库", "魔方实验室", "排行榜", "星际金库");
		opens(center, 0, GoodsShoppingActivity.class);
		opens(center, 1, MagicCubeShoppingActivity.class);
		// The third center row starts no screen.
		touch(center.findViewById(BUTTONS[2]));
		assertNull(shadowOf(center).getNextStartedActivity());
		opens(center, 4, MagicCubeLabActivity.class);
		opens(center, 6, BankActivity.class);
		// The sixth center row changes the menu in place: the title becomes the rankings title,
		// and each of the first four buttons starts ListActivity with its list type.
		touch(center.findViewById(BUTTONS[5]));
		assertEquals("排行榜", text(center, R.id.tvTitle));
		String[] lists = { "exp", "riches", "reputation", "nearby" };
		for (int i = 0; i < lists.length; i++) {
			assertEquals(new String[] { "验验排行榜", "财富排行榜", "声望排行榜", "离你最近的人" }[i], text(center, BUTTONS[i]));
			assertEquals(lists[i], opens(center, i, ListActivity.class).getStringExtra("type"));
		}

		Activity system = menu("system", "系统专区", "离线地图", "新手区", "注销账户退出", "清空数据退出", "直接退出");
		opens(system, 0, MapManageActivity.class);
		// Each closing row finishes its menu, so every later close builds a fresh one. System rows
		// 1 and 4 give 80 and 99, and system2 rows 0 and 3 give the same two values.
		closes(system, 1, 80);
		closes(menu("system", "系统专区", "离线地图", "新手区", "注销账户退出", "清空数据退出", "直接退出"), 4, 99);
		closes(menu("system2", "系统专区", "探索区", "注销账户退出", "清空数据退出", "直接退出"), 0, 80);
		closes(menu("system2", "系统专区", "探索区", "注销账户退出", "清空数据退出", "直接退出"), 3, 99);

		// the close button hands back status 1 once the rows have slid out
		Activity again = menu("me", "我的功能", "我的状态", "我的背包", "我的魔方", "我的消息", "我的好友", "邀请朋友");
		touch(again.findViewById(R.id.ibClose));
		// The close result is set only after the rows slide out, so one second of looper time is
		// run first.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(again.isFinishing());
		assertEquals(1, shadowOf(again).getResultIntent().getIntExtra("status", 0));
	}

	/**
	 * 注销账户退出 and 清空数据退出 end in System.exit(0), which a test JVM must not reach: this runs
	 * what those rows run before it, then the game starts again.
	 */
	@Test
	public void logoutClearsTheMembersRowsAndClearingDataLetsTheGameStartAgain() throws Exception {
		String id = SocialState.newMember();
		Context app = RuntimeEnvironment.getApplication();
		DBHelper db = new DBHelper(app);
		// updateData fills the member's messages and goods, so the clear below has rows to remove.
		db.updateData("memberMessage");
		db.updateData("memberGoods");
		assertTrue(db.getInt("select count(*) from memberMessage where toId=" + id) > 0);
		// 注销账户退出
		db.clearMemberData(MemberInfo.memberId());
		MemberInfo.clear();
		assertEquals(0, db.getInt("select count(*) from memberMessage where toId=" + id));
		assertEquals(0, db.getInt("select count(*) from memberGoods where memberId=" + id));
		assertEquals("", MemberInfo.memberId());
		// 清空数据退出, twice
		MemberInfo.clear();
		// The second clearAllTable runs on an empty database and must not throw; afterwards
		// sqlite_master lists no tables beyond SQLite's and Android's own.
		db.clearAllTable();
		db.clearAllTable();
		assertEquals(0, db.getInt("select count(*) from sqlite_master where type='table' and name not like 'sqlite%' and name not like 'android%'"));

		// the game starts again: its sync makes the tables anew, and the player is asked to log in
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Polls for up to 20 s of real time, running 100 ms of looper time and sleeping 20 ms each
		// round so that background work can post back; if nothing starts, next stays null and the
		// next line fails.
		long end = System.currentTimeMillis() + 20000;
		Intent next = null;
		while (next == null && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
			next = shadowOf(welcome).getNextStartedActivity();
		}
		assertEquals(SelectLoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(db.getInt("select count(*) from monsterFace") > 0);
		assertTrue(db.getInt("select count(*) from taskLevel") > 0);
	}

	private static Activity menu(String go, String... labels) {
		Bundle b = new Bundle();
		b.putString("go", go);
		Activity a = Robolectric.buildActivity(MainMenuActivity.class, new Intent().putExtras(b)).setup().get();
		assertEquals(labels[0], text(a, R.id.tvTitle));
		for (int i = 0; i < ROWS.length; i++) {
			// labels[0] is the title, so row i is shown only while i + 1 < labels.length;
			// "system2" with five labels shows four rows and hides the other four.
			boolean used = i + 1 < labels.length;
			assertEquals(used ? View.VISIBLE : View.GONE, a.findViewById(ROWS[i]).getVisibility());
			if (used) {
				assertEquals(labels[i + 1], text(a, BUTTONS[i]));
			}
		}
		return a;
	}

	private static Intent opens(Activity a, int row, Class<?> screen) {
		touch(a.findViewById(BUTTONS[row]));
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return started;
	}

	/** The status the caller gets: the result at finish (system2 also schedules a later close(1)). */
	private static void closes(Activity a, int row, int status) {
		View v = a.findViewById(BUTTONS[row]);
		// No looper time runs after the up event, so the finish and its status must be set while
		// that event is handled.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(status, shadowOf(a).getResultIntent().getIntExtra("status", 0));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
