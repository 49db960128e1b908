/*
 * Draws the box scene over a half-transparent black layer and runs the open sequence. When the box
 * is interactive, a touch inside its bounds starts the open animation and schedules a check for 10
 * seconds later. It also fetches the award on a worker thread through BoxHelper.get. The worker
 * posts the status to updateHandler on the thread that built the layer. Status 1 sets
 * readDataPass, which lets the polling actionListener call openBox; a negative status clears the
 * box's children and sets errorCode for the hosting activity. openBox swaps in the opened-box
 * sprite, shows the award icon and counts the award number up.
 */
package com.teltarix.ghosthunter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.interval.CCBlink;
import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor4B;

import teltarix.game.ccanim.CCAnimAiming;
import teltarix.game.ccanim.CCAnimArrowsTop;
import teltarix.game.ccanim.CCAnimBottomCircle;
import teltarix.game.ccanim.CCAnimComm;
import teltarix.game.ccanim.CCAnimGoods;
import teltarix.game.ccanim.CCAnimStreamer;
import teltarix.game.ccanim.CCAnimWaitText;
import teltarix.game.npc.BoxHelper;

public class BoxLayer extends CCColorLayer {

	private CCSprite background;
	private CCSprite box;
	private CGSize boxSize;
	private Context _context;
	private CCAnimWaitText waitText;
	private CCAnimAiming aiming;
	private CCAnimArrowsTop arrowsTop;
	private CCAnimStreamer blueStreamer;
	private CCSprite boxLight;
	private CCSprite boxOpen;
	private CCTexture2D ctBoxOpen = null;
	private CCLabelAtlas lbAwardNum;
	private int awardNum;
	private String _boxDBId;
	private boolean readDataPass = false;
	private boolean isNew = true;
	/**
	 * Stays 1 unless updateHandler receives a negative status; the activity reads it both to show
	 * errors and as the closing status.
	 */
	public int errorCode = 1;
	
	public BoxLayer(Context context, String dbId, boolean pass) {
		// An alpha of 125 out of 255 leaves the layer about half transparent.
		super(new ccColor4B(0,0,0,125));
		setIsTouchEnabled(true);
		_boxDBId = dbId;
		_context = context;
		CCAnimComm.init();
		initBackground();
		initSound();
		// initBox must run before initBoxOpen, which positions the award label from boxSize.
		initBox(pass);
		initBoxOpen();
		CCAnimGoods.init(_context);
		CGPoint cp = CCAnimComm.getWinCenter();
		// The circle sits 10 points above the box's lower edge, measured from the window centre
		// using the box's unscaled height.
		new CCAnimBottomCircle(
				background, 
				CGPoint.ccp(cp.x, cp.y-boxSize.height/2+10), 
				1, 
				0.8f);
	}
	
	public void start() {
		
	}
	
	private void initBackground() {
		String bg = CCAnimComm.getBackgroundPath()+"/box.jpg";
		background = CCSprite.sprite(bg);
		background.setScaleX(CCAnimComm.getScaleX());
		background.setScaleY(CCAnimComm.getScaleY());	
		background.setPosition(CCAnimComm.getViewCenter());	
		this.addChild(background, 0);
	}
	
	private void initSound() {
		//预先加载需要的音效(避免播放时加载的停滞感)
		SoundEngine.sharedEngine().preloadSound(_context, R.raw.tension);
		SoundEngine.sharedEngine().preloadSound(_context, R.raw.win_01);
	}
	
	public void initBox(boolean pass) {
		CCTexture2D cct = CCTextureCache.sharedTextureCache().addImage("npc/box.png");
		box = CCSprite.sprite(cct);
		box.setScaleX(CCAnimComm.getScaleX());
		box.setScaleY(CCAnimComm.getScaleY());
		this.addChild(box, 10);
		boxSize = box.getContentSize();
		box.setPosition(CCAnimComm.getViewCenter());
		// Only an interactive box gets the aiming, arrow, prompt and light children, and
		// openAction uses all four of them.
		if(pass) {
			aiming = new CCAnimAiming(box, 
					CGPoint.ccp(boxSize.width/2-30, boxSize.height/2-20), 
					20, 2.0f);
			arrowsTop = new CCAnimArrowsTop(box, 
					CGPoint.ccp(boxSize.width/2-30, -boxSize.height), 
					70, 
					0.3f);
			waitText = new CCAnimWaitText(box, 
					"text/box_click.png", 
					20, 
					CGPoint.ccp(boxSize.width/2, -80), 
					1.0f);
			boxLight = CCSprite.sprite("npc/box_light.png");
			box.addChild(boxLight, 1);
			boxLight.setVisible(false);
			boxLight.setPosition(CGPoint.ccp(boxSize.width/2, boxSize.height/2));
		} else {
			// Clearing isNew makes ccTouchesBegan ignore every touch.
			isNew = false;
		}
	}
	
	private void initBoxOpen() {
		boxOpen = CCSprite.sprite("npc/box_open.png");
		boxOpen.setScaleX(CCAnimComm.getScaleX());
		boxOpen.setScaleY(CCAnimComm.getScaleY());
		this.addChild(boxOpen, 5);
		boxOpen.setVisible(false);
		boxOpen.setPosition(CCAnimComm.getViewCenter());
		CGSize cs = boxOpen.getContentSize();
		new CCAnimStreamer(boxOpen, "yellow", CGPoint.ccp(cs.width/2, cs.height+10), 1, 50, 0.5f);
		new CCAnimStreamer(boxOpen, "yellow", CGPoint.ccp(cs.width/2, cs.height+80), 1, 80, 0.3f);
		CCSprite st = CCSprite.sprite("text/box_open_success.png");
		boxOpen.addChild(st, 100);
		st.setPosition(CGPoint.ccp(cs.width/2, cs.height*2.5f));
		// CCLabelAtlas maps each character to the atlas cell at its offset from '0', so the
		// leading ';' uses cell 11, past the ten digit cells; each cell is 66 by 100 pixels.
		lbAwardNum = CCLabelAtlas.label(";0", "fonts/tahoma_r.png", 66, 100, '0');
		boxOpen.addChild(lbAwardNum, 100);
		lbAwardNum.setPosition(CGPoint.ccp(boxSize.width/2, boxSize.height*1.5f));
	}
	
	private void openAction() {
		// The tension sound loops until close releases the engine.
		SoundEngine.sharedEngine().playSound(_context, R.raw.tension, true);
		arrowsTop.clear();
		boxLight.setVisible(true);
		// Three blinks every 0.05 s, repeated forever, keep the light flashing while the award is
		// fetched.
		CCBlink bink = CCBlink.action(0.05f, 3);
		CCRepeatForever repeatForever1 = CCRepeatForever.action(bink);
		boxLight.runAction(repeatForever1);
		blueStreamer = new CCAnimStreamer(background, "blue", CCAnimComm.getWinCenter(), 1, 100, 0.5f);
		aiming.clear();
		waitText.clear();
		waitText = new CCAnimWaitText(box, "text/box_open_text.png", 20, CGPoint.ccp(boxSize.width/2, -80), 0.5f);
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		// A non-interactive or already opened box ignores touches.
		if(!isNew) {
			return false;
		}
		// The touch is converted to GL coordinates and tested against a rectangle of the box's
		// unscaled content size centred on its position; the comparisons are strict, so a touch
		// exactly on an edge misses.
		CGPoint touchPoint = CGPoint.ccp(event.getX(), event.getY());
		CGPoint glPoint = CCDirector.sharedDirector().convertToGL(touchPoint);
		CGSize s = box.getContentSize();
		CGPoint p = box.getPosition();
		float w = s.width/2;
		float h = s.height/2;
		float xl = p.x - w;
		float xr = p.x + w;
		float yb = p.y - h;
		float yu = p.y + h;
		// 点中宝箱时开箱
		if(glPoint.x > xl && glPoint.x < xr && glPoint.y > yb && glPoint.y < yu) {
			// Cleared first so that a second touch cannot start another open sequence or another
			// fetch.
			isNew = false;
			openAction();
			// openBox cannot run earlier than 10 seconds after the touch, however fast the fetch
			// returns.
			actionListener(10000);
			updateThread ut = new updateThread();			
			new Thread(ut).start();
		}
		return super.ccTouchesBegan(event);
	}
	
	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		return super.ccTouchesEnded(event);
	}
	
	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		return super.ccTouchesMoved(event);
	}
	
	private void openBox() {
		blueStreamer.clear();
		box.setVisible(false);
		boxOpen.setVisible(true);
		// Goods codes resolve through CCAnimGoods, and the sprite is added only if one of the two
		// lookups yields a texture.
		CCTexture2D cct2d = CCAnimGoods.getTexture2D(BoxHelper.getAwardCode());
		// A cube award's code is its icoCode, which has no goods icon.
		if(cct2d == null) cct2d = CCTextureCache.sharedTextureCache().addImage("mc/mc_ico_" + BoxHelper.getAwardCode() + ".png");
		if(cct2d != null) {			
			CCSprite goods = CCSprite.sprite(cct2d);
			boxOpen.addChild(goods, 10);
			goods.setPosition(CGPoint.ccp(boxSize.width/2, boxSize.height*2));
		}
		awardNum = Integer.parseInt(BoxHelper.getAwardNum());
		showAwardNumListener(3000/awardNum, 1);
		SoundEngine.sharedEngine().playSound(_context, R.raw.win_01, false);
	}

	private Handler showHandler = new Handler();
	/**
	 * Each call shows i and, while i is below awardNum, posts the next value after t ms, starting
	 * from 3000 / awardNum. Once fewer than ten remain, the step grows by 100 ms each time: for
	 * awardNum 30, values 1 to 22 advance every 100 ms, then the gaps become 200, 300 and so on up
	 * to 900 ms before 30.
	 */
	private void showAwardNumListener(final int t, final int i) {
		lbAwardNum.setString(";"+i);
		if(i < awardNum) {
			Runnable runnable = new Runnable() {
				public void run() {
					if(awardNum - i < 10) {
						showAwardNumListener(t+100, i+1);
					} else {
						showAwardNumListener(t, i+1);
					}
				}
			};
			showHandler.postDelayed(runnable, t);
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler updateHandler = new Handler() {
		// Runs on the thread that created the layer, so these sprite and field changes happen off
		// the worker thread.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bd = msg.getData();
			int status = bd.getInt("status");
			// Each listed negative code removes the box's children and publishes the code; any
			// other value except 1 is ignored and leaves readDataPass false.
			switch (status) {
			case -280:
				box.removeAllChildren(true);
				errorCode = -280;
				break;
			case -281:
				box.removeAllChildren(true);
				errorCode = -281;
				break;
			case -245:
				box.removeAllChildren(true);
				errorCode = -245;
				break;
			case -1:
				box.removeAllChildren(true);
				errorCode = -1;
				break;
			case 1:
				readDataPass = true;
				break;
			default:
				break;
			}
		}
	};
	
	class updateThread implements Runnable {
		@Override
		public void run() {
			// Runs on its own thread so that the BoxHelper.get call stays off the thread that
			// draws; the result travels back only through the message.
			int status = BoxHelper.get(_context, _boxDBId);
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putInt("status", status);
			msg.setData(data);
			updateHandler.sendMessage(msg);
		}
	}
	
	private Handler handler = new Handler();
	private void actionListener(int t) {
		Runnable runnable = new Runnable() {
			public void run() {
				// After the initial delay this re-posts every 1 ms until updateHandler has set
				// readDataPass.
				if(readDataPass) {
					openBox();
				} else {
					actionListener(1);
				}
			}
		};
		handler.postDelayed(runnable, t);
	}
	
	public void close() {
		// Frees the preloaded effects and sounds, then discards the shared engine instance.
		SoundEngine.sharedEngine().realesAllEffects();
		SoundEngine.sharedEngine().realesAllSounds();
		SoundEngine.purgeSharedEngine();
	}
}
