// Stand-in for the cocos2d-android engine (not the real library).
package org.cocos2d.types;

/** An RGBA colour of bytes. */
public class ccColor4B {
	public int r, g, b, a;

	public ccColor4B(int r, int g, int b, int a) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}
}
