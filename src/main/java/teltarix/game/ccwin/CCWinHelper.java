/*
 * Loads the "win_02_1" sound when constructed, plays it on loop and, in stop, frees every effect
 * and sound and drops the shared sound engine. Two particle systems are moved around: flower2
 * sweeps back and forth along the top edge forever. flower1 follows one random Bezier curve after
 * another, each starting where the last one ended.
 */
package teltarix.game.ccwin;

import android.content.Context;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCBezierTo;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.particlesystem.CCParticleSystem;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CCBezierConfig;
import org.cocos2d.types.CGPoint;

import teltarix.game.ccanim.CCAnimComm;

public class CCWinHelper {
    private CCSprite sprite = null;
    private CGPoint endPoint = null;
    private Context context;
    private int rawId;
    
    private CCParticleSystem flower1;
    private CCParticleSystem flower2;
    public CCWinHelper(Context c)
    {
        context=c;
        // getIdentifier returns 0 if no raw resource has this name.
        rawId = context.getResources().getIdentifier("win_02_1", "raw",
    			context.getPackageName());
        SoundEngine.sharedEngine().preloadSound(context, rawId);
    }
    public void play()
    {
        // The true argument makes the sound loop until stop.
        SoundEngine.sharedEngine().playSound(context, rawId, true);
    }
    /**
     * Releases all loaded effects and sounds, then drops the shared engine instance.
     */
    public void stop(){
        SoundEngine.sharedEngine().realesAllEffects();
        SoundEngine.sharedEngine().realesAllSounds();
        SoundEngine.purgeSharedEngine();
    }
    private void action() {
		
		// The two points are the top-left and top-right corners. Each move takes 0.5 s, so one
		// round trip lasts 1 s and repeats forever.
		CGPoint[] p=new CGPoint[2];
		p[0]=CGPoint.ccp(0, CCAnimComm.getMaxY());
		p[1]=CGPoint.ccp(CCAnimComm.getMaxX(), CCAnimComm.getMaxY());
		
		flower2.setPosition(p[0]);
		
		CCIntervalAction move1 = CCMoveTo.action(0.5f, p[1]);
        CCIntervalAction move2 = CCMoveTo.action(0.5f, p[0]);
        CCIntervalAction seq=CCSequence.actions(move1, move2);
        
        CCRepeatForever repeatforever = CCRepeatForever.action(seq);
        flower2.runAction(repeatforever);
	}
    private void circleAction() {
		CGPoint[] points=new CGPoint[2];
		points[0]=CGPoint.ccp(0, 300);
		points[1]=CGPoint.ccp(CCAnimComm.getMaxX(), 300);
		CCBezierConfig bezier= new CCBezierConfig();
		
		// Only the first curve takes a random start point here. Later curves reuse the previous
		// end, which is where flower1 already is.
		if(endPoint==null)
			endPoint=CGPoint.ccp(CCAnimComm.getRandomX(0, 1), CCAnimComm.getRandomY(1, 1.5f));
		
		bezier.controlPoint_1 = endPoint;
		bezier.controlPoint_2= CGPoint.ccp(CCAnimComm.getRandomX(0, 1), CCAnimComm.getRandomY(1, 1.5f));
		// The new end is kept in endPoint so that the next curve continues from it.
		endPoint=CGPoint.ccp(CCAnimComm.getRandomX(0, 1), CCAnimComm.getRandomY(1, 1.5f));
		bezier.endPosition=endPoint;

		CCBezierTo bezierto1 = CCBezierTo.action(1, bezier );
		// The callback is found by its name. It calls circleAction again, so a new 1 s curve
		// starts each time one ends, until flower1's actions are stopped.
		CCCallFuncN func = CCCallFuncN.action(this, "circleActionFinish");
		CCIntervalAction seq = CCSequence.actions(bezierto1,func);
		flower1.runAction(seq);
		
	}
	public void circleActionFinish(Object sender) {
		circleAction();
	}
}
