package gameserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import teltarix.game.comm.GameHelper;

/**
 * Part of the game server stand-in: the calls of the shop area's jobs (goods trade, backpack,
 * bank, magic cubes and their groups), and the starting kit of a new member. Balances, life and
 * energy are the member row's sc, gc, nowLife/maxLife and nowEnergy/maxEnergy; goods 18 and 19
 * stand for SC and GC (the price of 19 is the SC given for one GC).
 */
public class ShopCalls {

	/** The starting kit: goods dbId and count. */
	static final String[][] START_GOODS = { { "20", "3" }, { "21", "3" }, { "30", "1" }, { "23", "20" }, { "24", "3" } };
	/** The starting cubes (magicCube dbIds), in the battle group. */
	static final String[] START_MC = { "1", "2" };

	/** Draws whether an upgrade succeeds: one chance in (grade it goes to + 1) fails. */
	public static Random luck = new Random();

	static void register() {
		GameServer.newMember.add(ShopCalls::startingKit);
		GameServer.on("MemberGoods", "buy", r -> trade(r, true));
		GameServer.on("MemberGoods", "sales", r -> trade(r, false));
		GameServer.on("MemberGoods", "useone", r -> takeOne(r, true));
		GameServer.on("MemberGoods", "discardone", r -> takeOne(r, false));
		GameServer.on("Bank", "exchange", ShopCalls::exchange);
		// A billing service: the stand-in redeems no pay card.
		GameServer.on("Bank", "paycode", r -> Xml.status("-20"));
		GameServer.on("memberMC", "buy", ShopCalls::buyCube);
		GameServer.on("memberMC", "make", ShopCalls::makeCube);
		GameServer.on("memberMC", "compound", ShopCalls::compound);
		GameServer.on("memberMC", "upgrade", ShopCalls::upgrade);
		GameServer.on("memberMC", "sales", ShopCalls::salesCube);
		GameServer.on("memberMC", "move", ShopCalls::move);
		GameServer.on("memberMCGroup", "add", ShopCalls::addGroup);
		GameServer.on("memberMCGroup", "save", ShopCalls::saveGroup);
		GameServer.on("memberMCGroup", "delete", ShopCalls::deleteGroup);
	}

	/** Gives a new member a battle group with two cubes, and a few goods. */
	static void startingKit(String memberId) {
		synchronized (Store.class) {
			Map<String, String> group = Store.insert("memberMCGroup", "memberId", memberId, "name", "战斗组",
					"count", String.valueOf(START_MC.length), "status", "1");
			for (String mcId : START_MC) {
				newCube(memberId, Store.first("magicCube", "dbId", mcId), group.get("dbId"));
			}
			for (String[] g : START_GOODS) {
				Store.insert("memberGoods", "gId", g[0], "memberId", memberId, "num", g[1], "status", "1");
			}
		}
	}

	/** A member's new cube of grade 0, with the stats of its magicCube row. */
	static Map<String, String> newCube(String memberId, Map<String, String> mc, String gId) {
		return newCube(memberId, mc, gId, null);
	}

	/** A new cube as above, with the given use count (the magicCube row's when null). */
	static Map<String, String> newCube(String memberId, Map<String, String> mc, String gId, String maxUseCount) {
		return Store.insert("memberMC", "mcId", mc.get("dbId"), "memberId", memberId, "gId", gId,
				"series", mc.get("series"), "type", mc.get("type"), "ce", mc.get("ce"), "scope", mc.get("scope"),
				"action", mc.get("action"), "grade", "0",
				"maxUseCount", maxUseCount == null ? mc.get("maxUseCount") : maxUseCount, "useCount", "0",
				"life", mc.get("life"), "energy", mc.get("energy"), "attack", mc.get("attack"),
				"defense", mc.get("defense"), "agility", mc.get("agility"), "hitRatio", mc.get("hitRatio"),
				"price", mc.get("price"), "currency", mc.get("currency"), "status", "1");
	}

	// ---- goods ----

	/** MemberGoods/buy and sales: gid, num; replies the member's rows of that goods afterwards. */
	static String trade(GameServer.Request r, boolean buy) {
		synchronized (Store.class) {
			Map<String, String> m = member(r);
			Map<String, String> goods = Store.first("goods", "dbId", r.get("gid"));
			long n = number(r.get("num"));
			if (m == null || goods == null || n <= 0) {
				return Xml.status("-102");
			}
			int grade = (int) value(m, "grade");
			List<Map<String, String>> rows = memberGoods(r.memberId(), r.get("gid"));
			long held = 0;
			for (Map<String, String> row : rows) {
				held += value(row, "num");
			}
			long price = value(goods, "price");
			if (buy) {
				if (value(goods, "store") < n) {
					return Xml.status("-243");
				}
				if (value(m, "sc") < n * price) {
					return Xml.status("-241");
				}
				int others = 0;
				for (Map<String, String> row : Store.find("memberGoods", "memberId", r.memberId())) {
					if (!row.get("gId").equals(r.get("gid"))) {
						others++;
					}
				}
				long free = (long) (GameHelper.getBackpackSize(grade) - others) * GameHelper.getBackpackUnitSize(grade) - held;
				if (free < n) {
					return Xml.status("-240");
				}
				Store.change(m, "sc", String.valueOf(value(m, "sc") - n * price));
				Store.change(goods, "store", String.valueOf(value(goods, "store") - n));
				if (rows.isEmpty()) {
					rows.add(Store.insert("memberGoods", "gId", r.get("gid"), "memberId", r.memberId(), "num", "0", "status", "1"));
				}
				Store.change(rows.get(0), "num", String.valueOf(value(rows.get(0), "num") + n));
			} else {
				if (held < n) {
					return Xml.status("-243");
				}
				Store.change(m, "sc", String.valueOf(value(m, "sc") + n * GameHelper.getGoodsSalesPrice((int) price)));
				Store.change(goods, "store", String.valueOf(value(goods, "store") + n));
				take(rows, n, null);
			}
			return Xml.table("1", memberGoods(r.memberId(), r.get("gid")));
		}
	}

	/**
	 * MemberGoods/useone and discardone: dbid (the member's goods row), num 1. Using needs goods of
	 * scope 1 and gives its life and energy, up to the maximums; the reply is nowLife, nowEnergy.
	 */
	static String takeOne(GameServer.Request r, boolean use) {
		synchronized (Store.class) {
			Map<String, String> m = member(r);
			if (m == null || r.get("dbid").length() == 0) {
				return Xml.status("-101");
			}
			Map<String, String> row = Store.first("memberGoods", "dbId", r.get("dbid"));
			if (row == null || !r.memberId().equals(row.get("memberId")) || value(row, "num") < 1) {
				return Xml.status("-243");
			}
			Map<String, String> goods = Store.first("goods", "dbId", row.get("gId"));
			Map<String, String> now = new LinkedHashMap<String, String>();
			if (use) {
				if (goods == null || value(goods, "scope") != 1) {
					return Xml.status("-244");
				}
				long life = Math.min(value(m, "maxLife"), value(m, "nowLife") + value(goods, "life"));
				long energy = Math.min(value(m, "maxEnergy"), value(m, "nowEnergy") + value(goods, "energy"));
				Store.change(m, "nowLife", String.valueOf(life), "nowEnergy", String.valueOf(energy));
				now.put("nowLife", String.valueOf(life));
				now.put("nowEnergy", String.valueOf(energy));
			}
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			rows.add(row);
			take(rows, 1, null);
			return use ? Xml.row("1", now) : Xml.status("1");
		}
	}

	// ---- bank ----

	/** Bank/exchange: dbid 18 turns num GC into SC, 19 buys num GC with SC; replies nowGC, nowSC. */
	static String exchange(GameServer.Request r) {
		synchronized (Store.class) {
			Map<String, String> m = member(r);
			long n = number(r.get("num"));
			long rate = value(Store.first("goods", "dbId", "19"), "price");
			if (m == null || n <= 0 || rate <= 0) {
				return Xml.status("-102");
			}
			long gc = value(m, "gc");
			long sc = value(m, "sc");
			if (r.get("dbid").equals("18")) {
				if (gc < n) {
					return Xml.status("-243");
				}
				gc -= n;
				sc += n * rate;
			} else if (r.get("dbid").equals("19")) {
				if (sc < n * rate) {
					return Xml.status("-241");
				}
				gc += n;
				sc -= n * rate;
			} else {
				return Xml.status("-102");
			}
			Store.change(m, "gc", String.valueOf(gc), "sc", String.valueOf(sc));
			Map<String, String> now = new LinkedHashMap<String, String>();
			now.put("nowGC", String.valueOf(gc));
			now.put("nowSC", String.valueOf(sc));
			return Xml.row("1", now);
		}
	}

	// ---- magic cubes ----

	/** memberMC/buy: mcId, gId; replies the new cube, its price and the new balance. */
	static String buyCube(GameServer.Request r) {
		synchronized (Store.class) {
			Map<String, String> m = member(r);
			Map<String, String> mc = Store.first("magicCube", "dbId", r.get("mcId"));
			Map<String, String> group = group(r, r.get("gId"));
			if (m == null || mc == null || group == null || value(mc, "price") <= 0 || value(mc, "series") < 0) {
				return Xml.status("-102");
			}
			if (full(m, group)) {
				return Xml.status("-265");
			}
			String money = value(mc, "currency") == 1 ? "sc" : "gc";
			long amount = value(m, money) - value(mc, "price");
			if (amount < 0) {
				return Xml.status(money.equals("sc") ? "-241" : "-242");
			}
			Store.change(m, money, String.valueOf(amount));
			Map<String, String> cube = newCube(r.memberId(), mc, group.get("dbId"));
			count(group);
			Map<String, String> reply = new LinkedHashMap<String, String>();
			reply.put("currency", mc.get("currency"));
			reply.put("amount", String.valueOf(amount));
			for (String c : new String[] { "price", "dbId", "mcId", "gId", "series", "type", "scope", "action", "ce",
					"maxUseCount", "life", "energy", "attack", "defense", "agility", "hitRatio", "addDate", "updateDate" }) {
				reply.put(c, cube.get(c));
			}
			return Xml.row("1", reply);
		}
	}

	/**
	 * memberMC/make: mcId, gId; takes the materials of magicCube.makeGoods and makes a cube of
	 * one use. Replies rows of dbId, num: the cube's values by name, sc/gc taken, and each goods
	 * row taken from (num -1 when the row is used up).
	 */
	static String makeCube(GameServer.Request r) {
		synchronized (Store.class) {
			Map<String, String> m = member(r);
			Map<String, String> mc = Store.first("magicCube", "dbId", r.get("mcId"));
			Map<String, String> group = group(r, r.get("gId"));
			if (m == null || mc == null || group == null) {
				return Xml.status("-102");
			}
			String makeGoods = mc.get("makeGoods");
			if (makeGoods == null || makeGoods.length() == 0) {
				return Xml.status("-270");
			}
			if (full(m, group)) {
				return Xml.status("-265");
			}
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			if (!debit(r, m, makeGoods, 1, rows)) {
				return Xml.status("-269");
			}
			Map<String, String> cube = newCube(r.memberId(), mc, group.get("dbId"), "1");
			count(group);
			for (String c : new String[] { "life", "energy", "attack", "defense", "agility", "hitRatio", "ce", "series",
					"type", "scope", "action", "currency", "dbId", "gId", "price", "addDate", "updateDate" }) {
				rows.add(pair(c, cube.get(c)));
			}
			return Xml.table("1", rows);
		}
	}

	/**
	 * memberMC/compound: dbId, mcId, dbId2, mcId2; two cubes of one kind and grade become one with
	 * both use counts, for GameHelper.getMCCompoundPrice. Replies currency, the new balance, updateDate.
	 */
	static String compound(GameServer.Request r) {
		synchronized (Store.class) {
			Map<String, String> m = member(r);
			Map<String, String> c1 = cube(r, r.get("dbId"));
			Map<String, String> c2 = cube(r, r.get("dbId2"));
			if (m == null || c1 == null || c2 == null || c1 == c2) {
				return Xml.status("-102");
			}
			if (!c1.get("mcId").equals(c2.get("mcId")) || value(c1, "grade") != value(c2, "grade")) {
				return Xml.status("-271");
			}
			Map<String, String> mc = Store.first("magicCube", "dbId", c1.get("mcId"));
			long price = GameHelper.getMCCompoundPrice((int) value(c1, "grade"), (int) value(c1, "maxUseCount"),
					(int) value(c2, "maxUseCount"), (int) value(mc, "price"));
			String money = value(mc, "currency") == 1 ? "sc" : "gc";
			long amount = value(m, money) - price;
			if (amount < 0) {
				return Xml.status(money.equals("sc") ? "-241" : "-242");
			}
			Store.change(m, money, String.valueOf(amount));
			Store.change(c1, "maxUseCount", String.valueOf(value(c1, "maxUseCount") + value(c2, "maxUseCount")));
			Store.delete("memberMC", c2);
			count(Store.first("memberMCGroup", "dbId", c2.get("gId")));
			Map<String, String> reply = new LinkedHashMap<String, String>();
			reply.put("currency", mc.get("currency"));
			reply.put("amount", String.valueOf(amount));
			reply.put("updateDate", c1.get("updateDate"));
			return Xml.row("1", reply);
		}
	}

	/**
	 * memberMC/upgrade: dbId, mcId; takes the materials of magicCube.upgradeGoods (scaled as
	 * MagicCubeHelper shows them) and raises the grade, unless luck fails: then -268 with the
	 * materials taken all the same. Rows of dbId, num as in make, plus the new stats and grade.
	 */
	static String upgrade(GameServer.Request r) {
		synchronized (Store.class) {
			Map<String, String> m = member(r);
			Map<String, String> cube = cube(r, r.get("dbId"));
			if (m == null || cube == null) {
				return Xml.status("-102");
			}
			Map<String, String> mc = Store.first("magicCube", "dbId", cube.get("mcId"));
			int toGrade = (int) value(cube, "grade") + 1;
			String upgradeGoods = mc.get("upgradeGoods") == null ? "" : mc.get("upgradeGoods");
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			if (value(m, "grade") < toGrade || upgradeGoods.length() == 0
					|| !debit(r, m, upgradeGoods, (toGrade + 1) * (value(cube, "maxUseCount") + 1), rows)) {
				return Xml.status("-266");
			}
			if (luck.nextInt(toGrade + 1) == 0) {
				return Xml.table("-268", rows);
			}
			String[][] stats = { { "life", "life" }, { "energy", "energy" }, { "attack", "attack" },
					{ "defense", "defense" }, { "agility", "agility" }, { "hitRatio", "hitratio" } };
			for (String[] s : stats) {
				String v = String.valueOf(value(cube, s[0]) + value(mc, s[0]) / 2);
				Store.change(cube, s[0], v);
				rows.add(pair(s[1], v));
			}
			Store.change(cube, "grade", String.valueOf(toGrade));
			rows.add(pair("ce", cube.get("ce")));
			rows.add(pair("grade", String.valueOf(toGrade)));
			return Xml.table("1", rows);
		}
	}

	/** memberMC/sales: dbId; sells the cube for GameHelper.getMCSalesPrice; replies currency (sc/gc), amount, dbId. */
	static String salesCube(GameServer.Request r) {
		synchronized (Store.class) {
			Map<String, String> m = member(r);
			Map<String, String> cube = cube(r, r.get("dbId"));
			if (m == null || cube == null) {
				return Xml.status("-102");
			}
			Map<String, String> mc = Store.first("magicCube", "dbId", cube.get("mcId"));
			long amount = GameHelper.getMCSalesPrice((int) value(mc, "price"), (int) value(cube, "grade"),
					(int) value(cube, "maxUseCount"));
			String money = value(mc, "currency") == 1 ? "sc" : "gc";
			Store.change(m, money, String.valueOf(value(m, money) + amount));
			Store.delete("memberMC", cube);
			count(Store.first("memberMCGroup", "dbId", cube.get("gId")));
			Map<String, String> reply = new LinkedHashMap<String, String>();
			reply.put("currency", money);
			reply.put("amount", String.valueOf(amount));
			reply.put("dbId", cube.get("dbId"));
			return Xml.row("1", reply);
		}
	}

	/** memberMC/move: dbId, gId (another group of the member with room). */
	static String move(GameServer.Request r) {
		synchronized (Store.class) {
			Map<String, String> m = member(r);
			Map<String, String> cube = cube(r, r.get("dbId"));
			Map<String, String> group = group(r, r.get("gId"));
			if (m == null || cube == null || group == null) {
				return Xml.status("-102");
			}
			if (full(m, group)) {
				return Xml.status("-265");
			}
			Map<String, String> from = Store.first("memberMCGroup", "dbId", cube.get("gId"));
			Store.change(cube, "gId", group.get("dbId"));
			count(from);
			count(group);
			return Xml.status("1");
		}
	}

	// ---- cube groups ----

	/** memberMCGroup/add: name; up to GameHelper.maxMCGroupCount groups. Replies dbId, name, updateDate. */
	static String addGroup(GameServer.Request r) {
		synchronized (Store.class) {
			Map<String, String> m = member(r);
			if (m == null) {
				return Xml.status("-102");
			}
			if (Store.find("memberMCGroup", "memberId", r.memberId()).size() >= GameHelper.maxMCGroupCount((int) value(m, "grade"))) {
				return Xml.status("-264");
			}
			Map<String, String> g = Store.insert("memberMCGroup", "memberId", r.memberId(), "name", r.get("name"),
					"count", "0", "status", "0");
			return groupReply(g, "dbId", "name", "updateDate");
		}
	}

	/** memberMCGroup/save: dbId, name, status (1 makes it the battle group, the others lose it). */
	static String saveGroup(GameServer.Request r) {
		synchronized (Store.class) {
			Map<String, String> g = group(r, r.get("dbId"));
			if (g == null) {
				return Xml.status("-102");
			}
			String status = r.get("status").equals("1") ? "1" : "0";
			if (status.equals("1")) {
				for (Map<String, String> other : Store.find("memberMCGroup", "memberId", r.memberId())) {
					if (other != g && "1".equals(other.get("status"))) {
						Store.change(other, "status", "0");
					}
				}
			}
			Store.change(g, "name", r.get("name"), "status", status);
			return groupReply(g, "status", "dbId", "name", "updateDate");
		}
	}

	/** memberMCGroup/delete: dbId of an empty group; replies dbId. */
	static String deleteGroup(GameServer.Request r) {
		synchronized (Store.class) {
			Map<String, String> g = group(r, r.get("dbId"));
			if (g == null) {
				return Xml.status("-102");
			}
			if (!Store.find("memberMC", "gId", g.get("dbId")).isEmpty()) {
				return Xml.status("-261");
			}
			Store.delete("memberMCGroup", g);
			return groupReply(g, "dbId");
		}
	}

	// ---- helpers ----

	static Map<String, String> member(GameServer.Request r) {
		return Store.first("member", "dbId", r.memberId());
	}

	/** The member's cube with that dbId, or null. */
	static Map<String, String> cube(GameServer.Request r, String dbId) {
		Map<String, String> c = Store.first("memberMC", "dbId", dbId);
		return c != null && r.memberId().equals(c.get("memberId")) ? c : null;
	}

	/** The member's group with that dbId, or null. */
	static Map<String, String> group(GameServer.Request r, String dbId) {
		Map<String, String> g = Store.first("memberMCGroup", "dbId", dbId);
		return g != null && r.memberId().equals(g.get("memberId")) ? g : null;
	}

	/** A group that holds GameHelper.maxMCCount cubes takes no more. */
	static boolean full(Map<String, String> m, Map<String, String> group) {
		return Store.find("memberMC", "gId", group.get("dbId")).size() >= GameHelper.maxMCCount((int) value(m, "grade"));
	}

	/** Recounts a group's cubes. */
	static void count(Map<String, String> group) {
		if (group != null) {
			Store.change(group, "count", String.valueOf(Store.find("memberMC", "gId", group.get("dbId")).size()));
		}
	}

	static String groupReply(Map<String, String> g, String... columns) {
		Map<String, String> reply = new LinkedHashMap<String, String>();
		for (String c : columns) {
			reply.put(c, g.get(c));
		}
		return Xml.row("1", reply);
	}

	/** The member's rows of one goods. */
	static List<Map<String, String>> memberGoods(String memberId, String gId) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : Store.find("memberGoods", "memberId", memberId)) {
			if (gId.equals(row.get("gId"))) {
				out.add(row);
			}
		}
		return out;
	}

	/**
	 * Takes the materials "id|qty|id|qty…" (each qty times factor) if the member has them all:
	 * 18 is SC, 19 GC, other ids goods. Adds a dbId/num row for each SC/GC and goods row taken.
	 */
	static boolean debit(GameServer.Request r, Map<String, String> m, String materials, long factor,
			List<Map<String, String>> rows) {
		String[] p = materials.split("\\|");
		for (int pass = 0; pass < 2; pass++) {
			for (int i = 0; i + 1 < p.length; i += 2) {
				long need = number(p[i + 1]) * factor;
				if (p[i].equals("18") || p[i].equals("19")) {
					String money = p[i].equals("18") ? "sc" : "gc";
					if (pass == 0 && value(m, money) < need) {
						return false;
					}
					if (pass == 1) {
						Store.change(m, money, String.valueOf(value(m, money) - need));
						rows.add(pair(money, String.valueOf(need)));
					}
				} else {
					List<Map<String, String>> goods = memberGoods(r.memberId(), p[i]);
					long held = 0;
					for (Map<String, String> g : goods) {
						held += value(g, "num");
					}
					if (pass == 0 && held < need) {
						return false;
					}
					if (pass == 1) {
						take(goods, need, rows);
					}
				}
			}
		}
		return true;
	}

	/** Takes n from the goods rows; a row used up is deleted. Adds dbId/num rows (num -1 for deleted). */
	static void take(List<Map<String, String>> goods, long n, List<Map<String, String>> rows) {
		for (Map<String, String> g : goods) {
			if (n <= 0) {
				break;
			}
			long has = value(g, "num");
			long t = Math.min(has, n);
			n -= t;
			if (t == has) {
				Store.delete("memberGoods", g);
			} else {
				Store.change(g, "num", String.valueOf(has - t));
			}
			if (rows != null) {
				rows.add(pair(g.get("dbId"), t == has ? "-1" : String.valueOf(t)));
			}
		}
	}

	static Map<String, String> pair(String dbId, String num) {
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("dbId", dbId);
		p.put("num", num);
		return p;
	}

	/** A column as a whole number; empty or absent is 0. */
	static long value(Map<String, String> row, String column) {
		String v = row == null ? null : row.get(column);
		return v == null || v.length() == 0 ? 0 : (long) Double.parseDouble(v);
	}

	static long number(String v) {
		try {
			return Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
