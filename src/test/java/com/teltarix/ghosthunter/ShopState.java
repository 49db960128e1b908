package com.teltarix.ghosthunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import teltarix.StartState;
import teltarix.game.member.MemberHelper;
import teltarix.game.member.MemberInfo;
import teltarix.tss.database.DBHelper;

/** Test support for the shop jobs: a new member with the starting kit, tables synced as at start-up. */
class ShopState {

	static DBHelper dbh;

	/** Registers a new member through the game (the server gives the starting kit) and syncs the tables. */
	static void newMember() throws Exception {
		register();
		sync();
	}

	/** Registers a new member through the game, without syncing. */
	static void register() throws Exception {
		StartState.reset();
		Application app = RuntimeEnvironment.getApplication();
		MemberInfo.init(app);
		assertEquals(1, new MemberHelper(app).Reg("temp__", ""));
	}

	static void sync() {
		dbh = new DBHelper(RuntimeEnvironment.getApplication());
		for (String t : new String[] { "magicCube", "goods", "memberMCGroup", "memberMC", "memberGoods" }) {
			dbh.updateData(t);
		}
	}

	/** A touch as the game's buttons take it: down, then up. */
	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	static void click(ListView lv, int position) {
		lv.performItemClick(null, position, lv.getItemIdAtPosition(position));
		idle();
	}

	/** The list row of a cube, by its magicCube dbId. */
	static int row(ListView lv, String mcId) {
		for (int i = 0; i < lv.getCount(); i++) {
			if (mcId.equals(((Map<?, ?>) lv.getItemAtPosition(i)).get("tvMCId"))) {
				return i;
			}
		}
		throw new AssertionError(mcId);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the server call of a worker thread to come back through the handler. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("no reply");
	}

	/** Waits for the next toast and returns its text. */
	static String toastAfter(Runnable action) throws InterruptedException {
		ShadowToast.reset();
		action.run();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	static int count(String sql) {
		return dbh.getInt(sql);
	}
}
