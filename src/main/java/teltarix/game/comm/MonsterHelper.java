/*
 * Holds the monster list shown around the player. refresh sends the position and encoded place
 * names to the server through MonsterRemoteData, which on success calls set on the handler's
 * thread to replace the list and raise hasNewMonster. Callers mark kills with setDeath and purge
 * them with clearDeath, or drop entries with removeMonster and clearFar. Each entry's index is
 * kept equal to its list position, and the flags tell other code to redraw.
 */
package teltarix.game.comm;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

import teltarix.api.data.XDataTable;
import teltarix.comm.StringHelper;
import teltarix.sensor.LocationData;

public class MonsterHelper {
	public static ArrayList<MonsterStructure> monsters = new ArrayList<MonsterStructure>();
	/**
	 * Position and time of the last refresh request, read by getDistance.
	 */
	private static double remoteUpdateLon;
	private static double remoteUpdateLat;
	private static Date remoteUpdateDate;
	public static boolean hasNewMonster = false;
	public static boolean hasRemoveMonster = false;
	public static ArrayList<Integer> deathIndex;
	public static boolean hasDeathMonster = false;

	/**
	 * 刷新怪物列表
	 * */
	public static void refresh(double lon, double lat, int myGrade,
			String prv, String cit, String addr) {
		XDataTable xdt = null;
		// A null name becomes empty; a non-empty one is URL-encoded before it goes into the query.
		if (addr == null) {
			addr = "";
		} else if (addr.length() > 0) {
			addr = StringHelper.urlEncoder(addr);
		}
		if (cit == null) {
			cit = "";
		} else if (cit.length() > 0) {
			cit = StringHelper.urlEncoder(cit);
		}
		if (prv == null) {
			prv = "";
		} else if (prv.length() > 0) {
			prv = StringHelper.urlEncoder(prv);
		}

		Log.d("Refresh", "start");

		// The result reaches set asynchronously, not through xdt.
		new MonsterRemoteData("monsterOnline", "update", "lon=" + lon + "&lat="
				+ lat + "&grade=" + myGrade + "&prv=" + prv + "&cit=" + cit
				+ "&addr=" + addr + "&updateDate="
				+ StringHelper.urlEncoder(StringHelper.nowDateTime()), xdt);

		// Recorded when the request is sent, not when the data arrives.
		remoteUpdateDate = new Date();
		remoteUpdateLon = lon;
		remoteUpdateLat = lat;
	}

	/**
	 * 取得与远程最后更新点的距离
	 * */
	public static double getDistance(double lat, double lon) {
		return LocationData.getDistance(lat, lon, remoteUpdateLat,
				remoteUpdateLon);
	}

	public static void set(XDataTable xdt) {
		// A new list replaces the old one, so references taken earlier still see the old entries.
		// Numeric columns are parsed directly, and a non-numeric value throws.
		monsters = new ArrayList<MonsterStructure>();
		int len = xdt.getRowCount();
		for (int i = 0; i < len; i++) {
			MonsterStructure ms = new MonsterStructure();
			ms.faceId = Integer.parseInt(xdt.getCol(i, "faceId"));
			ms.dbId = xdt.getCol(i, "dbId");
			ms.isDeath = false;
			ms.grade = Integer.parseInt(xdt.getCol(i, "grade"));
			ms.name = xdt.getCol(i, "name");
			ms.lon = Double.parseDouble(xdt.getCol(i, "lon"));
			ms.lat = Double.parseDouble(xdt.getCol(i, "lat"));
			ms.sensitivity = Integer.parseInt(xdt.getCol(i, "sensitivity"));
			ms.maxLife = Integer.parseInt(xdt.getCol(i, "maxLife"));
			ms.nowLife = Integer.parseInt(xdt.getCol(i, "nowLife"));
			ms.lethal = Integer.parseInt(xdt.getCol(i, "lethal"));
			ms.defense = Integer.parseInt(xdt.getCol(i, "defense"));
			// index starts equal to the row position.
			ms.index=i;
			monsters.add(ms);
		}
		hasNewMonster = true;
	}

	public static void setMonsterNowLife(String dbId, int nowLife) {
		int index = getMonsterIndex(dbId);
		if (index >= 0) {
			MonsterStructure ms = monsters.get(index);
			ms.nowLife = nowLife;
		}
	}
	
	/**
	 * 通过index设置
	 * */
	public static void setMonsterNowLife(int index, int nowLife) {
		
		if(index >= 0 && index < monsters.size()){
			MonsterStructure ms = monsters.get(index);
			ms.nowLife = nowLife;
		}else{
			Log.e("MonsterHelper","index out.");
		}
	}

	public static MonsterStructure getMonster(String dbid) {
		MonsterStructure monster = null;
		int len = monsters.size();
		for (int i = 0; i < len; i++) {
			if (monsters.get(i).dbId.equals(dbid)) {
				monster = monsters.get(i);
				break;
			}
		}
		return monster;
	}

	public static MonsterStructure getMonster(int index) {
		MonsterStructure monster = null;
		if (monsters != null && monsters.size() > index) {
			monster = monsters.get(index);
		}
		return monster;
	}

	public static int getMonsterIndex(String dbid) {
		int index = -1;
		int len = monsters.size();
		for (int i = 0; i < len; i++) {
			if (monsters.get(i).dbId.equals(dbid)) {
				index = i;
				break;
			}
		}
		return index;
	}

	public static int getGradeDifference(int index, int myGrade) {
		return GameHelper.getMonsterGradeDifference(monsters.get(index).grade,
				myGrade);
	}

	public static void removeMonster(int index) {
		if (monsters != null) {
			int len = monsters.size();
			// An index past the end does nothing. After a removal, the entries from index onward
			// shift down one and are renumbered; for example, removing 1 of 4 turns old 2 and 3
			// into 1 and 2.
			if (index < len) {
				monsters.remove(index);
				hasRemoveMonster = true;
				len--;
				for (int i = index; i < len; i++) {
					monsters.get(i).index=i;
				}
			}
		}
		Log.d("MonsterHelper", "移除被杀死的怪物");
	}

	public static void setDeath(int index) {
		if (monsters != null && index < monsters.size()) {
			monsters.get(index).isDeath = true;
			if (deathIndex == null) {
				deathIndex = new ArrayList<Integer>();
			}
			deathIndex.add(index);
			hasDeathMonster = true;
		}
	}

	public static void clearDeath() {
		if (deathIndex != null) {
			int dilen = deathIndex.size();
			if (dilen > 0) {
				// remove by position, not by object
				int first = deathIndex.get(0);
				// The recorded slot is emptied only if it still holds a marked entry.
				if (first < monsters.size() && monsters.get(first).isDeath) {
					monsters.remove(first);
				}
				// With two or more recorded deaths, the list is swept for every marked entry; with
				// just one, only the recorded slot is handled.
				if (dilen > 1) {
					int len = monsters.size();
					for (int i = 0; i < len; i++) {
						if (monsters.get(i).isDeath) {
							monsters.remove(i);
							len = monsters.size();
							// Steps back so the entry that shifted into slot i is also checked.
							i--;
						}
					}
				}

				hasDeathMonster = false;
				deathIndex.clear();
				renumber();
			}
		}
	}

	/**
	 * After a removal: each index is the entry's position again, and the markers are brought in
	 * line at the next overlay pass.
	 */
	private static void renumber() {
		for (int i = 0; i < monsters.size(); i++) {
			monsters.get(i).index = i;
		}
		hasNewMonster = true;
	}

	public static void clearFar(int far) {
		int len = monsters.size();
		for (int i = 0; i < len; i++) {
			// Entries whose LocationData.getDistance result exceeds far are dropped, and i--
			// rechecks the slot that shifted in.
			if (LocationData.getDistance(monsters.get(i).lat,
					monsters.get(i).lon) > far) {
				monsters.remove(i);
				len = monsters.size();
				i--;
			}
		}
		// Runs even when nothing was removed, so every call raises hasNewMonster.
		renumber();
	}
}
