package teltarix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;
import gameserver.StartCalls;
import teltarix.api.data.APIHelper;
import teltarix.game.member.MemberInfo;
import teltarix.setting.APIServer;
import teltarix.update.UpdateHelper;

/** Test support: starts the game server stand-in and clears the static state the start jobs keep. */
public class StartState {

	public static void reset() throws Exception {
		GameServer.start();
		for (String name : new String[] { "TSS", "context" }) {
			Field f = MemberInfo.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		APIHelper.Init("", "0", "");
		UpdateHelper.isMustUpdate = false;
		StartCalls.versionCode = 1;
		StartCalls.versionName = "1.0";
		StartCalls.updateRows.clear();
	}

	/** Test steps that may throw. */
	public interface Steps {
		void run() throws Exception;
	}

	/** Runs the steps with the game's API server out of reach (a closed port), then starts the server again. */
	public static void withoutServer(Steps steps) throws Exception {
		Arrays.fill(APIServer.urls, "http://127.0.0.1:1/gameAPI/");
		try {
			steps.run();
		} finally {
			GameServer.start();
		}
	}

	/** A finger down and up on the view, then the main looper runs. */
	public static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper while worker threads go on, until done holds (at most 20 s). */
	public static void until(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}
}
