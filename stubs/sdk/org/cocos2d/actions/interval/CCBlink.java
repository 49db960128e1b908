// Stand-in for the cocos2d-android engine (not the real library).
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

/** Toggles the node's visibility the given number of times, then restores it. */
public class CCBlink extends CCIntervalAction {
	private final int times;
	private boolean original;

	protected CCBlink(float d, int times) {
		super(d);
		this.times = times;
	}

	public static CCBlink action(float d, int times) {
		return new CCBlink(d, times);
	}

	public void startWithTarget(CCNode aTarget) {
		super.startWithTarget(aTarget);
		original = aTarget.getVisible();
	}

	protected void update(float t) {
		if (t >= 1 || times <= 0) {
			target.setVisible(original);
			return;
		}
		float slice = 1f / times;
		target.setVisible((t % slice) > slice / 2 ? !original : original);
	}
}
