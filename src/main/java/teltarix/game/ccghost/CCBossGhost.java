/*
 * Builds and drives one boss ghost as a cocos2d sprite tree. The constructor loads textures and
 * animations, assembles a guide sprite holding the animated body plus life and energy bars, and
 * attaches it, hidden, to the parent. show() flies the group along a Bézier path and starts an
 * Android Handler tick loop that redraws the life bar and fills the energy bar one step per tick.
 * A full bar fires the skill particle burst, whose finish logs an attack at the group's position.
 * collision() tests a point against the body's box and, on a hit, plays a bruise blink that hides
 * the group. Children are found by integer tags, so the tags set in ghostBoss must match every
 * later lookup.
 */
package teltarix.game.ccghost;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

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
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.particlesystem.CCParticleSystem;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CCBezierConfig;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

import teltarix.game.war.EnemyAttackLog;

public class CCBossGhost {

	public boolean isClearup = false;
	
	/**
	 * These hold frame 0 of each animation so sprites can be created from them. The size of
	 * bossBody becomes spriteSize, which sets the hit box and the bar placement.
	 */
	private CCTexture2D bossBody;
	private CCTexture2D face;
	private CCTexture2D shine;
	private CCTexture2D bruiseFace;
	private CCTexture2D bossGuide;
	

	private CCTexture2D valueRed;
	private CCTexture2D valueBlue;
	private CCTexture2D valueRuler;
	private CCTexture2D valueFree;
	
	private CGSize spriteSize;
	private CGSize valueSize;
	
	private CCAnimation animation;
	private CCAnimation faceAnimation;
	private CCAnimation shineAnimation;
	
	private CCSprite bossGroup;
	
	/**
	 * Delay in ms between energy ticks; it stays 5000 until bossAction recomputes it from the
	 * flight time.
	 */
	private int energyTime = 5000;
	/**
	 * These counters change only in bruise(): showNum rises but is capped at maxNum, while nowNum
	 * drops by one per hit.
	 */
	private int maxNum;
	private int nowNum;
	private int showNum;
	private int	_strength = 0;
	/**
	 * Full-bar value expressed as a scaleX; both bar fills run from scale 0 up to this.
	 */
	private int _valueMax = 100;
	private int _maxEnergy = 100;
	private int _nowEnergy = 0;
	
	private float _maxLife = 0.0f;
	private float _nowLife = 0.0f;
	private float _attack = 0.0f;
	
	/**
	 * While set, the tick loop keeps rescheduling itself without changing either bar.
	 */
	private boolean _isPause = false;

	private int rawId;
	private Context _context;

	/**
	 * initFace must run before init, because ghostBoss builds its sprites from the textures
	 * initFace loads; the finished group is added to parent at z 3 with tag 3.
	 */
	public CCBossGhost(Context context, CCSprite parent, int strength, float maxLife, float attack) {
		_context = context;
		_strength = strength;
		_maxLife = maxLife;
		_attack = attack;
		
		faceIndex = 10;
		initFace();
		init();
		parent.addChild(bossGroup, 3, 3);
	}
	
	private int faceIndex;
	
	private void initFace() {
		ArrayList<CCTexture2D> bodyFrames = new ArrayList<CCTexture2D>();
		this.animation = CCAnimation.animation("body");
		for (int i = 0; i < 5; i++) {
			// Body frame paths join strength and index, e.g. strength 2 and i 3 give
			// ghost/body/123.png.
			CCTexture2D t = CCTextureCache.sharedTextureCache().addImage("ghost/body/1" + _strength + i + ".png");
			bodyFrames.add(t);
			this.animation.addFrame(t);
		}
		// Appending frames 3, 2, 1 makes the ping-pong cycle 0,1,2,3,4,3,2,1, which loops back to
		// frame 0 without a jump.
		for (int i = 3; i > 0; i--) {
			this.animation.addFrame(bodyFrames.get(i));
		}
		bossBody = bodyFrames.get(0);
		bodyFrames.clear();
		
		ArrayList<CCTexture2D> faceFrames = new ArrayList<CCTexture2D>();
		this.faceAnimation = CCAnimation.animation("face");
		for (int i = 0; i < 3; i++) {
			CCTexture2D t = CCTextureCache.sharedTextureCache().addImage("ghost/face/11/" + i + ".png");
			faceFrames.add(t);
			this.faceAnimation.addFrame(t);
		}
		// The face cycle becomes 0,1,2,1.
		this.faceAnimation.addFrame(faceFrames.get(1));
		face = faceFrames.get(0);
		faceFrames.clear();

		this.shineAnimation = CCAnimation.animation("shine");
		ArrayList<CCTexture2D> shineFrames = new ArrayList<CCTexture2D>();
		for (int i = 0; i < 5; i++) {
			CCTexture2D t = CCTextureCache.sharedTextureCache().addImage("ghost/shine/0" + i + ".png");
			shineFrames.add(t);
			this.shineAnimation.addFrame(t);
		}
		for (int i = 3; i > 0; i--) {
			this.shineAnimation.addFrame(shineFrames.get(i));
		}
		shine = shineFrames.get(0);
		shineFrames.clear();

		bruiseFace = CCTextureCache.sharedTextureCache().addImage("ghost/face/bruise.png");
		bossGuide = CCTextureCache.sharedTextureCache().addImage("ghost/guide.png");
		
		valueFree 	= CCTextureCache.sharedTextureCache().addImage("ghost/value/free.png");
		valueRuler = CCTextureCache.sharedTextureCache().addImage("ghost/value/ruler.png");
		valueRed = CCTextureCache.sharedTextureCache().addImage("ghost/value/life.png");
		valueBlue = CCTextureCache.sharedTextureCache().addImage("ghost/value/energy.png");
	}
	
	private void init() {
		CCParticleGhostHelper particleHelper = new CCParticleGhostHelper();
		
		// ghostBoss also sets spriteSize, which the shadow's centre below depends on.
		bossGroup = ghostBoss();
		bossGroup.setVisible(false);
		
		CCParticleSystem shadow = particleHelper.shadow(CGPoint.ccp(this.spriteSize.width/2, this.spriteSize.height/2), 0);
		shadow.setVisible(false);
		bossGroup.addChild(shadow, -1, -6);
		
		// The sound id is looked up by resource name at runtime and preloaded here; skillAction
		// plays it by this id.
		rawId = _context.getResources().getIdentifier("ghost_skill", "raw", _context.getPackageName());
		SoundEngine.sharedEngine().preloadEffect(_context, rawId);
	}
	
	/**
	 * Returns the guide sprite as root. Tag 1 is the body, holding the shine at -1, horn -5,
	 * bruise face -4, face -3 and skill emitter -7. Tags 2 and 3 are the life and energy bars,
	 * each with its fill at tag 1 under a ruler overlay at z 10.
	 */
	private CCSprite ghostBoss() {
		CCSprite boss = new CCSprite();
		CCSprite faceSprite = new CCSprite();
		CCSprite bodySprite;
		boss = CCSprite.sprite(this.bossBody);
		this.spriteSize = boss.getContentSize();
		boss.setAnchorPoint(0, 0);
		
		bodySprite = CCSprite.sprite(shine);
		shineAction(bodySprite);
		bodySprite.setAnchorPoint(0, 0);
		boss.addChild(bodySprite, -1, -1);
		
		CCParticleGhostHelper particleHelper = new CCParticleGhostHelper();
		CCParticleSystem lightSprite = particleHelper.light(CGPoint.ccp(this.spriteSize.width/2, this.spriteSize.height/2));
		lightSprite.setAnchorPoint(0, 0);
		bodySprite.addChild(lightSprite);
		
		faceSprite = CCSprite.sprite("ghost/boss/horn.png");
		boss.addChild(faceSprite, 1, -5);
		faceSprite.setAnchorPoint(0, 0);

		faceSprite = CCSprite.sprite(this.bruiseFace);
		faceSprite.setAnchorPoint(0, 0);
		boss.addChild(faceSprite, 2, -4);
		faceSprite.setVisible(false);

		faceSprite = CCSprite.sprite(this.face);
		faceSprite.setAnchorPoint(0, 0);
		boss.addChild(faceSprite, 2, -3);
		
		CCParticleGhostHelper skillParticleHelper = new CCParticleGhostHelper();
		CCParticleSystem skill = skillParticleHelper.skill(CGPoint.ccp(42, 75));
		
		boss.addChild(skill, 1, -7);
		
		CCSprite monster = CCSprite.sprite(this.bossGuide);
		monster.setAnchorPoint(0, 0);
		monster.addChild(boss, 1, 1);
		boss.setPosition(0, 0);
		
		bodySprite = CCSprite.sprite(valueFree);
		bodySprite.setAnchorPoint(0, 0);
		this.valueSize = bodySprite.getContentSize();
		
		faceSprite = CCSprite.sprite(valueRuler);
		faceSprite.setAnchorPoint(0, 0);
		faceSprite.setPosition(0, 0);
		bodySprite.addChild(faceSprite, 10);
		
		faceSprite = CCSprite.sprite(valueRed);
		// The fill width is the life ratio times 100. nowLife is still 0 here, so the bar starts
		// empty until refreshLife runs.
		faceSprite.setScaleX(_nowLife/_maxLife* 100);
		faceSprite.setAnchorPoint(0, 0);
		faceSprite.setPosition(0, 0);
		bodySprite.addChild(faceSprite, 1, 1);

		monster.addChild(bodySprite, 5, 2);
		// Bars are centred under the body at x = (body width - bar width)/2; the life bar sits at
		// y 17 - height/2 and the energy bar 9 units lower.
		bodySprite.setPosition((this.spriteSize.width - this.valueSize.width)/2
								,17 - this.spriteSize.height/2);
		
		
		bodySprite = CCSprite.sprite(valueFree);
		bodySprite.setAnchorPoint(0, 0);
		
		faceSprite = CCSprite.sprite(valueRuler);
		faceSprite.setAnchorPoint(0, 0);
		faceSprite.setPosition(0, 0);
		bodySprite.addChild(faceSprite, 10);
		
		faceSprite = CCSprite.sprite(valueBlue);
		faceSprite.setScaleX(0);
		faceSprite.setAnchorPoint(0, 0);
		faceSprite.setPosition(0, 0);
		bodySprite.addChild(faceSprite, 1, 1);

		monster.addChild(bodySprite, 5, 3);
		bodySprite.setPosition((this.spriteSize.width - this.valueSize.width)/2
								,8 - this.spriteSize.height/2);

		return monster;
	}
	

	/**
	 * p must hold at least four points: the start, two control points and the end.
	 */
	private void bossAction(CCSprite target, CGPoint[] p) {
		target.setPosition(p[0]);
		
		CCBezierConfig bezier = new CCBezierConfig();
		bezier.controlPoint_1 = p[1];
		bezier.controlPoint_2 = p[2];
		bezier.endPosition  = p[3];
		
		// Flight time grows one second per strength level, e.g. strength 2 gives t = 7 s.
		float t = _strength * 1 + 5;
		CCBezierTo bezierto = CCBezierTo.action(t, bezier);
		CCIntervalAction fadein = CCFadeIn.action(0.5f);
        CCRotateTo rotateTo = CCRotateTo.action(t-1, 0);
        CCIntervalAction fadeOut2 = CCFadeOut.action(0.5f);
        // Rotating to 0 adds no visible turn; it only holds the faded-in state for t-1 s. Fade in,
        // hold and fade out together therefore last t seconds, the same as the Bézier move.
        CCIntervalAction cent = CCSequence.actions(fadein, rotateTo, fadeOut2);
		CCSpawn spawn = CCSpawn.actions(bezierto, cent);
		
		// When both finish, bossActionFinish hides the group and stops the tick loop.
		CCCallFuncN func = CCCallFuncN.action(this, "bossActionFinish");
		CCIntervalAction seq = CCSequence.actions(spawn, func);
		target.runAction(seq);

        CCFadeIn fadein5 = CCFadeIn.action(0.05f);
        CCRotateTo wait5 = CCRotateTo.action(t-1, 0);
        CCFadeOut fadeout5 = CCFadeOut.action(0.5f);
        CCIntervalAction seq5 = CCSequence.actions(fadein5, wait5, fadeout5);
		target.getChildByTag(1).runAction(seq5);
		
		// The tick delay spreads 100 energy steps over half of t-1 seconds. For t = 7 it is
		// 6000/200 = 30 ms, so the bar fills after about 3 s.
		energyTime = (int)((t -1) * 1000) / 200;
	}
	
	private void bodyAction(CCSprite body) {
		// The 3-second animation matches the four 0.75 s moves, so one pass of the body frames
		// spans two bobs.
		CCAnimate anim = CCAnimate.action(3, this.animation, false);
		
		CGPoint p0 = CGPoint.ccp(0, 0);
		CGPoint p1 = CGPoint.ccp(0, 30);
		CGPoint p2 = CGPoint.ccp(0, -10);

		body.setPosition(p0);
        CCMoveTo up1 = CCMoveTo.action(0.75f, p1);
        CCMoveTo down1 = CCMoveTo.action(0.75f, p2);
        CCMoveTo up2 = CCMoveTo.action(0.75f, p1);
        CCMoveTo down2 = CCMoveTo.action(0.75f, p2);
		CCIntervalAction seq = CCSequence.actions(up1, down1, up2, down2);
		CCSpawn spawn = CCSpawn.actions(anim, seq);
		CCRepeatForever repeatForever = CCRepeatForever.action(spawn);
		
		body.runAction(repeatForever);
	}
	
	private void shineAction(CCSprite bodySprite) {
		CCAnimate anim = CCAnimate.action(3, this.shineAnimation, false);
		CCRepeatForever repeat = CCRepeatForever.action(anim);
		bodySprite.runAction(repeat);
	}
	
	private void faceAction(CCSprite faceSprite) {
		CCAnimate anim = CCAnimate.action(0.5f, this.faceAnimation, false);
		CCRepeatForever repeat = CCRepeatForever.action(anim);
		faceSprite.runAction(repeat);
	}
	
	/**
	 * obj is the emitter at tag -7. Its start size is enlarged for the burst, then it scales to 3x
	 * in 0.1 s, back to 1x, and to 50x over 0.3 s before skillActionFinish restores it.
	 */
	private void skillAction(Object obj) {
		SoundEngine.sharedEngine().playEffect(_context, rawId);
		CCParticleSystem sprite = (CCParticleSystem)obj;
		sprite.setStartSize(15);
		sprite.setStartSizeVar(10);
		sprite.setStartSize(300);
		sprite.setStartSizeVar(300);

		CCScaleTo scale1 = CCScaleTo.action(0.1f, 3, 3);
		CCScaleTo scale2 = CCScaleTo.action(0.2f, 1, 1);
		CCScaleTo scale3 = CCScaleTo.action(0.3f, 50, 50);
		
		CCCallFuncN func = CCCallFuncN.action(this, "skillActionFinish");
		CCIntervalAction seq = CCSequence.actions(scale1, scale2, scale3, func);
		sprite.runAction(seq);
	}
	
	/**
	 * Swaps the animated face for the bruise face, blinks the whole group 13 times in 0.5 s and
	 * fades it out; bossBruiseActionFinish then hides it. While the bruise face shows, isCollision
	 * ignores further hits.
	 */
	private void bossBruiseShake(CCSprite monster) {
		CCSprite body = (CCSprite)monster.getChildByTag(1);
		body.getChildByTag(-3).setVisible(false);
		body.getChildByTag(-3).stopAllActions();
		body.getChildByTag(-4).setVisible(true);
		
		CCBlink blink = CCBlink.action(0.5f, 13);
		CCFadeOut fadeOut = CCFadeOut.action(0.2f);
		CCCallFuncN func2 = CCCallFuncN.action(this, "bossBruiseActionFinish");
		
		CCIntervalAction seq = CCSequence.actions(blink, fadeOut, func2);
		monster.runAction(seq);

	}

	
	/**
	 * Returns the group's position on a hit, or null when the point misses or the ghost cannot be
	 * hit.
	 */
	public CGPoint collision(CGPoint p) {
		CGPoint re = null;
		
		if(isCollision(p)) {
			bruise();
			re = bossGroup.getPosition();
		}
		
		return re;
	}

	
	public CCSprite getMonster() {
		return this.bossGroup;
	}
	
	/**
	 * monster must be the group, where tag 2 then tag 1 is the life fill. For example, nowLife 30
	 * of maxLife 120 gives scaleX 25.
	 */
	public void refreshLife(CCSprite monster) {
		CCSprite value = (CCSprite)monster.getChildByTag(2).getChildByTag(1);
		value.setScaleX( (_nowLife / _maxLife) * _valueMax );
	}

	/**
	 * Returns true while charging. For example, scale 99 becomes 100 and returns true; the next
	 * call sees 100, resets the bar to 0 and returns false. Whole-number steps clamped at 100 keep
	 * the float equality exact.
	 */
	public boolean refreshEnergy(CCSprite monster) {
		boolean re = true;
		CCSprite value = (CCSprite)monster.getChildByTag(3).getChildByTag(1);
		float energy = value.getScaleX();
		
		if(energy == _valueMax) {
			energy = 0;
			re = false;
		} else {
			energy += 1;
			if(energy>_valueMax) energy = _valueMax;
		}

		value.setScaleX(energy);
		return re;
	}

	
	public void clearEnergy(CCSprite monster) {
		CCSprite value = (CCSprite)monster.getChildByTag(3).getChildByTag(1);
		value.setScaleX(0);
	}
	
	/**
	 * The centre is in the group's own coordinates, half the guide sprite's content size, not a
	 * position in the parent.
	 */
	public CGPoint getCenterPoint() {
		CCSprite sprite = bossGroup;
		CGSize size = sprite.getContentSize();
		float w = size.width/2;
		float h = size.height/2;
		return CGPoint.ccp(w , h);
	}
	
	
	/**
	 * The box is the body's rectangle: the group position plus the body's bobbing offset, sized by
	 * spriteSize, with the edges excluded. For example, a group at (100,200), a body at (0,30) and
	 * a size of 80x100 give x in (100,180) and y in (230,330).
	 */
	private boolean isCollision(CGPoint point) {
		boolean re = false;
		CCSprite sprite = bossGroup;
		// A hidden or mostly faded group (opacity 20 or less) takes no hits, nor one already hit
		// (bruise face showing) while it blinks out.
		if (sprite.getVisible() && sprite.getOpacity() > 20 && !sprite.getChildByTag(1).getChildByTag(-4).getVisible()) {
			sprite.getContentSize();
			CGPoint spriteP = sprite.getPosition();
			CGPoint spriteBodyP = sprite.getChildByTag(1).getPosition();
			float w = spriteSize.width;
			float h = spriteSize.height;

			float leftX  	= spriteP.x + spriteBodyP.x;
			float leftY 	= spriteP.y + spriteBodyP.y;
			float rightX 	= leftX + w;
			float rightY	= leftY + h;
			
			float x = point.x;
			float y = point.y;
			
			if(x > leftX && x < rightX
				&& y > leftY && y < rightY) {
				re = true;
			}
		}
		
		return re;
	}

	
	/**
	 * Energy restarts from 0. Ticks may still run during the 0.7 s blink, until
	 * bossBruiseActionFinish cancels them.
	 */
	private void bruise() {
		clearEnergy(bossGroup);
		bossBruiseShake(bossGroup);
		
		showNum ++;
		if(showNum>maxNum) showNum = maxNum;
		
		nowNum --;
		
	}
	
	public void setPause(boolean isPause) {
		_isPause = isPause;
	}
	
	public void setNowLife(float nowLife) {
		_nowLife = nowLife;
	}
	
	/**
	 * Does nothing while the group is visible, so a ghost already flying is not restarted.
	 * Otherwise it first stops leftover actions so the repeat-forever loops started below are not
	 * doubled. It then resets the face, the bruise face and the opacity, and starts the flight,
	 * bobbing, face, shine and tick loops.
	 */
	public void show(CGPoint[] ps) {
		
		if (!bossGroup.getVisible()) {
			bossGroup.stopAllActions();
			CCSprite body = (CCSprite)bossGroup.getChildByTag(1);
			body.stopAllActions();
			
			CCSprite shine = (CCSprite) body.getChildByTag(-1);
			shine.stopAllActions();
			shineAction(shine);
			
			body.stopAction(-5);
			body.getChildByTag(-4).setVisible(false);
			body.getChildByTag(-3).setVisible(true);
			body.getChildByTag(-1).setVisible(true);
			body.setOpacity(255);
			body.setVisible(true);
			bossGroup.setVisible(true);
			bossAction(bossGroup, ps);
			bodyAction(body);
			body.getChildByTag(-3).stopAllActions();
			faceAction((CCSprite)body.getChildByTag(-3));
			
			clearEnergy(bossGroup);
			
			// The first tick runs at once on the Handler's thread; later ones follow every
			// energyTime ms.
			listenerHandler.post(listenerRunnable);
		}

	}

	
	/**
	 * Called by the flight sequence with the group as obj.
	 */
	public void bossActionFinish(Object obj) {
		CCSprite parent = (CCSprite)obj;
		
		CCSprite body = (CCSprite)parent.getChildByTag(1);
		CCSprite sprite = (CCSprite)body.getChildByTag(-5);
		sprite.stopAllActions();
		
		body.stopAction(-6);
		
		body.setVisible(false);
		parent.setVisible(false);
		
		listenerHandler.removeCallbacks(listenerRunnable);
	}
	
	/**
	 * Setting the emission rate to 0 means the emitter produces no new particles.
	 */
	public void bossShadowActionFinish(Object obj) {
		CCParticleSystem sprite = (CCParticleSystem)obj;
		sprite.setEmissionRate(0);
	}

	public void bossBruiseActionFinish(Object obj) {
		CCSprite parent = (CCSprite)obj;
		
		CCSprite body = (CCSprite)parent.getChildByTag(1);
		CCSprite sprite = (CCSprite)body.getChildByTag(-4);
		sprite.setVisible(false);
		
		parent.setVisible(false);
		
		listenerHandler.removeCallbacks(listenerRunnable);
	}
	
	public void bossFaceActionFinish(Object obj) {
		CCSprite faceSprite = (CCSprite)obj;
		faceSprite.stopAllActions();
	}

	/**
	 * Restores the emitter to scale 1 and start size 30 ± 20, then records an attack of _attack at
	 * the group's position in EnemyAttackLog.
	 */
	public void skillActionFinish(Object obj) {
		CCParticleSystem skill = (CCParticleSystem)obj;
		skill.setScale(1);
		skill.setStartSize(30);
		skill.setStartSizeVar(20);
		
		EnemyAttackLog.put(this.bossGroup.getPosition(), _attack);
	}
	
	/**
	 * Expects a sprite holding the face at tag -3, such as the body at the group's tag 1.
	 */
	public void hidden(CCSprite sprite) {
		sprite.setVisible(false);
		sprite.getChildByTag(-3).stopAllActions();
	}

	/**
	 * Cancels pending ticks; the runnable otherwise keeps reposting itself while the group is
	 * visible.
	 */
	public void cleanup() {
		listenerHandler.removeCallbacks(listenerRunnable);
	}

	/**
	 * new Handler() binds to the Looper of the thread that constructs this object, and every tick
	 * runs on that thread.
	 */
	private Handler listenerHandler = new Handler();
	
	private Runnable listenerRunnable = new Runnable() {
		@Override
		public void run() {
			// A paused tick reschedules itself without advancing either bar.
			if(_isPause) {
				listenerHandler.postDelayed(this, energyTime);
			} else {
				
				// A hidden group ends the loop without rescheduling it; show posts it again.
				if(!bossGroup.getVisible()) return;
				refreshLife(bossGroup);

				// a full energy bar fires the skill and stops the ticking
				if(!refreshEnergy(bossGroup)) {
					listenerHandler.removeCallbacks(this);
					// The loop stays stopped after the skill fires and only show restarts it, so
					// each show charges and fires at most one skill.
					skillAction(bossGroup.getChildByTag(1).getChildByTag(-7));
				} else {
					listenerHandler.postDelayed(this, energyTime);
				}
			}
		}
	   };

}
