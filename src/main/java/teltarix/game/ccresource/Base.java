/*
 * Adds randomly sized energy and life gains and a timer value to running totals, which each getter
 * returns and can reset. It also stores a map size and picks random coordinates inside given
 * margins of it.
 */
package teltarix.game.ccresource;

import java.util.Random;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGSize;

class Base {
	
	private int _gatherEnergy = 0;
	private int _gatherLife = 0;
	private int _gatherTimer = 0;
	public int myMaxEnergy;
	public int myMaxLife;
	public int myGrade;
	public int enemyGrade;
	private CGSize _mapSize;
	
	
	/** ランダムクラス */	
	public Random rd = new Random((int)System.currentTimeMillis());
	
	/** 画像 */
	private CCTexture2D[] img = new CCTexture2D[3];
	/** ファイル名 */
	private String[] files = {"npc/green_stone.png", "npc/power_stone.png", "npc/life_stone.png"};
	
	public int putEnergy(int grade) {
		// The gain is drawn from min up to just under myMaxEnergy/(grade/2), so grade must be 2 or
		// more and that bound must exceed min. Example: myMaxEnergy 100, grade 4 gives min 25 and
		// nextInt(50-25)+25, a value from 25 to 49.
		int min = myMaxEnergy/grade;
		int rValue = rd.nextInt(myMaxEnergy/(grade/2)-min) + min;
		
		if(rValue == 0) {
			rValue = 1;	//最低1は集める
		}
		_gatherEnergy += rValue;
		return rValue;
	}
	
	public int putLife(int grade) {
		int min = myMaxLife/grade;
		int rValue = rd.nextInt(myMaxLife/(grade/2)-min) + min;
		
		if(rValue == 0) {
			rValue = 1;	//最低1は集める
		}
		_gatherLife += rValue;
		return rValue;
	}
	
	public void putTimer(int value) {
		_gatherTimer += value;
	}

	
	public int getEnergy(boolean clear) {
		int re = _gatherEnergy;
		if(clear) _gatherEnergy = 0;
		return re;
	}	

	public int getLife(boolean clear) {
		int re = _gatherLife;
		if(clear) _gatherLife = 0;
		return re;
	}	
	
	public int getTimer(boolean clear) {
		int re = _gatherTimer;
		if(clear) _gatherTimer = 0;
		return re;
	}	
	
	public void setMapSize(CGSize value) {
		_mapSize = value;
	}
	
	
	public CGSize getMapSize() {
		return (_mapSize==null) ? CGSize.zero() : _mapSize;
	}
	
	public float getMapX(int leftMargin, int rightMargin) {
		// Example: width 480 with margins 20 and 20 gives nextInt(440)+20, an x from 20 to 459.
		return rd.nextInt((int)_mapSize.width - (leftMargin + rightMargin)) + leftMargin;
	}
	
	public float getMapY(int topMargin, int bottomMargin) {
		return rd.nextInt((int)_mapSize.height - (topMargin + bottomMargin)) + topMargin;
	}
}
