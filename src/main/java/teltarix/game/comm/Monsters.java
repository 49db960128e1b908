/*
 * Holds one group for MonsterGroupTemp; each instance gets its own empty monster list.
 */
package teltarix.game.comm;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

class Monsters {
	public Drawable face;
	public String name;
	public ArrayList<MonsterStructure> monster;
	public int faceID;
	public int monsterID;

	Monsters() {
		monster = new ArrayList<MonsterStructure>();
	}
}
