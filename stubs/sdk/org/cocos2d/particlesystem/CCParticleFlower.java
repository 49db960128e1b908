// Stand-in for the cocos2d-android engine (not the real library).
package org.cocos2d.particlesystem;

/** A flower emitter (settings kept as state, nothing simulated); node() and node_2() alike. */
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

	public static CCParticleSystem node_2() {
		return new CCParticleFlower(250);
	}
}
