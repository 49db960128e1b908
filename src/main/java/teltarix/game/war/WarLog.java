/*
 * Records battle numbers as decimal strings in ten static lists: attacks, life and energy changes,
 * goods use, and life and energy levels. Each setter appends one value, creating its list on first
 * use. Each getter joins one list into a single string with a caller-chosen separator. Because the
 * lists are static, every caller in the process shares one log. Values keep building up until
 * clear() is called.
 */
package teltarix.game.war;

import java.util.ArrayList;

public class WarLog {
	/**
	 * Each list is null until its first setter call, and null again after clear(). The getters
	 * treat null as an empty series, so a reader never needs to check for it.
	 */
	private static ArrayList<String> enemyAttack, myAttack, myLifeAdd,
			myEnergyAdd, myGoodsConsume, myEnergyConsume, myLifeConsume,
			myLife, myEnergy, enemyLife;

	/**
	 * 重置所有列表，重新启动后需要调用，否则列表值会累加
	 */
	@SuppressWarnings("null")
	public static void clear() {
		// Emptying and then dropping each list gives the same result as never having logged: the
		// getters return "", and the next setter builds a new list from scratch.
		if (enemyAttack != null) {
			enemyAttack.clear();
			enemyAttack = null;
		}
		if (myAttack != null) {
			myAttack.clear();
			myAttack = null;
		}
		if (myLifeAdd != null) {
			myLifeAdd.clear();
			myLifeAdd = null;
		}
		if (myEnergyAdd != null) {
			myEnergyAdd.clear();
			myEnergyAdd = null;
		}
		if (myGoodsConsume != null) {
			myGoodsConsume.clear();
			myGoodsConsume = null;
		}
		if (myEnergyConsume != null) {
			myEnergyConsume.clear();
			myEnergyConsume = null;
		}
		if (myLifeConsume != null) {
			myLifeConsume.clear();
			myLifeConsume = null;
		}
		if (myLife != null) {
			myLife.clear();
			myLife = null;
		}
		if (myEnergy != null) {
			myEnergy.clear();
			myEnergy = null;
		}
		if (enemyLife != null) {
			enemyLife.clear();
			enemyLife = null;
		}
	}

	// 添加敌军攻击数据
	public static void setEnemyAttack(long value) {
		// Lazy creation means a series that is never set costs no list at all.
		if (enemyAttack == null)
			enemyAttack = new ArrayList<String>();
		// The long is stored as text when it is added, e.g. -5 becomes "-5", so the getters only
		// concatenate and never format.
		enemyAttack.add(String.valueOf(value));
	}

	// 添加我军攻击数据
	public static void setMyAttack(long value) {
		if (myAttack == null)
			myAttack = new ArrayList<String>();
		myAttack.add(String.valueOf(value));
	}

	// 添加我军生命值添加
	public static void setMyLifeAdd(long value) {
		if (myLifeAdd == null)
			myLifeAdd = new ArrayList<String>();
		myLifeAdd.add(String.valueOf(value));
	}

	// 添加我军能量值添加
	public static void setMyEnergyAdd(long value) {
		if (myEnergyAdd == null)
			myEnergyAdd = new ArrayList<String>();
		myEnergyAdd.add(String.valueOf(value));
	}

	// 添加我军物资点消耗
	public static void setMyGoodsConsume(long value) {
		if (myGoodsConsume == null)
			myGoodsConsume = new ArrayList<String>();
		myGoodsConsume.add(String.valueOf(value));
	}

	// 添加我军能量值消耗
	public static void setMyEnergyConsume(long value) {
		if (myEnergyConsume == null)
			myEnergyConsume = new ArrayList<String>();
		myEnergyConsume.add(String.valueOf(value));
	}

	// 添加我军生命值消耗
	public static void setMyLifeConsume(long value) {
		if (myLifeConsume == null)
			myLifeConsume = new ArrayList<String>();
		myLifeConsume.add(String.valueOf(value));
	}

	// 添加我军生命值
	public static void setMyLife(long value) {
		if (myLife == null)
			myLife = new ArrayList<String>();
		myLife.add(String.valueOf(value));
	}

	// 添加我军能量值
	public static void setMyEnergy(long value) {
		if (myEnergy == null)
			myEnergy = new ArrayList<String>();
		myEnergy.add(String.valueOf(value));
	}

	// 添加敌军生命值
	public static void setEnemyLife(long value) {
		if (enemyLife == null)
			enemyLife = new ArrayList<String>();
		enemyLife.add(String.valueOf(value));
	}

	// 读取敌军攻击值数组
	public static String getEnemyAttack(String split) {
		// The result is built with a StringBuilder so a long series is not copied again on every
		// append.
		StringBuilder re = new StringBuilder();
		if (enemyAttack != null) {
			int c = enemyAttack.size();
			for (int i = 0; i < c; i++) {
				// The separator goes only between elements, never before the first. Values 3, 7,
				// 12 with "," give "3,7,12". One value gives "3". A null or empty list gives "".
				if (i > 0)
					re.append(split);
				re.append(enemyAttack.get(i));
			}
		}
		return re.toString();
	}

	// 读取我军攻击值数组
	public static String getMyAttack(String split) {
		StringBuilder re = new StringBuilder();
		if (myAttack != null) {
			int c = myAttack.size();
			for (int i = 0; i < c; i++) {
				if (i > 0)
					re.append(split);
				re.append(myAttack.get(i));
			}
		}
		return re.toString();
	}

	// 读取我军生命值添加数据
	public static String getMyLifeAdd(String split) {
		// The join works the same way as in getEnemyAttack, reading the life-gain series.
		StringBuilder re = new StringBuilder();
		if (myLifeAdd != null) {
			int c = myLifeAdd.size();
			for (int i = 0; i < c; i++) {
				if (i > 0)
					re.append(split);
				re.append(myLifeAdd.get(i));
			}
		}
		return re.toString();
	}

	// 读取我军能量值添加值数组
	public static String getMyEnergyAdd(String split) {
		StringBuilder re = new StringBuilder();
		if (myEnergyAdd != null) {
			int c = myEnergyAdd.size();
			for (int i = 0; i < c; i++) {
				if (i > 0)
					re.append(split);
				re.append(myEnergyAdd.get(i));
			}
		}
		return re.toString();
	}

	// 读取我军物资点消耗值数组
	public static String getMyGoodsConsume(String split) {
		StringBuilder re = new StringBuilder();
		if (myGoodsConsume != null) {
			int c = myGoodsConsume.size();
			for (int i = 0; i < c; i++) {
				if (i > 0)
					re.append(split);
				re.append(myGoodsConsume.get(i));
			}
		}
		return re.toString();
	}

	// 读取我军能量值消耗值数组
	public static String getMyEnergyConsume(String split) {
		// The separator may be any string, including "" (values run together) or a multi-character
		// string such as ", ".
		StringBuilder re = new StringBuilder();
		if (myEnergyConsume != null) {
			int c = myEnergyConsume.size();
			for (int i = 0; i < c; i++) {
				if (i > 0)
					re.append(split);
				re.append(myEnergyConsume.get(i));
			}
		}
		return re.toString();
	}

	// 读取我军生命值消耗值数组
	public static String getMyLifeConsume(String split) {
		StringBuilder re = new StringBuilder();
		if (myLifeConsume != null) {
			int c = myLifeConsume.size();
			for (int i = 0; i < c; i++) {
				if (i > 0)
					re.append(split);
				re.append(myLifeConsume.get(i));
			}
		}
		return re.toString();
	}

	// 读取我军生命值数组
	public static String getMyLife(String split) {
		StringBuilder re = new StringBuilder();
		if (myLife != null) {
			int c = myLife.size();
			for (int i = 0; i < c; i++) {
				if (i > 0)
					re.append(split);
				re.append(myLife.get(i));
			}
		}
		return re.toString();
	}

	// 读取我军能量值数组
	public static String getMyEnergy(String split) {
		StringBuilder re = new StringBuilder();
		if (myEnergy != null) {
			int c = myEnergy.size();
			for (int i = 0; i < c; i++) {
				if (i > 0)
					re.append(split);
				re.append(myEnergy.get(i));
			}
		}
		return re.toString();
	}

	// 读取敌军生命值值数组
	public static String getEnemyLife(String split) {
		// Enemy life values come out in the order setEnemyLife was called. This lets a caller read
		// them side by side with the other series, position by position.
		StringBuilder re = new StringBuilder();
		if (enemyLife != null) {
			int c = enemyLife.size();
			for (int i = 0; i < c; i++) {
				if (i > 0)
					re.append(split);
				re.append(enemyLife.get(i));
			}
		}
		return re.toString();
	}

}
