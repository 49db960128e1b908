/*
 * Configures flower-textured particle emitters. toLeftFlower1 sets up a steady, slow flow drifting
 * left under strong sideways gravity, reusing the emitter it is given or making a new one when
 * passed null. toLDEruption and toRUEruption each build a new, fast, short-lived red-to-yellow
 * burst with identical settings except the sign of gravity. Every method only configures and
 * returns the emitter; adding it to a node is left to the caller. setEmitterPosition repeats
 * toLeftFlower1's closing position check.
 */
package teltarix.game.ccanim;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.particlesystem.CCParticleFlower;
import org.cocos2d.particlesystem.CCParticleSystem;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor4F;

public class CCParticleFlowerHelper {
	public CCParticleSystem toLeftFlower1(CCParticleSystem emitter)
	{
		// A non-null emitter is reconfigured in place, so any earlier settings it had are
		// overwritten by the ones below.
		if (emitter == null) {
			emitter = CCParticleFlower.node();
		}
		
		// texture
		emitter.setTexture(CCTextureCache.sharedTextureCache().addImage("particles/flower.png"));
		
		// duration
		emitter.setDuration(-1);
		
		// Gravity Mode
		emitter.setEmitterMode(0);

		// Gravity Mode: gravity
		emitter.setGravity(CGPoint.ccp(-690, 0));

		// Gravity Mode: radial acceleration
		emitter.setRadialAccel(0);
		// With no radial or tangential acceleration, the horizontal gravity of -690 alone bends
		// the particles' paths.
		emitter.setRadialAccelVar(0);

		// Gravity Mode: tangential acceleration
		emitter.setTangentialAccel(0);
		emitter.setTangentialAccelVar(0);


		// Gravity Mode: speed of particles
		emitter.setSpeed(30);
		// Particle speed ranges over 30±20, that is 10 to 50.
		emitter.setSpeedVar(20);

		emitter.setAngle(90);
		// An angle variance of 360 spreads launch directions all the way round, so the base angle
		// of 90 has little visible effect.
		emitter.setAngleVar(360);
		
		emitter.setPosVar(CGPoint.zero());
		emitter.setLife(3);
		// Particles live 3±1.5 s, that is 1.5 to 4.5 s.
		emitter.setLifeVar(1.5f);
       
		// Refills the particle pool once per average lifetime; for example, 300 total particles
		// over a life of 3 gives 100 per second. It reads the life set just above, so it must stay
		// after setLife.
		emitter.setEmissionRate(emitter.getTotalParticles() / emitter.getLife());
		 
		//color of particles
		ccColor4F startColor = new ccColor4F(0.5f, 0.5f, 0.5f, 1.0f);
		emitter.setStartColor(startColor);
		
		ccColor4F startColorVar = new ccColor4F(0.5f, 0.5f, 0.5f, 1.0f);
		// The start colour varies by ±0.5 per channel around mid-grey.
		emitter.setStartColorVar(startColorVar);
		
		ccColor4F endColor = new ccColor4F(0.1f, 0.1f, 0.1f, 0.2f);
		emitter.setEndColor(endColor);
		
		ccColor4F endColorVar = new ccColor4F(0.1f, 0.1f, 0.1f, 0.2f);
		emitter.setEndColorVar(endColorVar);
		

		// size, in pixels
		emitter.setStartSize(5.0f);
		emitter.setStartSizeVar(10.0f);
		emitter.setEndSize(12.0f);
		emitter.setEndSizeVar(0);
		// The emitter is moved to (200,70) only when its centre of gravity is the zero point;
		// otherwise its position is left unchanged.
		if (CGPoint.equalToPoint(emitter.getCenterOfGravity(), CGPoint.zero())) {
			emitter.setPosition(CGPoint.make(200, 70));
		}		
		return emitter;
	}
	
	public CCParticleSystem toLDEruption()
	{
		// Always a fresh emitter; the 1 parameter in the emitter mode call below selects gravity
		// mode, as labelled in toLeftFlower1.
		CCParticleSystem emitter = CCParticleFlower.node();
		emitter.setTexture(CCTextureCache.sharedTextureCache().addImage("particles/flower.png"));

		emitter.setPositionType(0);
		emitter.setEmitterMode(0);

        // Emitting Rate
		emitter.setEmissionRate(385);
		// Each particle lives 0.4605±0.8553 s, so none lasts longer than about 1.32 s.
		emitter.setLife(0.4605f);
		
		emitter.setLifeVar(0.8553f);

		// size, in pixels
		emitter.setStartSize(45.0f);
		emitter.setStartSizeVar(29.0f);
		
		emitter.setEndSize(0.0f);
		emitter.setEndSizeVar(0.0f);
				
		emitter.setAngle(0.0f);
		emitter.setAngleVar(360.0f);
		emitter.setRotation(0);
		CCDirector.sharedDirector().winSize();
		emitter.setPosition(0, 0);
		// Sits at the parent's origin, and particles spawn within ±21.5 px horizontally and ±7 px
		// vertically of it.
		emitter.setPosVar(CGPoint.ccp(21.5f, 7.0f));
		emitter.setAnchorPoint(CGPoint.ccp(0, 0));
		
		// color of particles
		ccColor4F startColor = new ccColor4F(1.0f,0.0f,0.0f,0.09f);
		// The burst starts faint red and fades toward a fainter yellow. The zero variances fix
		// both colours exactly.
		emitter.setStartColor(startColor);
		
		
		ccColor4F startColorVar = new ccColor4F(0.0f,0.0f,0.0f,0.0f);
		emitter.setStartColorVar(startColorVar);	
	    ccColor4F endColor = new ccColor4F(1f,1f,0f, 0.05f);
		emitter.setEndColor(endColor);
		ccColor4F endColorVar = new ccColor4F(0f,0f,0f, 0f);                   
				
		
		emitter.setEndColorVar(endColorVar);
		// A duration of -1, as in toLeftFlower1, keeps the emitter running until it is stopped or
		// removed.
		emitter.setDuration(-1.0f);
		
	     
	    int gravity = 180;
		emitter.setSpeed(225);
		emitter.setSpeedVar(6.58f);
		
		
		// Gravity (-180,-180) pulls the burst down and to the left. toRUEruption uses (+180,+180)
		// instead, and this is the only setting that differs between the two methods.
		emitter.setGravity(CGPoint.ccp(-gravity, -gravity));
		emitter.setRadialAccel(0);
		emitter.setRadialAccelVar(0);
		emitter.setTangentialAccel(0);
		emitter.setTangentialAccelVar(0);
		return emitter;
	}
		
	public CCParticleSystem toRUEruption()
	{
		// Same settings as toLDEruption apart from the gravity below.
		CCParticleSystem emitter = CCParticleFlower.node();
		emitter.setTexture(CCTextureCache.sharedTextureCache().addImage("particles/flower.png"));

		emitter.setPositionType(0);
		emitter.setEmitterMode(0);

        // Emitting Rate
		emitter.setEmissionRate(385);
		emitter.setLife(0.4605f);
		
		emitter.setLifeVar(0.8553f);

		// size, in pixels
		emitter.setStartSize(45.0f);
		emitter.setStartSizeVar(29.0f);
		
		emitter.setEndSize(0.0f);
		emitter.setEndSizeVar(0.0f);
				
		 
		emitter.setAngle(0.0f);
		emitter.setAngleVar(360.0f);
		emitter.setRotation(0);
		 
		CCDirector.sharedDirector().winSize();
		emitter.setPosition(0, 0);
		emitter.setPosVar(CGPoint.ccp(21.5f, 7.0f));
		emitter.setAnchorPoint(CGPoint.ccp(0, 0));
		
		// color of particles
		ccColor4F startColor = new ccColor4F(1.0f,0.0f,0.0f,0.09f);
		emitter.setStartColor(startColor);
		
		
		ccColor4F startColorVar = new ccColor4F(0.0f,0.0f,0.0f,0.0f);
		emitter.setStartColorVar(startColorVar);	
	    ccColor4F endColor = new ccColor4F(1f,1f,0f, 0.05f);
		emitter.setEndColor(endColor);
		ccColor4F endColorVar = new ccColor4F(0f,0f,0f, 0f);                   
				
		
		emitter.setEndColorVar(endColorVar);
		emitter.setDuration(-1.0f);
		
	     
	    int gravity = 180;
		emitter.setSpeed(225);
		emitter.setSpeedVar(6.58f);
		
		
		// Positive gravity pulls this burst up and to the right.
		emitter.setGravity(CGPoint.ccp(gravity, gravity));
		emitter.setRadialAccel(0);
		emitter.setRadialAccelVar(0);
		emitter.setTangentialAccel(0);
		emitter.setTangentialAccelVar(0);
		return emitter;
	}
	
	
	/**
	 * Applies toLeftFlower1's closing check to an emitter set up elsewhere: it moves the emitter
	 * to (200,70) only when its centre of gravity is zero. The emitter must not be null.
	 */
	public void setEmitterPosition(CCParticleSystem emitter)
	{
		if (CGPoint.equalToPoint(emitter.getCenterOfGravity(), CGPoint.zero())) {
			emitter.setPosition(CGPoint.make(200, 70));
		}	
	}
}
