package gameserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the game server stand-in: the calls of the social area's jobs. The profile settings
 * (member/nickNameSave, passwordSave, introducerCodeSave, SexSave, faceCodeSave) change the
 * member's row; memberFans/invite, invitemeplayer, accept, rejectaccept, delete and setmemo keep
 * the fans in the Store table memberFans (a row per member and fan: status 1 an open invitation of
 * memberId to fansId, its memo the invitation text; status 2 friends, one row each way, memo the
 * owner's note); MemberMessage/sendmessage charges the price of the message type (as the game's
 * MessageHelper lists it) and hands the message to every member. memberFans/update and
 * memberMessage/update are Store's; the reputation list is TaskCalls' list/reputation.
 * A caller not logged in gets -109, as in StartCalls.
 */
public class SocialCalls {

	/** Message type → price and currency (1 star coins sc, 2 gold coins gc), as MessageHelper has them. */
	static final int[] PRICE = { 0, 0, 50, 1, 10, 100, 100, 5, 0, 0, 0 };
	static final int[] CURRENCY = { 0, 0, 2, 2, 2, 1, 1, 2, 0, 0, 0 };

	static void register() {
		GameServer.on("member", "nickNameSave", SocialCalls::nickNameSave);
		GameServer.on("member", "passwordSave", SocialCalls::passwordSave);
		GameServer.on("member", "introducerCodeSave", SocialCalls::introducerCodeSave);
		GameServer.on("member", "SexSave", r -> profileSave(r, "sex"));
		GameServer.on("member", "faceCodeSave", r -> profileSave(r, "faceImage"));
		GameServer.on("memberFans", "invite", SocialCalls::invite);
		GameServer.on("memberFans", "invitemeplayer", SocialCalls::inviteMePlayer);
		GameServer.on("memberFans", "accept", SocialCalls::accept);
		GameServer.on("memberFans", "rejectaccept", SocialCalls::rejectAccept);
		GameServer.on("memberFans", "delete", SocialCalls::delete);
		GameServer.on("memberFans", "setmemo", SocialCalls::setMemo);
		GameServer.on("MemberMessage", "sendmessage", SocialCalls::sendMessage);
		GameServer.newMember.add(SocialCalls::welcome);
	}

	/** member/nickNameSave txt: -101 empty, -106 taken by another member. */
	static String nickNameSave(GameServer.Request r) {
		String nick = r.get("txt").trim();
		synchronized (Store.class) {
			Map<String, String> m = StartCalls.member(r);
			if (m == null) {
				return Xml.status("-109");
			}
			if (nick.length() == 0) {
				return Xml.status("-101");
			}
			Map<String, String> other = Store.first("member", "nickName", nick);
			if (other != null && other != m) {
				return Xml.status("-106");
			}
			Store.change(m, "nickName", nick);
			mirror(m, "nickName", nick);
			return Xml.row("1", row("nickName", nick));
		}
	}

	/** member/passwordSave op, np: -7 old one empty or wrong, new one empty; -8 new equals old; a new login code. */
	static String passwordSave(GameServer.Request r) {
		String op = r.get("op");
		String np = r.get("np");
		synchronized (Store.class) {
			Map<String, String> m = StartCalls.member(r);
			if (m == null) {
				return Xml.status("-109");
			}
			if (op.length() == 0 || np.length() == 0 || !op.equals(m.get("password"))) {
				return Xml.status("-7");
			}
			if (np.equals(op)) {
				return Xml.status("-8");
			}
			Store.change(m, "password", np, "loginCode", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
			return Xml.row("1", row("loginCode", m.get("loginCode")));
		}
	}

	/** member/introducerCodeSave txt = another member's user name: -9 own name, unknown, or already set. */
	static String introducerCodeSave(GameServer.Request r) {
		synchronized (Store.class) {
			Map<String, String> m = StartCalls.member(r);
			if (m == null) {
				return Xml.status("-109");
			}
			Map<String, String> introducer = Store.first("member", "userName", r.get("txt"));
			if (introducer == null || introducer == m || !"0".equals(m.get("introducerId"))) {
				return Xml.status("-9");
			}
			Store.change(m, "introducerId", introducer.get("dbId"));
			return Xml.row("1", row("introducerId", introducer.get("dbId")));
		}
	}

	/** member/SexSave txt=0|1, member/faceCodeSave txt=&lt;face code&gt;: the column set and echoed. */
	static String profileSave(GameServer.Request r, String column) {
		String txt = r.get("txt");
		synchronized (Store.class) {
			Map<String, String> m = StartCalls.member(r);
			if (m == null) {
				return Xml.status("-109");
			}
			if (txt.length() == 0 || (column.equals("sex") && !txt.equals("0") && !txt.equals("1"))) {
				return Xml.status("-1");
			}
			Store.change(m, column, txt);
			mirror(m, column, txt);
			return Xml.row("1", row(column, txt));
		}
	}

	/** The member's own data as the fans' rows of others carry it. */
	private static void mirror(Map<String, String> m, String column, String value) {
		for (Map<String, String> f : Store.find("memberFans", "fansId", m.get("dbId"))) {
			if (f.get("status").equals("2")) {
				Store.change(f, column, value);
			}
		}
	}

	/** memberFans/invite fansId, memo: -141 for oneself, an unknown member, or a fan or invitation already there. */
	static String invite(GameServer.Request r) {
		synchronized (Store.class) {
			Map<String, String> m = StartCalls.member(r);
			if (m == null) {
				return Xml.status("-109");
			}
			Map<String, String> fan = Store.first("member", "dbId", r.get("fansId"));
			if (fan == null || fan == m || fansRow(m.get("dbId"), fan.get("dbId")) != null
					|| fansRow(fan.get("dbId"), m.get("dbId")) != null) {
				return Xml.status("-141");
			}
			Map<String, String> row = Store.insert("memberFans", fansColumns(m.get("dbId"), fan, "1", r.get("memo")));
			return Xml.row("1", row);
		}
	}

	/** memberFans/invitemeplayer: the open invitations to the caller, each with the inviter's data. */
	static String inviteMePlayer(GameServer.Request r) {
		synchronized (Store.class) {
			Map<String, String> m = StartCalls.member(r);
			if (m == null) {
				return Xml.status("-109");
			}
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> f : Store.find("memberFans", "fansId", m.get("dbId"))) {
				Map<String, String> inviter = Store.first("member", "dbId", f.get("memberId"));
				if (f.get("status").equals("1") && inviter != null) {
					rows.add(row("dbId", f.get("dbId"), "memberId", inviter.get("dbId"), "fansId", f.get("fansId"),
							"nickName", inviter.get("nickName"), "grade", inviter.get("grade"), "title", inviter.get("title"),
							"sex", inviter.get("sex"), "faceImage", inviter.get("faceImage"), "memo", f.get("memo")));
				}
			}
			return Xml.table("1", rows);
		}
	}

	/**
	 * memberFans/accept fansId = the inviter: both become friends; the reply is the caller's new row
	 * (stored by the game as it comes). -103 when there is no such invitation.
	 */
	static String accept(GameServer.Request r) {
		synchronized (Store.class) {
			Map<String, String> m = StartCalls.member(r);
			if (m == null) {
				return Xml.status("-109");
			}
			Map<String, String> invitation = fansRow(r.get("fansId"), m.get("dbId"));
			Map<String, String> inviter = Store.first("member", "dbId", r.get("fansId"));
			if (invitation == null || inviter == null || !invitation.get("status").equals("1")) {
				return Xml.status("-103");
			}
			Store.change(invitation, "status", "2", "memo", "");
			return Xml.row("1", Store.insert("memberFans", fansColumns(m.get("dbId"), inviter, "2", "")));
		}
	}

	/** memberFans/rejectaccept fansId = the inviter: the invitation goes. -103 when there is none. */
	static String rejectAccept(GameServer.Request r) {
		synchronized (Store.class) {
			Map<String, String> m = StartCalls.member(r);
			if (m == null) {
				return Xml.status("-109");
			}
			Map<String, String> invitation = fansRow(r.get("fansId"), m.get("dbId"));
			if (invitation == null || !invitation.get("status").equals("1")) {
				return Xml.status("-103");
			}
			Store.delete("memberFans", invitation);
			return Xml.row("1", row("fansId", r.get("fansId")));
		}
	}

	/** memberFans/delete fansId: the friendship goes both ways. -140 when there is none. */
	static String delete(GameServer.Request r) {
		synchronized (Store.class) {
			Map<String, String> m = StartCalls.member(r);
			if (m == null) {
				return Xml.status("-109");
			}
			Map<String, String> mine = fansRow(m.get("dbId"), r.get("fansId"));
			if (mine == null) {
				return Xml.status("-140");
			}
			Store.delete("memberFans", mine);
			Map<String, String> theirs = fansRow(r.get("fansId"), m.get("dbId"));
			if (theirs != null) {
				Store.delete("memberFans", theirs);
			}
			return Xml.row("1", row("fansId", r.get("fansId")));
		}
	}

	/** memberFans/setmemo fansId, memo: the caller's note on a fan. -142 when there is no such fan. */
	static String setMemo(GameServer.Request r) {
		synchronized (Store.class) {
			Map<String, String> m = StartCalls.member(r);
			if (m == null) {
				return Xml.status("-109");
			}
			Map<String, String> mine = fansRow(m.get("dbId"), r.get("fansId"));
			if (mine == null || !mine.get("status").equals("2")) {
				return Xml.status("-142");
			}
			Store.change(mine, "memo", r.get("memo"));
			return Xml.row("1", row("fansId", r.get("fansId"), "memo", r.get("memo")));
		}
	}

	/**
	 * MemberMessage/sendmessage type, message, lon, lat: -241 too few star coins, -242 too few
	 * gold coins for the type's price; else the price is paid and every member gets the message.
	 */
	static String sendMessage(GameServer.Request r) {
		synchronized (Store.class) {
			Map<String, String> m = StartCalls.member(r);
			if (m == null) {
				return Xml.status("-109");
			}
			int type;
			try {
				type = Integer.parseInt(r.get("type"));
			} catch (NumberFormatException e) {
				type = -1;
			}
			if (type < 0 || type >= PRICE.length || r.get("message").trim().length() == 0) {
				return Xml.status("-1");
			}
			String coin = CURRENCY[type] == 1 ? "sc" : "gc";
			long has = Long.parseLong(m.get(coin));
			if (CURRENCY[type] != 0 && has < PRICE[type]) {
				return Xml.status(CURRENCY[type] == 1 ? "-241" : "-242");
			}
			if (CURRENCY[type] != 0) {
				Store.change(m, coin, String.valueOf(has - PRICE[type]));
			}
			for (Map<String, String> to : new ArrayList<Map<String, String>>(Store.rows("member"))) {
				Store.insert("memberMessage", "fromId", m.get("dbId"), "toId", to.get("dbId"), "type", String.valueOf(type),
						"mode", "0", "status", "0", "lat", r.get("lat"), "lon", r.get("lon"),
						"fromNickName", m.get("nickName"), "message", r.get("message"));
			}
			return Xml.row("1", row("type", r.get("type"), "message", r.get("message"), coin, m.get(coin)));
		}
	}

	/** A new member's first message: a greeting from the system (type 0). */
	static void welcome(String memberId) {
		Store.insert("memberMessage", "fromId", "0", "toId", memberId, "type", "0", "mode", "0", "status", "0",
				"lat", "0", "lon", "0", "fromNickName", "系统", "message", "欢迎加入猎鬼行动,快去探索身边的幽灵吧!");
	}

	/** The row of memberId's fan fansId (friend or invitation), or null. */
	private static Map<String, String> fansRow(String memberId, String fansId) {
		for (Map<String, String> f : Store.find("memberFans", "memberId", memberId)) {
			if (f.get("fansId").equals(fansId)) {
				return f;
			}
		}
		return null;
	}

	/** The column/value pairs of memberId's row for the fan. */
	private static String[] fansColumns(String memberId, Map<String, String> fan, String status, String memo) {
		return new String[] { "memberId", memberId, "nickName", fan.get("nickName"), "grade", fan.get("grade"),
				"title", fan.get("title"), "sex", fan.get("sex"), "faceImage", fan.get("faceImage"),
				"fansId", fan.get("dbId"), "status", status, "memo", memo };
	}

	private static Map<String, String> row(String... values) {
		Map<String, String> p = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < values.length; i += 2) {
			p.put(values[i], values[i + 1]);
		}
		return p;
	}
}
