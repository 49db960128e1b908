/*
 * Coordinates the pickup resources on the game map. The constructor seeds random countdowns,
 * creates the power, life, green and timer-box pools on the parent, and starts listener. listener
 * re-posts itself through an Android Handler; on each pass it counts the countdowns down and shows
 * a pickup whenever one reaches zero. collision routes a touch to the pools in a fixed order,
 * credits the reward through Base's putEnergy, putLife and putTimer, and pops a floating number.
 * close stops the loop and releases every pool, leaving the pool fields null, so no other method
 * may be called afterwards.
 */
package teltarix.game.ccresource;

import android.content.Context;
import android.os.Handler;

import com.teltarix.ghosthunter.R;

import org.cocos2d.nodes.CCSprite;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;

import teltarix.game.war.AwardLog;

public class CCResourceHelper extends Base{
	private Context context;
	private CCPower power;
	private CCLife life;
	private CCGreen green;//精神力
	private CCAddTimer addTimer;//时间箱子


	private DataLabel dataLabel = null;//数据显示label
	private int powerWaitTime,lifeWaitTime,greenWaitTime;


	
	
	private Handler handler;
	private Runnable runnable;
	public boolean isClearup = false;
	
	public CCResourceHelper(Context c,int myGrade,int myLife,int myEnergy,int enemyGrade,CCSprite parent) {
		
		context = c;
		myMaxEnergy = myEnergy;
		myMaxLife = myLife;
		this.myGrade = myGrade;
		this.enemyGrade = enemyGrade;
		
		// The countdowns are measured in listener passes: power and green first appear after 0 to
		// 1999 passes, life only after 2000 to 2999.
		powerWaitTime = rd.nextInt(2000);
		lifeWaitTime = rd.nextInt(1000) + 2000;
		greenWaitTime = rd.nextInt(2000);
		
		
		setMapSize(parent.getContentSize());

		power = new CCPower(parent);
		life = new CCLife(parent);
		green = new CCGreen(parent,rd.nextInt(5)+3);
		addTimer = new CCAddTimer(parent,AwardLog.addTimerMaxCount);	
		
		dataLabel = new DataLabel(parent);

		
		//预加载吸收声音
		SoundEngine.sharedEngine().preloadEffect(c, R.raw.gather);
		
		listener();
	}
	 
	
	
	//碰撞
	public int collision(CGPoint p){
		int re = -1;
		int dat;
		
		//电力检测
		int c = power.collision(p);
		// The pools are checked in the order power, life, green, timer, and the first hit returns,
		// so one touch collects at most one pickup.
		if(c>-1){	
			dat = putEnergy(2);
			// The label shows the value putEnergy returns, not the requested 2.
			dataLabel.play(dat,p);//电力显示
			SoundEngine.sharedEngine().playEffect(context, R.raw.gather);
			return c;
		}
		
		
		//生命力检测
		c = life.collision(p);
		if(c>-1){		
			dat = putLife(2);
			dataLabel.play(dat,p);//生命力显示
			SoundEngine.sharedEngine().playEffect(context, R.raw.gather);
			return c;
		}
		
		//精神检测
		c = green.collision(p);
		if(c>-1){
			dat = putEnergy(8);
			// The two labels are offset 15 units down and 15 up so the energy and life numbers
			// don't overlap.
			dataLabel.play(dat,CGPoint.ccp(p.x, p.y-15f));//电力显示
			dat = putLife(10);
			dataLabel.play(dat,CGPoint.ccp(p.x, p.y+15f));//生命力显示
			SoundEngine.sharedEngine().playEffect(context, R.raw.gather);
			return c;
		}	
		
		//时间检测
		c = addTimer.collision(p);
		if(c>-1){
			dat = AwardLog.getNum(c);
			AwardLog.setFinish(c);
			putTimer(dat);
			// The label shows the AwardLog amount divided by 1000; an amount of 5000 shows as 5.
			dataLabel.play(dat/1000,p);//时间显示
			SoundEngine.sharedEngine().playEffect(context, R.raw.gather);
			// A timer-box hit returns 5, not the code the pool returned.
			return 5;
		}
		
		return re;
	}


	//-----------------------------------------------------
	
	
	//吸取点击电力
	public int gatherEnergy(){
		return getEnergy(true);
	}
	
	
	//吸取点击生命力
	public int gatherLife(){
		return getLife(true);
	}
	
	
	//吸取点击时间箱子
	public int gatherTimer(){
		return getTimer(true);
	}
	
	
	
	//-----------------------------------------------------
	
	
	//获取电力
	public CCSprite getPower(int index){
		return power.getSprite(index);
	}
	
	//获取电力总数
	public int getPowerCount(){
		return power.getCount();
	}
	
	
	//获取生命力
	public CCSprite getLife(int index){
		return life.getSprite(index);
	}
	
	//获取生命力总数
	public int getLifeCount(){
		return life.getCount();
	}
	
	//获取精神力
	public CCSprite getGreen(int index){
		return green.getSprite(index);
	}
	
	//获取精神力总数
	public int getGreenCount(){
		return green.getCount();
	}	
	
	//获取时间箱子
	public CCSprite getAddTimer(int index){
		return addTimer.getSprite(index);
	}
	
	//获取时间箱子总数
	public int getAddTimerCount(){
		return addTimer.getCount();
	}	
	
	public void close(){
		// Removing the pending post first stops listener from running again after the pools below
		// are set to null.
		if(handler!=null && runnable!=null )
			handler.removeCallbacks(runnable);
		
		power.close();
		power = null;
		
		green.close();
		green = null;
		
		life.close();
		life = null;
		
		addTimer.close();
		addTimer = null;
	}
	
	//定时产生各类资源，每次执行后重新投递自身
	private void listener(){
		
		//电力
		if(powerWaitTime <= 0 ){			
			// After a pickup appears, the next one comes after 2 to 1801 passes; green uses 100 to
			// 499 passes.
			powerWaitTime = rd.nextInt(1800)+2;
			power.show(getMapX(60, 60), getMapY(60, 60));
		}else{
			powerWaitTime--;
		}
		
		
		//生命力
		if(lifeWaitTime <= 0 ){
			lifeWaitTime = rd.nextInt(1800)+2;
			life.show(getMapX(60, 60), getMapY(60, 60));
		}else{
			lifeWaitTime--;
		}
		
		//精神力
		if(greenWaitTime <= 0 ){			
			greenWaitTime = rd.nextInt(400)+100;
			green.show(getMapX(60, 60), getMapY(60, 60));
		}else{
			greenWaitTime--;
		}

		//时间箱子
		addTimer.show();
		
		
		// Each pass makes a new Handler and Runnable and stores them, so close always removes the
		// latest post. A delay of 1 ms means the countdowns track passes of the message loop, not
		// a fixed clock.
		handler = new Handler();
		runnable = new Runnable() {   
	         public void run() {
	        	 listener();
	         }   
	    };
	    handler.postDelayed(runnable, 1);			
	}
}
