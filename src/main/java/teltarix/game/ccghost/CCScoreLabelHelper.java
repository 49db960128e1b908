/*
 * Shows a floating score: action adds a digit-atlas label to the parent sprite and runs a timed
 * sequence whose last step calls actionFinish to remove the label.
 */
package teltarix.game.ccghost;

import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRotateTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCScoreLabelHelper {
	private CCSprite _parent = null; // 父窗体
	
	public CCScoreLabelHelper(CCSprite parent) {
		_parent = parent;
	}
	
	/**
	 * 获得分数
	 * @param num 分数
	 * @param p 位置
	 */
	public void action(int num, CGPoint p) {
		CCLabelAtlas la = CCLabelAtlas
				.label("" + num, "fonts/tahoma_y.png", 33, 50, '0');
		CGSize s = la.getContentSize();
		CGPoint point = CGPoint.ccp(p.x - s.width / 4, p.y + s.height / 4);
		_parent.addChild(la, 10, 10);
		la.setPosition(point);
		
		CGPoint toP = CGPoint.ccpAdd(point, CGPoint.ccp(0, 100));
		CCIntervalAction fadeIn = CCFadeIn.action(0.01f);
		CCRotateTo rotateTo = CCRotateTo.action(1.2f, 0f);
		CCMoveTo moveTo = CCMoveTo.action(0.5f, toP);
		CCIntervalAction fadeOut = CCFadeOut.action(0.2f);
		// CCCallFuncN looks up actionFinish by name, so renaming that method breaks removal. The
		// sequence lasts 1.91 s: a near-instant fade in, a 1.2 s rotate to 0 that mostly holds the
		// label still, a 0.5 s rise of 100 units and a 0.2 s fade out.
		CCCallFuncN func = CCCallFuncN.action(this, "actionFinish");
		CCIntervalAction seq1 = CCSequence.actions(fadeIn, rotateTo, moveTo,
				fadeOut, func);
		la.runAction(seq1);
	}
	
	/**
	 * 分数动画结束后删除标签
	 * @param sender 分数标签
	 */
	public void actionFinish(Object sender) {
		((CCLabelAtlas) sender).removeFromParentAndCleanup(true); // 删除分数
	}
}
