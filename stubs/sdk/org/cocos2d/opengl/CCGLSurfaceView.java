// Stand-in for the cocos2d-android engine (not the real library).
package org.cocos2d.opengl;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import org.cocos2d.nodes.CCDirector;

/** A plain View (nothing is drawn) that hands its touches to the director, which passes them to the touch-enabled layers of the running scene. */
public class CCGLSurfaceView extends View {
	public CCGLSurfaceView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return CCDirector.sharedDirector().dispatchTouch(event);
	}
}
