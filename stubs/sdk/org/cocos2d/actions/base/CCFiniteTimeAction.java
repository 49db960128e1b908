// Stand-in for the cocos2d-android engine (not the real library).
package org.cocos2d.actions.base;

/** An action with a duration in seconds (0 or less: it ends at once). */
public abstract class CCFiniteTimeAction extends CCAction {
	protected float duration;

	protected CCFiniteTimeAction(float d) {
		duration = d;
	}

	public float getDuration() {
		return duration;
	}
}
