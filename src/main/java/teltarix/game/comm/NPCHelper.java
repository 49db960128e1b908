/*
 * Fetches nearby NPCs into a static table and reads columns from it by row. update stores the
 * table APIHelper returns, resets the cached count and raises hasNew. While no table exists, each
 * getter logs and returns a default. getBundle packs a row under the same keys as
 * MonsterStructure.getBundle.
 */
package teltarix.game.comm;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import teltarix.api.data.APIHelper;
import teltarix.api.data.XDataTable;
import teltarix.comm.StringHelper;
import teltarix.tss.database.DataTable;

public class NPCHelper {

	private static XDataTable table = null;
	private static DataTable dt = null;
	/**
	 * Stays -1 until getCount first finds a table. After that the value is cached until the next
	 * update.
	 */
	private static int count = -1;

	public static boolean hasNew = false;

	public static void update(double lon, double lat, String prv, String cit,
			String addr) {
		if (addr != null && addr.length() > 0) {
			StringHelper.urlEncoder(addr);
		}
		// A null name becomes empty; a non-empty one is URL-encoded for the query.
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

		table = APIHelper.getDataTable("npc", "nearby", "lon=" + lon
				+ "&lat=" + lat + "&prv=" + prv + "&cit=" + cit);
		// Makes getCount read the row count of the new table.
		count = -1;
		hasNew = true;
	}

	public static String getStatusCode() {
		// "-221" marks that no update has stored a table yet.
		return (table == null) ? "-221" : table.getStatus("code");
	}

	public static int getCount() {
		if (count == -1) {
			if (table == null) {
				Log.e("NPCHelper", "数据没有读取到.");
			} else {
				count = table.getRowCount();
			}
		}
		// Returns -1 while no table exists.
		return count;
	}

	public static XDataTable getTable() {
		if (table == null) {
			Log.e("NPCHelper", "数据没有读取到.");
		}
		return table;
	}

	public static String getName(int _id) {
		if (table == null) {
			Log.e("NPCHelper", "数据没有读取到.");
			return "";
		}
		return table.getCol(_id, "name");
	}

	public static String getDbId(int _id) {
		if (table == null) {
			Log.e("NPCHelper", "数据没有读取到.");
			return "";
		}
		return table.getCol(_id, "dbId");
	}

	public static double getLon(int _id) {
		if (table == null) {
			Log.e("NPCHelper", "数据没有读取到.");
			return 0d;
		}
		// A non-numeric column value makes the parse throw; the same holds for getLat and
		// getDistance.
		return Double.parseDouble(table.getCol(_id, "lon"));
	}

	public static double getLat(int _id) {
		if (table == null) {
			Log.e("NPCHelper", "数据没有读取到.");
			return 0d;
		}
		return Double.parseDouble(table.getCol(_id, "lat"));
	}

	public static int getDistance(int _id) {
		if (table == null) {
			Log.e("NPCHelper", "数据没有读取到.");
			return -1;
		}
		return Integer.parseInt(table.getCol(_id, "dis"));
	}

	public static String getMaxOfDay(int _id) {
		if (table == null) {
			Log.e("NPCHelper", "数据没有读取到.");
			return "";
		}
		return table.getCol(_id, "maxOfDay");
	}

	public static String getCountOfDay(int _id) {
		if (table == null) {
			Log.e("NPCHelper", "数据没有读取到.");
			return "";
		}
		return table.getCol(_id, "countOfDay");
	}

	public static String getNPCId(int _id) {
		if (table == null) {
			Log.e("NPCHelper", "数据没有读取到.");
			return "";
		}
		return table.getCol(_id, "NPCId");
	}

	public static String getICOCode(int _id) {
		if (table == null) {
			Log.e("NPCHelper", "数据没有读取到.");
			return "";
		}
		return table.getCol(_id, "ICOCode");
	}

	/**
	 * 通过ICO的Code与编号取得NPC图标的资源id
	 */
	public static int getICOId(Context context, int _id, int sort) {
		if (table == null) {
			Log.e("NearbyPlayerHelper", "数据没有读取到.");
			return 0;
		}

		// The icon name is the row's ICOCode, an underscore, then sort; for example, ICOCode X
		// with sort 2 gives X_2.
		return ICOHelper.getNPCMinId(context, table.getCol(_id, "ICOCode")
				+ "_" + sort);
	}

	/**
	 * 取得NPC的Bundle
	 */
	public static Bundle getBundle(int _id) {
		// Requires a stored table, since it reads the table directly. faceId and grade are fixed
		// at 0, and type comes from the row.
		Bundle b = new Bundle();
		b.putInt("index", _id);
		b.putString("type", table.getCol(_id, "type"));
		b.putInt("faceId", 0);
		b.putInt("grade", 0);
		b.putString("dbId", table.getCol(_id, "dbId"));
		b.putDouble("lon", Double.parseDouble(table.getCol(_id, "lon")));
		b.putDouble("lat", Double.parseDouble(table.getCol(_id, "lat")));
		return b;
	}
}
