package teltarix.game.ccanim;

import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCAnimTitle {
	private CCSprite sprite1,sprite2;
	private CGPoint toPoint1,fromPoint1,toPoint2,fromPoint2;
	private float t;
	private CCTexture2D cct;
	private CGSize spriteSize,spriteSize2;
	
	/**
	 * Places the girl sprite's target at the given point. The other overload places it at the
	 * tile's top-left corner.
	 */
	public void init(CCSprite tile,int lay,CGPoint aPoint) 
	{
		sprite1 = CCSprite.sprite("comm/girl.png");
		sprite2 = CCSprite.sprite("comm/title.png");
		spriteSize = sprite1.getContentSize();
		spriteSize2 = sprite2.getContentSize();
		initComm(tile,aPoint,lay);
	}
	
	/**
	 * For example, a tile 480 high and a girl 200x300 give aPoint (100,330), which puts the girl
	 * flush with the top-left corner.
	 */
	public void init(CCSprite tile,int lay) 
	{
		CGSize cs = tile.getContentSize();
		sprite1 = CCSprite.sprite("comm/girl.png");
		sprite2 = CCSprite.sprite("comm/title.png");
		spriteSize = sprite1.getContentSize();
		spriteSize2 = sprite2.getContentSize();
		CGPoint aPoint = CGPoint.ccp(spriteSize.width/2, cs.height-spriteSize.height/2);
		initComm(tile, aPoint,lay);
	}
	
	private void initComm(CCSprite tile,CGPoint aPoint,int lay) {
		toPoint1 = aPoint;
		// Puts the title just right of the girl, overlapping by 20 px. For example, aPoint.x=100,
		// girl width 200 and title width 300 give 100+100-20+150=330.
		toPoint2 = CGPoint.ccp(aPoint.x+spriteSize.width/2-20+spriteSize2.width/2, aPoint.y);
		// The girl starts one full height above her target and drops down into place.
		fromPoint1 = CGPoint.ccp(aPoint.x,aPoint.y+spriteSize.height);
		// The title starts shifted left by its own width and slides right to its target.
		fromPoint2 = CGPoint.ccp(aPoint.x-spriteSize2.width,aPoint.y);
		tile.addChild(sprite1, lay+1);
		tile.addChild(sprite2, lay);
	}
	
	/**
	 * Plays the intro once, lasting t in all: the girl's move takes t/2, then the title's move
	 * with its fade-in takes t/2. One of the init overloads must run first, because it creates the
	 * sprites and points.
	 */
	public void show(float time)
	{
		t = time;
		action1();
	}
	
	private void action1() 
	{
		sprite1.setPosition( fromPoint1 );
		
		CCIntervalAction mt1 = CCMoveTo.action(t/2, toPoint1);
		CCCallFuncN callf = CCCallFuncN.action(this, "action1Finish");

		CCIntervalAction seq = CCSequence.actions( mt1,callf);
		sprite1.runAction(seq);
	}
	
	private void action2() 
	{
		sprite2.setOpacity(255);
		sprite2.setPosition( fromPoint2 );
		CCIntervalAction mt1 = CCMoveTo.action(t/2, toPoint2);
		
		CCFadeIn fi = CCFadeIn.action( t/2 );
		CCSpawn spawn = CCSpawn.actions(fi,mt1);

		CCCallFuncN callf = CCCallFuncN.action(this, "action2Finish");
		CCIntervalAction seq = CCSequence.actions( spawn,callf);
		sprite2.runAction(seq);
	}
	
	/**
	 * Chains the steps: the title only starts after the girl has reached her target.
	 */
	public void action1Finish(Object sender) 
	{
		action2();
	}
	
	/**
	 * Nothing follows the title step, so the intro plays once and stays in place.
	 */
	public void action2Finish(Object sender) 
	{
	}
	
	public void clear() {
		sprite1.removeFromParentAndCleanup(true);
		sprite2.removeFromParentAndCleanup(true);
	}
}
