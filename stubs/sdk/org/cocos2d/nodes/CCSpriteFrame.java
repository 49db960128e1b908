// Stand-in for the cocos2d-android engine (not the real library).
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

/** A rectangle of a texture, one frame of an animation. */
public class CCSpriteFrame {
	private final CCTexture2D texture;
	private final CGRect rect;
	private final CGPoint offset;

	protected CCSpriteFrame(CCTexture2D texture, CGRect rect, CGPoint offset) {
		this.texture = texture;
		this.rect = rect;
		this.offset = offset;
	}

	public static CCSpriteFrame frame(CCTexture2D texture, CGRect rect, CGPoint offset) {
		return new CCSpriteFrame(texture, rect, offset);
	}

	public CCTexture2D getTexture() {
		return texture;
	}
}
