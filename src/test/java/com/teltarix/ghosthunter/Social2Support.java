package com.teltarix.ghosthunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import teltarix.StartState;
import teltarix.game.member.MemberHelper;
import teltarix.game.member.MemberInfo;
import teltarix.tss.database.DBHelper;

/** Test support for the task, ranking, sharing and shortcut jobs: a new member, taps, waits. */
class Social2Support {

	/** Starts the server stand-in, registers a new member and syncs the tables as the start does. */
	static Application newMember() throws Exception {
		StartState.reset();
		Application app = RuntimeEnvironment.getApplication();
		MemberInfo.init(app);
		assertEquals(1, new MemberHelper(app).Reg("temp__", ""));
		DBHelper db = new DBHelper(app);
		for (String t : new String[] { "goods", "magicCube", "task", "taskLevel", "memberGoods", "memberTask" }) {
			db.updateData(t);
		}
		return app;
	}

	/** A finger down and up on the view, then the main looper runs. */
	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (the game's worker threads run for real). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
