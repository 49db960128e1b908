/*
 * Holds a public static background texture slot; load() has an empty body, so calling it changes
 * nothing.
 */
package teltarix.game.ccanim;

import org.cocos2d.opengl.CCTexture2D;

public class CCImages {
	
	public static CCTexture2D background;
	public static void load(){
	}

}
