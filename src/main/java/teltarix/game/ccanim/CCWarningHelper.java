package teltarix.game.ccanim;

import java.util.ArrayList;

import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCBlink;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;

/**
 * Warning sign display Helper group
 *
 */
public class CCWarningHelper {
	private ArrayList<CCTexture2D> imgs;
	private String[] _name = {
		"energy_null"
	};
	
	/**
	 * Warning sign for constructor
	 * @param type Warning sign type - index into the warning image names
	 */
	public CCWarningHelper(int type) {
		imgs = new ArrayList<CCTexture2D>();

		// type must be a valid index into _name; only 0 exists now.
		CCTexture2D img = CCTextureCache.sharedTextureCache().addImage("message/warning_"+_name[type]+".png");
		imgs.add(img);
	}
	
	/**
	 * Helper method for the warning sign
	 * @param parent Target of the warning sign was added as a child
	 * @param p Position of a warning sign
	 */
	public void blinkAction(CCNode parent , CGPoint p) {
		float time = 2;
		CCSprite sprite = CCSprite.sprite(imgs.get(0));
		parent.addChild(sprite);
		sprite.setPosition(p);
		// The whole sign lasts 2 seconds: 9 blinks over 1.8 s, then a 0.2 s fade-out.
		CCBlink blink = CCBlink.action(time-0.2f, 9);
		CCFadeOut fadeOut = CCFadeOut.action(0.2f);
		// The callback is found by its method name, so renaming blinkActionFinish stops the sign
		// from being removed.
		CCCallFuncN func = CCCallFuncN.action(this,"blinkActionFinish");
		CCIntervalAction seq = CCSequence.actions(blink,fadeOut,func);
		sprite.runAction(seq);
	}
	
	/**
	 * Removes the warning sign once its blink action has finished
	 * @param sender Warning sign object
	 */
	public void blinkActionFinish(Object sender) {
		CCSprite sprite = (CCSprite)sender;
		// Removing with cleanup also stops the sprite's actions.
		sprite.removeFromParentAndCleanup(true);
	}
}
