/*
 * Runs one monster fight on an Android Handler tick that reschedules itself. The constructor
 * derives stats from a MonsterStructure and builds the small, boss and bomb ghosts. start or
 * resume posts the tick, stop removes it, and clearup removes it before nulling the ghosts. Each
 * tick adds life regenerated by the small ghosts, then counts down three separate wait timers.
 * When a timer reaches zero, that group is shown at fresh random points and a new wait is drawn.
 * collision applies player hits and logs an award for each group hit.
 */
package teltarix.game.ccghost;

import android.content.Context;
import android.os.Handler;

import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

import teltarix.game.comm.GameHelper;
import teltarix.game.comm.MonsterStructure;
import teltarix.game.member.MemberInfo;
import teltarix.game.war.AwardLog;

public class CCGhostHelper extends Base {
	private CCSmallGhost smallGhost; // 小怪
	private CCBossGhost bossGhost; // BOSS
	private CCBombGhost bombGhost; // 投弹
	private int bossWaitTime; // BOSS攻击等待时间
	private int bombWaitTime; // 投弹攻击等待时间
	private int smallWaitTime; // 小怪攻击等待时间
	private int addTimer; // 增加時間
	public boolean isClearup = false; // 能否無場景切換的清理戰鬥的标志
	private Handler listenerHandler = new Handler(); // 監聽事件
	/**
	 * Reposts itself 1 ms after each run, so the tick keeps firing even while listener returns
	 * early for pause or death; only removeCallbacks ends the chain.
	 */
	private Runnable listenerRunnable = new Runnable() { // 監聽事件
		@Override
		public void run() {
			listener();
			listenerHandler.postDelayed(listenerRunnable, 1);
		}
	};
	
	/**
	 * 初始化
	 */
	public CCGhostHelper(Context context, CCSprite parent, MonsterStructure monster, CGSize range) {
		this.context = context;
		this.grade = monster.grade;
		this.range = range;
		this.attack = monster.lethal; // 攻击力
		this.sensitivity = monster.sensitivity; // 敏捷
		this.defense =  monster.defense; // 梦幻力，防御力
		this.isPause = false;
		this.maxLife = monster.maxLife; // 最大生命力
		this.nowLife = monster.nowLife; // 当前生命力
		// Grade 10 gives 0.5 - 0.1 = 0.4; grade 30 and above end at the 0.2 floor.
		this.moveSpeed = 0.5f - (grade * 0.01f);// 移动速度
		if (moveSpeed < 0.2f) {
			moveSpeed = 0.2f; // 最快0.2f
		}
		smallGhost = new CCSmallGhost(parent, (grade / 3) + 3, defense); // 创建小怪
		bossGhost = new CCBossGhost(context, parent, GameHelper
				.getMonsterGradeDifference(grade, MemberInfo.grade()),
				maxLife, getAttack(70)); // 创建BOSS
		bombGhost = new CCBombGhost(context, parent, grade, getAttack(40)); // 创建投弹
		this.addTimer = 0;
		// The first boss attack waits 0 to 999 ticks plus sensitivity and the first bomb waits 100
		// to 599, while small ghosts appear on the first tick.
		bossWaitTime = rd.nextInt(1000) + (int)sensitivity;
		bombWaitTime = rd.nextInt(500) + 100;
		smallWaitTime = 0;
	}
	
	/**
	 * 怪物开始攻击
	 */
	public void start() {
		resume();
	}
	
	/**
	 * 怪物暂停攻击
	 */
	public void stop() {
		isPause = true;
		bombGhost.setPause(isPause);
		bossGhost.setPause(isPause);
		listenerHandler.removeCallbacks(listenerRunnable);
	}
	
	/**
	 * 怪物恢复攻击
	 */
	public void resume() {
		isPause = false; // 启动攻击控制
		bombGhost.setPause(isPause);
		bossGhost.setPause(isPause);
		listenerHandler.post(listenerRunnable); // 移动监听
	}
	
	/**
	 * 怪物被击
	 * @param p 击中的位置
	 * @param damage 伤害值
	 * @return 击中返回1，否则返回-1
	 */
	public float collision(CGPoint p, int damage) {
		// All three groups are tested for every hit, so one point can log up to three awards. Only
		// a boss hit subtracts damage, which may push nowLife below zero.
		float re = -1;
		CGPoint nowPoint;
		nowPoint = smallGhost.collision(p);
		if (nowPoint != null) {
			AwardLog.put(nowPoint, 2, grade); // 小怪的战利品
			re = 1;
		} 
		nowPoint = bombGhost.collision(p);
		if (nowPoint != null) {
			AwardLog.put(nowPoint, 1, grade); // 投弹的战利品
			re = 1;
		} 
		if (bossGhost.collision(p) != null) {
			nowLife -= damage;
			AwardLog.put(p, 0, grade); // BossGhost的战利品
			re = 1;
		}
		return re;
	}
	
	/**
	 * 设置最大生命力
	 */
	public void setMaxLife(float life) {
		maxLife = life;
		nowLife = life;
	}
	
	/**
	 * 怪物生命力
	 */
	public float getLife() {
		return nowLife;
	}
	
	/**
	 * 小怪
	 */
	public CCSprite getSmall(int index) {
		return smallGhost.getMonster(index);
	}
	
	/**
	 * Boss
	 */
	public CCSprite getBoss() {
		return bossGhost.getMonster();
	}
	
	/**
	 * 投弹
	 */
	public CCSprite getBomb(int index) {
		return bombGhost.getMonster(index);
	}
	
	/**
	 * 小怪的合计
	 */
	public int getSmallCount() {
		return smallGhost.getCount();
	}
	
	/**
	 * 投弹的合计
	 */
	public int getBombCount() {
		return bombGhost.getCount();
	}
	
	/**
	 * 清理
	 */
	public void clearup() {
		// Removing the callback first keeps a pending tick from running on the nulled ghosts; any
		// later call that uses them throws NullPointerException.
		listenerHandler.removeCallbacks(listenerRunnable);
		smallGhost.overWar();
		smallGhost = null;
		bombGhost.cleanup(); // 清理投弹怪
		bombGhost = null;
		bossGhost.cleanup(); // 清理BOSS怪
		bossGhost = null;
	}

	private void listener() {
		CGPoint[] ps = new CGPoint[4];
		// Death or pause skips the whole tick, so the wait timers and addTimer stay frozen.
		if (nowLife <= 0) return; // 没有生命力就停止操作
		if (isPause) return; // 如果是暂停就停止动作
		nowLife += smallGhost.getAddLife();
		if (nowLife > maxLife) nowLife = maxLife;
		
		// Small
		if (smallWaitTime <= 0) {
			int smallBaseTime = 200;
			for (int i = 0; i < ps.length; i++)
				ps[i] = getMidPoint(rd.nextInt(3));
			smallGhost.show(ps, getSpeed(smallGhost.getNowNum()));
			if (nowLife > 0) {
				// 根据怪物體力值衰減攻擊時間
				smallWaitTime = rd.nextInt(Math.max(1, (int)(smallBaseTime * (nowLife / maxLife))));
			} else {
				smallWaitTime = 200; // 生命力为0时重设攻击时间为200
			}
		} else {
			smallWaitTime--;
		}
		// Bomb
		bombGhost.setPause(isPause);
		if (bombWaitTime <= 0) {
			int bombBaseTime = 1000;
			// addTimer counts ticks that actually ran, so these thresholds follow tick count
			// rather than wall time.
			if (addTimer > 60000) bombBaseTime = 500; // 加快攻击间隔时间
			if (addTimer > 90000) bombBaseTime = 200; // 加快攻击间隔时间
			bombBaseTime -= (int) sensitivity;
			// Example: bombBaseTime 1000 with sensitivity 100 gives 900, so the wait is 450 to 899
			// ticks. Sensitivity at or above bombBaseTime leaves no wait: the next bomb comes at once.
			bombWaitTime = rd.nextInt(Math.max(1, (int) (bombBaseTime * 0.5))) + (int) (bombBaseTime * 0.5);
			for (int i = 0; i < ps.length - 1; i++) 
				ps[i] = getMidPoint(rd.nextInt(3));
			// 最后一个位置的随机范围为4
			ps[ps.length - 1] = getMidPoint(rd.nextInt(4)); 
			bombGhost.show(ps);
		} else {
			bombWaitTime--;
		}
		// Boss
		bossGhost.setNowLife(nowLife);
		if (bossWaitTime <= 0) {
			// Example with sensitivity 100: life at 10% or more gives 1000, 5% to 10% gives 200,
			// and below 5% gives 300. After 60000 ticks 1000 becomes 333, and past 90000 both
			// divisions apply, giving 66.
			int bossBaseTime = (int) sensitivity;
			float life = nowLife / maxLife;
			if (life >= 0.1) 
				bossBaseTime = 1000;
			else if (life >= 0.05) 
				bossBaseTime += sensitivity;
			else 
				bossBaseTime += (sensitivity * 2f);
			if (addTimer > 60000) bossBaseTime /= 3;
			if (addTimer > 90000) bossBaseTime /= 5;
			// The wait falls between 80% and 100% of bossBaseTime. Example: 1000 gives 800 to 999
			// ticks.
			bossWaitTime = rd.nextInt(Math.max(1, (int) (bossBaseTime - (bossBaseTime * 0.8)))) + (int) (bossBaseTime * 0.8);
			for (int i = 0; i < ps.length; i++) 
				ps[i] = getMidPoint(rd.nextInt(3));
			bossGhost.show(ps);
		} else {
			bossWaitTime--;
		}
		addTimer ++;
	}
}
