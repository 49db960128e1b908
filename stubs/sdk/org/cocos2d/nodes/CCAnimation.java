// Stand-in for the cocos2d-android engine (not the real library).
package org.cocos2d.nodes;

import java.util.ArrayList;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

/** A named list of frames that CCAnimate steps through. */
public class CCAnimation {
	private final String name;
	private final ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>();

	protected CCAnimation(String name) {
		this.name = name;
	}

	public static CCAnimation animation(String name) {
		return new CCAnimation(name);
	}

	public static CCAnimation animation(String name, ArrayList<CCSpriteFrame> frames) {
		CCAnimation a = new CCAnimation(name);
		a.frames.addAll(frames);
		return a;
	}

	/** Adds the whole texture as one frame. */
	public void addFrame(CCTexture2D tex) {
		CGRect rect = new CGRect().set(0, 0, tex.getWidth(), tex.getHeight());
		frames.add(CCSpriteFrame.frame(tex, rect, CGPoint.zero()));
	}

	public String name() {
		return name;
	}

	public ArrayList<CCSpriteFrame> frames() {
		return frames;
	}
}
