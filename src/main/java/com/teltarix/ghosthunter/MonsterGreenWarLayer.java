/*
 * Runs one timed monster battle on a cocos2d colour layer. The constructor builds the map
 * background, the HUD (score, life, energy and timer), and the ghost, resource, skill, crush and
 * win helpers. start() posts two Handler loops on the same thread: a near-continuous refresh loop
 * and a one-second countdown. Touch moves drag the map, and a touch release either gathers a
 * resource or casts the current skill at map coordinates. refresh turns logged enemy attacks into
 * animations and life loss, shows new score awards and redraws the bars. It ends the fight on zero
 * life or zero time (loss) or on zero monster life (win), then stops both loops.
 */
package com.teltarix.ghosthunter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor4B;

import teltarix.game.ccanim.Background;
import teltarix.game.ccanim.CCAnimComm;
import teltarix.game.ccanim.CCCrushHelper;
import teltarix.game.ccanim.CCWarningHelper;
import teltarix.game.ccghost.CCGhostHelper;
import teltarix.game.ccghost.CCScoreLabelHelper;
import teltarix.game.ccresource.CCResourceHelper;
import teltarix.game.ccskill.SkillHelper;
import teltarix.game.ccwin.CCWinHelper;
import teltarix.game.comm.MonsterStructure;
import teltarix.game.magiccube.WarMC;
import teltarix.game.member.MemberInfo;
import teltarix.game.war.AwardLog;
import teltarix.game.war.EnemyAttackLog;

public class MonsterGreenWarLayer extends CCColorLayer {
	// 总时间
	private int nowTime = 120000;
	/**
	 * Upper bound for time gained from resources in skill case 5. It equals the starting nowTime
	 * of 120000 ms, which is the two minutes shown as "02:00".
	 */
	private int maxTime = 120000;

	private CCSprite myControl;
	private CCLabelAtlas lbTime;
	private CCSprite columnLife;
	private CCSprite columnEnergy;
	private CCLabelAtlas scoreLabel;

	
	/**
	 * Set once, on the first win or loss. It keeps refresh from repeating the end sequence and
	 * stops the refresh runnable from reposting itself.
	 */
	private boolean isFinish = false;
	
	// 大地图对象
	private Background background = null;
	// 打怪对象
	private CCGhostHelper ghost;
	
	private CCResourceHelper resourceHelper;

	// 怪物结构类
	private MonsterStructure _monster = null;
	private int _enemyGrade;
	/**
	 * Current background offset in window pixels, kept between a negative minimum and 0 by
	 * dragging. It converts touches into map space and attack points into window space.
	 */
	private CGPoint mapPoint;
	private CGSize mapSize;
	
	private Context context;
	
	// 主循环，刷新战斗状态
	private Handler listenerHandler = new Handler();
	private Runnable listenerRunnable = new Runnable() {
		public void run() {
			refresh();
			// Reposted with a 1 ms delay, so refresh runs about as often as the thread's message
			// loop allows. A win or loss inside refresh has called stop(), so it is not reposted.
			if (!isFinish) listenerHandler.postDelayed(listenerRunnable, 1);
		}
	};
	// 倒计时计时
	private Handler secondHandler = new Handler();
	@SuppressLint("SimpleDateFormat")
	private Runnable secondListener = new Runnable() {
		public void run() {
			// While paused, the label and nowTime stay frozen but the runnable still reposts.
			// SimpleDateFormat in UTC reads nowTime as milliseconds, so 119000 shows as "01:59".
			if (!isPause) {
			nowTime -= 1000;
			SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			String time = sdf.format(nowTime);
			lbTime.setString(time);
			}
			// Clamping keeps getTime and refresh's end test at 0 once time runs out.
			if (nowTime <= 0)
				nowTime = 0;
			// Reposts unconditionally; only stop() or close() remove this callback.
			secondHandler.postDelayed(secondListener, 1000);
		}
	};

	private CCCrushHelper crushHelper;
	private CCScoreLabelHelper scoreLabelHelper;
	private CCWarningHelper warningEnergyNull;
	
	// 胜利结算系统
	private CCWinHelper winHelper;

	/**
	 * Last touch point in GL coordinates. It is reset when a touch begins and advanced on each
	 * move, so each drag step applies only the new delta.
	 */
	private CGPoint moveToPoint;
	/**
	 * True once the current gesture has moved. skill uses it to keep the first pointer of a drag
	 * from gathering or attacking.
	 */
	private boolean isMove = false;
	/**
	 * Blocks the countdown and skill release. The ghost is stopped and resumed separately by pause
	 * and resume.
	 */
	private boolean isPause;

	/**
	 * Step order matters: CCAnimComm.init runs before initMyControl reads its scales, and
	 * background is built before mapPoint, mapSize and every helper that attaches to
	 * background.get(). The layer is black at alpha 125.
	 */
	public MonsterGreenWarLayer(Context ctx, MonsterStructure monster) {
		super(new ccColor4B(0,0,0,125));
		setIsTouchEnabled(true);

		// 记录Layer上下文环境
		_monster = monster;
		_enemyGrade = monster.grade;
		context = ctx;
		
		// 初始化图层大小
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		setContentSize(CGSize.make(dm.widthPixels, dm.heightPixels));

		// 初始化图片缩放比例
		CCAnimComm.init(context);

		// 创建背景对象
		background = new Background(this, _monster.grade);
		
		mapPoint = background.getPosition();
		mapSize = background.getSize();
		
		// 创建敲打对象
		crushHelper = new CCCrushHelper(this);
		
		scoreLabelHelper = new CCScoreLabelHelper(background.get());
		
		warningEnergyNull = new CCWarningHelper(0);

		// 创建操纵对象
		initMyControl();

		// 载入技能
		SkillHelper.init(ctx);
		// Selects a skill only when the id is positive; otherwise the skill is left as
		// SkillHelper.init set it.
		if (WarMC.main.mcId > 0)
			SkillHelper.setNow(WarMC.main.mcId);

		// 初始化打怪关卡
		ghost = new CCGhostHelper(context, background.get(), _monster, mapSize);
		// The player's max life and energy are truncated to int before being passed.
		resourceHelper = new CCResourceHelper(context, MemberInfo.grade(),(int)MemberInfo.getMaxLife(), (int)MemberInfo.getMaxEnergy(), monster.grade, background.get());
		
		winHelper = new CCWinHelper(context);

	}

	/**
	 * 开始加入循环事件
	 */
	public void start() {
		// Both posts have no delay, so the countdown subtracts its first second almost at once and
		// the label shows "01:59" soon after start.
		isPause = false;
		ghost.start();
		listenerHandler.post(listenerRunnable);
		secondHandler.post(secondListener);
	}
	
	/**
	 * 设置怪兽的血值
	 */
	public void setMonsterLife(float life) {
		ghost.setMaxLife(life);
	}

	/**
	 * 刷新技能
	 */
	public void refreshSkill() {
		SkillHelper.setNow(WarMC.main.mcId);
	}
	
	/** 暂停游戏 */
	public void pause() {
		// Both Handler loops keep running while paused. refresh still applies logged attacks; only
		// the countdown and touch skills are held.
		isPause = true;
		if (ghost != null) {
			ghost.stop();
		}
	}
	
	public void resume() {
		isPause = false;
		if (ghost != null) {
			ghost.resume();
		}
	}
	
	/**
	 * 获取怪兽血量
	 */
	public int getMonsterLife() {
		// Monster life is truncated toward zero, so 0.6 is reported as 0.
		return (int)ghost.getLife();
	}
	
	/**
	 * 获取剩余时间
	 */
	public int getTime() {
		// Remaining time in milliseconds, not seconds.
		return nowTime;
	}
	
	/**
	 * 获取怪兽等级
	 */
	public int getEnemyGrade() {
		return _enemyGrade;
	}

	/**
	 * 初始化辅助地图线条，用于参考布局
	 */
	private void initSubline() {
		CCSprite sprite = CCSprite.sprite("war_control/subline_top.png");
		sprite.setScaleX(CCAnimComm.getScaleX());
		sprite.setScaleY(CCAnimComm.getScaleY());
		sprite.setPosition(CCAnimComm.getViewWidth()/2, CCAnimComm.getViewHeight() - 100);
		addChild(sprite, 49, 49);

		sprite = CCSprite.sprite("war_control/subline_right.png");
		sprite.setScaleX(CCAnimComm.getScaleX());
		sprite.setScaleY(CCAnimComm.getScaleY());
		sprite.setPosition(CCAnimComm.getViewWidth() - 30,
				CCAnimComm.getViewHeight() / 2);
		addChild(sprite, 49, 49);
	}

	/**
	 * 创建操作控件和显示图层
	 */
	private void initMyControl() {
		// Tag 5 is what hiddenMyControl looks up, so it must stay unique among this layer's
		// children.
		myControl = CCSprite.sprite("guide.png");
		myControl.setScaleX(CCAnimComm.getScaleX());
		myControl.setScaleY(CCAnimComm.getScaleY());
		myControl.setAnchorPoint(0, 0);
		addChild(myControl, 5, 5);

		myControl.getContentSize();
		CGPoint pos = CGPoint.ccp(136 * CCAnimComm.getScaleX(), CCAnimComm.getViewHeight() - 80 * CCAnimComm.getScaleY());
		myControl.setPosition(pos);

		// 分数GUI
		pos = CGPoint.ccp(0, 1);
		CCSprite score = CCSprite.sprite("war_control/score.png");
		score.setAnchorPoint(0, 0);
		score.setPosition(pos.x, pos.y);
		CCSprite column_score = CCSprite.sprite("war_control/column_score.png");
		column_score.setAnchorPoint(0, 0);
		column_score.setPosition(33, 0);
		score.addChild(column_score, 1);
		// Digit atlas of 33x50 glyphs starting at '0', shown at half size.
		scoreLabel = CCLabelAtlas.label("0", "fonts/tahoma_y.png", 33, 50, '0');
		scoreLabel.setAnchorPoint(0, 0);
		scoreLabel.setScale(0.5f);
		scoreLabel.setPosition(63, 6);
		
		score.addChild(scoreLabel, 1);
		myControl.addChild(score, 1);

		// 生命值GUI
		pos = CGPoint.ccp(0, 40);
		CCSprite column_life = CCSprite.sprite("war_control/life.png");
		column_life.setAnchorPoint(0, 0);
		column_life.setPosition(pos.x, pos.y);
		CCSprite column_red_free = CCSprite.sprite("war_control/column_red_free.png");
		column_red_free.setAnchorPoint(0, 0);
		column_red_free.setPosition(33, 0);
		column_life.addChild(column_red_free, 2);
		// Fill sprite anchored at its left edge. refreshMyColumn scales it on X by the life ratio,
		// so the bar shrinks toward the left. columnEnergy below works the same way.
		columnLife = CCSprite.sprite("war_control/column_red.png");
		columnLife.setAnchorPoint(0, 0);
		columnLife.setPosition(50, 4);
		column_life.addChild(columnLife, 1);
		myControl.addChild(column_life, 1);

		// 能量值GUI
		pos = CGPoint.ccp(168, 40);
		CCSprite column_energy = CCSprite.sprite("war_control/energy.png");
		column_energy.setAnchorPoint(0, 0);
		column_energy.setPosition(pos.x, pos.y);
		CCSprite column_blue_free = CCSprite.sprite("war_control/column_blue_free.png");
		column_blue_free.setAnchorPoint(0, 0);
		column_blue_free.setPosition(33, 0);
		column_energy.addChild(column_blue_free, 2);
		columnEnergy = CCSprite.sprite("war_control/column_blue.png");
		columnEnergy.setAnchorPoint(0, 0);
		columnEnergy.setPosition(50, 4);
		column_energy.addChild(columnEnergy, 1);
		myControl.addChild(column_energy, 1);

		// 剩余时间显示
		pos = CGPoint.ccp(335, 40);
		CCSprite time = CCSprite.sprite("war_control/time.png");
		time.setAnchorPoint(0, 0);
		time.setPosition(pos.x, pos.y);
		CCSprite column_time = CCSprite.sprite("war_control/column_time.png");
		column_time.setAnchorPoint(0, 0);
		column_time.setPosition(33, 0);
		time.addChild(column_time, 1);
		// Starts at "02:00" to match nowTime before the first countdown tick.
		lbTime = CCLabelAtlas.label("02:00", "fonts/quartz_g.png", 20, 26, '0');
		lbTime.setAnchorPoint(0, 0);
		column_time.addChild(lbTime, 1);
		lbTime.setPosition(30, 5);
		myControl.addChild(time, 1);
	}

	/** 隐藏控件在游戏结束后 */
	private void hiddenMyControl() {
		getChildByTag(5).setVisible(false);
	}
	
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		// First pointer is recorded as the drag origin for ccTouchesMoved.
		moveToPoint = CCAnimComm.convertToGL(event.getX(0), event.getY(0));
		isMove = false;
		return super.ccTouchesBegan(event);
	}
	
	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		if (!isPause) {
			skill(event);
		}
		return super.ccTouchesEnded(event);
	}
	
	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		// Multi-finger moves return false without calling super, so the map never drags and isMove
		// stays unchanged.
		if (event.getPointerCount() > 1)
			return false;

		isMove = true;
		
		CGPoint p = CCAnimComm.convertToGL(event.getX(), event.getY());
		
		
		// 地图拖拽
		float mX = p.x - moveToPoint.x;
		float mY = p.y - moveToPoint.y;
		
		// Keeps oX between (winWidth - mapSize.width) * scaleX and 0. Example with scale 1, window
		// 800 and map 1200: the offset stays within -400..0, so no empty edge is shown.
		float oX = mapPoint.x + mX;
		if (oX < (CCAnimComm.getWinWidth() - mapSize.width) * CCAnimComm.getScaleX()) {
			oX = (CCAnimComm.getWinWidth() - mapSize.width) * CCAnimComm.getScaleX();
		}
		if (oX > 0) {
			oX = 0;
		}
		
		float oY = mapPoint.y + mY;
		if (oY < (CCAnimComm.getWinHeight() - mapSize.height) * CCAnimComm.getScaleY()) {
			oY = (CCAnimComm.getWinHeight() - mapSize.height) * CCAnimComm.getScaleY();
		}
		if (oY > 0) {
			oY = 0;
		}
		
		CGPoint tp = CGPoint.ccp(oX, oY);
		
		CGPoint.ccpDistance(mapPoint, tp);
		
		mapPoint = tp;
		
		background.setPosition(tp);
		
		// Advancing the origin makes the next move add only the newly travelled distance.
		moveToPoint = p;			
		
		return super.ccTouchesMoved(event);
	}
	
	/**
	 * 释放技能
	 */
	private void skill(MotionEvent event) {

		int count = event.getPointerCount();
		
		CGPoint point;
		CGPoint cPoint = CGPoint.zero();
		
		int resourceType = 0;
		
		for (int i = 0; i < count; i++) {
			// Touches beyond maxUseCount in one release are ignored.
			if (i >= WarMC.main.maxUseCount) 
				break;
			point = CCAnimComm.convertToGL(event.getX(i), event.getY(i));
			
			// Converts the touch to map coordinates. mapPoint is never above 0, so the map offset
			// is added back before the map's scale is taken out. Example: point.x 100, mapPoint.x
			// -200, scaleX 2 gives (100 + 200) / 2 = 150.
			cPoint = CGPoint.ccp(
					(point.x - mapPoint.x) / CCAnimComm.getScaleX(),
					(point.y - mapPoint.y) / CCAnimComm.getScaleY()
					);
			
			// 拖拽地图的第一个触点不采集资源
			if (i != 0 || !isMove) {

				// For the first touch after a drag this call is skipped, so resourceType keeps its
				// initial 0. The attack branch below needs -1, so that touch neither gathers nor
				// attacks.
				resourceType = resourceHelper.collision(cPoint);
				// Any non-negative type consumes the touch through continue. Types 1 and 2 give
				// life or energy, 4 gives both, 5 gives time, and other values gather nothing.
				if (resourceType > -1) {
					switch(resourceType) {
					case 1:
						MemberInfo.addNowLife(resourceHelper.gatherLife());
						
						break;
					case 2:
						MemberInfo.addNowEnergy(resourceHelper.gatherEnergy());
						break;
					case 4:
						MemberInfo.addNowLife(resourceHelper.gatherLife());
						MemberInfo.addNowEnergy(resourceHelper.gatherEnergy());
						
						break;
					case 5:
						// Example: 110000 ms left plus a 20000 ms bonus is capped to 120000.
						nowTime += resourceHelper.gatherTimer();
						if (nowTime > maxTime)
							nowTime = maxTime;
						break;
					}
					continue;
				}
				
			}
			
				
			// The else branch warns whenever energy minus the skill cost is not above 0, including
			// for the first touch of a drag.
			if (MemberInfo.getNowEnergy() - WarMC.main.ce > 0 && resourceType == -1) {
				
				// ghost.collision runs first, with the attack value, for every touch reaching
				// here. Its result only decides the cast for a dragged first touch, and the other
				// clauses are true for all other touches.
				if (ghost.collision(cPoint, (int)WarMC.main.getAttack()) != -1 || i != 0 || !isMove) {
					float ce = WarMC.main.ce;
					// 多点触控时，后续触点按序号增加能量消耗
					if (i > 0) {
						// Extra pointers cost more: with ce 10, pointer 1 costs 15 and pointer 2
						// costs 20. A negative ce makes the product negative, so ce + 1 is used
						// instead.
						ce = ((ce * i) * 0.5f);
						
						if (ce < 0)
							ce = WarMC.main.ce + 1;
						else
							ce += WarMC.main.ce;
					}
						
					// The cost is truncated to int before subtracting, so 15.5 removes 15 energy.
					MemberInfo.addNowEnergy((int)(ce * -1));
				
					SkillHelper.play(background.get(), cPoint);
					
				}
			} else if (MemberInfo.getNowEnergy() - WarMC.main.ce <= 0) {
				warningEnergyNull.blinkAction(this, CGPoint.ccp(CCAnimComm.getViewWidth() / 2, CCAnimComm.getViewHeight()/2));
			}
		}
	}

	/** 刷新我方操纵体 */
	private void refreshMyColumn() {
		// Example: life 30 of 120 scales the red bar to 0.25 of its width.
		columnLife.setScaleX((float) MemberInfo.getNowLife() / (float)MemberInfo.getMaxLife());
		columnEnergy.setScaleX((float) MemberInfo.getNowEnergy() / (float)MemberInfo.getMaxEnergy());
		scoreLabel.setString(AwardLog.getTotalScores()+"");
	}

	/** 刷新怪物受攻击状态和主人属性 */
	private void refresh() {
		if (ghost != null) {
			
			float damage = 0;
			// Every logged enemy hit is handled in one pass per refresh.
			int damageCount = EnemyAttackLog.getCount();
			if (damageCount > 0) {
				
				CGPoint p;
				for (int i = 0; i < damageCount; i++) {
					p = EnemyAttackLog.getPoint(i);
					
					
					
					// Maps attack positions from map space to unscaled window space (CCCrushHelper
					// scales them), kept 10 px inside the window. Example at scale 1: mapPoint.x
					// -300 gives wx1 310. A point at 500 is drawn at 190, and one at 300 or less at 10.
					float wx1 = 0 - mapPoint.x / CCAnimComm.getScaleX() + 10; 
					float wx2 = CCAnimComm.getWinWidth() / CCAnimComm.getScaleX() + wx1 - 10; 
					float wy1 = 0 - mapPoint.y / CCAnimComm.getScaleY() + 10;
					float wy2 = CCAnimComm.getWinHeight() / CCAnimComm.getScaleY() + wy1 - 10; 
					
					if (p.x <= wx1) {
						p.x = 10; 
					} else if (p.x >= wx2) {
						p.x = CCAnimComm.getWinWidth() / CCAnimComm.getScaleX() - 10; 
					} else {
						p.x -= wx1;
					}

					if (p.y <= wy1) {
						p.y = 10;
					} else if (p.y >= wy2) {
						p.y = CCAnimComm.getWinHeight() / CCAnimComm.getScaleY() - 10;
					} else {
						p.y -= wy1;
					}
					
					
					crushHelper.action(CGPoint.ccp(p.x, p.y), (int)EnemyAttackLog.getDamage(i));
					damage += EnemyAttackLog.getDamage(i);
					
					// Entries are only marked inside the loop and cleared once after it, so the
					// loop's indexes are not disturbed.
					EnemyAttackLog.setStatus(i, false);
				}
				
				EnemyAttackLog.clearFalse();
			}
			
			// Damage is summed as float and truncated once: hits of 2.5 and 3.7 remove 6 life.
			if (damage > 0)
				MemberInfo.addNowLife((int)(-1 * damage));
			
			if (AwardLog.getNewCount() > 0) {
				int count = AwardLog.getCount();
				for (int i = 0; i < count; i++) {
					// Only type 0 awards get a floating score label. setShowFinish marks each one
					// so it is shown once.
					if (AwardLog.isNew(i) && AwardLog.getType(i) == 0) {
						scoreLabelHelper.action(AwardLog.getNum(i), AwardLog.getPoint(i));
					
						AwardLog.setShowFinish(i);
					}
				}
			}
			
			refreshMyColumn();
			
			// Loss is checked first, so if player life and monster life both reach 0 in the same
			// refresh, the fight counts as lost.
			if (MemberInfo.getNowLife() == 0 || nowTime <= 0) {
				if (!isFinish) {
					isFinish = true;
					// 游戏结束操作
					MemberInfo.setStatus(0, 0);
					// The sound is preloaded immediately before it is played.
					SoundEngine.sharedEngine().preloadSound(context,
							R.raw.lost);
							SoundEngine.sharedEngine().playSound(context,
									R.raw.lost, false);
					stop();
				}
				
			} else if (ghost.getLife() <= 0) {
				if (!isFinish) {
					isFinish = true;
					
					// 隐藏控制区域
					hiddenMyControl();
					// 清除所有掉落物品
					background.removeAllChildren(true);
					
					// 允许胜利结算				
					winHelper.play();
					
					stop();
				}
			}
		}
	}

	/** 停止所有事件 */
	private void stop() {
		// Removing both callbacks ends the countdown. The refresh loop also stops reposting
		// because isFinish is already set.
		listenerHandler.removeCallbacks(listenerRunnable);
		secondHandler.removeCallbacks(secondListener);
	}
	
	/**
	 * Call at most once: ghost and resourceHelper are dereferenced and then set to null. After
	 * this, refresh skips its work because ghost is null.
	 */
	public void clear() {
		ghost.stop();
		ghost.clearup();
		ghost = null;
		
		resourceHelper.close();
		resourceHelper = null;
		// 清空游戏技能内容
		SkillHelper.clear();
		
		if (crushHelper != null)
		crushHelper = null;
		
		if (myControl != null) {
			myControl.removeFromParentAndCleanup(true);
		}
		
		scoreLabelHelper = null;
		warningEnergyNull = null;
		
		winHelper = null;
		
		// 删除所有掉落物品
		background.removeAllChildren(true);
		
		// Releases all sound effects and sounds, then drops the shared sound engine.
		SoundEngine.sharedEngine().realesAllEffects();
		SoundEngine.sharedEngine().realesAllSounds();
		SoundEngine.purgeSharedEngine();
		
		this.cleanup();
	}
	
	/** 关闭游戏层 */
	public void close() {
		// Both loops are removed before teardown so neither runs during or after it.
		// winHelper.stop must come before clear sets winHelper to null.
		listenerHandler.removeCallbacks(listenerRunnable);
		secondHandler.removeCallbacks(secondListener);
		
		// 清除胜利结算动画
		winHelper.stop();
		
		clear();
		
	}
}
