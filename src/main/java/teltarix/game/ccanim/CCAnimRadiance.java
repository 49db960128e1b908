/*
 * Spins a radiance sprite around its centre forever at a point on the parent, one full turn every
 * t seconds.
 */
package teltarix.game.ccanim;

import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCRotateTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;

public class CCAnimRadiance {

	private CCSprite sprite;
	private CCTexture2D texture;
	private float t;

	public CCAnimRadiance(CCSprite parentSprite, CGPoint point, int lay , float time) {

		t = time;
		
		texture = CCTextureCache.sharedTextureCache().addImage("comm/radiance.png");
		
		sprite = CCSprite.sprite(texture);
		sprite.setPosition(point);

		parentSprite.addChild(sprite,lay);

		action1();
	}

	private void action1() {

		// Each cycle starts from 0 and turns in two 180-degree steps of t/2 each. The callback,
		// found by name, starts the next cycle.
		sprite.setRotation(0);
		
		CCRotateTo rotateTo1 = CCRotateTo.action(t/2, 180);
		CCRotateTo rotateTo2 = CCRotateTo.action(t/2, 360);
		CCCallFuncN func = CCCallFuncN.action(this, "action1Finish");
		CCIntervalAction seq = CCSequence.actions(rotateTo1, rotateTo2, func);
		sprite.runAction(seq);
	}


	/**
	 * Must stay public with this name and signature so the callback can reach it.
	 */
	public void action1Finish(Object sender) {
		action1();
	}

}
