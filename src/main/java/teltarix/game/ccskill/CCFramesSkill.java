/*
 * Slices a texture into num equal-width frames once, at construction. Each play call adds a fresh
 * sprite to the parent, with z-order 10 and tag 10. The sprite starts ten times too large and
 * shrinks to normal size in 0.1 s while the frames play over time/100 seconds. When both have
 * finished, the sprite removes itself.
 */
package teltarix.game.ccskill;

import java.util.ArrayList;

import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

public class CCFramesSkill {

	private ArrayList<CCSpriteFrame> animFrames = new ArrayList<CCSpriteFrame>();
	private float _time=0;
	public CCFramesSkill(CCTexture2D skillImage,int num,float time)
	{
		// Time is in hundredths of a second: 80 gives 0.8 s.
		_time=time/100f;
		
		float w = skillImage.getWidth()  / num;
		float h = skillImage.getHeight();

		for (int i = 0; i < num; i++) {
			CGRect rect = new CGRect();
			rect.set(i * w, 0, w, h);
			animFrames.add(CCSpriteFrame.frame(skillImage, rect,CGPoint.getZero()));
		}

	}
	
	public void play(CCSprite parent,CGPoint point)
	{
		// The sprite starts with the shared guide texture, and CCAnimate swaps its displayed frame
		// as the animation runs.
		CCSprite sprite =CCSprite.sprite(SkillHelper.guide);
		parent.addChild(sprite,10,10);
		action(sprite,point);
	}
	private void action(CCSprite sprite,CGPoint point) {
		sprite.setPosition(point);
		sprite.setScale(10.0f);
		
		CCScaleTo st1 = CCScaleTo.action(0.1f, 1);
		// Scaling to 1 again only holds the size, so that sseq lasts _time in total. For time 80,
		// that is 0.1 s shrinking and then 0.7 s holding.
		CCScaleTo st2 = CCScaleTo.action(this._time-0.1f, 1);
		CCIntervalAction sseq=CCSequence.actions(st1, st2);
		
		CCAnimation animation = CCAnimation.animation("skill", animFrames);
		CCAnimate action = CCAnimate.action(this._time,animation, true);
		// The callback is looked up by its name, so actionFinish must keep that name.
		CCCallFuncN func = CCCallFuncN.action(this, "actionFinish");
		// CCSpawn runs the scaling and the animation together. Both last _time, so func fires once
		// both have finished.
		CCSpawn sp = CCSpawn.actions(sseq, action);
		CCIntervalAction seq = CCSequence.actions(sp, func);
		sprite.runAction(seq);
	}

	public void actionFinish(Object sender) {
		((CCSprite) sender).removeFromParentAndCleanup(true);
	}
}
