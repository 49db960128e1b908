/*
 * Builds two flower-texture particle emitters and returns each one unattached for the caller to
 * add to a scene. flower sprays particles upward from a band 200 wide around the point, and
 * gravity bends them back down. circle bursts small, slow particles in every direction from the
 * point itself under strong downward gravity. Both emit forever, with additive blending and random
 * colors.
 */
package teltarix.game.ccwin;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.particlesystem.CCParticleFlower;
import org.cocos2d.particlesystem.CCParticleSystem;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccBlendFunc;
import org.cocos2d.types.ccColor4F;

public class CCWinFlower{
	public CCParticleSystem flower(CGPoint p)
	{
		 CCParticleSystem emitter = CCParticleFlower.node();
	        emitter.setTexture(CCTextureCache.sharedTextureCache().addImage("particles/flower.png"));
	        emitter.setPositionType(0);
	        emitter.setEmitterMode(0);
	        ccBlendFunc blend = new ccBlendFunc();
	        // Source alpha with destination one is additive blending, so overlapping particles
	        // brighten.
	        blend.setDst(GL10.GL_ONE);
	        blend.setSrc(GL10.GL_SRC_ALPHA);
	        emitter.setBlendFunc(blend);
	        // The whole pool of particles is emitted over one 4 s life.
	        emitter.setEmissionRate(emitter.getTotalParticles() / 4f);
	        emitter.setLife(4);
	        // Life is 4 ± 4, so each particle lives between 0 and 8 s.
	        emitter.setLifeVar(4);
	        emitter.setStartSize(5);
	        emitter.setStartSizeVar(3);
	        // Particles grow from 5 ± 3 (2 to 8) to 16 ± 8 (8 to 24).
	        emitter.setEndSize(16);
	        emitter.setEndSizeVar(8);
	        // The angle is 90 ± 5 degrees, so particles leave nearly straight up at 200 ± 80
	        // speed. A gravity of -60 then pulls them back down.
	        emitter.setAngle(90);
	        emitter.setAngleVar(5);
	        emitter.setRotation(0);
	        CCDirector.sharedDirector().winSize();
	        emitter.setPosition(p);
	        // Emission spreads 100 to each side of p in x, with no spread in y.
	        emitter.setPosVar(CGPoint.ccp(100, 0));
	        // Each channel is 0.5 ± 0.5, so start and end colors can be anything from 0 to 1 per
	        // channel.
	        ccColor4F startColor = new ccColor4F(0.5f, 0.5f, 0.5f, 1.0f);
	        emitter.setStartColor(startColor);
	        ccColor4F startColorVar = new ccColor4F(0.5f, 0.5f, 0.5f, 1.0f);
	        emitter.setStartColorVar(startColorVar);
	        ccColor4F endColor = new ccColor4F(0.5f, 0.5f, 0.5f, 1.0f);
	        emitter.setEndColor(endColor);
	        ccColor4F endColorVar = new ccColor4F(0.5f, 0.5f, 0.5f, 0.5f);
	        emitter.setEndColorVar(endColorVar);
	        // A duration of -1 keeps the emitter running until it is stopped or removed.
	        emitter.setDuration(-1);
	        emitter.setSpeed(200);
	        emitter.setSpeedVar(80);
	        emitter.setGravity(CGPoint.ccp(0, -60));
	        emitter.setRadialAccel(0);
	        emitter.setRadialAccelVar(0);
	        emitter.setTangentialAccel(0);
	        emitter.setTangentialAccelVar(0);
	        return emitter;
	}
	public CCParticleSystem circle(CGPoint p)
	{
		 CCParticleSystem emitter = CCParticleFlower.node();
	        emitter.setTexture(CCTextureCache.sharedTextureCache().addImage("particles/flower.png"));
	        emitter.setPositionType(0);
	        emitter.setEmitterMode(0);
	        ccBlendFunc blend = new ccBlendFunc();
	        blend.setDst(GL10.GL_ONE);
	        blend.setSrc(GL10.GL_SRC_ALPHA);
	        emitter.setBlendFunc(blend);
	        // The whole pool of particles is emitted over one 1 s life.
	        emitter.setEmissionRate(emitter.getTotalParticles() / 1f);
	        emitter.setLife(1);
	        // Life is 1 ± 1, so particles live up to 2 s.
	        emitter.setLifeVar(1);
	        emitter.setStartSize(1);
	        emitter.setStartSizeVar(1);
	        // Size goes from 1 ± 1 to 28 ± 1, so particles swell from tiny dots.
	        emitter.setEndSize(28);
	        emitter.setEndSizeVar(1);
	        emitter.setAngle(0);
	        // An angle of 0 ± 360 sends particles in every direction at 20 ± 20 speed. A gravity
	        // of -180 then drags them down.
	        emitter.setAngleVar(360);
	        emitter.setRotation(180);
	        CCDirector.sharedDirector().winSize();
	        emitter.setPosition(p);
	        emitter.setPosVar(CGPoint.ccp(0, 0));
	        ccColor4F startColor = new ccColor4F(0.5f, 0.5f, 0.5f, 1.0f);
	        emitter.setStartColor(startColor);
	        ccColor4F startColorVar = new ccColor4F(0.5f, 0.5f, 0.5f, 1.0f);
	        emitter.setStartColorVar(startColorVar);
	        ccColor4F endColor = new ccColor4F(0.5f, 0.5f, 0.5f, 1.0f);
	        emitter.setEndColor(endColor);
	        ccColor4F endColorVar = new ccColor4F(0.5f, 0.5f, 0.5f, 0.5f);
	        emitter.setEndColorVar(endColorVar);
	        emitter.setDuration(-1);
	        emitter.setSpeed(20);
	        emitter.setSpeedVar(20);
	        emitter.setGravity(CGPoint.ccp(0, -180));
	        emitter.setRadialAccel(0);
	        emitter.setRadialAccelVar(0);
	        emitter.setTangentialAccel(0);
	        emitter.setTangentialAccelVar(0);
	        return emitter;
	}

}
