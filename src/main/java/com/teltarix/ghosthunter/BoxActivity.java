/*
 * Hosts a cocos2d scene with one box to open and returns the outcome to the caller. onCreate reads
 * the "dbId" extra, embeds a GL surface view in lyView, and checks in the local database that the
 * current member holds goods 30. It then builds a BoxLayer that is interactive only when that
 * check passes. While the layer is interactive, errorListener polls its public errorCode and shows
 * the matching message once the code turns negative. The close button and the back key both run
 * close, which tears down the layer, sound and scene before finishing.
 */
package com.teltarix.ghosthunter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.opengl.CCGLSurfaceView;

import teltarix.game.member.MemberInfo;
import teltarix.tss.database.DBHelper;
import teltarix.viewHelper.ButtonAnimation;

public class BoxActivity extends Activity {

	private CCGLSurfaceView view = null;
	private Context _context;
	private ImageButton ibClose;
	private FrameLayout lyView;
	private LinearLayout lyMessage = null;
	private TextView tvMessage;
	private CCDirector director;
	private CCScene scene;
	private BoxLayer boxLayer;
	private Handler errorHandler = new Handler();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_box);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Assumes the launching intent carries extras, since getExtras returns null when there are
		// none.
		final String dbId = bundle.getString("dbId");
		_context = this;
		ibClose = (ImageButton) findViewById(R.id.ibClose);
		ibClose.setOnTouchListener(new ButtonTouchListener());
		lyView = (FrameLayout) findViewById(R.id.lyView);
		view = new CCGLSurfaceView(this);
		lyView.addView(view);
		// The result is discarded here; the condition below runs the same query again, so on
		// failure the -245 text is set twice.
		check();
		director = CCDirector.sharedDirector();
		director.attachInView(view, 1.0f);
		director.setDisplayFPS(false);
		director.setAnimationInterval(1.0 / 60);
		scene = CCScene.node();
		// A failing check yields a layer whose touches are ignored, and no error polling starts.
		if(check()) {
			boxLayer = new BoxLayer(BoxActivity.this, dbId, true);
			errorListener();
		} else {
			boxLayer = new BoxLayer(BoxActivity.this, dbId, false);
		}
		scene.addChild(boxLayer, 2);
		director.runWithScene(scene);
		director.resume();
	}
	
	private boolean check() {
		boolean pass = true;
		// Counts this member's memberGoods rows with gid 30; a count of zero or less reveals the
		// -245 message and returns false.
		String sql = "select count(*) from memberGoods where memberId="+MemberInfo.memberId()+" and gid=30";
		DBHelper db = new DBHelper(_context);
		int count = db.getInt(sql);
		if(count <= 0) {
			showMessage(-245);
			pass = false;
		}
		return pass;
	}
	
	private void showMessage(int code) {
		// The views are looked up only on the first call and reused after that.
		if(lyMessage == null) {
			lyMessage = (LinearLayout)findViewById(R.id.lyMessage);
			tvMessage = (TextView)findViewById(R.id.tvMessage);
		}
		lyMessage.setVisibility(View.VISIBLE);
		// Codes outside these four cases still make the panel visible but leave its text
		// unchanged.
		switch (code) {
		case -280:
			tvMessage.setText(getString(R.string.error_280));
			break;
		case -281:
			tvMessage.setText(getString(R.string.error_281));
			break;
		case -1:
			tvMessage.setText(getString(R.string.error_1));
			break;
		case -245:
			tvMessage.setText(getString(R.string.error_245));
			break;
		}
	}

	public class ButtonTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int eventaction = event.getAction();
			if ((eventaction == MotionEvent.ACTION_DOWN)) {
				ButtonAnimation.mainButtonOnTouchIn(v);
			}
			if ((eventaction == MotionEvent.ACTION_UP)) {
				ButtonAnimation.mainButtonOnTouchOut(v);
				int id = v.getId();
				switch (id) {
				case R.id.ibClose:
					close();
					break;
				default:
					break;
				}
			}
			// Returning true consumes every event, which keeps the ACTION_UP of the same gesture
			// coming to this listener.
			return true;
		}
	}
	
	/**
	 * Layer children and sounds are released and the director paused before finish. The result is
	 * always RESULT_OK, with the box's status (1, or the error code) for the map.
	 */
	private void close(){
		boxLayer.removeAllChildren(true);
		boxLayer.close();
		director.pause();
		scene.cleanup();
		Intent intent = new Intent();
		intent.putExtra("status", boxLayer.errorCode);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 错误监听
	 */
	private void errorListener() {
		// Re-posts itself every 10 ms until the layer's update handler stores a negative code.
		if(boxLayer.errorCode < 0) {
			showMessage(boxLayer.errorCode);
		} else {
			Runnable runnable = new Runnable() {
				public void run() {
					errorListener();
				}
			};
			errorHandler.postDelayed(runnable, 10);
		}
	}
	
	/**
	 * Routing back through close gives the same teardown and result as the close button.
	 */
	public void onBackPressed() {
		close();
	}
}
