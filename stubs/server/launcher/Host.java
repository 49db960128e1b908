package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Part of the launcher: plays the phone's part for the game under Robolectric. It keeps the
 * stack of the game's screens, opens each screen the game starts (those the given rule allows),
 * hands a finished screen's result back to the screen below it, and runs the main looper forward
 * in time while the game's worker threads run in real time.
 */
public class Host {

	private static class Screen {
		final ActivityController<? extends Activity> controller;
		final Intent intent;

		Screen(ActivityController<? extends Activity> controller, Intent intent) {
			this.controller = controller;
			this.intent = intent;
		}
	}

	private final Deque<Screen> stack = new ArrayDeque<Screen>();
	private final Predicate<Intent> opens;
	/** The last Intent a screen started, opened or not. */
	public Intent lastStarted;

	/** Launches the first screen; later screens are opened when opens accepts their Intent. */
	public Host(Class<? extends Activity> launcher, Predicate<Intent> opens) {
		this.opens = opens;
		stack.push(new Screen(Robolectric.buildActivity(launcher).setup(), null));
	}

	/** The screen in front, or null once the game has closed its last screen. */
	public Activity top() {
		return stack.isEmpty() ? null : stack.peek().controller.get();
	}

	/**
	 * Runs the game until done holds, in steps of 10 ms of main-looper time, for at most maxMillis
	 * of that time; false when time ran out.
	 */
	public boolean run(BooleanSupplier done, long maxMillis) throws Exception {
		for (long t = 0; t <= maxMillis; t += 10) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(2);
			step();
			if (done.getAsBoolean()) {
				return true;
			}
		}
		return false;
	}

	private void step() throws Exception {
		if (stack.isEmpty()) {
			return;
		}
		Activity top = top();
		ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
		if (started != null) {
			lastStarted = started.intent;
			if (started.intent.getComponent() != null && opens.test(started.intent)) {
				stack.peek().controller.pause();
				@SuppressWarnings("unchecked")
				Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
				stack.push(new Screen(Robolectric.buildActivity(c, started.intent).setup(), started.intent));
			}
		} else if (top.isFinishing()) {
			Screen done = stack.pop();
			done.controller.pause().stop().destroy();
			if (!stack.isEmpty() && done.intent != null) {
				shadowOf(top()).receiveResult(done.intent, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
				if (!top().isFinishing()) {
					stack.peek().controller.resume();
				}
			}
		}
	}
}
