// Stand-in for the cocos2d-android engine (not the real library).
package org.cocos2d.particlesystem;

/** A fire emitter (settings kept as state, nothing simulated). */
public class CCParticleFire extends CCParticleSystem {
	protected CCParticleFire(int n) {
		super(n);
		setDuration(-1);
		setLife(3);
		setEmissionRate(n / 3f);
	}

	public static CCParticleSystem node() {
		return new CCParticleFire(250);
	}
}
