// Stand-in for the cocos2d-android engine (not the real library).
package org.cocos2d.layers;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;

/** The root node the director runs; node() makes an empty scene. */
public class CCScene extends CCNode {
	protected CCScene() {
		setContentSize(CCDirector.sharedDirector().winSize());
	}

	public static CCScene node() {
		return new CCScene();
	}
}
