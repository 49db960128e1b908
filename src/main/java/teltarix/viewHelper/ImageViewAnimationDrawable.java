/*
 * Wraps one ImageView and the frame animation loaded into it at construction, showing the view
 * only while the animation plays. play puts the animation back in the view and reveals it, stop
 * hides the view and swaps in a placeholder, and close drops the animation so later calls do
 * nothing. The timed and delayed variants post these calls to a Handler on the calling thread's
 * Looper.
 */
package teltarix.viewHelper;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.teltarix.ghosthunter.R;

public class ImageViewAnimationDrawable {
	private int nullId = R.drawable.null_5x5;
	private ImageView imageView;
	private AnimationDrawable animationDrawable;
	//--------------------------------------------
	// base animation play.
	//--------------------------------------------
	public ImageViewAnimationDrawable(ImageView iv, int animId) {
		imageView = iv;
		imageView.setVisibility(View.GONE);
		imageView.setImageResource(animId);
		// The resource must be a frame animation for this cast. The view begins hidden with the
		// animation stopped.
		animationDrawable = (AnimationDrawable)imageView.getDrawable();
		animationDrawable.stop();
	}
	
	public void play() {
		if(animationDrawable != null) {
			// Stopping first makes start replay from the first frame.
			animationDrawable.stop();
			// An earlier stop left the placeholder in the view, so the animation is put back.
			imageView.setImageDrawable(animationDrawable);
			imageView.setVisibility(View.VISIBLE);
			animationDrawable.start();
		}
	}
	
	// must set null to DrawableImageView ,then you cant set anotherRes's anim gif on the same DrawableImageView.
	public void stop() {
		if(animationDrawable != null) {
			imageView.setVisibility(View.GONE);
			animationDrawable.stop();
			imageView.setImageResource(nullId);
		}
	}
	
	/**
	 * After this, play and stop return at once, including calls already scheduled by the delayed
	 * variants.
	 */
	public void close() {
		if(animationDrawable != null)
			animationDrawable = null;
	}
	
	public void play(final int playTime) {
		play();
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
            public void run() {
            	stop();
            }
        };
        // playTime is not checked here, so a value of zero or less stops the animation on the next
        // Handler turn.
        handler.postDelayed(runnable, playTime);
	}
	
	public void play(final int playTime, int waitTime) {
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
            public void run() {
            	play(playTime);
            }
        };
        handler.postDelayed(runnable, waitTime);
	}
	
	public void waitPlay(int waitTime) {
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
            public void run() {
            	play();
            }
        };
        handler.postDelayed(runnable, waitTime);
	}
}
