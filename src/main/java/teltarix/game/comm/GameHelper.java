/*
 * Holds the game's number formulas for damage, hit chance, backpack sizes, experience per grade,
 * magic cube limits and prices, and monster grade bands. All methods are static and depend only on
 * their arguments, plus the fixed base experience of 60 and, in getHitRatio, a random draw.
 * Integer division truncates throughout.
 */
package teltarix.game.comm;

import java.util.Random;

//basic game about number processing start
public class GameHelper {
	private static float _killMonsterBasicExp = 60.0f;
	/**
	 * Damage is ack squared over ack plus def: ack 100 and def 50 give 10000/150, truncated to 66.
	 * Equal ack and def give half of ack.
	 */
	public static int getDamage(float ack,float def){
		return (int)(ack * ack / (ack + def));
	}

	/**
	 * When def exceeds ack, a draw in 0..10000 at or above hitratio/(def-ack)*10000 returns
	 * draw/10000/2/100 (at most 0.005), and otherwise 1. For hitratio 20 and gap 40 the threshold
	 * is 5000. When ack leads, a lead ratio above 0.5 gives a bonus: ack 100 and def 20 give 0.8,
	 * so draws below 80 return 1.16.
	 */
	public static float getHitRatio(float hitratio,float ack,float def){
		float randomRange = 10000f;
		float dAck = 0;
		if(def > ack){
			dAck = def - ack;
		}			
		if(ack > def){
			dAck = 0;
		}
		// The seed mixes the inputs with the current time, so identical calls can give different
		// results.
		Random rd = new Random((int)(dAck + hitratio) + System.currentTimeMillis());
		
		float re = 1f;
		if(dAck > 0){
			float halfPercentFloat = hitratio/ dAck;
			int res = rd.nextInt((int)randomRange + 1);
			if(res >= (int)(halfPercentFloat *randomRange)){
				re = (float)res / randomRange / 2.0f / 100f;
			}
		}else{
			float ackF = ack - def;
			float hitratioPercent = ackF / ack;
			if(hitratioPercent > 0.5){
				if(rd.nextInt(101) < hitratioPercent * 100){
					re = 1.0f + hitratioPercent / 5;
				}
			}
		}
		return re;
	}
	
	public static int getBackpackSize(int memberGrade){
		// Grows by 2 per grade: grade 5 gives 20 slots.
		return 10 + memberGrade * 2;
	}
	
	public static int getBackpackUnitSize(int memberGrade){
		
		// Steps up by 5 every fifth grade: grades 0 to 4 give 10, and grade 5 gives 15.
		return 10 + 5 * (memberGrade / 5);
	}
	
	public static int getGoodsSalesPrice(int price){
		return price / 3;
	}
	
	public static long gradeNeedExp(int grade){//想升到grade级需要的经验值
		return grade2Exp(grade - 1);
	}
	
	
	public static long gradeExp(int grade){///升到grade级需要的经经验值
		long re = 0L;
		// Sums grade2Exp from 1 to grade; grade 0 or below gives 0.
		for(int i=1;i <= grade;i++){
			re += grade2Exp(i);
		}
		return re;
	}
	
	public static long grade2Exp(int grade){//升到此级所需的经验值
        // Grade 1 gives (1+60)/3*(2+60), about 1260.67, floored to 1260.
        return (long)(Math.floor((Math.pow(grade, 3) + _killMonsterBasicExp) / 3.0 * (grade * 2 + _killMonsterBasicExp)));
	}	
	
	public static int maxMCGroupCount(int memberGrade){
		// Grade 5 gives 2+5+3 = 10 groups.
		return 2 + memberGrade + 3 * (memberGrade / 5);
	}
	
	public static int maxMCCount(int memberGrade){
		// Rises by one every 10 grades and reaches the cap of 10 at grade 70.
		int re = 3 + (memberGrade / 10);
		if(re > 10){
			re = 10;
		}
		return re;
	}
	
	public static int getMCSalesPrice(int mcPrice,int grade,int useCount){
		int p1 = mcPrice *(1 + grade);
		int p2 = mcPrice *(1 + useCount);
		// The average of a grade-based and a use-based price: price 10, grade 2 and use count 4
		// give (30+50)/2 = 40.
		return (p1 + p2)/2;
	}
	
	public static int getMCCompoundPrice(int grade,int mc1UseMaxCount,int mc2UseMaxCount,int mcPrice){
		// Grade 1, both counts 1 and price 10 give 2*2*2*2*10/10 = 16.
		return (1 + grade) * (1 + mc1UseMaxCount) * (1 + grade) * (1 + mc2UseMaxCount) * mcPrice / 10;
	}
	
	public static int getMonsterGradeDifference(int monsterGrade,int memberGrade){
		// 0: monster at least 2 grades below, 1: within 2 grades, 2: more than 2 grades above
		int re = 0;
		// Member 10 against monster 12 gives dg -2, which falls in band 1.
		int dg = memberGrade - monsterGrade;
		if( dg >= 2){re = 0;}
		if(dg < 2 && dg >= -2){re = 1;}
		if(dg < -2){re = 2;}
		return re;
	}
}
//basic game about number processing end
