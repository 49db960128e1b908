// Stand-in for the cocos2d-android engine (not the real library).
package org.cocos2d.nodes;

import java.util.HashMap;

import org.cocos2d.opengl.CCTexture2D;

/** Loads each asset image once (by path) and hands out the same CCTexture2D after that. */
public class CCTextureCache {
	private static CCTextureCache shared;
	private final HashMap<String, CCTexture2D> textures = new HashMap<String, CCTexture2D>();

	public static synchronized CCTextureCache sharedTextureCache() {
		if (shared == null) {
			shared = new CCTextureCache();
		}
		return shared;
	}

	public synchronized CCTexture2D addImage(String path) {
		CCTexture2D t = textures.get(path);
		if (t == null) {
			t = new CCTexture2D(CCDirector.sharedDirector().getContext(), path);
			textures.put(path, t);
		}
		return t;
	}

	/** Drops the cache entry only; sprites made from the texture keep it. */
	public synchronized void removeTexture(CCTexture2D tex) {
		textures.values().remove(tex);
	}
}
