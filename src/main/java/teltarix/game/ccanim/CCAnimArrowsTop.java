/*
 * Animates an arrow flying up to a target point, with a trailing ghost that bursts out each time
 * it lands. The first arrow moves from distance units below the point up to it over t. Its
 * callback restarts that flight and launches the second arrow, which starts just below the point
 * and drifts down while growing fourfold and fading out over the same t. The second arrow stays
 * invisible until the first arrival.
 */
package teltarix.game.ccanim;

import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;

public class CCAnimArrowsTop {

	// 画面下から上への飛ぶ矢印

	private CCSprite arrows1;
	private CCSprite arrows2;
	private CCTexture2D arrows;

	private CGPoint fromPoint1;
	private CGPoint toPoint1;

	private CGPoint fromPoint2;
	private CGPoint toPoint2;

	private int distance;
	private float t;

	// 画面下から飛ぶ矢印の表示と２回目のアクションを行う
	public CCAnimArrowsTop(CCSprite parentSprite, CGPoint point,
			int moveDistance, float time) {

		distance = moveDistance;
		t = time;
		toPoint1 = point;
		// 矢印の最初位置を設定
		fromPoint1 = CGPoint.ccp(point.x, point.y - distance);
		// ２回目のアクション時のToPoint
		toPoint2 = CGPoint.ccp(point.x, point.y - 20);

		fromPoint2 = CGPoint.ccp(point.x, point.y - 5);

		// 　画像のテクスチャーを取得
		arrows = CCTextureCache.sharedTextureCache().addImage("arrows_top.png");

		// １　つ目の矢印の表示とアクションを行う
		arrows1 = CCSprite.sprite(arrows);
		parentSprite.addChild(arrows1);
		arrows1Action();

		//　　2つ目の矢印の表示
		arrows2 = CCSprite.sprite(arrows);
		arrows2.setOpacity(0);
		parentSprite.addChild(arrows2);

	}

	// １　つ目の矢印アクション
	private void arrows1Action() {
		arrows1.setPosition(fromPoint1);
		CCIntervalAction move = CCMoveTo.action(t, toPoint1);
		CCCallFuncN func = CCCallFuncN.action(this, "arrowsActionFinish");
		CCIntervalAction seq = CCSequence.actions(move, func);
		arrows1.runAction(seq);
	}

	// ２回目の半分透明の矢印アクション
	private void arrows2Action() {
		// Opacity and scale are reset because the previous burst left it faded out at scale 4.
		arrows2.setPosition(fromPoint2);
		arrows2.setScale(1.0f);
		arrows2.setOpacity(255);
		CCIntervalAction move = CCMoveTo.action(t, toPoint2);
		CCScaleTo scaleTo = CCScaleTo.action(t, 4);
		CCFadeOut fadeOut = CCFadeOut.action(t);
		CCSpawn spawn = CCSpawn.actions(scaleTo, move, fadeOut);
		arrows2.runAction(spawn);
	}

	/**
	 * The engine calls this by name when the flight ends, so it must stay public with this
	 * signature.
	 */
	public void arrowsActionFinish(Object sender) {
		arrows1Action();
		arrows2Action();
	}

	public void clear() {
		arrows1.removeFromParentAndCleanup(true);
		arrows2.removeFromParentAndCleanup(true);
	}
}
