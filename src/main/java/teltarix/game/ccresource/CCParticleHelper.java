/*
 * Builds cocos2d particle emitters for the resource pickups: three looping glow effects that
 * differ only in colour, and a stationary expanding flash. Each method starts from a
 * CCParticleFire node and swaps in the fire.png texture from the shared texture cache. It then
 * overrides the emission, size, colour and motion settings and returns the emitter unattached, for
 * the caller to add to a node. The helper holds no state, so one instance can build any number of
 * emitters, and each call returns a new node.
 */
package teltarix.game.ccresource;

import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.particlesystem.CCParticleFire;
import org.cocos2d.particlesystem.CCParticleSystem;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor4F;

public class CCParticleHelper {
	public CCParticleHelper() {
	}
	
	
	//发电粒子
	public CCParticleSystem power(CGPoint p) {
		// The fire preset is only a starting point; nearly every parameter is overwritten below,
		// so its own values matter only for settings not set here.
		CCParticleSystem emitter = CCParticleFire.node(); 
		emitter.setTexture(CCTextureCache.sharedTextureCache().addImage("particles/fire.png"));
		emitter.setBlendAdditive(true);
		emitter.setPositionType(1);
		emitter.setEmitterMode(0);
		// At 100 particles per second with a fixed 1.8 s life, about 180 particles are alive at
		// once in steady state, if the system's particle limit allows that many.
		emitter.setEmissionRate(100f);//发射速率
		emitter.setLife(1.8f);//消失时间
		emitter.setLifeVar(0f);
		emitter.setStartSize(30f);//开始大小
		emitter.setStartSizeVar(5f);//变化大小
		emitter.setEndSize(0f);//结束大小
		emitter.setEndSizeVar(0f);
		emitter.setAngle(0);
		// An angle of 0 with a 360-degree variance lets particles leave in any direction.
		emitter.setAngleVar(360f);
		emitter.setRotation(0f);
		emitter.setPosition(p);
		// Spawn points are spread around p by up to 7 units sideways and 20 vertically, so the
		// glow covers the stone rather than one point.
		emitter.setPosVar(CGPoint.ccp(7f,-20f));
		
		
		// The start and end colours are the same blue, so particles keep one tint over their life;
		// only the start varies, by up to 0.2 in green and alpha.
		ccColor4F startColor = new ccColor4F(0,.2f,1f,1f);
		emitter.setStartColor(startColor);
		ccColor4F startColorVar = new ccColor4F(0f,.2f,.2f,.2f);
		emitter.setStartColorVar(startColorVar);
		ccColor4F endColor = new ccColor4F(0f,.2f,1f,1f);
		emitter.setEndColor(endColor);
		ccColor4F endColorVar = new ccColor4F(0f,0,0f,0f);
		emitter.setEndColorVar(endColorVar);
		
		// A duration of -1 keeps the emitter running with no end, so it stops only when it or its
		// parent node is removed.
		emitter.setDuration(-1f);
		// The initial speed stays between 0 and 0.2, so the upward gravity of 60 is what makes the
		// particles drift up.
		emitter.setSpeed(0.1f);//速度
		emitter.setSpeedVar(0.1f);
		emitter.setGravity(CGPoint.ccp(0f,60f));
		emitter.setRadialAccel(0f);//移动加速度
		emitter.setRadialAccelVar(0f);
		emitter.setTangentialAccel(0f);
		emitter.setTangentialAccelVar(0f);
		
		return emitter;
	}

	
	//生命力粒子
	public CCParticleSystem life(CGPoint p) {
		CCParticleSystem emitter = CCParticleFire.node(); 
		emitter.setTexture(CCTextureCache.sharedTextureCache().addImage("particles/fire.png"));
		emitter.setBlendAdditive(true);
		emitter.setPositionType(1);
		emitter.setEmitterMode(0);
		emitter.setEmissionRate(100f);//发射速率
		emitter.setLife(1.8f);//消失时间
		emitter.setLifeVar(0f);
		emitter.setStartSize(30f);//开始大小
		emitter.setStartSizeVar(5f);//变化大小
		emitter.setEndSize(0f);//结束大小
		emitter.setEndSizeVar(0f);
		emitter.setAngle(0);
		emitter.setAngleVar(360f);
		emitter.setRotation(0f);
		emitter.setPosition(p);
		emitter.setPosVar(CGPoint.ccp(7f,-20f));
		
		
		// Same settings as power, except the colour: red 1 and green 0.2 give an orange tint, and
		// the start varies in red, green and alpha.
		ccColor4F startColor = new ccColor4F(1f,.2f,0f,1f);
		emitter.setStartColor(startColor);
		ccColor4F startColorVar = new ccColor4F(.2f,.2f,0f,.2f);
		emitter.setStartColorVar(startColorVar);
		ccColor4F endColor = new ccColor4F(1f,.2f,0f,1f);
		emitter.setEndColor(endColor);
		ccColor4F endColorVar = new ccColor4F(0f,0f,0f,0f);
		emitter.setEndColorVar(endColorVar);
		
		emitter.setDuration(-1f);
		emitter.setSpeed(0.1f);//速度
		emitter.setSpeedVar(0.1f);
		emitter.setGravity(CGPoint.ccp(0f,60f));
		emitter.setRadialAccel(0f);//移动加速度
		emitter.setRadialAccelVar(0f);
		emitter.setTangentialAccel(0f);
		emitter.setTangentialAccelVar(0f);
		
		return emitter;
	}
	
	
	//精神力粒子
	public CCParticleSystem green(CGPoint p) {
		CCParticleSystem emitter = CCParticleFire.node(); 
		emitter.setTexture(CCTextureCache.sharedTextureCache().addImage("particles/fire.png"));
		emitter.setBlendAdditive(true);
		emitter.setPositionType(1);
		emitter.setEmitterMode(0);
		emitter.setEmissionRate(100f);//发射速率
		emitter.setLife(1.8f);//消失时间
		emitter.setLifeVar(0f);
		emitter.setStartSize(30f);//开始大小
		emitter.setStartSizeVar(5f);//变化大小
		emitter.setEndSize(0f);//结束大小
		emitter.setEndSizeVar(0f);
		emitter.setAngle(0);
		emitter.setAngleVar(360f);
		emitter.setRotation(0f);
		emitter.setPosition(p);
		emitter.setPosVar(CGPoint.ccp(7f,-20f));
		
		
		// Same settings as power, except the colour: green dominates, and the start varies in red,
		// blue and alpha.
		ccColor4F startColor = new ccColor4F(.2f,1f,0f,1f);
		emitter.setStartColor(startColor);
		ccColor4F startColorVar = new ccColor4F(.2f, 0f,.2f,.2f);
		emitter.setStartColorVar(startColorVar);
		ccColor4F endColor = new ccColor4F(.2f,1f,0f,1f);
		emitter.setEndColor(endColor);
		ccColor4F endColorVar = new ccColor4F(0f,0f,0,0f);
		emitter.setEndColorVar(endColorVar);
		
		emitter.setDuration(-1f);
		emitter.setSpeed(0.1f);//速度
		emitter.setSpeedVar(0.1f);
		emitter.setGravity(CGPoint.ccp(0f,60f));
		emitter.setRadialAccel(0f);//移动加速度
		emitter.setRadialAccelVar(0f);
		emitter.setTangentialAccel(0f);
		emitter.setTangentialAccelVar(0f);
		
		return emitter;
	}
	
	
	//出生点下面的光
	public CCParticleSystem light(CGPoint p) {
		// A stationary pulse, since speed, gravity and angle spread are all zero: particles stay
		// at p and only grow, from a start size near 54 toward an end size near 275, during their
		// 0.4 s life.
		CCParticleSystem emitter = CCParticleFire.node(); 
		emitter.setTexture(CCTextureCache.sharedTextureCache().addImage("particles/fire.png"));
		emitter.setBlendAdditive(true);
		emitter.setPositionType(1);
		emitter.setEmitterMode(0);
		emitter.setEmissionRate(30f);//发射速率
		emitter.setLife(0.4f);//消失时间
		emitter.setLifeVar(0.1f);
		emitter.setStartSize(54f);//开始大小
		emitter.setStartSizeVar(76f);//变化大小
		emitter.setEndSize(275f);//结束大小
		emitter.setEndSizeVar(141f);
		emitter.setAngle(0);
		emitter.setAngleVar(0f);
		emitter.setRotation(0f);
		emitter.setPosition(p);
		emitter.setPosVar(CGPoint.ccp(0f,0f));
		
		
		// The base alpha is 0 at both ends, so any visible brightness comes only from the small
		// alpha variances of 0.03 at the start and 0.12 at the end.
		ccColor4F startColor = new ccColor4F(1f,1f,1f,0f);
		emitter.setStartColor(startColor);
		ccColor4F startColorVar = new ccColor4F(0f,0f,0f,.03f);
		emitter.setStartColorVar(startColorVar);
		ccColor4F endColor = new ccColor4F(1f,1f,1f,0f);
		emitter.setEndColor(endColor);
		ccColor4F endColorVar = new ccColor4F(0f,0f,0f,.12f);
		emitter.setEndColorVar(endColorVar);
		
		emitter.setDuration(-1f);
		emitter.setSpeed(0f);//速度
		emitter.setSpeedVar(0f);
		emitter.setGravity(CGPoint.ccp(0f,0f));
		emitter.setRadialAccel(0f);//移动加速度
		emitter.setRadialAccelVar(0f);
		emitter.setTangentialAccel(0f);
		emitter.setTangentialAccelVar(0f);
		
		return emitter;
	}
}
