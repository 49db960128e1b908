/*
 * Keeps a static list of monster groups, each with a face id, name, monster id and its own monster
 * list; add returns the new group's position, which the other methods take.
 */
package teltarix.game.comm;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class MonsterGroupTemp {
	public static ArrayList<Monsters> monsters;

	static {
		monsters = new ArrayList<Monsters>();
	}

	public static int add(int monsterID, int faceID, String name) {
		Monsters m = new Monsters();
		m.faceID = faceID;
		m.name = name;
		m.monsterID = monsterID;
		monsters.add(m);
		return monsters.size() - 1;
	}

	public static void addMonster(int id, MonsterStructure monster) {
		// An id at or past the end is ignored here, and the getters return null or -1 for it.
		if (monsters.size() > id) {
			monsters.get(id).monster.add(monster);
		}
	}

	public static Drawable getFace(int id) {
		return (monsters.size() > id) ? monsters.get(id).face : null;
	}

	public static int getMonsterID(int id) {
		return (monsters.size() > id) ? monsters.get(id).monsterID : -1;
	}

	public static ArrayList<MonsterStructure> get(int id) {
		return (monsters.size() > id) ? monsters.get(id).monster : null;
	}

}
