// Stand-in for the cocos2d-android engine (not the real library).
package org.cocos2d.types;

/** A GL blend function pair, kept as state. */
public class ccBlendFunc {
	public int src;
	public int dst;

	public void setSrc(int src) {
		this.src = src;
	}

	public void setDst(int dst) {
		this.dst = dst;
	}
}
