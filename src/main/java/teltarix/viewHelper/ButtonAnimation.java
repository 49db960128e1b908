/*
 * Fades a pressed view and restores it, with one pair of static methods per button style: call the
 * TouchIn method on press and the matching TouchOut method on release. Every press dims the view
 * in 50 ms. The styles differ only in the dimmed alpha and the release duration: mid and long use
 * 0.4 over 300 ms, ico uses 0.3 over 500 ms, and main uses 0.3 over 800 ms.
 */
package teltarix.viewHelper;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

// BUTTON_type:
// mid        中规模按钮
// ico        图标按钮
// main       主按钮
// long       长条按钮

// ON_event:
// OnTouchIn
// OnTouchOut

public class ButtonAnimation {
	/**
	 * 中规模按钮
	 */
	public static void midButtonOnTouchIn(View v) {
		Animation animation = new AlphaAnimation(1, 0.4f);
		animation.setDuration(50);
		// Fill-after holds the dimmed alpha once the 50 ms end. Without it the view would snap
		// back to full opacity while still pressed.
		animation.setFillAfter(true);
		v.startAnimation(animation);
	}
	public static void midButtonOnTouchOut(View v) {
		// The fade starts from the same 0.4 the press ended at, so the view brightens without a
		// jump. Starting it replaces the animation that was holding the dimmed state.
		Animation animation = new AlphaAnimation(0.4f, 1);
		animation.setDuration(300);
		animation.setFillAfter(true);
		v.startAnimation(animation);
	}
	
	/**
	 * 长按钮
	 */
	public static void longButtonOnTouchIn(View v) {
		Animation animation = new AlphaAnimation(1, 0.4f);
		animation.setDuration(50);
		animation.setFillAfter(true);
		v.startAnimation(animation);
	}
	public static void longButtonOnTouchOut(View v) {
		Animation animation = new AlphaAnimation(0.4f, 1);
		animation.setDuration(300);
		animation.setFillAfter(true);
		v.startAnimation(animation);
	}
	
	/**
	 * 图标按钮.
	 */
	public static void icoButtonOnTouchIn(View v) {
		Animation animation = new AlphaAnimation(1, 0.3f);
		animation.setDuration(50);
		animation.setFillAfter(true);
		v.startAnimation(animation);
	}
	public static void icoButtonOnTouchOut(View v) {
		Animation animation = new AlphaAnimation(0.3f, 1);
		animation.setDuration(500);
		animation.setFillAfter(true);
		v.startAnimation(animation);
	}
	
	/**
	 * 主按钮.
	 */
	public static void mainButtonOnTouchIn(View v) {
		Animation animation = new AlphaAnimation(1, 0.3f);
		animation.setDuration(50);
		animation.setFillAfter(true);
		v.startAnimation(animation);
	}
	public static void mainButtonOnTouchOut(View v) {
		Animation animation = new AlphaAnimation(0.3f, 1);
		animation.setDuration(800);
		animation.setFillAfter(true);
		v.startAnimation(animation);
	}
}
