/*
 * Runs two sprites from one named streamer image pair along a vertical path, each in a loop that
 * never ends. The constructor works out six points from the anchor point and distance and adds
 * both sprites to the tile, with the small one one layer above. It then starts both loops. Each
 * action sequence ends with a callback that rebuilds and reruns the same sequence, so both sprites
 * keep cycling until clear() removes them from the tile and cleans up their actions.
 */
package teltarix.game.ccanim;

import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;

public class CCAnimStreamer {
	private CCSprite streamer1,streamer2;
	private CGPoint toPoint1,fromPoint1,endPoint1,toPoint2,fromPoint2,endPoint2;
	private float t;
	private CCTexture2D streamerTexture;
	private int distance;
	
	/**
	 * For example, dis=100 at aPoint (50,200) gives the first path (50,300)→(50,200)→(50,167) and
	 * the second (50,200)→(50,400)→(50,430).
	 */
	public CCAnimStreamer(CCSprite tile,String name,CGPoint aPoint,int lay,int dis,float time) 
	{
		distance = dis;
		t = time;
		toPoint1 = aPoint;
		fromPoint1 = CGPoint.ccp(aPoint.x,aPoint.y+distance);
		// distance is an int, so distance/3 is integer division: dis=10 ends 3 below aPoint, not
		// 3.33.
		endPoint1 = CGPoint.ccp(aPoint.x,aPoint.y-distance/3);
		toPoint2 = CGPoint.ccp(aPoint.x,aPoint.y+distance*2);
		fromPoint2 = CGPoint.ccp(aPoint.x,aPoint.y);
		endPoint2 = CGPoint.ccp(aPoint.x,aPoint.y+distance*2.3f);
		
		streamerTexture = CCTextureCache.sharedTextureCache().addImage("comm/streamer_"+name+"_small.png");
		streamer1 = CCSprite.sprite( streamerTexture ); 
		// Both sprites start fully transparent, so they only appear once their sequence's fade-in
		// runs.
		streamer1.setOpacity(0);
		tile.addChild(streamer1, lay+1 );
		action1();
		
		streamer2 = CCSprite.sprite("comm/streamer_"+name+".png"); 
		streamer2.setOpacity(0);
		tile.addChild(streamer2, lay );
		action2();
	}
	
	private void action1() 
	{
		streamer1.setPosition( fromPoint1 );
		CCFadeIn fi = CCFadeIn.action( 0.01f );
		// Each move takes t/2-0.01 so that, with the two 0.01 fades, one pass lasts exactly t (t=2
		// gives 0.01+0.99+0.99+0.01). t must be at least 0.02 or the move durations go negative.
		CCIntervalAction mt1 = CCMoveTo.action(t/2-0.01f, toPoint1);
		CCIntervalAction mt2 = CCMoveTo.action(t/2-0.01f, endPoint1);
		CCFadeOut fo = CCFadeOut.action( 0.01f );
		// The callback is found by this method name at run time, so action1Finish must stay public
		// and keep its name and Object parameter.
		CCCallFuncN callf = CCCallFuncN.action(this, "action1Finish");
		CCIntervalAction seq = CCSequence.actions( fi,mt1,mt2,fo,callf);
		streamer1.runAction(seq);
	}
	
	private void action2() 
	{
		streamer2.setPosition( fromPoint2 );
		CCFadeIn fi = CCFadeIn.action( 0.01f );
		CCIntervalAction mt1 = CCMoveTo.action(t/2-0.01f, toPoint2);
		// The second half moves and fades out together (CCSpawn), so this pass also lasts t: 0.01
		// + (t/2-0.01) + t/2. This keeps both loops on the same period.
		CCIntervalAction mt2 = CCMoveTo.action(t/2, endPoint2);
		CCFadeOut fo = CCFadeOut.action( t/2 );
		CCSpawn spawn = CCSpawn.actions(mt2,fo);
		CCCallFuncN callf = CCCallFuncN.action(this, "action2Finish");
		CCIntervalAction seq = CCSequence.actions( fi,mt1,spawn,callf);
		streamer2.runAction(seq);
	}
	
	/**
	 * Restarting through action1 also resets the position to fromPoint1, so each pass starts from
	 * the top again.
	 */
	public void action1Finish(Object sender) 
	{
		action1();
	}
	
	public void action2Finish(Object sender) 
	{
		action2();
	}
	
	public void clear()
	{
		streamer1.removeFromParentAndCleanup(true);
		streamer2.removeFromParentAndCleanup(true);
	}
}
