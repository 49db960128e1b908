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
		CCFiniteTimeAction[] all = new CCFiniteTimeAction[rest.length + 1];
		all[0] = first;
		System.arraycopy(rest, 0, all, 1, rest.length);
		return new CCSequence(all);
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
		s.actions = new CCFiniteTimeAction[actions.length];
		for (int i = 0; i < actions.length; i++) {
			s.actions[i] = s.own(actions[i]);
		}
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
