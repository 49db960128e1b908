/*
 * Runs a pool of bomb-carrying ghosts: each ghost, once shown, flies a Bezier path for a countdown
 * set by grade, then either is hit through collision and floats away, or reaches the path's end
 * and explodes, logging its attack at its position. The constructor builds every ghost up front
 * with tagged children (shine -1, normal face -3, hit face -4, fire -7, hit particles -2, bomb -8,
 * timer label -9) and starts a one-second ticker that counts the timers down. show sends out a
 * hidden ghost, and the cocos2d callbacks actionFinish, bombFinish and bruiseActionFinish, reached
 * by method name, carry it to an end state and free its slot. cleanup stops the ticker.
 */
package teltarix.game.ccghost;

import static org.cocos2d.types.CGPoint.ccp;
import static org.cocos2d.types.CGPoint.ccpDistance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCBezierTo;
import org.cocos2d.actions.interval.CCBlink;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRotateTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.particlesystem.CCParticleSystem;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CCBezierConfig;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

import teltarix.game.war.EnemyAttackLog;

public class CCBombGhost {
	
	private CCTexture2D body;
	private CCTexture2D shine;
	public boolean isClearup = false;
	/**
	 * Index 0 is the hit face and index 1 the normal face.
	 */
	private CCTexture2D[] monsterFace = new CCTexture2D[2];
	private ArrayList<CCSprite> monsters = new ArrayList<CCSprite>();
	private ArrayList<CCSprite> bombs = new ArrayList<CCSprite>();
	private ArrayList<CCLabelAtlas> lbTimes = new ArrayList<CCLabelAtlas>();
	/**
	 * Countdown in milliseconds per ghost, indexed like monsters; set to -1 once a shown ghost's
	 * timer reaches zero.
	 */
	private ArrayList<Integer> times = new ArrayList<Integer>();
	
	private int maxNum;
	/**
	 * How many leading ghosts show may choose from; starts at 1 and rises by one per ghost hit, up
	 * to maxNum.
	 */
	private int showNum;
	private int hiddenCount = 0;
	/**
	 * Ghosts currently out; show only sends one while this is 0.
	 */
	private int nowNum;
	private int count = -1;
	private int basicTime;
	
	private boolean _isPause = false;
	
	private float _attack = 0;
	
	private Handler listenerHandler = new Handler();
	/**
	 * Runs every second on the thread whose looper created the handler; while paused it skips
	 * counting but keeps rescheduling itself, so the ticker runs until cleanup.
	 */
	private Runnable listenerRunnable = new Runnable() {
		@Override
		public void run() {
			if(!_isPause) {
				int c = times.size();
				for(int i=0; i<c; i++) {
					int t = times.get(i);
					if(t>0) {
						t = t - 1000;
						times.set(i, t);
						if(monsters.get(i).getVisible()) {
							setTimeLabel(i);
							// A shown timer that hits zero is parked at -1 so later ticks skip it.
							if(t<=0) times.set(i, -1);
						}
					}
				}
			}
			listenerHandler.postDelayed(this, 1000);
		}
	};

	private int rawId;

	private Context _context;
	
	public CCBombGhost(Context context, CCSprite parent, int grade, float attack) {
		_context = context;
		rawId = context.getResources().getIdentifier("bomb_01", "raw", context.getPackageName());
		SoundEngine.sharedEngine().preloadEffect(context, rawId);
		// Example: grade 10 gives maxNum 4 and basicTime (15 - 10/5) * 1000 = 13000 ms; any grade
		// above 15 gives a 1 s countdown.
		maxNum = grade / 3 + 1;
		showNum = 1;
		hiddenCount = showNum;
		nowNum = 0;
		_attack = attack;
		if(grade>15) {
			basicTime = 1;
		} else {
			basicTime = (15 - grade / 5);
		}
		basicTime = basicTime * 1000;
		initFace();
		init();
		int c = monsters.size();
		for(int i=0; i<c; i++) {
			// The ghosts are added hidden; show makes them visible.
			parent.addChild(monsters.get(i), 3, 3);
		}
		listenerHandler.post(listenerRunnable);
	}
	
	public CCSprite getMonster(int index) {
		return monsters.get(index);
	}
	
	/**
	 * Ghosts are tested in list order and only the first hit is bruised; its position is read
	 * before bruising moves it, and null means nothing was hit.
	 */
	public CGPoint collision(CGPoint p) {
		CGPoint re = null;
		int c = getCount();
		for(int i=0; i<c; i++) {
			if(isCollision(i, p)) {
				re = this.monsters.get(i).getPosition();
				bruise(i);
				break;
			}
		}
		return re;
	}
	
	public int getCount(){
		// The size is cached on the first call, after the constructor has filled the list.
		if(count==-1) count = monsters.size();
		return count;
	}
	
	private void initFace() {
		body = CCTextureCache.sharedTextureCache().addImage("ghost/bomb/body.png");
		shine = CCTextureCache.sharedTextureCache().addImage("ghost/bomb/shine.png");
		monsterFace[0] = CCTextureCache.sharedTextureCache().addImage("ghost/face/bruise.png");
		monsterFace[1] = CCTextureCache.sharedTextureCache().addImage("ghost/bomb/face.png");
		
		float width = 184;
		float height = 180;
		// skillFrames is shared across instances and filled only while empty; the seven 184x180
		// frames cut left to right from the strip are added twice, giving 14 frames.
		if(GhostImages.skillFrames.size()==0) {
			CCTexture2D skillImage = CCTextureCache.sharedTextureCache().addImage("ghost/bomb/skill.png");
			for (int i = 0; i < 7; ++i) {
				CGRect rect = new CGRect();
				rect.set((i)* width, 0, width, height);
				GhostImages.skillFrames.add(CCSpriteFrame.frame(skillImage, rect, CGPoint.getZero()));
			}
			for (int i = 0; i < 7; ++i) {
				CGRect rect = new CGRect();
				rect.set((i)* width, 0, width, height);
				GhostImages.skillFrames.add(CCSpriteFrame.frame(skillImage, rect, CGPoint.getZero()));
			}
		}


	}
	
	private void init() {
		CCTexture2D guide = CCTextureCache.sharedTextureCache().addImage("guide.png");
		//效果
		CCParticleGhostHelper particleHelper = new CCParticleGhostHelper();
		for(int i=0; i<maxNum; i++) {
			CCSprite monster = ghost();
			monster.setVisible(false);
			
			CGSize size = monster.getContentSize();
			//火冒泡
			CCParticleSystem fire = particleHelper.fireFlower(ccp(107f,132f));
			monster.addChild(fire, 1, -7);
			//爆炸
			CCParticleSystem bruiseFlower = particleHelper.bruise(ccp(size.width / 2f, size.height / 2f), 0);
			bruiseFlower.setVisible(false);
			monster.addChild(bruiseFlower, -1, -2);
			
			CCSprite bomb = CCSprite.sprite(guide);
			bomb.setVisible(false);
			bombs.add(bomb);
			monster.addChild(bombs.get(i), 5, -8);
			bombs.get(i).setPosition(ccp(size.width / 2f, size.height / 2f));
			// The text is replaced by setTimeLabel before the ghost appears; glyphs are 20x26 and
			// the atlas starts at '0'.
			CCLabelAtlas lbTime = CCLabelAtlas.label("0:15", "fonts/quartz_b.png", 20, 26, '0');
			times.add(basicTime);
			lbTimes.add(lbTime);
			monster.addChild(lbTimes.get(i), 2, -9);
			lbTimes.get(i).setPosition(26, 37);
			
			monsters.add(monster);
		}
		// All ghosts start hidden.
		hiddenCount = maxNum;
	}
	
	private CCSprite ghost() {
		// The 0.7 scale does not change the content size that isCollision and getCenterPoint use.
		CCSprite monster = CCSprite.sprite(body);
		monster.setTag(1);
		monster.setScaleX(0.7f);
		monster.setScaleY(0.7f);

		CCSprite shineSprite = CCSprite.sprite(shine);
		shineAction(shineSprite);
		monster.addChild(shineSprite, -1, -1);
		CGSize size = shineSprite.getContentSize();
		shineSprite.setPosition(ccp(size.width / 2f, size.height / 2f));

		// The hit face is created hidden and the normal face visible; both are centred using the
		// shine's size.
		CCSprite faceSprite = CCSprite.sprite(monsterFace[0]);
		monster.addChild(faceSprite, 1, -4);
		faceSprite.setVisible(false);
		faceSprite.setPosition(ccp(size.width / 2f, size.height / 2f));
		faceSprite = CCSprite.sprite(monsterFace[1]);
		monster.addChild(faceSprite, 1, -3);
		faceSprite.setPosition(ccp(size.width / 2f, size.height / 2f));

		return monster;
	}
	
	public void setPause(boolean isPause) {
		_isPause = isPause;
	}
	
	private void action(CCSprite ghost, CGPoint[] p) {
		
		int k = 0;
		// p must hold four points: start, two control points and end.
		ghost.setPosition(p[k++]);
		
		//行動
		//creat bezier
		CCBezierConfig bezier = new CCBezierConfig();
		bezier.controlPoint_1 = p[k++];
		bezier.controlPoint_2 = p[k++];
		bezier.endPosition = p[k++];
		// basicTime is a whole number of seconds, so the integer division is exact.
		float t = basicTime / 1000;
		CCBezierTo bezierto = CCBezierTo.action(t, bezier);

		CCIntervalAction fadeIn = CCFadeIn.action(0.5f);
		CCRotateTo rotateTo = CCRotateTo.action((t - 0.7f), 0f);
		CCIntervalAction fadeOut = CCFadeOut.action(0.2f);
		// 0.5 s fade-in plus t - 0.7 s rotate plus 0.2 s fade-out equals t, so the ghost fades out
		// as the curve ends; with t = 13 the rotate lasts 12.3 s.
		CCIntervalAction seq1 = CCSequence.actions(fadeIn, rotateTo, fadeOut);		
		CCSpawn spawn = CCSpawn.actions(bezierto, seq1);
		
		CCCallFuncN func = CCCallFuncN.action(this, "actionFinish");
		CCIntervalAction seq = CCSequence.actions(spawn,func);
		ghost.runAction(seq);
	}

	public void bombAction(CCSprite sprite) {
		SoundEngine.sharedEngine().playEffect(_context, rawId);
		sprite.setVisible(true);
		CCAnimation animation = CCAnimation.animation("skill", GhostImages.skillFrames);
		// 14 frames over 1.8 s; the last argument restores the original frame when done.
		CCAnimate action = CCAnimate.action(1.8f, animation, true);
		CCScaleTo st1 = CCScaleTo.action(0.5f, 3.0f);
		CCScaleTo st2 = CCScaleTo.action(0.9f, 10.0f);
		CCScaleTo st3 = CCScaleTo.action(0.4f, 100.0f);
		// 0.5 + 0.9 + 0.4 = 1.8 s, matching the animation, so bombFinish follows both.
		CCIntervalAction sseq = CCSequence.actions(st1,st2,st3);
		CCSpawn spawn = CCSpawn.actions(sseq, action);
		CCCallFuncN func = CCCallFuncN.action(this, "bombFinish");
		CCIntervalAction seq = CCSequence.actions(spawn, func);
		sprite.runAction(seq);
	}
	
	private void shineAction(CCSprite sprite) {
		CCBlink blink = CCBlink.action(0.5f, 2);
		CCRepeatForever repeat = CCRepeatForever.action(blink);
		sprite.runAction(repeat);	
	}
	
	private void bruiseShake(CCSprite monster) {
		

		monster.getChildByTag(-1).setVisible(false);
		monster.getChildByTag(-3).setVisible(false);
		monster.getChildByTag(-3).stopAllActions();
		monster.getChildByTag(-4).setVisible(true);
		
		CCFadeIn fadeIn4 = CCFadeIn.action(0.001f);
		CCFadeOut fadeOut4 = CCFadeOut.action(0.21f);
		CCIntervalAction seq4 = CCSequence.actions(fadeIn4, fadeOut4);
		monster.getChildByTag(-4).runAction(seq4);

		CCBlink blink = CCBlink.action(0.2f, 5);	
		// Opacity drops below 255 here, so isCollision ignores the ghost while it floats away.
		CCFadeOut fadeOut = CCFadeOut.action(0.01f);
		CGPoint nowPos = monster.getPosition();
		CGPoint midPos = ccp(nowPos.x, nowPos.y + 100);
		CGPoint lastPos = ccp(nowPos.x, nowPos.y + 500);
		
		// The distance is always 500, so time is 0.5 s; the second move covers the remaining 400
		// px above midPos.
		float f = ccpDistance(nowPos, lastPos);
		float time = f/1000;
		CCMoveTo gotoMid = CCMoveTo.action(1f, midPos);
		CCMoveTo gotoLast = CCMoveTo.action(time, lastPos);
		CCCallFuncN func2 = CCCallFuncN.action(this, "bruiseActionFinish");
		CCIntervalAction seq = CCSequence.actions(blink, fadeOut, gotoMid, gotoLast, func2);
		monster.runAction(seq);
	}	
	
	/**
	 * Returns the centre in the ghost's own local coordinates, half its content size, whatever its
	 * position.
	 */
	public CGPoint getCenterPoint(int index) {
		CCSprite monster = monsters.get(index);
		CGSize s = monster.getContentSize();
		float w = s.width / 2;
		float h = s.height / 2;
		return ccp(w, h);
	}
	
	private boolean isCollision(int i, CGPoint point) {
		boolean re = false;
		
		CCSprite monster = monsters.get(i);
		// Only fully opaque visible ghosts can be hit, which excludes them during fade-in,
		// fade-out and the float after a hit.
		if(!monster.getVisible() || monster.getOpacity()!=255) return re;
		
		CGSize s = monster.getContentSize();
		CGPoint p = monster.getPosition();
		
		float w = s.width / 2;
		float h = s.height / 2;
		float x = p.x;
		float y = p.y;
		// Box corners around the position; the tests are strict, so a point on an edge misses.
		float x1 = x - w;
		float y1 = y + h;
		float x2 = x + w;
		float y2 = y - h;
		float cx = point.x;
		float cy = point.y;
		if(cx > x1 && cx < x2 && cy < y1 && cy > y2) {
			re = true;
		}
		
		return re;
	}
	
	private void bruise(int i) {
		CCSprite monster = monsters.get(i);		
		monster.getChildByTag(-1).stopAllActions();
		// Stopping the path action means actionFinish never runs for this ghost, so a hit ghost
		// does not explode.
		monster.stopAllActions();

		monster.getChildByTag(-9).setVisible(false);
		monster.getChildByTag(-7).setVisible(false);
		CCParticleSystem bruiseFlower = (CCParticleSystem)monster.getChildByTag(-2);
		// show turns the emission back to 0 and hides the particles.
		bruiseFlower.setEmissionRate(10);
		bruiseFlower.setVisible(true);

		bruiseShake(monster);
	}
	
	public void show(CGPoint[] ps) {
		// Caps ghosts out at once at one; because nowNum rises inside the loop, one call shows at
		// most one ghost.
		int show = 1;
		int c = monsters.size();
		for(int i=0; i<c && i<showNum; i++) {
			CCSprite monster = monsters.get(i);
			if(nowNum<show && !monster.getVisible()) {
				// The shine blink started when the ghost was made is stopped before a new one starts.
				monster.getChildByTag(-1).stopAllActions();
				shineAction((CCSprite)monster.getChildByTag(-1));
				CCParticleSystem bruiseFlower = (CCParticleSystem)monster.getChildByTag(-2);
				bruiseFlower.setVisible(false);
				bruiseFlower.setEmissionRate(0);
				monster.getChildByTag(-3).setVisible(true);
				monster.getChildByTag(-3).stopAllActions();
				monster.getChildByTag(-1).setVisible(true);
				monster.getChildByTag(-7).setVisible(true);
				monster.getChildByTag(-9).setVisible(true);
				monster.setOpacity(255);
				monster.setVisible(true);
				monster.stopAllActions();
				action(monster, ps);		
				// The countdown restarts at basicTime each time the ghost is sent out.
				times.set(i, basicTime);
				setTimeLabel(i);
				hiddenCount--;
				nowNum++;
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void setTimeLabel(int i) {
		SimpleDateFormat sdf=new SimpleDateFormat("m:ss");
		// the value is a duration, so format it without the device's time zone offset
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Example: 13000 ms formats as "0:13".
		String time = sdf.format(this.times.get(i));
		lbTimes.get(i).setString(time);
	}
	
	public void actionFinish(Object sender) {
		CCSprite sprite = (CCSprite)sender;
		sprite.getChildByTag(-1).setVisible(false);
		sprite.getChildByTag(-1).stopAllActions();
		sprite.getChildByTag(-3).setVisible(false);
		sprite.getChildByTag(-7).setVisible(false);
		sprite.getChildByTag(-9).setVisible(false);
		// The ghost's own visuals are hidden so only the bomb blast shows.
		bombAction((CCSprite) sprite.getChildByTag(-8));
	}
	
	public void bruiseActionFinish(Object sender) {
		CCSprite sprite = (CCSprite)sender;
		sprite.setVisible(false);
		// Only a hit widens the pool show picks from; an explosion does not.
		showNum++;
		if(showNum>maxNum) showNum = maxNum;
		nowNum--;
		if(nowNum<0) nowNum = 0;
		hiddenCount++;	
	}

	public void bombFinish(Object sender) {
		CCSprite sprite = (CCSprite)sender;
		nowNum--;
		if(nowNum<0) nowNum = 0;
		hiddenCount++;
		// The blast's parent is the ghost, so its position is where the attack lands.
		EnemyAttackLog.put(sprite.getParent().getPosition(), _attack);

		// The blast is hidden and shrunk back, so the ghost shows without it next time.
		sprite.setVisible(false);
		sprite.setScale(1f);
		sprite.getParent().setVisible(false);
	}
	
	public void cleanup() {
		// Must be called when done, since the ticker otherwise reposts forever.
		listenerHandler.removeCallbacks(listenerRunnable);
	}
	
}
