// Stand-in for the cocos2d-android engine (not the real library).
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

/**
 * The base of all actions. An action object is a recipe: running it on a node runs a copy.
 * step(dt) advances it and returns the time left over once it has finished (>= 0), or -1 while it
 * runs.
 */
public abstract class CCAction implements Cloneable {
	public static final int kCCActionTagInvalid = -1;

	protected CCNode target;
	private int tag = kCCActionTagInvalid;
	CCAction owner;
	private boolean cancelled;

	public void startWithTarget(CCNode aTarget) {
		target = aTarget;
	}

	public abstract float step(float dt);

	public abstract boolean isDone();

	public CCNode getTarget() {
		return target;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int aTag) {
		tag = aTag;
	}

	public void cancel() {
		cancelled = true;
	}

	/** True once this action, or the action it is a part of, was stopped. */
	public boolean isCancelled() {
		return cancelled || (owner != null && owner.isCancelled());
	}

	/** A fresh, not yet started copy; composite actions copy their parts and own them. */
	public CCAction copy() {
		try {
			CCAction a = (CCAction) clone();
			a.target = null;
			a.owner = null;
			a.cancelled = false;
			return a;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	protected <T extends CCAction> T own(CCAction part) {
		@SuppressWarnings("unchecked")
		T p = (T) part.copy();
		p.owner = this;
		return p;
	}
}
