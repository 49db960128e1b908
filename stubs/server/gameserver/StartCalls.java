package gameserver;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;

/**
 * Part of the game server stand-in: the calls of the start and the account jobs (appUpdate,
 * member reg/login/checkLogin and the member settings, the face upload). Members live in the
 * server-only Store table "member" (data file gameserver/member.tsv); the profile row of a reply
 * is {@link #profile(Map)}.
 */
public class StartCalls {

	/** The version appUpdate reports; by default the installed one (manifest versionCode 1). */
	public static int versionCode = 1;
	public static String versionName = "1.0";
	/** The rows appUpdate hands on (name "data"/"app", option, size); tests add to them. */
	public static final List<Map<String, String>> updateRows = new ArrayList<Map<String, String>>();

	/** The profile columns of reg, login and checkLogin, after id (MemberInfo.set). */
	static final String[] PROFILE = { "loginCode", "userName", "nickName", "title", "faceImage",
			"loginCount", "grade", "introducerId", "sex", "reputation", "exp", "sp", "sc", "gc",
			"defense", "agility", "magic", "hitRatio", "cure", "attack", "tech", "nowLife", "maxLife",
			"nowEnergy", "maxEnergy" };

	static void register() {
		GameServer.on("appUpdate", "", r -> Xml.table(String.valueOf(versionCode), updateRows,
				"message", versionName));
		GameServer.on("member", "reg", StartCalls::reg);
		GameServer.on("member", "login", StartCalls::login);
		GameServer.on("member", "checkLogin", r -> {
			Map<String, String> m = member(r);
			return m == null ? Xml.status("-109") : Xml.row("1", profile(m));
		});
		GameServer.on("member", "saveShortcutKeySetting", r -> {
			Map<String, String> m = member(r);
			if (m == null) {
				return Xml.status("-109");
			}
			Store.change(m, "shortcutKey", r.get("sk"));
			return Xml.status("1");
		});
		GameServer.on("member", "saveSPSetting", r -> {
			Map<String, String> m = member(r);
			if (m == null) {
				return Xml.status("-109");
			}
			// sp is the new value, the other stats are added (as MemberInfo.setSP does)
			synchronized (Store.class) {
				Store.change(m, "sp", r.get("sp"), "maxLife", add(m, "maxLife", r.get("life")),
						"maxEnergy", add(m, "maxEnergy", r.get("energy")), "attack", add(m, "attack", r.get("attack")),
						"agility", add(m, "agility", r.get("agility")), "defense", add(m, "defense", r.get("defense")),
						"hitRatio", add(m, "hitRatio", r.get("hitratio")), "magic", add(m, "magic", r.get("magic")),
						"cure", add(m, "cure", r.get("cure")), "tech", add(m, "tech", r.get("tech")));
				Store.change(m, "nowLife", m.get("maxLife"), "nowEnergy", m.get("maxEnergy"));
			}
			return Xml.status("1");
		});
		GameServer.on("upload", "diyfacesave", StartCalls::faceUpload);
	}

	/** The member whose id and login code (id=, lc=) the request carries, or null. */
	public static Map<String, String> member(GameServer.Request r) {
		Map<String, String> m = Store.first("member", "dbId", r.memberId());
		return m != null && m.get("loginCode").length() > 0 && m.get("loginCode").equals(r.get("lc")) ? m : null;
	}

	/** The profile row of a member as reg, login and checkLogin answer it. */
	public static Map<String, String> profile(Map<String, String> m) {
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("id", m.get("dbId"));
		for (String c : PROFILE) {
			p.put(c, m.get(c));
		}
		return p;
	}

	/** member/reg: -3 for a taken name; the guest name temp__ always makes a new account. */
	static String reg(GameServer.Request r) {
		String name = r.get("UserName");
		synchronized (Store.class) {
			if (name.length() == 0 || (!name.equals("temp__") && Store.first("member", "userName", name) != null)) {
				return Xml.status("-3");
			}
			Map<String, String> m = newMember(name, r.get("Password"), "");
			return Xml.row("1", profile(m));
		}
	}

	/** member/login: name and password; a 360 sign-in (lt=360) makes its account on first use. */
	static String login(GameServer.Request r) {
		String name = r.get("UserName");
		synchronized (Store.class) {
			Map<String, String> m = Store.first("member", "userName", name);
			if (m == null && "360".equals(r.get("lt")) && name.length() > 0) {
				m = newMember(name, r.get("Password"), r.get("nickName"));
			}
			if (m == null || !m.get("password").equals(r.get("Password"))) {
				return Xml.status("-2");
			}
			Store.change(m, "loginCode", newLoginCode(), "loginCount", add(m, "loginCount", "1"));
			return Xml.row("1", profile(m));
		}
	}

	/** A new account with the starting stats of a new player; runs GameServer.newMember. */
	static Map<String, String> newMember(String name, String password, String nickName) {
		Map<String, String> m = Store.insert("member", "userName", name, "password", password,
				"loginCode", newLoginCode(), "title", "见习猎人", "faceImage", "1000", "loginCount", "1",
				"grade", "1", "introducerId", "0", "sex", "1", "reputation", "0", "exp", "0", "sp", "0",
				"sc", "1000", "gc", "10", "defense", "5", "agility", "20", "magic", "5", "hitRatio", "80",
				"cure", "5", "attack", "10", "tech", "5", "nowLife", "100", "maxLife", "100",
				"nowEnergy", "100", "maxEnergy", "100", "lat", "0", "lon", "0");
		String id = m.get("dbId");
		if (name.equals("temp__")) {
			m.put("userName", "temp__" + id);
		}
		m.put("nickName", nickName.length() > 0 ? nickName : "玩家" + id);
		for (Consumer<String> hook : GameServer.newMember) {
			hook.accept(id);
		}
		return m;
	}

	/**
	 * upload a=diyfacesave: the body is the face PNG, txt its name; kept as uploadFiles/face/&lt;txt&gt;.png
	 * and, for the face icon size of the app, face/&lt;size&gt;/&lt;txt&gt;.png and
	 * face/&lt;size&gt;/&lt;txt&gt;_map_&lt;sex&gt;.png.
	 */
	static String faceUpload(GameServer.Request r) throws Exception {
		Map<String, String> m = member(r);
		String txt = r.get("txt");
		if (m == null || txt.length() == 0 || r.body.length == 0) {
			return Xml.status(m == null ? "-109" : "-1");
		}
		File face = new File(GameServer.uploadDir, "face");
		face.mkdirs();
		Files.write(new File(face, txt + ".png").toPath(), r.body);
		int size = faceIcoSize();
		if (size > 0) {
			File sized = new File(face, String.valueOf(size));
			sized.mkdirs();
			Files.write(new File(sized, txt + ".png").toPath(), r.body);
			Files.write(new File(sized, txt + "_map_" + m.get("sex") + ".png").toPath(), r.body);
		}
		Store.change(m, "faceImage", txt);
		return Xml.row("1", row("faceImage", txt));
	}

	/** The app's R.dimen.face_ico_size in pixels, or 0 when the app has none. */
	private static int faceIcoSize() {
		try {
			android.content.Context c = RuntimeEnvironment.getApplication();
			int id = c.getResources().getIdentifier("face_ico_size", "dimen", c.getPackageName());
			return id == 0 ? 0 : c.getResources().getDimensionPixelSize(id);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String newLoginCode() {
		return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
	}

	private static String add(Map<String, String> m, String column, String value) {
		long a = m.get(column).length() == 0 ? 0 : Long.parseLong(m.get(column));
		return String.valueOf(a + (value.length() == 0 ? 0 : Long.parseLong(value)));
	}

	private static Map<String, String> row(String... values) {
		Map<String, String> p = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < values.length; i += 2) {
			p.put(values[i], values[i + 1]);
		}
		return p;
	}
}
