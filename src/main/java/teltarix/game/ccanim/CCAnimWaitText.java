/*
 * Shows a pulsing "waiting" image. A fixed copy sits on top, and two copies of the same texture
 * behind it repeatedly spread out to either side, grow and fade away. All three sprites start at
 * the given point, and the two moving copies run the same endless action sequence toward
 * mirror-image targets. clear() removes all three and stops their actions.
 */
package teltarix.game.ccanim;

import org.cocos2d.actions.base.CCRepeatForever;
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
import org.cocos2d.types.CGSize;

public class CCAnimWaitText {
	private CCSprite sprite,sprite1,sprite2;
	private CGPoint toPoint1,fromPoint,toPoint2;
	private float t;
	private CCTexture2D texture;
	private CGSize spriteSize;
	
	public CCAnimWaitText(CCSprite tile,String name,int lay,CGPoint aPoint,float time) 
	{
		t = time;
		fromPoint = aPoint;
		
		// name is a full image path here, used as given.
		texture = CCTextureCache.sharedTextureCache().addImage( name );

		sprite = CCSprite.sprite( texture ); 
		sprite1 = CCSprite.sprite( texture ); 
		sprite2 = CCSprite.sprite( texture ); 
		spriteSize = sprite.getContentSize();
		
		tile.addChild(sprite, lay+1);
		tile.addChild(sprite1, lay );
		tile.addChild(sprite2, lay );
		sprite.setPosition( aPoint );
		sprite1.setPosition( aPoint );
		sprite2.setPosition( aPoint );
		// Each moving copy travels a third of the image width to its side: a width of 90 gives
		// targets 30 left and 30 right.
		toPoint1 = CGPoint.ccp(aPoint.x-spriteSize.width/3,aPoint.y);
		toPoint2 = CGPoint.ccp(aPoint.x+spriteSize.width/3,aPoint.y);
		action1(sprite1,toPoint1);
		action1(sprite2,toPoint2);
	}
	
	private void action1(CCSprite target,CGPoint toPoint) 
	{
		target.setPosition( fromPoint );
		target.setOpacity(255);
		// Over t the copy moves, doubles in scale and fades out all at once.
		CCIntervalAction mt1 = CCMoveTo.action(t, toPoint);
		CCScaleTo st1 = CCScaleTo.action(t,2f);
		CCFadeOut fo = CCFadeOut.action( t );
		// These near-instant steps snap the copy back to scale 1 at the start point before the
		// next round.
		CCScaleTo st2 = CCScaleTo.action(0.001f,1.0f);
		CCIntervalAction mt2 = CCMoveTo.action(0.001f, fromPoint);
		CCSpawn spawn = CCSpawn.actions( mt1,st1,fo);
		CCIntervalAction seq  = CCSequence.actions( spawn,st2,mt2);
		// Repeats forever, so only clear() ends the pulsing.
		CCRepeatForever repeat = CCRepeatForever.action(seq);
		target.runAction(repeat);
	}
	
	public void clear() {
		sprite.removeFromParentAndCleanup(true);
		sprite1.removeFromParentAndCleanup(true);
		sprite2.removeFromParentAndCleanup(true);
	}
}
