// Stand-in for the cocos2d-android engine (not the real library).
package org.cocos2d.layers;

import org.cocos2d.protocols.CCRGBAProtocol;
import org.cocos2d.types.ccColor4B;

/** A layer filled with one colour (kept as state; its alpha is the opacity). */
public class CCColorLayer extends CCLayer implements CCRGBAProtocol {
	private ccColor4B color;

	protected CCColorLayer(ccColor4B color) {
		this.color = color;
	}

	public int getOpacity() {
		return color.a;
	}

	public void setOpacity(int opacity) {
		color.a = opacity;
	}
}
