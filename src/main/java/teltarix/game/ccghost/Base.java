package teltarix.game.ccghost;

import android.content.Context;

import java.util.Random;

import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

class Base {
	
	public Context context;				//application context
	
	public float maxLife; 				//LIFE MAX
	public float nowLife=0; 			//hp
	public float moveSpeed=0; 			//speed
	public float nowEnergy; 			//current energy
	
	public float valueMax=100;			//maximum value
	public float maxEnergy =100;				//maximum energy
	
	public int grade=0;					//grade
	public int bossGrade=0;				//boss grade
	
	public float attack=0;				//Damage
	public float sensitivity=0;			//sensitivity
	public float defense=0;				//Defense
	
	public boolean isPause=false; 		//Stop switch
	
	public CGSize range;				//size of the full screen

		
	public Random rd =new Random((int) System.currentTimeMillis());
	
	/**
	 * Returns three points of the route
	 */
	public CGPoint[] getPoints() {
		int type=rd.nextInt(8);
		CGPoint[] p=new CGPoint[3];
		
		// Each route runs from an edge to a mid point and on to another edge. The eight cases are
		// four paths, each taken in both directions.
		switch (type) {
		case 0:
			p[0]=getCornerPoint("01");
			p[1]=getMidPoint(0);
			p[2]=getCornerPoint("91");
			break;
		case 1:
			p[0]=getCornerPoint("91");
			p[1]=getMidPoint(0);
			p[2]=getCornerPoint("01");
			break;
		case 2:
			p[0]=getCornerPoint("01");
			p[1]=getMidPoint(3);
			p[2]=getCornerPoint("08");
			break;
		case 3:
			p[0]=getCornerPoint("08");
			p[1]=getMidPoint(3);
			p[2]=getCornerPoint("01");
			break;
		case 4:
			p[0]=getCornerPoint("08");
			p[1]=getMidPoint(1);
			p[2]=getCornerPoint("98");
			break;
		case 5:
			p[0]=getCornerPoint("98");
			p[1]=getMidPoint(1);
			p[2]=getCornerPoint("08");
			break;
		case 6:
			p[0]=getCornerPoint("98");
			p[1]=getMidPoint(2);
			p[2]=getCornerPoint("91");
			break;
		case 7:
			p[0]=getCornerPoint("91");
			p[1]=getMidPoint(2);
			p[2]=getCornerPoint("98");
			break;		
		
		}
		return p;
	}
	/**
	 * Random coordinate on the border of the screen
	 */
	public CGPoint getCornerPoint(String type) {
		CGPoint xy=CGPoint.zero();
		
		// In each two-digit code, the first digit sets x and the second sets y. 0 and 9 are the
		// screen edges, and 1 and 8 give a random point in the first or last tenth. An unknown
		// code returns (0,0), and null throws.
		switch (type) {
		case "01":
			//left
			xy = CGPoint.ccp(0, getRandomY(0f, 0.1f));
			break;
		case "08":
			//left reverse
			xy = CGPoint.ccp(0, getRandomY(0.9f, 1f));
			break;

		case "10":
			//Bottom
			xy = CGPoint.ccp(getRandomX(0f, 0.1f), 0);
			break;
		case "19":
			//Top
			xy = CGPoint.ccp(getRandomX(0f, 0.1f), getMaxY());
			break;
		case "80":
			//Bottom reverse
			xy = CGPoint.ccp(getRandomX(0.9f, 1f), 0);
			break;
		case "89":
			//Top reverse
			xy = CGPoint.ccp(getRandomX(0.9f, 1f), getMaxY());
			break;
			
		case "91":
			//right
			xy = CGPoint.ccp(getMaxX(), getRandomY(0f, 0.1f));
			break;
		case "98":
			//right reverse
			xy = CGPoint.ccp(getMaxX(), getRandomY(0.9f, 1f));
			break;
		
		
		}
		return xy;
	}
	
	/**
	 * Random coordinate inside the screen, used as the middle point of the route
	 */
	public CGPoint getMidPoint(int type) {
		CGPoint xy=CGPoint.zero();
		
		switch (type) {
		case 0:
			//on the upper
			xy = CGPoint.ccp(getRandomX(0.2f, 0.75f), getRandomY(0.8f, 0.9f));
			break;
		case 1:
			//Bottom
			xy = CGPoint.ccp(getRandomX(0.4f, 0.8f),getRandomY(0.16f, 0.33f));
			break;
		case 2:
			//Left
			xy = CGPoint.ccp(getRandomX(0.1f, 0.33f), getRandomY(0.3f, 0.8f));
			break;
		case 3:
			//right
			xy = CGPoint.ccp(getRandomX(0.8f, 0.9f), getRandomY(0.2f, 0.6f));
			break;
		case 4:
			// In the middle				
			xy = CGPoint.ccp(getRandomX(0.3f, 0.6f), getRandomY(0.3f, 0.6f));
			break;
		}
		
		return xy;
	}

	/**
	 * Random X coordinate between pre * maxX and next * maxX (upper bound excluded)
	 * @param pre
	 * @param next
	 */
	public float getRandomX(float pre,float next) {
		
		int from = (int) (getMaxX()*pre);
		int to=(int) (getMaxX()*next);

		// to must exceed from, or nextInt throws. For example, width 480 with 0.9 to 1 gives from
		// 432 and to 480, so x is 432 to 479. range must be set before any coordinate call.
		float x=rd.nextInt(to-from)+from;
		return x;
	}
	/**
	 * Random X coordinate starting from 10 (margin)
	 */
	public float  getRandomX() {
		//margin
		
		float x=rd.nextInt((int) getMaxX()) +10;
		return x;
	}
	
	/**
	 * Random Y coordinate between pre * maxY and next * maxY (upper bound excluded)
	 * @param pre
	 * @param next
	 */
	public float getRandomY(float pre,float next) {
		
		int from = (int) (getMaxY()*pre);
		int to=(int) (getMaxY()*next);
		float y=rd.nextInt(to-from)+from;
		return y; 		
	}
	/**
	 * Random Y coordinate starting from 10 (margin)
	 */
	public float getRandomY() {
		//margin
		
		float y=rd.nextInt((int) getMaxY()) +10;
		return y;
	}
	
	/**
	 * The maximum X-coordinate value
	 */
	public float  getMaxX() {
		return range.width;
	}
	/**
	 * The maximum Y-coordinate value
	 */
	public float  getMaxY() {
		return range.height;
	}
	
	/**
	 * Moving Velocity
	 */
	public float getSpeed(int showNum) {
		float setSpeed=0.003f;
		
		// Speed falls by 0.0001 per showNum: 10 gives 0.002, 30 gives zero, and anything above
		// that turns negative.
		return setSpeed-(0.0001f*showNum);
	}
	
	public float getAttack(int strength) {
		float re;
					
		if (strength<100) {
			if (strength<=0) strength=1;

			// attack is cast to int before it is multiplied, and the sum is divided as integers.
			// For example, attack 20 and strength 50 give (1000 + [0, 999]) / 100, so 10 to 19.
			// (int) attack must be at least 1 here, or nextInt gets a zero bound and throws.
			re=(rd.nextInt((int) attack*strength)+(int) attack*strength)/100;
		}else {
			re=attack;
		}
		if (re<1) re=1;
		return re;
	}
	
}
