/*
 * Shows a number at a touch point that floats up and disappears. play creates a new CCLabelAtlas
 * from the tahoma_g digit atlas, with 33x50 cells starting at '0', and adds it to the parent. It
 * then runs a fade in, a move up of 80 units, a fade out, and a callback that removes the label
 * from its parent. Each call makes its own label, so several numbers can be on screen at once.
 */
package teltarix.game.ccresource;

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

class DataLabel{
	private CCSprite _parent = null;
	
	public DataLabel(CCSprite parent) {
		_parent = parent;
		
		CCLabelAtlas label = CCLabelAtlas.label("0","fonts/tahoma_g.png",33,50,'0');
		label.setVisible(false);
		
	
	}
	
	
	public void play(int data,CGPoint p){
		
		CCLabelAtlas lbData = CCLabelAtlas.label(data+"","fonts/tahoma_g.png",33,50,'0');
		
		
		lbData.setPosition(p);
		_parent.addChild(lbData,3,3);
		
		dataAction(lbData,p);
	}

	
	private void dataAction(CCLabelAtlas sprite,CGPoint p){
		CGSize size = sprite.getContentSize();
		
		// Moves the label left by 1.5 label widths and up by half its height. For "12" (2 x 33 =
		// 66 wide, 50 high) that is 99 left and 25 up.
		CGPoint nowP = CGPoint.ccp(p.x-size.width*1.5f, p.y + size.height/2f);
		sprite.setPosition(nowP);
		
		CGPoint toP = CGPoint.ccpAdd(nowP, CGPoint.ccp(0, 80));
		
		CCIntervalAction fadeIn = CCFadeIn.action(0.01f);
		
		// A new label starts at rotation 0, so this step works as a 0.2 s hold before the rise.
		CCIntervalAction rotateTo = CCRotateTo.action(0.2f, 0);
		CCIntervalAction moveTo = CCMoveTo.action(0.5f, toP);
		CCIntervalAction fadeOut = CCFadeOut.action(0.1f);
		CCCallFuncN func = CCCallFuncN.action(this,"actionFinish");

		CCIntervalAction sq = CCSequence.actions(fadeIn,rotateTo,moveTo,fadeOut,func);
		sprite.runAction(sq);		
		
	}
	
	
	/**
	 * Called by name through CCCallFuncN, so it must stay public and take one Object.
	 */
	public void actionFinish(Object sender){
				
		((CCLabelAtlas)sender).removeFromParentAndCleanup(true);
		
	}

}
