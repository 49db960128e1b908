/*
 * Plays frame animations and view animations (rotate, scale, alpha, translate) on ImageViews, most
 * of them after a delay posted to a Handler on the calling thread's Looper. Frame playback swaps
 * the view's image between the animation resource and a small placeholder drawable. The timed and
 * delayed variants wrap the basic play and stop methods in Runnables. The back-and-forth variants
 * reschedule themselves and end once the view is hidden or detached, so how long they run depends
 * on the view, not on further calls to this class.
 */
package teltarix.viewHelper;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.teltarix.ghosthunter.R;

public class ImageViewAnimation {
	/**
	 * Written only by rotatePlay; the scale, alpha and translate methods build local animations.
	 */
	private Animation animation;
	private int nullId = R.drawable.null_5x5;
	//--------------------------------------------
	// base animation play.
	//--------------------------------------------
	public ImageViewAnimation() {
		
	}
	
	/**
	 * animId must name a frame-animation resource, because the drawable is cast to
	 * AnimationDrawable. Stopping before starting makes it restart from the first frame even if it
	 * was already running. A null view is ignored.
	 */
	public void play(ImageView iv, int animId) {
		if(iv != null) {
			iv.setImageResource(animId);
			AnimationDrawable ad = (AnimationDrawable)iv.getDrawable();
			ad.stop();
			ad.start();
		}
	}
	
	// must set null to DrawableImageView ,then you cant set anotherRes's anim gif on the same DrawableImageView.
	public void stop(ImageView iv) {
		if(iv != null) {
			// After an earlier stop the view shows the placeholder, which is no frame animation.
			AnimationDrawable ad = iv.getDrawable() instanceof AnimationDrawable ? (AnimationDrawable)iv.getDrawable() : null;
			if( ad != null)
				ad.stop();
			iv.setImageResource(nullId);
		}
	}
	
	public void play(final ImageView iv, final int animId, final int playTime) {
		play(iv, animId);
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
            public void run() {
            	stop(iv);
            }
        };
        // A playTime of zero or less plays the animation without ever stopping it.
        if(playTime > 0)
        	handler.postDelayed(runnable, playTime);
	}
	
	/**
	 * Waits waitTime ms, then behaves like the three-argument play. For example, playTime 1000 and
	 * waitTime 200 start the animation at 200 ms and swap in the placeholder at 1200 ms.
	 */
	public void play(final ImageView iv, final int animId, final int playTime, final int waitTime) {
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
            public void run() {
            	play(iv, animId, playTime);
            }
        };
        handler.postDelayed(runnable, waitTime);
	}
	
	public void waitPlay(final ImageView iv, final int animId, int waitTime) {
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
            public void run() {
            	play(iv, animId);
            }
        };
        handler.postDelayed(runnable, waitTime);
	}
	
	//--------------------------------------------
	// spin loop
	//--------------------------------------------
	public void rotatePlay(ImageView iv, float from, float to, int playTime) {
		// Both pivots at 0.5 relative to the view spin it about its own centre. The linear
		// interpolator and infinite restart give a steady spin with no easing at each turn.
		animation = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(playTime);	 
		animation.setRepeatMode(Animation.RESTART);  
		animation.setRepeatCount(Animation.INFINITE);              
		animation.setInterpolator(new LinearInterpolator());  
		iv.startAnimation(animation);
	}
	
	public void rotatePlay(final ImageView iv, final float from, final float to, final int playTime, int waitTime) {
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
            public void run() {
                // A view hidden during the wait gets its current animation cancelled instead of a
                // new spin.
                if(iv.getVisibility() == View.VISIBLE) // VISIBLE
                	rotatePlay(iv, from, to, playTime);
                else if(iv.getAnimation() != null)
                	iv.getAnimation().cancel();
            }
        };
        handler.postDelayed(runnable, waitTime);
	}
	
	public void rotateReturnPlay(ImageView iv, float from, float to, int playTime) {
		// Integer halving: playTime 1000 gives 500, so the view spins from→to once every 500 ms.
		// After 500 ms that spin is replaced by a to→from spin that also repeats forever. An odd
		// value such as 1001 also gives 500.
		int halfTime = playTime / 2;
		rotatePlay(iv, from, to, halfTime);
		rotatePlay(iv, to, from, halfTime, halfTime);
	}
	
	/**
	 * Cancels whatever animation the view holds once waitTime ms pass, for example a spin started
	 * by rotateReturnPlay.
	 */
	public void rotateReturnPlay(final ImageView iv, int waitTime) {
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
            public void run() {
            	if(iv.getAnimation() != null)
            		iv.getAnimation().cancel();
            }
        };
		handler.postDelayed(runnable, waitTime);
	}
	
	//--------------------------------------------
	// scale
	//--------------------------------------------
	public void scalePlay(ImageView iv, float fromX, float toX, float fromY, float toY, int playTime) {
		// No fill-after is set, so the view returns to its normal size when playTime ends.
		Animation animation = new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(playTime);
		iv.setAnimation(animation);
		animation.start();
	}
	
	/**
	 * Alternates direction every playTime ms. With 1 to 1.2, the view grows for playTime, then
	 * shrinks from 1.2 back to 1 over the next playTime, and so on.
	 */
	public void scalePlayReturn(final ImageView iv, final float fromX, final float toX, final float fromY, final float toY, final int playTime) {
		scalePlay(iv, fromX, toX, fromY, toY, playTime);
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
            public void run() {
            	// Reschedules itself with from and to swapped every playTime ms while the view is
            	// attached to a window; closing the screen ends the cycle.
            	if(iv.getWindowToken() != null)
            		scalePlayReturn(iv, toX, fromX, toY, fromY, playTime);
            }
        };
        handler.postDelayed(runnable, playTime);
	}
	
	public void scalePlay(final ImageView iv, final float fromX, final float toX, final float fromY, final float toY, 
			final int playTime, int waitTime) {
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
            public void run() {
            	scalePlay(iv, fromX, toX, fromY, toY, playTime);
            }
        };
        handler.postDelayed(runnable, waitTime);
	}
	
	//--------------------------------------------
	// alpha
	//--------------------------------------------
	public void alphaPlay(final ImageView iv, final float fromAlpha, final float toAlpha, final int playTime, final int waitTime) {
		// The animation is attached to the view right away, but its start() is called only after
		// waitTime ms.
		final Animation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);	
		alphaAnimation.setDuration(playTime);
		iv.setAnimation(alphaAnimation);
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
            public void run() {
            	alphaAnimation.start();
            }
        };
        handler.postDelayed(runnable, waitTime);
	}

	//--------------------------------------------
	// translate
	//--------------------------------------------
	public void translatePlay(ImageView iv, float fromXDelta, float toXDelta, 
			float fromYDelta, float toYDelta, int time) {
		// This TranslateAnimation constructor takes absolute pixel offsets from the view's
		// laid-out position. No fill-after is set, so the view jumps back when time ends.
		Animation translateAnimation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
		translateAnimation.setDuration(time);
		iv.setAnimation(translateAnimation);
		translateAnimation.start();
	}
	
	public void translatePlayReturn(final ImageView iv, final float fromXDelta, final float toXDelta, 
			final float fromYDelta, final float toYDelta, final int time) {
		// A hidden view gets no animation and no rescheduling, which ends the back-and-forth
		// cycle.
		if(iv.getVisibility() == View.VISIBLE) {
			translatePlay(iv, fromXDelta, toXDelta, fromYDelta, toYDelta, time);
			Handler handler = new Handler();
			Runnable runnable = new Runnable() {
	            public void run() {
	            	// Each run swaps from and to. X deltas of 0 to 20 move the view out over time
	            	// ms and back over the next time ms, repeating while the view is visible.
	            	if(iv.getVisibility() == View.VISIBLE)
	            		translatePlayReturn(iv, toXDelta, fromXDelta, toYDelta, fromYDelta, time);
	            	else {
	            		if(iv.getAnimation() != null) {
	            			iv.getAnimation().cancel();
	            		}
	            		// Clearing detaches the animation so the view is drawn at rest.
	            		iv.clearAnimation();
	            	}
	            }
	        };
	        handler.postDelayed(runnable, time);
		}
	}
}
