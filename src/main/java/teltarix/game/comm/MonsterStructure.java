/*
 * Holds one monster's data as parsed by MonsterHelper.set; index mirrors its position in
 * MonsterHelper.monsters.
 */
package teltarix.game.comm;

import android.graphics.Point;
import android.os.Bundle;

public class MonsterStructure {
	public int faceId;
	public String dbId;
	public boolean isDeath;
	public int grade;
	public String name;
	public double lon;
	public double lat;
	public int sensitivity;
	public int maxLife;
	public int nowLife;
	public int lethal;
	public int defense;
	public int index;

	public Point screenPoint = null;

	/**
	 * Uses the same keys as NPCHelper.getBundle, with type fixed to monster, so receivers can read
	 * either kind.
	 */
	public Bundle getBundle() {
		Bundle b = new Bundle();
		b.putInt("index", index);
		b.putString("type", "monster");
		b.putInt("faceId", faceId);
		b.putInt("grade", grade);
		b.putString("dbId", dbId);
		b.putDouble("lon", lon);
		b.putDouble("lat", lat);
		return b;
	}
}
