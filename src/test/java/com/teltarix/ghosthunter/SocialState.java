package com.teltarix.ghosthunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import teltarix.StartState;
import teltarix.game.comm.FansHelper;
import teltarix.game.member.MemberHelper;
import teltarix.game.member.MemberInfo;

/** Test support for the social screens: a new member registered and logged in, the helpers' static state cleared. */
class SocialState {

	/** Registers a new member through the game's own MemberHelper; returns its id. */
	static String newMember() throws Exception {
		StartState.reset();
		clear("teltarix.game.comm.FansHelper", "db", "xdr", "xdt");
		clear("teltarix.game.comm.MessageHelper", "dbh", "_table", "_count", "_newCount");
		Context app = RuntimeEnvironment.getApplication();
		MemberInfo.init(app);
		assertEquals(1, new MemberHelper(app).Reg("social" + System.nanoTime(), "pass01"));
		return MemberInfo.memberId();
	}

	/** Logs in as userName through the game's MemberHelper. */
	static void login(String userName, String password) {
		assertEquals(1, new MemberHelper(RuntimeEnvironment.getApplication()).Login(userName, password));
	}

	/** The seeded player userName invites member toId through the game's FansHelper (and stays logged in). */
	static void invitedBy(String userName, String password, String toId, String memo) {
		login(userName, password);
		assertEquals("1", FansHelper.sendInvite(toId, memo));
	}

	private static void clear(String className, String... fields) throws Exception {
		for (String name : fields) {
			Field f;
			try {
				f = Class.forName(className).getDeclaredField(name);
			} catch (ClassNotFoundException e) {
				continue;
			}
			f.setAccessible(true);
			f.set(null, f.getType() == int.class ? (Object) 0 : null);
		}
	}

	/** A finger down and up on the view (the game's buttons act on ACTION_UP). */
	static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (worker threads talk to the server). */
	static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
