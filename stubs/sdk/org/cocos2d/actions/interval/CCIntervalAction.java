// Stand-in for the cocos2d-android engine (not the real library).
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

/**
 * An action that runs over its duration: each step calls update(t) with the part done,
 * t from 0 to exactly 1 at the end.
 */
public abstract class CCIntervalAction extends CCFiniteTimeAction {
	protected float elapsed;
	private boolean done;

	protected CCIntervalAction(float d) {
		super(d);
	}

	/** The parts of a composite (sequence, spawn): first, then the rest. */
	protected static CCFiniteTimeAction[] join(CCFiniteTimeAction first, CCFiniteTimeAction... rest) {
		CCFiniteTimeAction[] all = new CCFiniteTimeAction[rest.length + 1];
		all[0] = first;
		System.arraycopy(rest, 0, all, 1, rest.length);
		return all;
	}

	/** Fresh copies of a composite's parts, owned by this one. */
	protected CCFiniteTimeAction[] own(CCFiniteTimeAction[] parts) {
		CCFiniteTimeAction[] copies = new CCFiniteTimeAction[parts.length];
		for (int i = 0; i < parts.length; i++) {
			copies[i] = own(parts[i]);
		}
		return copies;
	}

	public void startWithTarget(CCNode aTarget) {
		super.startWithTarget(aTarget);
		elapsed = 0;
		done = false;
	}

	public float step(float dt) {
		if (done) {
			return dt;
		}
		elapsed += dt;
		boolean end = elapsed >= duration;
		update(end ? 1 : elapsed / duration);
		if (!end) {
			return -1;
		}
		done = true;
		return elapsed - Math.max(duration, 0);
	}

	public boolean isDone() {
		return done;
	}

	protected abstract void update(float t);
}
