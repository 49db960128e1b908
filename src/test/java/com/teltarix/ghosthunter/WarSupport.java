package com.teltarix.ghosthunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import teltarix.StartState;
import teltarix.game.member.MemberHelper;
import teltarix.game.member.MemberInfo;
import teltarix.game.war.AwardLog;
import teltarix.game.war.EnemyAttackLog;
import teltarix.tss.database.DBHelper;

/** Test support for the battle and the box: a new member with its tables synced, touches, waits. */
class WarSupport {

	/** Starts the server stand-in, registers a new member and syncs the tables as the start does. */
	static Application newMember() throws Exception {
		StartState.reset();
		AwardLog.clear();
		EnemyAttackLog.clear();
		Application app = RuntimeEnvironment.getApplication();
		MemberInfo.init(app);
		assertEquals(1, new MemberHelper(app).Reg("temp__", ""));
		DBHelper db = new DBHelper(app);
		for (String t : new String[] { "goods", "magicCube", "memberMCGroup", "memberMC", "memberGoods" }) {
			db.updateData(t);
		}
		return app;
	}

	/** A touch at view pixels (x, y): down, the moves, up; then the main looper runs. */
	static void touch(View v, float x, float y, float... moveTo) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 0; i + 1 < moveTo.length; i += 2) {
			x = moveTo[i];
			y = moveTo[i + 1];
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets game time pass (the engine and the game's loops tick on the main looper) until done. */
	static void play(BooleanSupplier done, int maxSeconds) {
		for (int i = 0; i < maxSeconds * 10 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue("not reached in " + maxSeconds + " s of game time", done.getAsBoolean());
	}

	/**
	 * Lets game time pass in small steps while the game's worker threads run for real, until done
	 * (at most 30 s of real time).
	 */
	static void until(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}

	/** A private field of the game's object. */
	static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
