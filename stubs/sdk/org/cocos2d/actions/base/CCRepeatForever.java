// Stand-in for the cocos2d-android engine (not the real library).
package org.cocos2d.actions.base;

import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.nodes.CCNode;

/** Restarts its inner action each time it ends, forever (it never finishes by itself). */
public class CCRepeatForever extends CCAction {
	private CCIntervalAction inner;

	protected CCRepeatForever(CCIntervalAction action) {
		inner = action;
	}

	public static CCRepeatForever action(CCIntervalAction action) {
		return new CCRepeatForever(action);
	}

	public CCAction copy() {
		CCRepeatForever r = (CCRepeatForever) super.copy();
		r.inner = r.own(inner);
		return r;
	}

	public void startWithTarget(CCNode aTarget) {
		super.startWithTarget(aTarget);
		inner.startWithTarget(aTarget);
	}

	public float step(float dt) {
		float left = inner.step(dt);
		// An inner action of no duration is run once a tick, not in an endless loop.
		while (left >= 0 && !isCancelled()) {
			inner.startWithTarget(target);
			if (inner.getDuration() <= 0 || left == 0) {
				break;
			}
			left = inner.step(left);
		}
		return -1;
	}

	public boolean isDone() {
		return false;
	}
}
