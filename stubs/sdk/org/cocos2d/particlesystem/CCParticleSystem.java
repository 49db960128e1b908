// Stand-in for the cocos2d-android engine (not the real library).
package org.cocos2d.particlesystem;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccBlendFunc;
import org.cocos2d.types.ccColor4F;

/**
 * A particle emitter whose settings are kept as plain state; no particle is simulated or drawn.
 */
public class CCParticleSystem extends CCNode {
	protected int totalParticles;
	protected CCTexture2D texture;
	protected int emitterMode;
	protected int positionType;
	protected CGPoint gravity = CGPoint.zero();
	protected CGPoint posVar = CGPoint.zero();
	protected CGPoint centerOfGravity = CGPoint.zero();
	protected ccColor4F startColor, startColorVar, endColor, endColorVar;
	protected boolean blendAdditive;
	protected ccBlendFunc blendFunc = new ccBlendFunc();

	/**
	 * Only the count is stored; the engine's constructor also allocates that many particles and
	 * schedules the emitter's per-frame step, neither of which happens here.
	 */
	protected CCParticleSystem(int totalParticles) {
		this.totalParticles = totalParticles;
	}

	public int getTotalParticles() {
		return totalParticles;
	}

	public CGPoint getCenterOfGravity() {
		return CGPoint.ccp(centerOfGravity.x, centerOfGravity.y);
	}

	public void setTexture(CCTexture2D tex) {
		texture = tex;
	}

	public void setEmitterMode(int mode) {
		emitterMode = mode;
	}

	public void setPositionType(int type) {
		positionType = type;
	}

	public void setGravity(CGPoint g) {
		gravity = CGPoint.ccp(g.x, g.y);
	}

	public void setPosVar(CGPoint v) {
		posVar = CGPoint.ccp(v.x, v.y);
	}

	public void setStartColor(ccColor4F c) {
		startColor = c;
	}

	public void setStartColorVar(ccColor4F c) {
		startColorVar = c;
	}

	public void setEndColor(ccColor4F c) {
		endColor = c;
	}

	public void setEndColorVar(ccColor4F c) {
		endColorVar = c;
	}

	public void setBlendAdditive(boolean b) {
		blendAdditive = b;
	}

	public void setBlendFunc(ccBlendFunc f) {
		blendFunc = f;
	}

	protected float duration;

	public void setDuration(float v) {
		duration = v;
	}

	protected float emissionRate;

	public void setEmissionRate(float v) {
		emissionRate = v;
	}

	protected float life;

	public float getLife() {
		return life;
	}

	public void setLife(float v) {
		life = v;
	}

	protected float lifeVar;

	public void setLifeVar(float v) {
		lifeVar = v;
	}

	protected float startSize;

	public void setStartSize(float v) {
		startSize = v;
	}

	protected float startSizeVar;

	public void setStartSizeVar(float v) {
		startSizeVar = v;
	}

	protected float endSize;

	public void setEndSize(float v) {
		endSize = v;
	}

	protected float endSizeVar;

	public void setEndSizeVar(float v) {
		endSizeVar = v;
	}

	protected float angle;

	public void setAngle(float v) {
		angle = v;
	}

	protected float angleVar;

	public void setAngleVar(float v) {
		angleVar = v;
	}

	protected float speed;

	public void setSpeed(float v) {
		speed = v;
	}

	protected float speedVar;

	public void setSpeedVar(float v) {
		speedVar = v;
	}

	protected float radialAccel;

	public void setRadialAccel(float v) {
		radialAccel = v;
	}

	protected float radialAccelVar;

	public void setRadialAccelVar(float v) {
		radialAccelVar = v;
	}

	protected float tangentialAccel;

	public void setTangentialAccel(float v) {
		tangentialAccel = v;
	}

	protected float tangentialAccelVar;

	public void setTangentialAccelVar(float v) {
		tangentialAccelVar = v;
	}
}
