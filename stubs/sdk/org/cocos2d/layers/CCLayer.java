// Stand-in for the cocos2d-android engine (not the real library).
package org.cocos2d.layers;

import android.view.MotionEvent;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;

/**
 * A node the size of the window that, once touch-enabled, gets the GL view's touches from the
 * director while it is in the running scene. The default handlers do nothing and return false.
 */
public class CCLayer extends CCNode {
	private boolean touchEnabled;

	public CCLayer() {
		setContentSize(CCDirector.sharedDirector().winSize());
	}

	public boolean isTouchEnabled() {
		return touchEnabled;
	}

	public void setIsTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	public boolean ccTouchesBegan(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesMoved(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesEnded(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesCancelled(MotionEvent event) {
		return false;
	}
}
