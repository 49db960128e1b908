// Stand-in for the cocos2d-android engine (not the real library).
package org.cocos2d.actions.instant;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

/** An action of no duration: it does its work on the first step. */
public abstract class CCInstantAction extends CCFiniteTimeAction {
	private boolean done;

	protected CCInstantAction() {
		super(0);
	}

	public void startWithTarget(CCNode aTarget) {
		super.startWithTarget(aTarget);
		done = false;
	}

	public float step(float dt) {
		if (!done) {
			done = true;
			if (!isCancelled()) {
				execute();
			}
		}
		return dt;
	}

	public boolean isDone() {
		return done;
	}

	protected abstract void execute();
}
