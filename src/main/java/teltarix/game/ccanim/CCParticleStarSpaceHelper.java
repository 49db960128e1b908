/*
 * Builds a star particle emitter at a given point, and can move an emitter whose center of gravity
 * is still at the origin to a fixed spot. through() sets up a new flower emitter and returns it
 * without adding it to any parent.
 */
package teltarix.game.ccanim;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.particlesystem.CCParticleFlower;
import org.cocos2d.particlesystem.CCParticleSystem;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor4F;

public class CCParticleStarSpaceHelper {
	
	public CCParticleStarSpaceHelper() {;}

	/**
	 * Particles grow from size 0 to 50 and fly out in every direction at about 225 units per
	 * second.
	 */
	public CCParticleSystem through(CGPoint position) {
	    CCParticleSystem emitter = CCParticleFlower.node();
	    emitter.setTexture(CCTextureCache.sharedTextureCache().addImage("particles/star2.png"));
	    // Mode 0 is gravity mode, which is why speed, gravity and the accelerations are set below.
	    emitter.setEmitterMode(0);
	    emitter.setEmissionRate(500);
	    emitter.setLife(10);
	    emitter.setLifeVar(12);
	    emitter.setStartSize(0);
	    emitter.setStartSizeVar(0);
	    emitter.setEndSize(50);
	    emitter.setEndSizeVar(0);
	    emitter.setAngle(0);
	    emitter.setAngleVar(360);
	    emitter.setRotation(0);
	    CCDirector.sharedDirector().winSize();
	    emitter.setPosition(position);
	    emitter.setPosVar(CGPoint.ccp(0, 0));
	    emitter.setAnchorPoint(CGPoint.ccp(0, 0));
	    ccColor4F startColor = new ccColor4F(1.0f, 0.685f, 1.0f, 0.790f);
	    emitter.setStartColor(startColor);

	    // An alpha variance of 1 around 0.79 makes particle opacity vary widely.
	    ccColor4F startColorVar = new ccColor4F(0.0f, 0.0f, 0.0f, 1.0f);
	    emitter.setStartColorVar(startColorVar);

	    ccColor4F endColor = new ccColor4F(0.0f, 0.605f, 1.0f, 0.0f);
	    emitter.setEndColor(endColor);

	    ccColor4F endColorVar = new ccColor4F(0.0f, 0.0f, 0.0f, 1.0f);
	    emitter.setEndColorVar(endColorVar);
	    
	    // A duration of -1 keeps the emitter running until it is removed.
	    emitter.setDuration(-1);
	    emitter.setSpeed(225);
	    emitter.setSpeedVar(10);
	    emitter.setGravity(CGPoint.ccp(0, 0));
	    emitter.setRadialAccel(0);
	    emitter.setRadialAccelVar(0);
	    emitter.setTangentialAccel(0);
	    emitter.setTangentialAccelVar(0);
	    return emitter;
	}
	
	public void setEmitterPosition(CCParticleSystem emitter) {
		// Any other center of gravity leaves the position unchanged.
		if( CGPoint.equalToPoint(emitter.getCenterOfGravity(), CGPoint.zero() ) ) {
			emitter.setPosition( CGPoint.make( 200,70 ) );
		}
	}
	
}
