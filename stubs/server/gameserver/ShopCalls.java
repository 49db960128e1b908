package gameserver;

import java.util.Map;

/**
 * Part of the game server stand-in: the calls of the shop area's jobs (goods trade, backpack,
 * bank, magic cubes and their groups), and the starting kit of a new member.
 */
public class ShopCalls {

	/** The starting kit: goods dbId and count. */
	static final String[][] START_GOODS = { { "20", "3" }, { "21", "3" }, { "30", "1" }, { "23", "20" }, { "24", "3" } };
	/** The starting cubes (magicCube dbIds), in the battle group. */
	static final String[] START_MC = { "1", "2" };

	static void register() {
		GameServer.newMember.add(ShopCalls::startingKit);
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
		return Store.insert("memberMC", "mcId", mc.get("dbId"), "memberId", memberId, "gId", gId,
				"series", mc.get("series"), "type", mc.get("type"), "ce", mc.get("ce"), "scope", mc.get("scope"),
				"action", mc.get("action"), "grade", "0", "maxUseCount", mc.get("maxUseCount"), "useCount", "0",
				"life", mc.get("life"), "energy", mc.get("energy"), "attack", mc.get("attack"),
				"defense", mc.get("defense"), "agility", mc.get("agility"), "hitRatio", mc.get("hitRatio"),
				"price", mc.get("price"), "currency", mc.get("currency"), "status", "1");
	}
}
