// Stand-in for the cocos2d-android engine (not the real library).
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.protocols.CCRGBAProtocol;

/**
 * A text label drawn from a character map image (cells of itemWidth x itemHeight, the first one
 * being startChar). Its content size is (length x itemWidth, itemHeight); opacity starts at 255.
 */
public class CCLabelAtlas extends CCNode implements CCRGBAProtocol {
	private final CCTexture2D charMap;
	private final int itemWidth, itemHeight;
	private final char startChar;
	private String string = "";
	private int opacity = 255;

	protected CCLabelAtlas(String text, String charMapFile, int itemWidth, int itemHeight, char startChar) {
		this.charMap = CCTextureCache.sharedTextureCache().addImage(charMapFile);
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
		this.startChar = startChar;
		setString(text);
	}

	public static CCLabelAtlas label(String text, String charMapFile, int itemWidth, int itemHeight, char startChar) {
		return new CCLabelAtlas(text, charMapFile, itemWidth, itemHeight, startChar);
	}

	public void setString(String text) {
		string = text == null ? "" : text;
		setContentSize(string.length() * itemWidth, itemHeight);
	}

	public int getOpacity() {
		return opacity;
	}

	public void setOpacity(int o) {
		opacity = o;
	}
}
