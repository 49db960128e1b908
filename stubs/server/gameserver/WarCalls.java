package gameserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import teltarix.game.comm.GameHelper;

/**
 * Part of the game server stand-in: the calls of the war area's jobs (the battle against a map
 * monster and the treasure box).
 */
public class WarCalls {

	/** The boxes each member has opened: "memberId/boxId". */
	private static final List<String> opened = new ArrayList<String>();

	private static final Random random = new Random();

	static void register() {
		GameServer.on("MonsterWar", "newwar", WarCalls::newWar);
		GameServer.on("MonsterWar", "finishwar", WarCalls::finishWar);
		GameServer.on("npc", "openbox", WarCalls::openBox);
	}

	/** newwar: the life of the map monster (MapCalls) now; -202 when the monster is gone. */
	static String newWar(GameServer.Request r) {
		Map<String, String> monster = MapCalls.monster(r.get("mid"));
		if (monster == null) {
			return Xml.status("-202");
		}
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("mid", r.get("mid"));
		row.put("nowLife", monster.get("nowLife"));
		row.put("maxLife", monster.get("maxLife"));
		return Xml.row("1", row);
	}

	/**
	 * finishwar: wr 1 win, 0 lose, -1 flee. A win takes the monster off the map, adds experience
	 * (and grades), silver coins and a goods item, and a cube when the monster's grade is not
	 * below the member's; the goods and cubes go into memberGoods/memberMC for the next sync.
	 */
	static String finishWar(GameServer.Request r) {
		String mid = r.get("mid");
		Map<String, String> member = Store.first("member", "dbId", r.memberId());
		if (member == null) {
			return Xml.status("-1");
		}
		if (!mid.equals("0") && MapCalls.monster(mid) == null) {
			return Xml.status("-202");
		}
		int wr = Integer.parseInt(r.get("wr"));
		int mg = Integer.parseInt(r.get("mg"));
		if (wr == 0) {
			Store.change(member, "nowLife", "0", "nowEnergy", "0");
		}
		if (wr != 1) {
			return Xml.status("1", "wr", r.get("wr"));
		}
		MapCalls.removeMonster(mid);
		int grade = Integer.parseInt(member.get("grade"));
		long addExp = 10L * (mg + 1) + Long.parseLong(r.get("wts"));
		long exp = Long.parseLong(member.get("exp")) + addExp;
		int newGrade = grade;
		while (exp >= GameHelper.gradeExp(newGrade + 1)) {
			newGrade++;
		}
		long addSC = 20L * (mg + 1);
		StringBuilder award = new StringBuilder("1,18," + addSC);
		Map<String, String> goods = pick(Store.rows("goods"), "18", "19");
		if (goods != null) {
			addGoods(r.memberId(), goods.get("dbId"), 1);
			award.append("|1,").append(goods.get("dbId")).append(",1");
		}
		if (mg >= grade) {
			Map<String, String> cube = pick(Store.rows("magicCube"));
			if (cube != null) {
				ShopCalls.newCube(r.memberId(), cube, "0");
				award.append("|2,").append(cube.get("dbId")).append(",1");
			}
		}
		Store.change(member, "exp", String.valueOf(exp), "grade", String.valueOf(newGrade),
				"sc", String.valueOf(Long.parseLong(member.get("sc")) + addSC),
				"nowLife", member.get("maxLife"), "nowEnergy", member.get("maxEnergy"));
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (String c : new String[] { "maxLife", "maxEnergy", "grade", "exp", "sc", "gc" }) {
			row.put(c, member.get(c));
		}
		row.put("addExp", String.valueOf(addExp));
		row.put("addGrade", String.valueOf(newGrade - grade));
		row.put("award", award.toString());
		return Xml.row("1", row, "wr", r.get("wr"));
	}

	/**
	 * openbox: needs a key (goods 30), which it uses up; -280 for a box the member opened
	 * before, -281 for a box opened maxOfDay times (MapCalls' NPC row). The award is goods,
	 * silver (18) or gold (19) coins or a cube, by the box; the reply
	 * holds the member's changed memberGoods rows (their dbId) and the award (dbId -1 goods or
	 * coins, -2 a cube).
	 */
	static String openBox(GameServer.Request r) {
		String memberId = r.memberId();
		String box = r.get("dbId");
		Map<String, String> key = null;
		for (Map<String, String> g : Store.find("memberGoods", "memberId", memberId)) {
			if ("30".equals(g.get("gId")) && Integer.parseInt(g.get("num")) > 0) {
				key = g;
			}
		}
		if (key == null) {
			return Xml.status("-245");
		}
		Map<String, String> member = Store.first("member", "dbId", memberId);
		Map<String, String> npc = MapCalls.npc(box);
		if (member == null || npc == null || !npc.get("type").equals("box")) {
			return Xml.status("-1");
		}
		synchronized (MapCalls.class) {
			if (opened.contains(memberId + "/" + box)) {
				return Xml.status("-280");
			}
			int count = Integer.parseInt(npc.get("countOfDay"));
			if (count >= Integer.parseInt(npc.get("maxOfDay"))) {
				return Xml.status("-281");
			}
			npc.put("countOfDay", String.valueOf(count + 1));
			opened.add(memberId + "/" + box);
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		int left = Integer.parseInt(key.get("num")) - 1;
		if (left > 0) {
			Store.change(key, "num", String.valueOf(left));
			rows.add(result(key.get("dbId"), "30", left));
		} else {
			Store.delete("memberGoods", key);
		}
		int kind = (int) (Long.parseLong(box) % 4);
		Map<String, String> goods = pick(Store.rows("goods"), "18", "19", "30");
		Map<String, String> cube = pick(Store.rows("magicCube"));
		if (kind == 0 && goods != null) {
			int num = 1 + random.nextInt(3);
			Map<String, String> g = addGoods(memberId, goods.get("dbId"), num);
			rows.add(result(g.get("dbId"), g.get("gId"), Integer.parseInt(g.get("num"))));
			rows.add(result("-1", goods.get("dbId"), num));
		} else if (kind == 3 && cube != null) {
			ShopCalls.newCube(memberId, cube, "0");
			rows.add(result("-2", cube.get("dbId"), 1));
		} else if (kind == 2) {
			int num = 5 + random.nextInt(10);
			Store.change(member, "gc", String.valueOf(Long.parseLong(member.get("gc")) + num));
			rows.add(result("-1", "19", num));
		} else {
			int num = 50 + random.nextInt(100);
			Store.change(member, "sc", String.valueOf(Long.parseLong(member.get("sc")) + num));
			rows.add(result("-1", "18", num));
		}
		return Xml.table("1", rows);
	}

	private static Map<String, String> result(String dbId, String gId, int num) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("dbId", dbId);
		row.put("gId", gId);
		row.put("num", String.valueOf(num));
		return row;
	}

	/** A random row whose dbId is none of the given ones, or null. */
	private static Map<String, String> pick(List<Map<String, String>> rows, String... not) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		synchronized (Store.class) {
			for (Map<String, String> row : rows) {
				if (!java.util.Arrays.asList(not).contains(row.get("dbId"))) {
					out.add(row);
				}
			}
		}
		return out.isEmpty() ? null : out.get(random.nextInt(out.size()));
	}

	/** Adds num of goods gId to the member's memberGoods row (made when missing); returns it. */
	private static Map<String, String> addGoods(String memberId, String gId, int num) {
		for (Map<String, String> g : Store.find("memberGoods", "memberId", memberId)) {
			if (gId.equals(g.get("gId"))) {
				Store.change(g, "num", String.valueOf(Integer.parseInt(g.get("num")) + num));
				return g;
			}
		}
		return Store.insert("memberGoods", "gId", gId, "memberId", memberId, "num", String.valueOf(num), "status", "1");
	}
}
