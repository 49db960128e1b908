// Stand-in for the cocos2d-android engine (not the real library).
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.protocols.CCRGBAProtocol;

/**
 * A node showing a texture (or a frame cut from one). Its content size is the texture's pixel
 * size; opacity starts at 255. Nothing is drawn.
 */
public class CCSprite extends CCNode implements CCRGBAProtocol {
	private CCTexture2D texture;
	private CCSpriteFrame displayFrame;
	private int opacity = 255;
	private boolean flipX;

	public CCSprite() {
	}

	public CCSprite(CCTexture2D tex) {
		texture = tex;
		if (tex != null) {
			setContentSize(tex.getContentSize());
		}
	}

	public static CCSprite sprite(String assetPath) {
		return new CCSprite(CCTextureCache.sharedTextureCache().addImage(assetPath));
	}

	public static CCSprite sprite(CCTexture2D tex) {
		return new CCSprite(tex);
	}

	public CCTexture2D getTexture() {
		return texture;
	}

	public void setTexture(CCTexture2D tex) {
		texture = tex;
		displayFrame = null;
	}

	/** The frame an animation shows now (null: the whole texture). */
	public CCSpriteFrame displayedFrame() {
		return displayFrame;
	}

	public void setDisplayFrame(CCSpriteFrame frame) {
		displayFrame = frame;
		if (frame != null) {
			texture = frame.getTexture();
		}
	}

	public int getOpacity() {
		return opacity;
	}

	public void setOpacity(int o) {
		opacity = o;
	}

	public void setFlipX(boolean f) {
		flipX = f;
	}
}
