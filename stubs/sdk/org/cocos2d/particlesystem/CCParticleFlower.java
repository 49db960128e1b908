// Stand-in for the cocos2d-android engine (not the real library).
package org.cocos2d.particlesystem;

/** A flower emitter (settings kept as state, nothing simulated). */
public class CCParticleFlower extends CCParticleSystem {
	protected CCParticleFlower(int n) {
		super(n);
		setDuration(-1);
		setLife(4);
		setEmissionRate(n / 4f);
	}

	public static CCParticleSystem node() {
		return new CCParticleFlower(250);
	}
}
