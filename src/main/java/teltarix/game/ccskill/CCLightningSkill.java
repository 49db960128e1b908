/*
 * Shows the current skill's texture at a point as a sprite that shrinks from ten times its size in
 * 0.1 s. It then blinks for the rest of time/100 seconds and removes itself, all one step after
 * another. The settings are static, so every instance plays with the values from the last
 * constructor call.
 */
package teltarix.game.ccskill;

import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCBlink;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;

public class CCLightningSkill {

	/**
	 * Static, so building a second instance changes the blink count and time for all instances.
	 */
	private static int _blinkNum;
	private static float _time=0;
	public CCLightningSkill(int blinkNum,float time)
	{
		_blinkNum=blinkNum;
		_time=time/100f;
	}
	
	public void play(CCSprite parent,CGPoint point)
	{
		// SkillHelper.get() supplies the texture of the skill chosen by the last
		// SkillHelper.setNow.
		CCSprite sprite =CCSprite.sprite(SkillHelper.get());
		parent.addChild(sprite,10,10);
		action(sprite,point);
	}
	private void action(CCSprite sprite,CGPoint point) {
		sprite.setPosition(point);
		sprite.setScale(10.0f);
		
		CCScaleTo st1 = CCScaleTo.action(0.1f, 1);
		// Blinks blinkNum times in the time left after the shrink. For time 60 and blinkNum 4,
		// that is 4 blinks over 0.5 s.
		CCBlink blink = CCBlink.action(_time-0.1f, _blinkNum);
		
		CCCallFuncN func = CCCallFuncN.action(this, "actionFinish");
		CCIntervalAction seq = CCSequence.actions(st1,blink, func);
		sprite.runAction(seq);
	}

	public void actionFinish(Object sender) {
		((CCSprite) sender).removeFromParentAndCleanup(true);
	}
}
