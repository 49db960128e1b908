// Stand-in for the cocos2d-android engine (not the real library).
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

/** Runs its actions side by side; it lasts as long as the longest. */
public class CCSpawn extends CCIntervalAction {
	/**
	 * Nothing to comment here.
	 */
	private CCFiniteTimeAction[] actions;
	private boolean[] finished;

	protected CCSpawn(CCFiniteTimeAction[] all) {
		super(longest(all));
		actions = all;
	}

	public static CCSpawn actions(CCFiniteTimeAction first, CCFiniteTimeAction... rest) {
		return new CCSpawn(join(first, rest));
	}

	private static float longest(CCFiniteTimeAction[] all) {
		float d = 0;
		for (CCFiniteTimeAction a : all) {
			d = Math.max(d, a.getDuration());
		}
		return d;
	}

	public CCSpawn copy() {
		CCSpawn s = (CCSpawn) super.copy();
		s.actions = s.own(actions);
		return s;
	}

	public void startWithTarget(CCNode aTarget) {
		super.startWithTarget(aTarget);
		finished = new boolean[actions.length];
		for (CCFiniteTimeAction a : actions) {
			a.startWithTarget(aTarget);
		}
	}

	public float step(float dt) {
		float left = Float.MAX_VALUE;
		for (int i = 0; i < actions.length; i++) {
			if (!finished[i]) {
				float l = actions[i].step(dt);
				if (l < 0) {
					left = -1;
				} else {
					finished[i] = true;
					left = left < 0 ? left : Math.min(left, l);
				}
				if (isCancelled()) {
					return -1;
				}
			}
		}
		if (left < 0) {
			return -1;
		}
		super.step(Float.MAX_VALUE);
		return left == Float.MAX_VALUE ? dt : left;
	}

	/**
	 * Empty here, so calling update(t) directly moves none of the parts; the engine's spawn passes
	 * t on to each of its parts.
	 */
	protected void update(float t) {
	}
}
