// Stand-in for the cocos2d-android engine (not the real library).
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

/** Turns the node to an absolute angle; with no change it still lasts its whole duration. */
public class CCRotateTo extends CCIntervalAction {
	private final float end;
	private float start;

	protected CCRotateTo(float d, float angle) {
		super(d);
		end = angle;
	}

	public static CCRotateTo action(float d, float angle) {
		return new CCRotateTo(d, angle);
	}

	public void startWithTarget(CCNode aTarget) {
		super.startWithTarget(aTarget);
		start = aTarget.getRotation();
	}

	protected void update(float t) {
		target.setRotation(t >= 1 ? end : start + (end - start) * t);
	}
}
