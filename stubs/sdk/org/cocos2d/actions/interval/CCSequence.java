// Stand-in for the cocos2d-android engine (not the real library).
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

/** Runs its actions one after another, each started when reached; time left by one goes on to the next. */
public class CCSequence extends CCIntervalAction {
	private CCFiniteTimeAction[] actions;
	private int current;

	protected CCSequence(CCFiniteTimeAction[] all) {
		super(totalDuration(all));
		actions = all;
	}

	public static CCSequence actions(CCFiniteTimeAction first, CCFiniteTimeAction... rest) {
		return new CCSequence(join(first, rest));
	}

	private static float totalDuration(CCFiniteTimeAction[] all) {
		float d = 0;
		for (CCFiniteTimeAction a : all) {
			d += Math.max(0, a.getDuration());
		}
		return d;
	}

	public CCSequence copy() {
		CCSequence s = (CCSequence) super.copy();
		s.actions = s.own(actions);
		return s;
	}

	public void startWithTarget(CCNode aTarget) {
		super.startWithTarget(aTarget);
		current = -1;
	}

	public float step(float dt) {
		float left = dt;
		while (true) {
			if (current >= 0) {
				left = actions[current].step(left);
				if (left < 0) {
					return -1;
				}
			}
			if (isCancelled()) {
				return -1;
			}
			if (++current == actions.length) {
				markDone();
				return left;
			}
			actions[current].startWithTarget(target);
		}
	}

	private void markDone() {
		super.step(Float.MAX_VALUE);
	}

	protected void update(float t) {
	}
}
