/*
 * Draws a pulsing marker under a point from one circle texture: a front circle that grows from
 * half to full size, and a copy behind it, 5 units lower, that expands to 2.5 times and fades.
 * Each animation lasts t and restarts itself through a callback called by name, so the two stay in
 * step.
 */
package teltarix.game.ccanim;

import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;

public class CCAnimBottomCircle {

	private CCSprite circle1;
	private CCSprite circle2;
	private CCTexture2D circle;
	
	private float t;
	
	public CCAnimBottomCircle(CCSprite parentSprite, CGPoint point, int lay , float time) {

		t = time;
		
		// 　画像のテクスチャーを取得
		circle = CCTextureCache.sharedTextureCache().addImage("comm/bottom_circle.png");


		// 　一つ目の円
		
		circle1 = CCSprite.sprite(circle);
		circle1.setPosition(point);
		parentSprite.addChild(circle1,lay);		
		action1();
		
		// ２つ目の円
		circle2 = CCSprite.sprite(circle);
		circle2.setPosition(CGPoint.ccp(point.x, point.y-5));
		circle2.setOpacity(0);
		// Placed one layer below so the fading ring draws behind the front circle.
		parentSprite.addChild(circle2,lay-1);		
		action2();

	}

	// 一つ目の円のアクション
	private void action1() {

		circle1.setScale(0.5f);
	
		CCScaleTo scaleTo2 = CCScaleTo.action(t, 1);
		CCCallFuncN func = CCCallFuncN.action(this, "action1Finish");
		CCIntervalAction seq = CCSequence.actions(scaleTo2,func);
		circle1.runAction(seq);
	}

	// ２つ目の円の拡大とフェードアウトのアクション
	private void action2() {
		// The reset is needed because the previous cycle ended fully faded at scale 2.5.
		circle2.setScale(1);
		circle2.setOpacity(255);
		CCScaleTo scaleTo = CCScaleTo.action(t, 2.5f);
		CCFadeOut fadeOut = CCFadeOut.action(t);
		CCSpawn spawn = CCSpawn.actions(scaleTo, fadeOut);
		CCCallFuncN func = CCCallFuncN.action(this, "action2Finish");
		CCIntervalAction seq = CCSequence.actions(spawn,func);
		circle2.runAction(seq);
	}

	public void action1Finish(Object sender) {
		action1();
	}

	public void action2Finish(Object sender) {
		action2();
	}
}
