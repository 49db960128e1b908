// Stand-in for the cocos2d-android engine (not the real library).
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

/** Scales the node to absolute x and y scales. */
public class CCScaleTo extends CCIntervalAction {
	private final float endX, endY;
	private float startX, startY;

	protected CCScaleTo(float d, float sx, float sy) {
		super(d);
		endX = sx;
		endY = sy;
	}

	public static CCScaleTo action(float d, float s) {
		return new CCScaleTo(d, s, s);
	}

	public static CCScaleTo action(float d, float sx, float sy) {
		return new CCScaleTo(d, sx, sy);
	}

	public void startWithTarget(CCNode aTarget) {
		super.startWithTarget(aTarget);
		startX = aTarget.getScaleX();
		startY = aTarget.getScaleY();
	}

	protected void update(float t) {
		target.setScaleX(t >= 1 ? endX : startX + (endX - startX) * t);
		target.setScaleY(t >= 1 ? endY : startY + (endY - startY) * t);
	}
}
