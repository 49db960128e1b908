// Stand-in for the cocos2d-android engine (not the real library).
package org.cocos2d.actions.interval;

import java.util.ArrayList;

import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.opengl.CCTexture2D;

/** Shows the animation's frames evenly over the duration on a sprite, and the original frame again at the end if asked. */
public class CCAnimate extends CCIntervalAction {
	private final ArrayList<CCSpriteFrame> frames;
	private final boolean restoreOriginalFrame;
	private CCTexture2D originalTexture;
	private CCSpriteFrame originalFrame;

	protected CCAnimate(float d, CCAnimation animation, boolean restore) {
		super(d);
		frames = new ArrayList<CCSpriteFrame>(animation.frames());
		restoreOriginalFrame = restore;
	}

	public static CCAnimate action(float d, CCAnimation animation, boolean restoreOriginalFrame) {
		return new CCAnimate(d, animation, restoreOriginalFrame);
	}

	public void startWithTarget(CCNode aTarget) {
		super.startWithTarget(aTarget);
		if (aTarget instanceof CCSprite) {
			originalTexture = ((CCSprite) aTarget).getTexture();
			originalFrame = ((CCSprite) aTarget).displayedFrame();
		}
	}

	protected void update(float t) {
		if (!(target instanceof CCSprite) || frames.isEmpty()) {
			return;
		}
		CCSprite sprite = (CCSprite) target;
		if (t >= 1 && restoreOriginalFrame) {
			sprite.setTexture(originalTexture);
			sprite.setDisplayFrame(originalFrame);
			return;
		}
		sprite.setDisplayFrame(frames.get(Math.min(frames.size() - 1, (int) (t * frames.size()))));
	}
}
