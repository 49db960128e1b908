// Stand-in for the cocos2d-android engine (not the real library).
package org.cocos2d.types;

/** An RGBA colour of floats. */
public class ccColor4F {
	public float r, g, b, a;

	public ccColor4F(float r, float g, float b, float a) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}
}
