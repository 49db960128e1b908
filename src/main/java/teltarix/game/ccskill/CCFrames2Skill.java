/*
 * Cuts the strip image "skill/<code>.png" into num equal-width frames once, at construction. Each
 * getSkill call then makes a new sprite scaled by the CCAnimComm factors and places it at the
 * given point. It plays those frames over time/100 seconds, and the sprite removes itself from its
 * parent when they end. The returned sprite is not yet attached to any parent.
 */
package teltarix.game.ccskill;

import java.util.ArrayList;

import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

import teltarix.game.ccanim.CCAnimComm;

public class CCFrames2Skill {
	private CCTexture2D skillImage = null;
	private ArrayList<CCSpriteFrame> animFrames = new ArrayList<CCSpriteFrame>();
	private float time=0;
	
	public CCFrames2Skill(String code,int num,float time)
	{
		this.skillImage=CCTextureCache.sharedTextureCache().addImage("skill/"+code +".png");
		// Time is given in hundredths of a second, so 50 gives a 0.5 s animation.
		this.time=time/100f;
		
		// Frames sit side by side in one row. For example, a 400-wide image with num 5 gives w 80
		// and frames starting at x 0, 80, 160, 240 and 320.
		float w = skillImage.getWidth()  / num;
		float h = skillImage.getHeight();

		for (int i = 0; i < num; i++) {
			CGRect rect = new CGRect();
			rect.set(i * w, 0, w, h);
			animFrames.add(CCSpriteFrame.frame(skillImage, rect,CGPoint.getZero()));
		}

	}
	
	public CCSprite getSkill(CGPoint point)
	{
		CCSprite sprite =CCSprite.sprite("guide.png");
		sprite.setScaleX(CCAnimComm.getScaleX());
		sprite.setScaleY(CCAnimComm.getScaleY());
		action(sprite, point);
		return sprite;
	}
	private void action(CCSprite sprite,CGPoint point) {
		sprite.setPosition(point);

		CCAnimation animation = CCAnimation.animation("skill", animFrames);
		// The third argument asks CCAnimate to restore the sprite's original frame when it stops.
		CCAnimate action = CCAnimate.action(this.time,animation, true);
		// CCCallFuncN finds the callback by its name, so actionFinish must keep that name and its
		// public single-Object signature.
		CCCallFuncN func = CCCallFuncN.action(this, "actionFinish");
		CCIntervalAction seq = CCSequence.actions(action, func);
		sprite.runAction(seq);
	}

	/**
	 * The sender is the sprite that ran the sequence, and the cleanup also stops its actions.
	 */
	public void actionFinish(Object sender) {
		((CCSprite) sender).removeFromParentAndCleanup(true);
	}
}
