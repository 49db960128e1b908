// Stand-in for the cocos2d-android engine (not the real library).
package org.cocos2d.nodes;

import java.util.ArrayList;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import org.cocos2d.actions.CCActionManager;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

/**
 * The one director. Its main loop is a Handler on the main looper that posts itself every
 * animation interval and advances all running actions by the time passed; pause() stops it and
 * resume() starts it again. The actions and their callbacks therefore run on the main thread. It
 * hands the GL view's touches to the touch-enabled layers of the running scene. The window and
 * display sizes are the screen's pixel size (DisplayMetrics). Nothing is drawn.
 */
public class CCDirector {
	private static CCDirector shared;

	private CCGLSurfaceView view;
	private float viewScale = 1;
	private boolean displayFPS;
	private double animationInterval = 1 / 60.0;
	private boolean paused;
	private CCScene runningScene;
	private Handler handler;
	private long lastTick;

	private final Runnable mainLoop = new Runnable() {
		public void run() {
			if (paused) {
				return;
			}
			long now = SystemClock.uptimeMillis();
			float dt = (now - lastTick) / 1000f;
			lastTick = now;
			handler.postDelayed(this, frameMillis());
			CCActionManager.sharedManager().update(dt);
		}
	};

	public static synchronized CCDirector sharedDirector() {
		if (shared == null) {
			shared = new CCDirector();
		}
		return shared;
	}

	public void attachInView(CCGLSurfaceView view, float scale) {
		this.view = view;
		this.viewScale = scale;
		startLoop();
	}

	/** The context of the attached view, or the application's before any view is attached. */
	public Context getContext() {
		if (view != null) {
			return view.getContext();
		}
		try {
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			throw new IllegalStateException("no context for the director", e);
		}
	}

	public void setDisplayFPS(boolean show) {
		displayFPS = show;
	}

	public void setAnimationInterval(double interval) {
		animationInterval = interval;
		startLoop();
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
		startLoop();
	}

	public boolean getIsPaused() {
		return paused;
	}

	/** Makes the scene the running one; a scene running before is cleaned up (its actions stop). */
	public void runWithScene(CCScene scene) {
		if (runningScene != null && runningScene != scene) {
			runningScene.cleanup();
		}
		runningScene = scene;
		startLoop();
	}

	public CGSize winSize() {
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		return CGSize.make(dm.widthPixels, dm.heightPixels);
	}

	public CGSize displaySize() {
		return winSize();
	}

	/** From view coordinates (y down) to GL coordinates (y up). */
	public CGPoint convertToGL(CGPoint p) {
		return CGPoint.ccp(p.x, winSize().height - p.y);
	}

	/** Hands a touch of the GL view to each touch-enabled layer of the running scene. */
	public boolean dispatchTouch(MotionEvent event) {
		if (runningScene == null) {
			return false;
		}
		ArrayList<CCLayer> layers = new ArrayList<CCLayer>();
		collectTouchLayers(runningScene, layers);
		for (CCLayer l : layers) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				l.ccTouchesBegan(event);
				break;
			case MotionEvent.ACTION_MOVE:
				l.ccTouchesMoved(event);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				l.ccTouchesEnded(event);
				break;
			case MotionEvent.ACTION_CANCEL:
				l.ccTouchesCancelled(event);
				break;
			}
		}
		return true;
	}

	private static void collectTouchLayers(CCNode node, ArrayList<CCLayer> out) {
		if (node instanceof CCLayer && ((CCLayer) node).isTouchEnabled()) {
			out.add((CCLayer) node);
		}
		for (CCNode c : node.getChildren()) {
			collectTouchLayers(c, out);
		}
	}

	/** (Re)posts the main loop on the main looper, once. */
	private void startLoop() {
		if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
			handler = new Handler(Looper.getMainLooper());
		}
		handler.removeCallbacks(mainLoop);
		lastTick = SystemClock.uptimeMillis();
		handler.postDelayed(mainLoop, frameMillis());
	}

	private long frameMillis() {
		return Math.max(1, Math.round(animationInterval * 1000));
	}
}
