// Stand-in for the cocos2d-android engine (not the real library).
package org.cocos2d.actions.interval;

import org.cocos2d.protocols.CCRGBAProtocol;

/**
 * Changes the opacity from 255 to 0, ending exactly at 0. A node without opacity is left alone.
 */
public class CCFadeOut extends CCIntervalAction {
	protected CCFadeOut(float d) {
		super(d);
	}

	public static CCFadeOut action(float d) {
		return new CCFadeOut(d);
	}

	protected void update(float t) {
		if (target instanceof CCRGBAProtocol) {
			((CCRGBAProtocol) target).setOpacity(t >= 1 ? 0 : (int) (255 * (1 - t)));
		}
	}
}
