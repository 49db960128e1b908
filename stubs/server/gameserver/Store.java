package gameserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the game server stand-in: its tables in memory. Each table starts from the data file
 * gameserver/&lt;table&gt;.tsv (a header line of column names, dbId first, then tab-separated
 * rows; "\N" is an empty value) and answers &lt;table&gt;/update as the game's sync expects.
 */
public class Store {

	/** The sync's delete marker (DBHelper.updateData). */
	public static final String DELETED = "0001-1-1 0:00:00";

	static final String[] TABLES = { "monsterFace", "magicCube", "goods", "task", "taskLevel",
			"memberMCGroup", "memberMC", "memberGoods", "memberMessage", "memberFans", "memberTask",
			"member" };

	private static final Map<String, List<Map<String, String>>> tables = new HashMap<String, List<Map<String, String>>>();
	private static final Map<String, List<String>> columns = new HashMap<String, List<String>>();
	/** The last stamp handed out. */
	private static String last = "";
	/** Rows deleted from a table: dbId, memberId (or toId/fromId) and the time of deletion. */
	private static final Map<String, List<Map<String, String>>> deleted = new HashMap<String, List<Map<String, String>>>();

	static synchronized void load() throws IOException {
		for (String t : TABLES) {
			InputStream in = Store.class.getResourceAsStream("/gameserver/" + t + ".tsv");
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			List<String> cols = new ArrayList<String>();
			if (in != null) {
				BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
				String line = r.readLine();
				for (String c : line.split("\t")) {
					cols.add(c.trim());
				}
				while ((line = r.readLine()) != null) {
					if (line.trim().length() == 0) {
						continue;
					}
					String[] v = line.split("\t", -1);
					Map<String, String> row = new LinkedHashMap<String, String>();
					for (int i = 0; i < cols.size(); i++) {
						String s = i < v.length ? v[i] : "";
						row.put(cols.get(i), "\\N".equals(s) ? "" : s);
					}
					rows.add(row);
				}
				r.close();
			}
			tables.put(t, rows);
			columns.put(t, cols);
			deleted.put(t, new ArrayList<Map<String, String>>());
		}
	}

	public static boolean has(String table) {
		return tables.containsKey(table);
	}

	/** The live rows of a table (callers synchronize on Store.class when they change them). */
	public static synchronized List<Map<String, String>> rows(String table) {
		return tables.get(table);
	}

	/** The rows whose column equals value. */
	public static synchronized List<Map<String, String>> find(String table, String column, String value) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : tables.get(table)) {
			if (value.equals(row.get(column))) {
				out.add(row);
			}
		}
		return out;
	}

	/** The first row whose column equals value, or null. */
	public static synchronized Map<String, String> first(String table, String column, String value) {
		List<Map<String, String>> f = find(table, column, value);
		return f.isEmpty() ? null : f.get(0);
	}

	/**
	 * Adds a row with a new dbId; the values are given as column/value pairs, addDate and
	 * updateDate are now. Returns the row, its columns in the table's order.
	 */
	public static synchronized Map<String, String> insert(String table, String... values) {
		int max = 0;
		for (Map<String, String> row : tables.get(table)) {
			max = Math.max(max, Integer.parseInt(row.get("dbId")));
		}
		for (Map<String, String> row : deleted.get(table)) {
			max = Math.max(max, Integer.parseInt(row.get("dbId")));
		}
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (String c : columns.get(table)) {
			row.put(c, "");
		}
		row.put("dbId", String.valueOf(max + 1));
		String now = stamp();
		row.put("addDate", now);
		row.put("updateDate", now);
		for (int i = 0; i + 1 < values.length; i += 2) {
			row.put(values[i], values[i + 1]);
		}
		tables.get(table).add(row);
		return row;
	}

	/** Sets column/value pairs on a row and marks it changed now. */
	public static synchronized void change(Map<String, String> row, String... values) {
		for (int i = 0; i + 1 < values.length; i += 2) {
			row.put(values[i], values[i + 1]);
		}
		row.put("updateDate", stamp());
	}

	/** Takes a row out of its table; the next sync hands on the delete marker. */
	public static synchronized void delete(String table, Map<String, String> row) {
		if (tables.get(table).remove(row)) {
			Map<String, String> gone = new LinkedHashMap<String, String>(row);
			gone.put("deletedAt", stamp());
			deleted.get(table).add(gone);
		}
	}

	/**
	 * &lt;table&gt;/update: the rows changed since updateDate (all of them with isAll=1), the member
	 * tables only for the calling member, then the rows deleted since, marked with DELETED.
	 */
	static synchronized String update(GameServer.Request r) {
		String table = r.func;
		for (String t : TABLES) {
			if (t.equalsIgnoreCase(table)) {
				table = t;
			}
		}
		String since = r.get("updateDate");
		boolean all = "1".equals(r.get("isAll"));
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : tables.get(table)) {
			if (mine(table, row, r.memberId()) && (all || row.get("updateDate").compareTo(since) > 0)) {
				out.add(row);
			}
		}
		if (!all) {
			for (Map<String, String> row : deleted.get(table)) {
				if (mine(table, row, r.memberId()) && row.get("deletedAt").compareTo(since) > 0) {
					Map<String, String> gone = new LinkedHashMap<String, String>(row);
					gone.remove("deletedAt");
					gone.put("updateDate", DELETED);
					out.add(gone);
				}
			}
		}
		return Xml.table("1", out);
	}

	/**
	 * The date a change is stamped with: now, but always later than every stamp handed out before,
	 * since a sync hands on only rows changed after the newest date the game holds (to the second).
	 */
	private static String stamp() {
		String now = now();
		if (now.compareTo(last) > 0) {
			last = now;
		} else {
			try {
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				last = f.format(new Date(f.parse(last).getTime() + 1000));
			} catch (java.text.ParseException e) {
				throw new IllegalStateException(e);
			}
		}
		return last;
	}

	private static boolean mine(String table, Map<String, String> row, String memberId) {
		if (table.equals("memberMessage")) {
			return memberId.equals(row.get("toId")) || memberId.equals(row.get("fromId"));
		}
		return !row.containsKey("memberId") || memberId.equals(row.get("memberId"));
	}

	/** Now as the sync compares dates: zero-padded, 24-hour. */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
