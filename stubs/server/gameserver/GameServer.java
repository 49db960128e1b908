package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import teltarix.setting.APIServer;
import teltarix.setting.Basic;

/**
 * Stand-in for the game's HTTP API server (not the real one): a small server on 127.0.0.1 that
 * answers each func/action the game calls with compact XML, from the data files in
 * stubs/server-data/gameserver and the state kept in {@link Store}. Calls are matched
 * case-insensitively; each area of the game registers its own in a *Calls class.
 * Uploads are kept in a temporary folder and served back under uploadFiles/.
 */
public class GameServer {

	/** One answer of the server: the reply body (compact XML) for a request. */
	public interface Call {
		String answer(Request request) throws Exception;
	}

	/** A request as the game sends it: func, action (a=), the decoded query and the body. */
	public static class Request {
		public final String func;
		public final String action;
		public final Map<String, String> query;
		public final byte[] body;

		Request(String func, Map<String, String> query, byte[] body) {
			this.func = func;
			this.action = query.containsKey("a") ? query.get("a") : "";
			this.query = query;
			this.body = body;
		}

		/** The query value, or "" when absent. */
		public String get(String key) {
			String v = query.get(key);
			return v == null ? "" : v;
		}

		/** The calling member's id (the id= every call carries once logged in). */
		public String memberId() {
			return get("id");
		}
	}

	/** Run with the new member's id when an account is made (starting goods, cubes ...). */
	public static final List<Consumer<String>> newMember = new ArrayList<Consumer<String>>();

	private static final Map<String, Call> calls = new HashMap<String, Call>();
	private static HttpServer server;
	private static String base;
	/** Where uploads are kept; served back under uploadFiles/. */
	public static File uploadDir;

	/** Registers the answer to func/action (both matched case-insensitively). */
	public static void on(String func, String action, Call call) {
		calls.put(key(func, action), call);
	}

	private static String key(String func, String action) {
		return (func + "/" + action).toLowerCase(Locale.ROOT);
	}

	/**
	 * Starts the server once and points the game at it (APIServer.urls, Basic.serverUrl); returns
	 * its base URL, such as http://127.0.0.1:PORT/.
	 */
	public static synchronized String start() throws IOException {
		if (server == null) {
			uploadDir = Files.createTempDirectory("uploadFiles").toFile();
			Store.load();
			StartCalls.register();
			MapCalls.register();
			WarCalls.register();
			ShopCalls.register();
			SocialCalls.register();
			TaskCalls.register();
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", GameServer::handle);
			server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
			server.start();
			base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		}
		for (int i = 0; i < APIServer.urls.length; i++) {
			APIServer.urls[i] = base + "gameAPI/";
		}
		Basic.serverUrl = base;
		return base;
	}

	public static String baseUrl() {
		return base;
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		byte[] body = readAll(ex.getRequestBody());
		byte[] out;
		int status = 200;
		String type = "text/xml; charset=utf-8";
		try {
			if (path.startsWith("/uploadFiles/")) {
				File f = new File(uploadDir, path.substring("/uploadFiles/".length()));
				if (f.isFile()) {
					out = Files.readAllBytes(f.toPath());
					type = "application/octet-stream";
				} else {
					status = 404;
					out = new byte[0];
				}
			} else {
				String func = path.replaceAll("^/gameAPI/", "").replaceAll("/+$", "");
				Request r = new Request(func, parse(ex.getRequestURI().getRawQuery()), body);
				Call call = calls.get(key(func, r.action));
				if (call == null && func.length() > 0 && r.action.equalsIgnoreCase("update")
						&& Store.has(func)) {
					call = Store::update;
				}
				if (call == null) {
					System.out.println("GameServer: no answer for " + func + "/" + r.action);
					out = Xml.status("-1").getBytes(StandardCharsets.UTF_8);
				} else {
					out = call.answer(r).getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = new byte[0];
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/** The query's pairs, each value URL-decoded; a key without "=" maps to "". */
	static Map<String, String> parse(String raw) {
		Map<String, String> q = new LinkedHashMap<String, String>();
		if (raw == null) {
			return q;
		}
		for (String pair : raw.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				v = URLDecoder.decode(v, StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				// a raw value with a stray %: kept as sent
			}
			q.put(k, v);
		}
		return q;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			b.write(buf, 0, n);
		}
		return b.toByteArray();
	}
}
