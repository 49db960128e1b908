package gameserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Part of the game server stand-in: the calls of the map area's jobs.
 * <ul>
 * <li>monsterOnline/update: the monsters within {@link #SEEN} of the point; where fewer than
 * {@link #MONSTERS} are within {@link #AROUND}, new ones appear there, with the faces and names of the
 * monsterFace table and grades around the member's grade.</li>
 * <li>list/nearby: the other members last seen within {@link #SEEN} of the point (a member is seen
 * where its map calls come from, or at the lon/lat of its member row).</li>
 * <li>npc/nearby: the NPCs within {@link #SEEN} of the point; where none is within {@link #AROUND},
 * the kinds of the data file gameserver/npc.tsv appear there, a box among them.</li>
 * </ul>
 * Distances are the game's own (LocationData.getDistance: metres on a plane). Monsters and NPCs
 * stay where they appeared; a monster a won war takes off (removeMonster) is gone from the map.
 */
public class MapCalls {
	/** How far the replies reach (the game drops markers beyond 1000). */
	static final double SEEN = 1000;
	/** The circle kept populated around the point asked about. */
	static final double AROUND = 300;
	static final int MONSTERS = 6;

	private static final Random random = new Random();
	private static final List<Map<String, String>> monsters = new ArrayList<Map<String, String>>();
	private static final List<Map<String, String>> npcs = new ArrayList<Map<String, String>>();
	private static final Map<String, double[]> seenAt = new HashMap<String, double[]>();
	private static List<Map<String, String>> npcKinds;
	private static int lastMonsterId;
	private static int lastNpcId;

	static void register() {
		GameServer.on("monsterOnline", "update", MapCalls::monsters);
		GameServer.on("list", "nearby", MapCalls::players);
		GameServer.on("npc", "nearby", MapCalls::npcs);
	}

	/** The monster with this dbId (its reply columns), or null: for the battle's calls. */
	public static synchronized Map<String, String> monster(String dbId) {
		for (Map<String, String> m : monsters) {
			if (m.get("dbId").equals(dbId)) {
				return m;
			}
		}
		return null;
	}

	/** Takes a monster off the map (beaten). */
	public static synchronized void removeMonster(String dbId) {
		monsters.remove(monster(dbId));
	}

	/** The NPC with this dbId (its reply columns), or null: for opening boxes. */
	public static synchronized Map<String, String> npc(String dbId) {
		for (Map<String, String> n : npcs) {
			if (n.get("dbId").equals(dbId)) {
				return n;
			}
		}
		return null;
	}

	private static synchronized String monsters(GameServer.Request r) {
		double[] at = point(r);
		if (at == null) {
			return Xml.status("-1");
		}
		List<Map<String, String>> faces = Store.rows("monsterFace");
		int grade = memberGrade(r);
		int around = 0;
		for (Map<String, String> m : monsters) {
			if (distance(at, m) <= AROUND) {
				around++;
			}
		}
		for (; around < MONSTERS && !faces.isEmpty(); around++) {
			Map<String, String> face = faces.get(random.nextInt(faces.size()));
			int g = Math.max(1, grade - 2 + random.nextInt(6));
			double[] p = near(at);
			Map<String, String> m = new LinkedHashMap<String, String>();
			m.put("dbId", String.valueOf(++lastMonsterId));
			m.put("faceId", face.get("dbId"));
			m.put("name", face.get("name"));
			m.put("grade", String.valueOf(g));
			m.put("sensitivity", String.valueOf(4 + 2 * g + random.nextInt(3)));
			m.put("maxLife", String.valueOf(80 + 20 * g));
			m.put("nowLife", String.valueOf(80 + 20 * g));
			m.put("lethal", String.valueOf(6 + 3 * g + random.nextInt(3)));
			m.put("defense", String.valueOf(3 + 2 * g + random.nextInt(3)));
			m.put("lon", coordinate(p[0]));
			m.put("lat", coordinate(p[1]));
			monsters.add(m);
		}
		return Xml.table("1", within(monsters, at));
	}

	private static synchronized String players(GameServer.Request r) {
		double[] at = point(r);
		if (at == null) {
			return Xml.status("-1");
		}
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> member : Store.rows("member")) {
			String id = member.get("dbId");
			double[] p = seenAt.get(id);
			if (p == null && number(member.get("lon")) && number(member.get("lat"))) {
				p = new double[] { Double.parseDouble(member.get("lon")), Double.parseDouble(member.get("lat")) };
			}
			if (id.equals(r.memberId()) || p == null) {
				continue;
			}
			double dis = distance(at, p[0], p[1]);
			if (dis <= SEEN) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("dbId", id);
				row.put("nickName", value(member, "nickName"));
				row.put("title", value(member, "title"));
				row.put("reputation", value(member, "reputation", "0"));
				row.put("sex", value(member, "sex", "0"));
				row.put("grade", value(member, "grade", "1"));
				row.put("lon", coordinate(p[0]));
				row.put("lat", coordinate(p[1]));
				row.put("faceImage", value(member, "faceImage"));
				row.put("dis", String.valueOf(Math.round(dis)));
				out.add(row);
			}
		}
		return Xml.table("1", out);
	}

	private static synchronized String npcs(GameServer.Request r) throws IOException {
		double[] at = point(r);
		if (at == null) {
			return Xml.status("-1");
		}
		boolean box = false;
		boolean any = false;
		for (Map<String, String> n : npcs) {
			if (distance(at, n) <= AROUND) {
				any = true;
				box |= n.get("type").equals("box");
			}
		}
		if (!box) {
			for (Map<String, String> kind : kinds()) {
				if (kind.get("type").equals("box") || !any) {
					double[] p = near(at);
					Map<String, String> n = new LinkedHashMap<String, String>();
					n.put("dbId", String.valueOf(++lastNpcId));
					n.put("NPCId", kind.get("NPCId"));
					n.put("type", kind.get("type"));
					n.put("name", kind.get("name"));
					n.put("ICOCode", kind.get("ICOCode"));
					n.put("lon", coordinate(p[0]));
					n.put("lat", coordinate(p[1]));
					n.put("maxOfDay", kind.get("maxOfDay"));
					n.put("countOfDay", "0");
					npcs.add(n);
				}
			}
		}
		return Xml.table("1", within(npcs, at));
	}

	/** The caller's point (lon, lat), noted as where the caller was seen; null when not given. */
	private static double[] point(GameServer.Request r) {
		if (!number(r.get("lon")) || !number(r.get("lat"))) {
			return null;
		}
		double[] at = { Double.parseDouble(r.get("lon")), Double.parseDouble(r.get("lat")) };
		if (r.memberId().length() > 0) {
			seenAt.put(r.memberId(), at);
		}
		return at;
	}

	private static int memberGrade(GameServer.Request r) {
		Map<String, String> member = Store.first("member", "dbId", r.memberId());
		String g = member == null ? r.get("grade") : member.get("grade");
		return number(g) ? (int) Double.parseDouble(g) : 1;
	}

	/** The rows within SEEN of the point, each with its distance "dis". */
	private static List<Map<String, String>> within(List<Map<String, String>> rows, double[] at) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : rows) {
			double dis = distance(at, row);
			if (dis <= SEEN) {
				Map<String, String> copy = new LinkedHashMap<String, String>(row);
				copy.put("dis", String.valueOf(Math.round(dis)));
				out.add(copy);
			}
		}
		return out;
	}

	/** A random point 15 to AROUND from the given one. */
	private static double[] near(double[] at) {
		double d = 15 + random.nextDouble() * (AROUND - 15);
		double a = random.nextDouble() * 2 * Math.PI;
		// the game's plane: 1e6/9 per degree of latitude, 1e6/12 per degree of longitude
		return new double[] { at[0] + d * Math.cos(a) * 12 / 1e6, at[1] + d * Math.sin(a) * 9 / 1e6 };
	}

	private static double distance(double[] at, Map<String, String> row) {
		return distance(at, Double.parseDouble(row.get("lon")), Double.parseDouble(row.get("lat")));
	}

	/** LocationData.getDistance. */
	private static double distance(double[] at, double lon, double lat) {
		double latD = (at[1] - lat) * 1000000.0 / 9.0;
		double lngD = (at[0] - lon) * 1000000.0 / 12.0;
		return Math.sqrt(lngD * lngD + latD * latD);
	}

	private static String coordinate(double v) {
		return String.format(Locale.ROOT, "%.6f", v);
	}

	private static boolean number(String s) {
		if (s == null || s.length() == 0) {
			return false;
		}
		try {
			Double.parseDouble(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static String value(Map<String, String> row, String column) {
		return value(row, column, "");
	}

	private static String value(Map<String, String> row, String column, String empty) {
		String v = row.get(column);
		return v == null || v.length() == 0 ? empty : v;
	}

	/** The NPC kinds of gameserver/npc.tsv: NPCId, type, name, ICOCode, maxOfDay. */
	private static List<Map<String, String>> kinds() throws IOException {
		if (npcKinds == null) {
			List<Map<String, String>> k = new ArrayList<Map<String, String>>();
			InputStream in = MapCalls.class.getResourceAsStream("/gameserver/npc.tsv");
			BufferedReader b = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			String[] cols = b.readLine().split("\t");
			String line;
			while ((line = b.readLine()) != null) {
				if (line.trim().length() > 0) {
					String[] v = line.split("\t", -1);
					Map<String, String> row = new LinkedHashMap<String, String>();
					for (int i = 0; i < cols.length; i++) {
						row.put(cols[i].trim(), i < v.length ? v[i] : "");
					}
					k.add(row);
				}
			}
			b.close();
			npcKinds = k;
		}
		return npcKinds;
	}
}
