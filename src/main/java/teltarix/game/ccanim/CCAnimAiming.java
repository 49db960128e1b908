/*
 * Draws an aiming reticle: a circle sprite holding four solid arrows at its inner edges, pointing
 * along the axes, each with a blurred copy beneath it. Three looping animations share the period
 * t: the circle turns once per t, each solid arrow slides 30 units inward and snaps back, and each
 * blurred copy grows and fades. The loops restart through public callbacks that the engine calls
 * by method name, so those names and signatures must stay as they are. clear removes the circle
 * and its arrows from their parents.
 */
package teltarix.game.ccanim;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRotateTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCAnimAiming {

	private CCSprite sprite;
	private CCTexture2D arrowTexture;
	private CCSprite sprite_1;
	private CCSprite sprite_2;
	private CCSprite sprite_3;
	private CCSprite sprite_4;
	private CCSprite sprite_b1;
	private CCSprite sprite_b2;
	private CCSprite sprite_b3;
	private CCSprite sprite_b4;
	private CGPoint p1,p2,p3,p4;
	
	/**
	 * Base period in seconds shared by all three animations.
	 */
	private float t;
	
	public CCAnimAiming(CCSprite parentSprite, CGPoint point, int lay , float time) {

		t = time;
		
		// 　画像のテクスチャーを取得
		arrowTexture = CCTextureCache.sharedTextureCache().addImage(
				"comm/arrows_blue_small.png");

		// 　枠の表示
		sprite = CCSprite.sprite("comm/circle_116.png");
		sprite.setPosition(point);
		CGSize s = sprite.getContentSize();
		// Arrow anchor points lie 12 units inside the circle's top, bottom, left and right edges.
		p1 = CGPoint.ccp(s.width/2, s.height-12);
		p2 = CGPoint.ccp(s.width/2, 12);
		p3 = CGPoint.ccp(12, s.height/2);
		p4 = CGPoint.ccp(s.width-12, s.height/2);
		

		//　四つの矢印の表示
		sprite_1 = CCSprite.sprite(arrowTexture);
		sprite.addChild(sprite_1,2);		
		sprite_1.setPosition(p1);
		
		sprite_2 = CCSprite.sprite(arrowTexture);
		sprite.addChild(sprite_2,2);
		
		sprite_2.setRotation(180);
		sprite_2.setPosition(p2);
		
		sprite_3 = CCSprite.sprite(arrowTexture);
		sprite.addChild(sprite_3,2);		
		sprite_3.setRotation(-90);
		sprite_3.setPosition(p3);
		
		sprite_4 = CCSprite.sprite(arrowTexture);
		sprite.addChild(sprite_4,2);
		sprite_4.setRotation(90);
		sprite_4.setPosition(p4);
		
		
		// 4つぼかしの矢印の表示
		sprite_b1 = CCSprite.sprite(arrowTexture);
		// Blurred copies sit at z 1, under the solid arrows at z 2, with the same positions and
		// rotations.
		sprite.addChild(sprite_b1,1);		
		sprite_b1.setPosition(p1);
		
		sprite_b2 = CCSprite.sprite(arrowTexture);
		sprite.addChild(sprite_b2,1);
		
		sprite_b2.setRotation(180);
		sprite_b2.setPosition(p2);
		
		sprite_b3 = CCSprite.sprite(arrowTexture);
		sprite.addChild(sprite_b3,1);		
		sprite_b3.setRotation(-90);
		sprite_b3.setPosition(p3);
		
		sprite_b4 = CCSprite.sprite(arrowTexture);
		sprite.addChild(sprite_b4,1);
		sprite_b4.setRotation(90);
		sprite_b4.setPosition(p4);
		
		parentSprite.addChild(sprite,lay);

		action1();
		
		// Targets lie 30 units from each start point, toward the circle's centre.
		CGPoint tp1 = CGPoint.ccp(p1.x, p1.y-30);
		CGPoint tp2 = CGPoint.ccp(p2.x, p2.y+30);
		CGPoint tp3 = CGPoint.ccp(p3.x+30, p3.y);
		CGPoint tp4 = CGPoint.ccp(p4.x-30, p4.y);

		action2(sprite_1 , p1 , tp1);
		action2(sprite_2 , p2 , tp2);
		action2(sprite_3 , p3 , tp3);
		action2(sprite_4 , p4 , tp4);
		
		action3(sprite_b1);
		action3(sprite_b2);
		action3(sprite_b3);
		action3(sprite_b4);
	}

	private void action1() {

		// Resetting to 0 before each cycle keeps the angle bounded. The turn is split into two
		// 180-degree steps because rotate-to takes the shortest way, so going from 0 to 360 in one
		// step would not move.
		sprite.setRotation(0);
		
		CCRotateTo rotateTo1 = CCRotateTo.action(t/2, 180);
		CCRotateTo rotateTo2 = CCRotateTo.action(t/2, 360);
		CCCallFuncN func = CCCallFuncN.action(this, "action1Finish");
		CCIntervalAction seq = CCSequence.actions(rotateTo1, rotateTo2, func);
		sprite.runAction(seq);
	}

	private void action2(CCSprite spr , CGPoint p , CGPoint tp ) {
		// One cycle lasts t/4 + 0.02 s, for example 0.52 s when t = 2, and repeats until the
		// sprite is cleaned up.
		CCMoveTo move1 = CCMoveTo.action(t/4, tp);
		CCMoveTo move2 = CCMoveTo.action(0.02f, p);
		CCIntervalAction seq1 = CCSequence.actions(move1 , move2);
		CCRepeatForever repeatForever1 = CCRepeatForever.action(seq1);
		spr.runAction(repeatForever1);
	}
	
	private void action3(CCSprite spr) {
		spr.setOpacity(255);
		spr.setScale(1.0f);
		
		// This lasts as long as one slide cycle in action2, so each blurred pulse matches one
		// slide of its solid arrow.
		CCScaleTo ct = CCScaleTo.action(t/4 + 0.02f, 3);
		CCFadeOut	 fd = CCFadeOut.action(t/4+ 0.02f);
		CCSpawn sp = CCSpawn.actions(ct , fd);
		CCCallFuncN func = CCCallFuncN.action(this, "action3Finish");
		CCIntervalAction seq1 = CCSequence.actions(sp ,func);
		spr.runAction(seq1);
	}
	
	public void action1Finish(Object sender) {
		action1();
	}

	/**
	 * The sender is the blurred sprite whose pulse just ended, so each of the four restarts on its
	 * own.
	 */
	public void action3Finish(Object sender) {
		action3((CCSprite)sender);
	}
	
	public void clear(){
		sprite.removeFromParentAndCleanup(true);
		sprite_1.removeFromParentAndCleanup(true);
		sprite_2.removeFromParentAndCleanup(true);
		sprite_3.removeFromParentAndCleanup(true);
		sprite_4.removeFromParentAndCleanup(true);
		sprite_b1.removeFromParentAndCleanup(true);
		sprite_b2.removeFromParentAndCleanup(true);
		sprite_b3.removeFromParentAndCleanup(true);
		sprite_b4.removeFromParentAndCleanup(true);
		
	}
}
