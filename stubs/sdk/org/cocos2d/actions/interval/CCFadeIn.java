// Stand-in for the cocos2d-android engine (not the real library).
package org.cocos2d.actions.interval;

import org.cocos2d.protocols.CCRGBAProtocol;

/**
 * Changes the opacity from 0 to 255, ending exactly at 255. A node without opacity is left
 * alone.
 */
public class CCFadeIn extends CCIntervalAction {
	protected CCFadeIn(float d) {
		super(d);
	}

	public static CCFadeIn action(float d) {
		return new CCFadeIn(d);
	}

	protected void update(float t) {
		if (target instanceof CCRGBAProtocol) {
			((CCRGBAProtocol) target).setOpacity(t >= 1 ? 255 : (int) (255 * t));
		}
	}
}
