package gameserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the game server stand-in: the calls of the task, ranking, sharing and shortcut jobs.
 * A new member gets a memberTask row for each task (nothing cleared yet); MemberTask/finishlevel
 * clears a level and hands out its award; list/exp, list/riches and list/reputation rank the
 * members (list/nearby is answered by MapCalls, member/saveShortcutKeySetting by StartCalls).
 */
public class TaskCalls {

	/** How many members a ranking lists before the caller's own row. */
	static final int TOP = 10;

	static void register() {
		GameServer.newMember.add(TaskCalls::giveTasks);
		GameServer.on("MemberTask", "finishlevel", TaskCalls::finishLevel);
		GameServer.on("list", "exp", r -> ranking(r, "exp"));
		GameServer.on("list", "riches", r -> ranking(r, "gc", "sc"));
		GameServer.on("list", "reputation", r -> ranking(r, "reputation"));
	}

	/** One memberTask row per task for a new member: no level cleared, the first level next. */
	static void giveTasks(String memberId) {
		for (Map<String, String> task : Store.rows("task")) {
			String tId = task.get("dbId");
			int levels = Store.find("taskLevel", "tId", tId).size();
			Map<String, String> first = Store.first("taskLevel", "tId", tId);
			Store.insert("memberTask", "tId", tId, "gId", "0", "memberId", memberId, "isMaster", "1",
					"maxLevelCount", String.valueOf(levels), "finishLevelCount", "0", "finishLevelIds", "",
					"nowLId", first == null ? "0" : first.get("dbId"), "status", "0");
		}
	}

	/**
	 * MemberTask/finishlevel &amp;tid=&amp;tlid=: -109 not logged in, -290 unknown task or level, -291 level already
	 * cleared, -292 not the next level of a step-by-step task (actionType 2). Else the level's
	 * award (taskLevel.award "type,id,min,max|…", the max given) goes to the member: goods 18/19
	 * are SC/GC, other goods memberGoods rows, type 3 exp; the level is marked cleared. Rows (all
	 * with the same columns): type 0 num = "type,id,num|…" shown; type 1 a changed memberGoods row
	 * (pId = goods id); type 3 num = "exp,grade,life,energy,sc,gc" (-1: unchanged).
	 */
	static synchronized String finishLevel(GameServer.Request r) {
		Map<String, String> member = StartCalls.member(r);
		if (member == null) {
			return Xml.status("-109");
		}
		String me = member.get("dbId");
		Map<String, String> level = Store.first("taskLevel", "dbId", r.get("tlid"));
		Map<String, String> task = Store.first("task", "dbId", r.get("tid"));
		Map<String, String> mt = null;
		for (Map<String, String> row : Store.find("memberTask", "memberId", me)) {
			if (row.get("tId").equals(r.get("tid"))) {
				mt = row;
			}
		}
		if (level == null || task == null || mt == null || !level.get("tId").equals(task.get("dbId"))) {
			return Xml.status("-290");
		}
		if (("," + mt.get("finishLevelIds") + ",").contains("," + level.get("dbId") + ",")) {
			return Xml.status("-291");
		}
		int count = Integer.parseInt(mt.get("finishLevelCount"));
		if ("2".equals(task.get("actionType")) && Integer.parseInt(level.get("sort")) != count + 1) {
			return Xml.status("-292");
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		StringBuilder shown = new StringBuilder();
		boolean status = false;
		for (String entry : level.get("award").split("\\|")) {
			String[] a = entry.split(",");
			if (a.length < 4) {
				continue;
			}
			long num = Long.parseLong(a[3]);
			if (shown.length() > 0) {
				shown.append('|');
			}
			shown.append(a[0]).append(',').append(a[1]).append(',').append(num);
			if (a[0].equals("3")) {
				add(member, "exp", num);
				status = true;
			} else if (a[0].equals("1") && (a[1].equals("18") || a[1].equals("19"))) {
				add(member, a[1].equals("18") ? "sc" : "gc", num);
				status = true;
			} else if (a[0].equals("1")) {
				Map<String, String> goods = null;
				for (Map<String, String> g : Store.find("memberGoods", "memberId", me)) {
					if (g.get("gId").equals(a[1]) && "1".equals(g.get("status"))) {
						goods = g;
					}
				}
				if (goods == null) {
					goods = Store.insert("memberGoods", "gId", a[1], "memberId", me, "num", String.valueOf(num), "status", "1");
				} else {
					Store.change(goods, "num", String.valueOf(Long.parseLong(goods.get("num")) + num));
				}
				rows.add(row("1", goods.get("dbId"), a[1], goods.get("num"), goods.get("addDate"), goods.get("updateDate"), "1"));
			}
		}
		rows.add(0, row("0", "", "", shown.toString(), "", "", ""));
		if (status) {
			rows.add(row("3", "", "", member.get("exp") + "," + member.get("grade") + ",-1,-1," + member.get("sc") + ","
					+ member.get("gc"), "", "", ""));
		}
		List<Map<String, String>> levels = Store.find("taskLevel", "tId", task.get("dbId"));
		levels.sort(Comparator.comparingInt(l -> Integer.parseInt(l.get("sort"))));
		String next = count + 1 < levels.size() ? levels.get(count + 1).get("dbId") : "0";
		boolean done = count + 1 >= levels.size();
		Store.change(mt, "finishLevelCount", String.valueOf(count + 1),
				"finishLevelIds", mt.get("finishLevelIds") + "," + level.get("dbId"), "nowLId", next,
				"status", done ? "1" : "0", "finishDate", done ? Store.now() : "");
		return Xml.table("1", rows);
	}

	private static void add(Map<String, String> member, String column, long num) {
		Store.change(member, column, String.valueOf(Long.parseLong(member.get(column)) + num));
	}

	private static Map<String, String> row(String type, String dbId, String pId, String num, String addDate,
			String updateDate, String status) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("type", type);
		row.put("dbId", dbId);
		row.put("pId", pId);
		row.put("num", num);
		row.put("addDate", addDate);
		row.put("updateDate", updateDate);
		row.put("status", status);
		return row;
	}

	/**
	 * list/&lt;type&gt;: the members ranked by the given columns (highest first), the first TOP with
	 * sort 0 (the rank is the place in the list); the caller, when not among them, follows with
	 * sort = the caller's rank. -220 when there is nobody to rank.
	 */
	static String ranking(GameServer.Request r, String... by) {
		List<Map<String, String>> members;
		synchronized (Store.class) {
			members = new ArrayList<Map<String, String>>(Store.rows("member"));
		}
		if (members.isEmpty()) {
			return Xml.status("-220");
		}
		Comparator<Map<String, String>> order = Comparator.comparingLong(m -> -number(m.get(by[0])));
		for (int i = 1; i < by.length; i++) {
			String c = by[i];
			order = order.thenComparingLong(m -> -number(m.get(c)));
		}
		members.sort(order.thenComparingLong(m -> number(m.get("dbId"))));
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (int i = 0; i < members.size(); i++) {
			Map<String, String> m = members.get(i);
			if (i < TOP || m.get("dbId").equals(r.memberId())) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (String c : new String[] { "dbId", "sort", "nickName", "title", "faceImage", "sex", "grade" }) {
					row.put(c, c.equals("sort") ? (i < TOP ? "0" : String.valueOf(i + 1)) : m.get(c));
				}
				for (String c : by) {
					row.put(c, m.get(c));
				}
				rows.add(row);
			}
		}
		return Xml.table("1", rows);
	}

	private static long number(String value) {
		return value == null || value.length() == 0 ? 0 : Long.parseLong(value);
	}
}
