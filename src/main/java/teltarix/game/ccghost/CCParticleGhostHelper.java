/*
 * Builds six particle emitters for fight effects. Each method starts from a CCParticleFire node
 * and loads its texture through the shared texture cache, so repeated calls reuse one loaded
 * image. It then overwrites the emission, life, size, angle, speed, acceleration, position and
 * color settings and returns the system for the caller to add to a scene. Every emitter uses
 * emitter mode 0, which is gravity mode, and a duration of -1, which in cocos2d means it emits
 * until it is removed, so the caller owns its removal.
 */
package teltarix.game.ccghost;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.particlesystem.CCParticleFire;
import org.cocos2d.particlesystem.CCParticleSystem;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccBlendFunc;
import org.cocos2d.types.ccColor4F;

public class CCParticleGhostHelper {
	
	/**
	 * 作成血特效
	 * @param p 血雾的位置
	 * @param emissionRate 发射率
	 */
	public CCParticleSystem bruise(CGPoint p, float emissionRate) {
		
		// Blood mist: an angle variance of 360 sprays particles in all directions with speed
		// varying by up to 100. They start a purplish red (0.8, 0.14, 0.67) varied by 0.2 per
		// channel and fade to transparent black.
		CCParticleSystem system = CCParticleFire.node();
		system.setTexture(CCTextureCache.sharedTextureCache().addImage("particles/ghost.png"));
		system.setPositionType(0);
		system.setEmitterMode(0);
		system.setEmissionRate(emissionRate);
		system.setLife(0.8f);
		system.setLifeVar(3.0f);
		system.setStartSize(64.0f);
		system.setStartSizeVar(5);
		system.setEndSize(0.0f);
		system.setEndSizeVar(0.0f);
		system.setAngle(0.0f);
		system.setAngleVar(360);
		system.setRotation(0.0f);
		system.setDuration(-1.0f);
		system.setSpeed(0.1f);
		system.setSpeedVar(100.0f);
		system.setGravity(CGPoint.ccp(0.0f, 0.0f)); // 重力
		system.setRadialAccel(0.0f); // 径向加速
		system.setRadialAccelVar(360.0f); // 径向加速变化
		system.setTangentialAccel(0.0f); // 切向加速
		system.setTangentialAccelVar(360.0f); // 切向加速变化
		CCDirector.sharedDirector().winSize();
		system.setPosition(p);
		// Spawn points jitter up to 7 units on each axis around p.
		system.setPosVar(CGPoint.ccp(7.0f, 7.0f));
		ccColor4F color = new ccColor4F(0.8f, 0.14f, 0.67f, 1f);
		system.setStartColor(color);
		color = new ccColor4F(0.2f, 0.2f, 0.2f, 1f);
		system.setStartColorVar(color);
		color = new ccColor4F(0.0f, 0.0f, 0.0f, 0.0f);
		system.setEndColor(color);
		color = new ccColor4F(0.0f, 0.0f, 0.0f, 0.0f);
		system.setEndColorVar(color);
		return system;
	}
	
	/**
	 * 作成影特效
	 * @param p 影的位置
	 * @param emissionRate 发射率
	 */
	public CCParticleSystem shadow(CGPoint p, float emissionRate) {
		// Start and end colors are both opaque white with no variance, so the shadow changes only
		// in size, shrinking from 100 toward an end size of 0 with a variance of 100.
		CCParticleSystem system = CCParticleFire.node();
		system.setTexture(CCTextureCache.sharedTextureCache().addImage("particles/ghost_shadow.png"));
		system.setPositionType(0);
		system.setEmitterMode(0);
		system.setEmissionRate(emissionRate);
		system.setLife(1.0f);
		system.setLifeVar(1.8f); 
		system.setStartSize(100.0f);
		system.setStartSizeVar(0.0f);
		system.setEndSize(0.0f);
		system.setEndSizeVar(100f);
		system.setAngle(0.0f);
		system.setAngleVar(360);
		system.setRotation(0.0f);
		system.setDuration(-1.0f);
		system.setSpeed(1.1f);
		system.setSpeedVar(0.1f);
		system.setGravity(CGPoint.ccp(0.0f, 0.0f)); // 重力
		system.setRadialAccel(0.0f); // 径向加速
		system.setRadialAccelVar(360.0f); // 径向加速变化
		system.setTangentialAccel(0.0f); // 切向加速
		system.setTangentialAccelVar(360.0f); // 切向加速变化
		CCDirector.sharedDirector().winSize();
		system.setPosition(p);
		// Zero position variance means every shadow particle spawns exactly at p.
		system.setPosVar(CGPoint.ccp(0.0f, 0.0f));
		ccColor4F color = new ccColor4F(1.0f, 1.0f, 1.0f, 1.0f);
		system.setStartColor(color);
		color = new ccColor4F(0.0f, 0.0f, 0.0f, 0.0f);
		system.setStartColorVar(color);
		color = new ccColor4F(1.0f, 1.0f, 1.0f, 1.0f);
		system.setEndColor(color);
		color = new ccColor4F(0.0f, 0.0f, 0.0f, 0.0f);
		system.setEndColorVar(color);
		return system;
	}
	
	/**
	 * 作成花火
	 * @param p 位置
	 */
	public CCParticleSystem fireFlower(CGPoint p) {
		// Unlike the other emitters, this one sets no position type and keeps the CCParticleFire
		// default.
		CCParticleSystem system = CCParticleFire.node();
		system.setTexture(CCTextureCache.sharedTextureCache().addImage("particles/ExplodingRing.png"));
		ccBlendFunc blendFunc = new ccBlendFunc();
		// Source alpha with destination one is additive blending, so the sparks brighten whatever
		// lies beneath.
		blendFunc.setDst(GL10.GL_ONE);
		blendFunc.setSrc(GL10.GL_SRC_ALPHA);
		system.setBlendFunc(blendFunc);
		system.setEmitterMode(0);
		system.setEmissionRate(105);
		system.setLife(0.1f);
		system.setLifeVar(0.3f);
		system.setStartSize(28.0f);
		system.setStartSizeVar(17.92f);
		system.setEndSize(0.0f);
		system.setEndSizeVar(0.0f);
		system.setAngle(0.0f);
		system.setAngleVar(360);
		system.setRotation(0.0f);
		system.setDuration(-1.0f);
		system.setSpeed(95.0f);
		system.setSpeedVar(0);
		// Speed 95 in all directions combined with a downward gravity of 197.37 makes the sparks
		// arc outward and fall. Their color runs from faint red (alpha 0.09) to opaque yellow.
		system.setGravity(CGPoint.ccp(0.0f, -197.37f)); // 重力
		system.setRadialAccel(0f); // 径向加速
		system.setRadialAccelVar(0f); // 径向加速变化
		system.setTangentialAccel(0f); // 切向加速
		system.setTangentialAccelVar(0f); // 切向加速变化
		CCDirector.sharedDirector().winSize();
		system.setPosition(p);
		system.setPosVar(CGPoint.ccp(0.0f, 0.0f));
		ccColor4F color = new ccColor4F(1.0f, 0.0f, 0.0f, 0.09f);
		system.setStartColor(color);
		color = new ccColor4F(0.0f, 0.0f, 0.0f, 0.0f);
		system.setStartColorVar(color);
		color = new ccColor4F(1.0f, 1.0f, 0.0f, 1.0f);
		system.setEndColor(color);
		color = new ccColor4F(0.0f, 0.0f, 0.0f, 0.0f);
		system.setEndColorVar(color);
		return system;
	}
	
	/**
	 * 作成XGun的光特效
	 * @param p 位置
	 */
	public CCParticleSystem light(CGPoint p) {
		CCParticleSystem system = CCParticleFire.node();
		system.setTexture(CCTextureCache.sharedTextureCache().addImage("particles/fire.png"));
		system.setBlendAdditive(true);
		// Position type 1 here differs from the 0 set by bruise, shadow, skill and scores.
		system.setPositionType(1);
		system.setEmitterMode(0);
		system.setEmissionRate(30);
		system.setLife(0.4f);
		system.setLifeVar(0.1f);
		system.setStartSize(54.0f);
		system.setStartSizeVar(76f);
		system.setEndSize(275f);
		system.setEndSizeVar(300f);
		system.setAngle(0.0f);
		system.setAngleVar(0);
		system.setRotation(0.0f);
		system.setDuration(-1.0f);
		// Zero speed and zero angle variance keep each particle where it spawns. It only grows,
		// from 54 (variance 76) to 275 (variance 300), and fades toward an end alpha of 0 with
		// variance 0.8.
		system.setSpeed(0f);
		system.setSpeedVar(0);
		system.setGravity(CGPoint.ccp(0.0f, 0.0f)); // 重力
		system.setRadialAccel(0f); // 径向加速
		system.setRadialAccelVar(0f); // 径向加速变化
		system.setTangentialAccel(0f); // 切向加速
		system.setTangentialAccelVar(0f); // 切向加速变化
		system.setPosition(p);
		system.setPosVar(CGPoint.ccp(0.0f, 0.0f));
		ccColor4F color = new ccColor4F(1.0f, 1.0f, 1.0f, 0.1f);
		system.setStartColor(color);
		color = new ccColor4F(0.0f, 0.0f, 0.0f, 0.4f);
		system.setStartColorVar(color);
		color = new ccColor4F(1.0f, 1.0f, 1.0f, 0f);
		system.setEndColor(color);
		color = new ccColor4F(0.0f, 0.0f, 0.0f, 0.8f);
		system.setEndColorVar(color);
		return system;
	}
	
	/**
	 * 作成XGun的召唤鬼技能特效
	 * @param p 位置
	 */
	public CCParticleSystem skill(CGPoint p) {
		CCParticleSystem system = CCParticleFire.node();
		system.setTexture(CCTextureCache.sharedTextureCache().addImage("particles/fire.png"));
		system.setBlendAdditive(true);
		system.setPositionType(0);
		system.setEmitterMode(0);
		system.setEmissionRate(50);
		system.setLife(0.5f);
		system.setLifeVar(0.1f);
		system.setStartSize(30.0f);
		system.setStartSizeVar(20f);
		system.setEndSize(0.0f);
		system.setEndSizeVar(0.0f);
		system.setAngle(0.0f);
		system.setAngleVar(360);
		system.setRotation(0.0f);
		system.setDuration(-1.0f);
		// A speed near zero together with a 5-unit position jitter keeps the glow clustered on p.
		system.setSpeed(0.01f);
		system.setSpeedVar(0.01f);
		system.setGravity(CGPoint.ccp(0.0f, 0.0f)); // 重力
		system.setRadialAccel(0f); // 径向加速
		system.setRadialAccelVar(360f); // 径向加速变化
		system.setTangentialAccel(0f); // 切向加速
		system.setTangentialAccelVar(360f); // 切向加速变化
		system.setPosition(p);
		system.setPosVar(CGPoint.ccp(5.0f, 5.0f));
		ccColor4F color = new ccColor4F(0.8f, 0.2f, 0.71f, 1.0f);
		system.setStartColor(color);
		color = new ccColor4F(0.2f, 0.2f, 0.2f, 0.5f);
		system.setStartColorVar(color);
		// Particles end at opaque black, and under additive blending black adds nothing, so they
		// vanish as they die.
		color = new ccColor4F(0.0f, 0.0f, 0.0f, 1.0f);
		system.setEndColor(color);
		color = new ccColor4F(0.0f, 0.0f, 0.0f, 0.0f);
		system.setEndColorVar(color);
		return system;
	}
	
	/**
	 * 作成分数动画的特效
	 * @param p 位置
	 */
	public CCParticleSystem scores(CGPoint p) {
		CCParticleSystem system = CCParticleFire.node();
		system.setTexture(CCTextureCache.sharedTextureCache().addImage("particles/fire.png"));
		system.setBlendAdditive(true);
		system.setPositionType(0);
		system.setEmitterMode(0);
		// A rate of 500 with a life near one second keeps a dense stream alive.
		system.setEmissionRate(500f);
		system.setLife(0.99f);
		system.setLifeVar(0.13f);
		system.setStartSize(20.0f);
		system.setStartSizeVar(10f);
		system.setEndSize(1f);
		system.setEndSizeVar(5f);
		// An angle of 90.1 with variance 32.05 and a speed of 100 with variance 30 spray particles
		// upward. The 85-unit horizontal variance spreads the spawn points over a band about 170
		// units wide centered on p.
		system.setAngle(90.1f);
		system.setAngleVar(32.05f);
		system.setRotation(0.0f);
		system.setDuration(-1.0f);
		system.setSpeed(100f);
		system.setSpeedVar(30f);
		system.setGravity(CGPoint.ccp(0.0f, 0.0f)); // 重力
		system.setRadialAccel(0f); // 径向加速
		system.setRadialAccelVar(0f); // 径向加速变化
		system.setTangentialAccel(0f); // 切向加速
		system.setTangentialAccelVar(0f); // 切向加速变化
		system.setPosition(p);
		system.setPosVar(CGPoint.ccp(85.0f, 0f));
		// Start alpha 0 and end alpha 1 make the particles fade in yellow as they rise.
		ccColor4F color = new ccColor4F(0.81f, 0.81f, 0.0f, 0f);
		system.setStartColor(color);
		color = new ccColor4F(0.27f, 0.0f, 0.0f, 0.38f);
		system.setStartColorVar(color);
		color = new ccColor4F(0.78f, 0.78f, 0.0f, 1f);
		system.setEndColor(color);
		color = new ccColor4F(0.15f, 0f, 0f, 1f);
		system.setEndColorVar(color);
		return system;
	}
}
