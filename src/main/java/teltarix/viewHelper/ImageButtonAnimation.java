/*
 * Runs an alpha fade on an ImageButton after a delay, optionally swapping the button's background
 * first. Each call posts a one-shot Runnable to a Handler bound to the calling thread's Looper, so
 * callers must be on a thread that has one, normally the main thread.
 */
package teltarix.viewHelper;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;

public class ImageButtonAnimation {
	/**
	 * Shared by every call. A later run overwrites it, so it only ever holds the most recent fade.
	 */
	private static Animation animation;
	
	/**
	 * 延时播放按钮的透明度动画.
	 */
	public static void playAlpha(final ImageButton ib, final float fromAlpha, final float toAlpha, final int playTime, final int waitTime) {		
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
            public void run() {
            	animation = new AlphaAnimation(fromAlpha, toAlpha);
    			animation.setDuration(playTime);
    			animation.setFillAfter(true);
    			ib.startAnimation(animation);
            }
        };
        handler.postDelayed(runnable, waitTime);
	}
	public static void playAlpha(final ImageButton ib, final Drawable drawable, 
			final float fromAlpha, final float toAlpha, 
			final int playTime, final int waitTime) {		
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@SuppressLint("NewApi")
			public void run() {
				// The background is set inside the delayed run, so the new image appears together
				// with the fade rather than waitTime ms earlier.
				ib.setBackground(drawable);
            	animation = new AlphaAnimation(fromAlpha, toAlpha);
    			animation.setDuration(playTime);
    			animation.setFillAfter(true);
    			ib.startAnimation(animation);
            }
        };
        handler.postDelayed(runnable, waitTime);
	}
}
