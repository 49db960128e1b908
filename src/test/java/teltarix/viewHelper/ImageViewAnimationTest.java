/*
 * Plays ImageViewAnimation and ImageViewAnimationDrawable on an ImageView that is the content of a
 * started Activity. The main looper's clock is advanced to run their timed steps, then the test
 * checks what the view is left with.
 */
package teltarix.viewHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.teltarix.ghosthunter.R;

@RunWith(RobolectricTestRunner.class)
public class ImageViewAnimationTest {

	private ActivityController<Activity> screen;
	private ImageView iv;

	@Before
	public void setUp() {
		// setup() takes the Activity through create, start and resume, so the view is attached, as
		// the animations need.
		screen = Robolectric.buildActivity(Activity.class).setup();
		iv = new ImageView(screen.get());
		screen.get().setContentView(iv);
	}

	/**
	 * Moves the main looper's clock ahead and runs every task that falls due in that time.
	 */
	private static void idleFor(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void overlappingTimedPlaysStopOnThePlaceholder() {
		ImageViewAnimation ani = new ImageViewAnimation();
		// The second play starts before the first one's time is over, and its time runs past the
		// first's.
		ani.play(iv, R.anim.war_mc_lightning_1, 1000);
		ani.play(iv, R.anim.war_mc_lightning_1, 1500);
		idleFor(2000);
		// After both times have run out, the view no longer shows an animation drawable.
		assertFalse(iv.getDrawable() instanceof AnimationDrawable);
	}

	@Test
	public void delayedRotateOfAHiddenView() {
		// The view is hidden before the delayed rotation is asked for.
		iv.setVisibility(View.GONE);
		new ImageViewAnimation().rotatePlay(iv, 0, 360, 1000, 500);
		idleFor(1000);
		// Once the delay has passed, no animation is set on the hidden view.
		assertNull(iv.getAnimation());
	}

	@Test
	public void scaleReturnEndsWhenTheScreenCloses() {
		new ImageViewAnimation().scalePlayReturn(iv, 1, 2, 1, 2, 500);
		// The screen is destroyed while the scale-and-return is still playing.
		screen.pause().stop().destroy();
		idleFor(1200);
		// ZERO means nothing is left scheduled on the main looper, so the animation does not
		// schedule its next step after the screen closes.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void frameAnimationPlaysAgainAfterAStop() {
		ImageViewAnimationDrawable ani = new ImageViewAnimationDrawable(iv, R.anim.monster_point);
		// A timed play; after 1000 ms its 500 ms have run out and it has stopped.
		ani.play(500);
		idleFor(1000);
		ani.play();
		// An untimed play after that stop puts the animation drawable back and runs it.
		assertTrue(iv.getDrawable() instanceof AnimationDrawable);
		assertTrue(((AnimationDrawable) iv.getDrawable()).isRunning());
	}
}
