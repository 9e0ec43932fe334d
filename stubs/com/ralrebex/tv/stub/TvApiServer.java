/*
 * Stand-in for the TV API server that the app calls under URLHelper.BASE + "tv_api/<name>".
 * The real server cannot be had; this one runs on the JDK's com.sun.net.httpserver, keeps its
 * state in memory seeded from seed.json beside it, and computes every reply from that state and
 * the request. Identify decides from the uploaded audio (the seeded channel tones it carries).
 * Start: TvApiServer.start(port) (0 = a free port), or main [port], which prints the base URL.
 */
package com.ralrebex.tv.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class TvApiServer implements HttpHandler {
	private static final String SEED = "/com/ralrebex/tv/stub/seed.json";
	private static final String CODE = "result-code";
	private static final int FIRST_USER_ID = 100001;

	private final HttpServer server;
	private final long startTime = System.currentTimeMillis();
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private final JSONObject seed;
	private final Map<String, JSONObject> channels = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> columns = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> rooms = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> votes = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> actions = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	private final Map<String, String> devices = new HashMap<String, String>();
	/** answers per action round ("activeId-round"): user id to the option ids answered, in order */
	private final Map<String, Map<String, List<String>>> answers = new HashMap<String, Map<String, List<String>>>();
	private final Map<String, Map<String, Boolean>> advances = new HashMap<String, Map<String, Boolean>>();
	private final List<JSONObject> chatMsgs = new ArrayList<JSONObject>();
	private final List<JSONObject> identifyLogs = new ArrayList<JSONObject>();
	private final List<JSONObject> sysMsgs = new ArrayList<JSONObject>();
	private final List<JSONObject> shares = new ArrayList<JSONObject>();
	/** score each user gained in a settled action round */
	private final Map<String, Map<String, Integer>> gained = new HashMap<String, Map<String, Integer>>();
	private int nextUserId = FIRST_USER_ID;
	private int nextId = 1000;
	/** the app version on offer and the oldest one still allowed (seeded; a test may change them) */
	public volatile String latestVersion, minVersion;

	private TvApiServer(int port) throws IOException {
		seed = loadSeed();
		latestVersion = seed.optJSONObject("app").optString("latest_version");
		minVersion = seed.optJSONObject("app").optString("min_version");
		load();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
	}

	public static TvApiServer start(int port) throws IOException {
		return new TvApiServer(port);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		TvApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("http://127.0.0.1:" + s.getPort() + "/");
	}

	// ---------------------------------------------------------------- seed

	private static JSONObject loadSeed() throws IOException {
		InputStream in = TvApiServer.class.getResourceAsStream(SEED);
		if (in == null) {
			throw new IOException("seed data missing: " + SEED);
		}
		try {
			return new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		} finally {
			in.close();
		}
	}

	private void load() throws IOException {
		try {
			index(seed.getJSONArray("channels"), channels, "id");
			index(seed.getJSONArray("votes"), votes, "id");
			index(seed.getJSONArray("actions"), actions, "id");
			index(seed.getJSONArray("users"), users, "user_id");
			index(seed.getJSONArray("chat_rooms"), rooms, "id");
			for (JSONObject u : users.values()) {
				nextUserId = Math.max(nextUserId, Integer.parseInt(u.getString("user_id")) + 1);
				initUser(u);
			}
			for (JSONObject r : rooms.values()) {
				r.put("members", new JSONArray()).put("kicked", new JSONArray());
			}
			for (JSONObject v : votes.values()) {
				v.put("voters", v.optJSONObject("voters") == null ? new JSONObject() : v.getJSONObject("voters"));
			}
			long now = System.currentTimeMillis();
			long roundedNow = now - now % 300000L;
			JSONArray cs = seed.getJSONArray("columns");
			for (int i = 0; i < cs.length(); i++) {
				JSONObject c = cs.getJSONObject(i);
				JSONArray live = c.optJSONArray("live");
				if (live != null) {
					c.put("begin_ms", Math.max(dayTime(0, 0, "00:00"), roundedNow + live.getLong(0) * 60000L)).put("end_ms", roundedNow + live.getLong(1) * 60000L);
				} else {
					c.put("begin_ms", dayTime(c.optInt("month_offset"), c.getInt("day_offset"), c.getString("begin")));
					c.put("end_ms", dayTime(c.optInt("month_offset"), c.getInt("day_offset"), c.getString("end")));
				}
				columns.put(c.getString("id"), c);
				JSONArray prev = c.optJSONArray("previous");
				for (int k = 0; prev != null && k < prev.length(); k++) {
					JSONObject o = prev.getJSONObject(k);
					long shift = o.getInt("day_offset") * 86400000L;
					columns.put(o.getString("id"), new JSONObject().put("id", o.getString("id")).put("tv_id", c.getString("tv_id"))
							.put("name", c.getString("name")).put("title", o.getString("title")).put("type", c.optString("type"))
							.put("img", c.optString("img", "/img/column/" + c.getString("id") + ".png"))
							.put("begin_ms", c.getLong("begin_ms") + shift).put("end_ms", c.getLong("end_ms") + shift));
				}
			}
			JSONArray msgs = seed.getJSONArray("chat_msgs");
			for (int i = 0; i < msgs.length(); i++) {
				JSONObject m = msgs.getJSONObject(i);
				addChatMsg(m.getString("room_id"), "1", m.getString("user_id"), m.getString("content"));
			}
			JSONArray sys = seed.getJSONArray("sys_messages");
			for (int i = 0; i < sys.length(); i++) {
				JSONObject m = sys.getJSONObject(i);
				m.put("time_ms", now - m.getLong("minutes_ago") * 60000L);
				sysMsgs.add(m);
			}
		} catch (JSONException e) {
			throw new IOException("bad seed data", e);
		}
	}

	private static void index(JSONArray a, Map<String, JSONObject> map, String key) throws JSONException {
		for (int i = 0; i < a.length(); i++) {
			map.put(a.getJSONObject(i).getString(key), a.getJSONObject(i));
		}
	}

	private static long dayTime(int monthOffset, int dayOffset, String hhmm) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, monthOffset);
		c.add(Calendar.DAY_OF_MONTH, dayOffset);
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hhmm.substring(0, 2)));
		c.set(Calendar.MINUTE, Integer.parseInt(hhmm.substring(3, 5)));
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	// ---------------------------------------------------------------- HTTP

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			Map<String, String> p = new HashMap<String, String>();
			parseQuery(ex.getRequestURI().getRawQuery(), p);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parseQuery(new String(body, StandardCharsets.UTF_8), p);
			}
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host == null ? "127.0.0.1:" + getPort() : host) + "/";
			if (path.startsWith("/img/")) {
				send(ex, 200, "image/png", png(path));
			} else if (path.startsWith("/tv_api/")) {
				Object r;
				synchronized (this) {
					r = api(path.substring("/tv_api/".length()), p, body, base);
				}
				if (r == null) {
					send(ex, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
				} else if (r instanceof byte[]) {
					send(ex, 200, "application/vnd.android.package-archive", (byte[]) r);
				} else if (r instanceof String && ((String) r).startsWith("redirect:")) {
					ex.getResponseHeaders().set("Location", ((String) r).substring("redirect:".length()));
					send(ex, 302, "text/plain", new byte[0]);
				} else if (r instanceof String) {
					send(ex, 200, "text/html; charset=UTF-8", ((String) r).getBytes(StandardCharsets.UTF_8));
				} else {
					JSONObject resp = (JSONObject) r;
					if (!resp.has(CODE) && !resp.has("result_code")) {
						resp.put(CODE, "0");
					}
					resp.put("TimeStamp", time(System.currentTimeMillis()));
					String json = new JSONObject().put("Response", resp).toString();
					send(ex, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
				}
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	private static void parseQuery(String q, Map<String, String> p) {
		if (q == null || q.length() == 0) {
			return;
		}
		for (String pair : q.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			try {
				p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e) {
				// not form data (a binary upload sent as a form): skipped
			}
		}
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/** A solid PNG whose colour follows the path, so different images tell apart. */
	private static byte[] png(String path) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bos);
		return bos.toByteArray();
	}

	// ---------------------------------------------------------------- helpers

	private String time(long ms) {
		return timeFormat.format(new Date(ms));
	}

	private static JSONObject ok() {
		return new JSONObject();
	}

	private static JSONObject err(String code) throws JSONException {
		return new JSONObject().put(CODE, code);
	}

	private static String url(String base, String path) {
		return path == null || path.length() == 0 || path.startsWith("http") ? path : base + path.substring(1);
	}

	private JSONObject user(Map<String, String> p) {
		String id = p.get("user_id");
		return id == null ? null : users.get(id);
	}

	private JSONObject newUser(String nick) throws JSONException {
		String id = String.valueOf(nextUserId++);
		JSONObject u = initUser(new JSONObject().put("user_id", id).put("nick_name", nick == null ? "电视用户" + id : nick)
				.put("sina", "").put("qq", "").put("qzone", "").put("score", 0).put("follows", new JSONArray()));
		users.put(id, u);
		return u;
	}

	/** Gives the user the network's identity; a new grant lifts the network's expired mark. */
	private static void grant(JSONObject u, String net, String identity) throws JSONException {
		u.put(net, identity);
		if (u.has("expired")) {
			remove(u.getJSONArray("expired"), net);
		}
	}

	/** Adds a user's running state: messages read, identify history, unseen score change, score per action. */
	private static JSONObject initUser(JSONObject u) throws JSONException {
		return u.put("read", new JSONArray()).put("history", new JSONArray()).put("score_new", false).put("action_scores", new JSONObject());
	}

	private static boolean contains(JSONArray a, String v) {
		for (int i = 0; a != null && i < a.length(); i++) {
			if (v.equals(a.optString(i))) {
				return true;
			}
		}
		return false;
	}

	private static void remove(JSONArray a, String v) {
		for (int i = a.length() - 1; i >= 0; i--) {
			if (v.equals(a.optString(i))) {
				a.remove(i);
			}
		}
	}

	private static int page(Map<String, String> p, String key, int def) {
		try {
			return Math.max(1, Integer.parseInt(p.get(key)));
		} catch (Exception e) {
			return def;
		}
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static int compareVersion(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? num(x[i]) : 0) - (i < y.length ? num(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	/** A column in the keys its readers use: home events, identify results and followed columns. */
	private JSONObject column(JSONObject c, String base) throws JSONException {
		JSONObject tv = channels.get(c.getString("tv_id"));
		String img = url(base, c.optString("img", "/img/column/" + c.getString("id") + ".png"));
		String activeId = c.optString("active_id");
		String begin = time(c.getLong("begin_ms")), end = time(c.getLong("end_ms"));
		return new JSONObject().put("id", c.getString("id")).put("name", c.getString("name")).put("img", img)
				.put("begin", begin).put("end", end).put("type", "," + c.optString("type") + ",")
				.put("active_status", activeId.length() > 0 ? "1" : "0").put("active_id", activeId)
				.put("active_domain", activeId.length() > 0 ? base + "tv_api/" : "").put("active_type", c.optString("active_type"))
				.put("tv_id", tv.getString("id")).put("tv_name", tv.getString("name"))
				.put("column_id", c.getString("id")).put("column_name", c.getString("name")).put("column_img", img)
				.put("recommend_title", c.optString("title"))
				.put("tv_column_id", c.getString("id")).put("tv_column_name", c.getString("name"))
				.put("tv_column_img", img);
	}

	/** The given columns sorted by start, one page of them grouped by day. */
	private JSONObject columnPage(List<JSONObject> list, Map<String, String> p, String base) throws JSONException {
		list.sort((a, b) -> Long.compare(a.optLong("begin_ms"), b.optLong("begin_ms")));
		int size = page(p, "page_size", 15), page = page(p, "page", 1);
		JSONArray days = new JSONArray();
		JSONObject day = null;
		for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
			JSONObject c = column(list.get(i), base);
			String d = c.getString("begin").substring(0, 10);
			if (day == null || !d.equals(day.getString("day"))) {
				day = new JSONObject().put("day", d).put("epg", new JSONArray());
				days.put(day);
			}
			day.getJSONArray("epg").put(c);
		}
		return ok().put("total_page", (list.size() + size - 1) / size)
				.put("epgs", days).put("page_format", new JSONObject().put("id", seed.getJSONObject("app").getString("page_format")));
	}

	// ---------------------------------------------------------------- endpoints

	private Object api(String name, Map<String, String> p, byte[] body, String base) throws Exception {
		long now = System.currentTimeMillis();
		JSONObject u = user(p);
		switch (name) {
		case "clientVerify": {
			JSONObject app = seed.getJSONObject("app");
			String code = "0";
			String device = p.get("device_id");
			if (u == null && device != null && devices.containsKey(device)) {
				u = users.get(devices.get(device));
			}
			if (u == null) {
				u = newUser(null);
				code = "3127";
			}
			if (device != null && device.length() > 0) {
				devices.put(device, u.getString("user_id"));
			}
			JSONObject r = err(code).put("user_id", u.getString("user_id"))
					.put("score_new", u.getBoolean("score_new") ? "1" : "0").put("score_path", base + "tv_api/userScore")
					.put("appstoreURL", app.optString("appstore_url"));
			String version = p.containsKey("app_version") ? p.get("app_version") : latestVersion;
			if (compareVersion(version, latestVersion) < 0) {
				r.put("newVersion", "1").put("updateVersion", latestVersion)
						.put("updateURL", base + "tv_api/apk").put("updateMessage", app.getString("update_message"))
						.put("mustUpdate", compareVersion(version, minVersion) < 0 ? "1" : "0");
			} else {
				r.put("newVersion", "0");
			}
			return r;
		}
		case "apk":
			return apk(latestVersion);
		case "userScore": {
			if (u == null) {
				return page("我的积分", "<p>请先登录。</p>");
			}
			u.put("score_new", false);
			return page("我的积分", "<p>" + u.getString("nick_name") + "，您的总积分：<b id=\"score\">" + u.getInt("score") + "</b></p>");
		}
		case "recommendTvColumnsNew":
		case "activityTvColumns":
		case "userFollowTvColumns": {
			List<JSONObject> list = new ArrayList<JSONObject>();
			JSONArray follows = u == null ? new JSONArray() : u.getJSONArray("follows");
			for (JSONObject c : columns.values()) {
				// the home lists start with today's events
				boolean in = c.getLong("begin_ms") >= dayTime(0, 0, "00:00") && (name.startsWith("recommend") ? "1".equals(c.optString("recommend"))
						: name.startsWith("activity") ? c.optString("active_id").length() > 0 : contains(follows, c.getString("id")));
				if (in) {
					list.add(c);
				}
			}
			return columnPage(list, p, base);
		}
		case "indexAdvs": {
			JSONArray advs = new JSONArray();
			JSONArray seeded = seed.getJSONArray("index_advs");
			for (int i = 0; i < seeded.length(); i++) {
				JSONObject a = seeded.getJSONObject(i);
				advs.put(new JSONObject().put("title", a.getString("title"))
						.put("img", url(base, a.getString("img"))).put("url", url(base, a.optString("url")))
						.put("tv_id", a.optString("tv_id")).put("column_id", a.optString("column_id")));
			}
			return ok().put("advs", advs);
		}
		case "epgIdentify":
			return identify(p, body, base, now);
		case "epgIdentifyResult": {
			if (!p.containsKey("result")) {
				return new JSONObject().put("result_code", "1");
			}
			identifyLogs.add(new JSONObject().put("user_id", p.get("user_id")).put("result", p.get("result"))
					.put("count", p.get("count")).put("times", p.get("times")).put("time", time(now)));
			return new JSONObject().put("result_code", "0");
		}
		case "adPage": {
			String title = seed.getJSONObject("pages").optString(p.getOrDefault("id", ""), "");
			if (title.length() == 0) {
				return null;
			}
			return page(title, "<p>" + title + "</p><img src=\"" + base + "img/page/" + enc(p.get("id")) + ".png\"/>");
		}
		case "startPage": {
			return ok().put("img_url", url(base, seed.getJSONObject("start_image").optString("img")));
		}
		case "actionLog": {
			return ok();
		}
		case "changeUserAttention": {
			String columnId = p.getOrDefault("tv_column_id", "");
			if (u == null || !columns.containsKey(columnId)) {
				return err("1");
			}
			JSONArray follows = u.getJSONArray("follows");
			remove(follows, columnId);
			if ("add".equals(p.get("type"))) {
				follows.put(columnId);
			} else if (!"del".equals(p.get("type"))) {
				return err("1");
			}
			return ok();
		}
		case "userAttentionColumns": {
			List<JSONObject> list = new ArrayList<JSONObject>();
			JSONArray follows = u == null ? new JSONArray() : u.getJSONArray("follows");
			for (int i = follows.length() - 1; i >= 0; i--) {
				list.add(column(columns.get(follows.getString(i)), base));
			}
			return paged(list, p, "attentions");
		}
		case "identifyHistories": {
			List<JSONObject> list = new ArrayList<JSONObject>();
			JSONArray h = u == null ? new JSONArray() : u.getJSONArray("history");
			for (int i = h.length() - 1; i >= 0; i--) {
				list.add(h.getJSONObject(i));
			}
			return ok().put("histories", new JSONArray(list));
		}
		case "offerApps": {
			JSONArray apps = new JSONArray();
			JSONArray seeded = seed.getJSONArray("offer_apps");
			for (int i = 0; i < seeded.length(); i++) {
				JSONObject a = seeded.getJSONObject(i);
				apps.put(new JSONObject().put("name", a.getString("name")).put("description", a.getString("description"))
						.put("app_logo", url(base, a.getString("logo"))).put("url", url(base, a.getString("url"))));
			}
			return ok().put("apps", apps);
		}
		case "sysMsgCount":
		case "sysMessages": {
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject m : sysMsgs) {
				String to = m.optString("user_id");
				if (u != null && (to.length() == 0 || to.equals(u.getString("user_id")))) {
					mine.add(m);
				}
			}
			mine.sort((a, b) -> Long.compare(b.optLong("time_ms"), a.optLong("time_ms")));
			if (name.equals("sysMsgCount")) {
				int unread = 0;
				String newest = "";
				for (JSONObject m : mine) {
					if (!contains(u.getJSONArray("read"), m.getString("id")) && unread++ == 0) {
						newest = m.getString("content");
					}
				}
				return ok().put("count", String.valueOf(unread)).put("content", newest);
			}
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject m : mine) {
				int type = m.getInt("action_type");
				list.add(new JSONObject().put("id", m.getString("id")).put("content", m.getString("content"))
						.put("time", time(m.getLong("time_ms"))).put("action_type", type).put("action_id", m.optString("action_id"))
						.put("action_img", url(base, m.optString("img"))).put("api_domain", type == 2 ? base + "tv_api/" : ""));
			}
			JSONObject r = paged(list, p, "messages");
			JSONArray shown = r.getJSONArray("messages");
			for (int i = 0; u != null && i < shown.length(); i++) {
				String id = shown.getJSONObject(i).getString("id");
				if (!contains(u.getJSONArray("read"), id)) {
					u.getJSONArray("read").put(id);
				}
			}
			return r;
		}
		case "saveUserInfo": {
			String nick = p.getOrDefault("nick_name", "").trim();
			if (u == null || nick.length() == 0) {
				return err("1");
			}
			u.put("nick_name", nick);
			return ok();
		}
		case "loginWeibo":
		case "bindWeibo": {
			// A token "sina-<uid>-<uuid>" is of the Weibo account "sina-<uid>", which finds its user.
			String token = p.getOrDefault("token", "");
			int dash = token.indexOf('-', 5);
			boolean valid = "1".equals(p.get("type")) && token.startsWith("sina-") && dash > 5;
			String weibo = valid ? token.substring(0, dash) : null;
			JSONObject owner = null;
			for (JSONObject x : users.values()) {
				if (x.optString("sina").equals(weibo)) {
					owner = x;
				}
			}
			if (name.equals("bindWeibo")) {
				if (!valid || u == null) {
					return err("3118");
				}
				if (owner != null) {
					owner.put("sina", ""); // the account moves to the user who binds it
				}
				grant(u, "sina", weibo);
				return ok();
			}
			if (!valid) {
				return err("1");
			}
			if (owner == null) {
				// The device's own user signs in when it has no Sina account yet; else a new user.
				owner = u != null && u.optString("sina").length() == 0 ? u : newUser(null);
			}
			grant(owner, "sina", weibo);
			return account(ok(), owner);
		}
		case "loginQ":
		case "loginQQ": {
			String net = name.equals("loginQ") ? "qq" : "qzone";
			return page(name.equals("loginQ") ? "腾讯微博登录" : "QQ空间登录", "<form action=\"qqAuth\" method=\"get\">"
					+ "<input type=\"hidden\" name=\"net\" value=\"" + net + "\"/>"
					+ "<input type=\"hidden\" name=\"user_id\" value=\"" + (u == null ? "" : u.getString("user_id")) + "\"/>"
					+ "QQ号：<input name=\"account\"/> 密码：<input type=\"password\" name=\"password\"/>"
					+ "<button type=\"submit\">登录</button></form>");
		}
		case "qqAuth": {
			String net = p.getOrDefault("net", ""), account = p.getOrDefault("account", "").trim();
			String done = base + "tv_api/loginResult?";
			if (!(net.equals("qq") || net.equals("qzone")) || account.length() == 0 || p.getOrDefault("password", "").length() == 0) {
				return "redirect:" + done + "result-code=1";
			}
			String identity = "qq-" + account;
			JSONObject owner = null;
			for (JSONObject x : users.values()) {
				if (identity.equals(x.optString(net))) {
					owner = x;
				}
			}
			if (u != null) {
				if (owner != null && owner != u) {
					return "redirect:" + done + "result-code=3118";
				}
				owner = u;
			} else if (owner == null) {
				owner = newUser(account);
			}
			grant(owner, net, identity);
			JSONObject a = account(new JSONObject(), owner);
			return "redirect:" + done + "result-code=0&user_id=" + owner.getString("user_id") + "&nick_name=" + enc(a.getString("nick_name"))
					+ "&is_sweibo_check=" + a.get("is_sweibo_check") + "&is_qweibo_check=" + a.get("is_qweibo_check")
					+ "&is_qzweibo_check=" + a.get("is_qzweibo_check");
		}
		case "loginResult":
			return page("登录", "0".equals(p.get("result-code")) ? "<p>登录成功。</p>" : "<p>登录失败。</p>");
		case "share": {
			String[] nets = { "", "sina", "qq", "", "", "qzone" };
			int sns = page(p, "sns_id", 0);
			if (u == null || sns >= nets.length || nets[sns].length() == 0 || p.getOrDefault("content", "").length() == 0) {
				return err("1");
			}
			if (u.optString(nets[sns]).length() == 0 || contains(u.optJSONArray("expired"), nets[sns])) {
				return err("4113");
			}
			shares.add(new JSONObject().put("user_id", u.getString("user_id")).put("sns_id", sns).put("content", p.get("content"))
					.put("image_bytes", body.length).put("image_url", p.getOrDefault("image_url", "")));
			return ok();
		}
		case "tvColumnInfo": {
			JSONObject c = columns.get(p.getOrDefault("tv_column_id", ""));
			if (c == null) {
				return err("1");
			}
			JSONObject r = ok().put("column", column(c, base).put("description", c.optString("description", c.optString("title"))));
			JSONObject v = vote(c.getString("id"));
			if (v != null) {
				JSONArray options = new JSONArray(), o = v.getJSONArray("options");
				for (int i = 0; i < o.length(); i++) {
					options.put(new JSONObject().put("option_id", o.getJSONObject(i).getString("id")).put("content", o.getJSONObject(i).getString("content")));
				}
				JSONArray mine = u == null ? null : v.getJSONObject("voters").optJSONArray(u.getString("user_id"));
				StringBuilder ids = new StringBuilder();
				for (int i = 0; mine != null && i < mine.length(); i++) {
					ids.append(i > 0 ? "," : "").append(mine.getString(i));
				}
				r.put("vote", new JSONObject().put("vote_id", v.getString("id")).put("title", v.getString("title"))
						.put("user_vote_ids", ids.toString()).put("options", options));
			}
			return r;
		}
		case "previousColumns": {
			JSONObject c = columns.get(p.getOrDefault("tv_column_id", ""));
			if (c == null) {
				return err("1");
			}
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject o : columns.values()) {
				if (o.getString("tv_id").equals(c.getString("tv_id")) && o.getString("name").equals(c.getString("name"))
						&& o.getLong("begin_ms") < c.getLong("begin_ms")) {
					list.add(o);
				}
			}
			list.sort((a, b) -> Long.compare(b.optLong("begin_ms"), a.optLong("begin_ms")));
			JSONArray out = new JSONArray();
			for (JSONObject o : list) {
				out.put(new JSONObject().put("id", o.getString("id")).put("title", o.optString("title", o.getString("name")))
						.put("begin", time(o.getLong("begin_ms"))));
			}
			return ok().put("columns", out);
		}
		case "vote": {
			JSONObject v = votes.get(p.getOrDefault("vote_id", ""));
			String optionId = p.getOrDefault("option_id", "");
			JSONObject opt = v == null ? null : option(v, optionId);
			if (u == null || opt == null) {
				return err("1");
			}
			String uid = u.getString("user_id");
			JSONObject voters = v.getJSONObject("voters");
			if (!voters.has(uid)) {
				voters.put(uid, new JSONArray());
			}
			if (!contains(voters.getJSONArray(uid), optionId)) {
				voters.getJSONArray(uid).put(optionId);
				for (JSONObject r : rooms.values()) {
					if (r.getString("column_id").equals(v.getString("column_id")) && "1".equals(r.getString("type"))) {
						addChatMsg(r.getString("id"), "4", uid, nick(uid) + " 投票支持了" + opt.getString("content"));
					}
				}
			}
			return ok();
		}
		case "createChatRoom": {
			String columnId = p.getOrDefault("tv_column_id", ""), title = p.getOrDefault("name", "").trim();
			if (u == null || !columns.containsKey(columnId) || title.length() == 0) {
				return err("1");
			}
			String id = String.valueOf(++nextId);
			rooms.put(id, new JSONObject().put("id", id).put("column_id", columnId).put("name", title)
					.put("description", p.getOrDefault("description", "")).put("type", "0").put("max", 100).put("online", 0)
					.put("create_user", u.getString("user_id")).put("members", new JSONArray().put(u.getString("user_id")))
					.put("kicked", new JSONArray()));
			return ok();
		}
		case "chatMsgs":
		case "sendChatMsg": {
			JSONObject r = rooms.get(p.getOrDefault("chatroom_id", ""));
			if (r == null) {
				return err("3156");
			}
			if (u == null || !contains(r.getJSONArray("members"), u.getString("user_id"))) {
				return err("3166");
			}
			if (name.equals("sendChatMsg")) {
				String content = p.getOrDefault("content", "").trim();
				if (content.length() == 0) {
					return err("1");
				}
				addChatMsg(r.getString("id"), "1", u.getString("user_id"), content);
				return ok();
			}
			long last = p.getOrDefault("last_id", "").length() == 0 ? 0 : Long.parseLong(p.get("last_id"));
			JSONObject v = vote(r.getString("column_id"));
			JSONArray out = new JSONArray();
			for (JSONObject m : chatMsgs) {
				if (!m.getString("room_id").equals(r.getString("id")) || Long.parseLong(m.getString("id")) <= last) {
					continue;
				}
				String sender = m.getString("user_id");
				JSONObject o = new JSONObject().put("id", m.getString("id")).put("type", m.getString("type"))
						.put("content", m.getString("content")).put("user_id", sender).put("nick_name", nick(sender))
						.put("avatar", base + "img/avatar/" + sender + ".png");
				JSONArray side = v == null ? null : v.getJSONObject("voters").optJSONArray(sender);
				if ("1".equals(r.getString("type")) && side != null && side.length() > 0) {
					JSONObject opt = option(v, side.getString(side.length() - 1));
					if (opt != null) {
						o.put("option_id", opt.getString("id")).put("option_content", opt.getString("content"));
					}
				}
				JSONArray ranks = m.optJSONArray("ranks");
				if (ranks != null) {
					String rank = "-";
					for (int i = 0; i < ranks.length(); i++) {
						if (ranks.getJSONObject(i).getString("user_id").equals(u.getString("user_id"))) {
							rank = ranks.getJSONObject(i).getString("rank");
						}
					}
					o.put("show_type", "1").put("ranks", ranks).put("user_rank", rank);
				}
				out.put(o);
				if (out.length() == 50) {
					break;
				}
			}
			return ok().put("msgs", out);
		}
		case "chatRooms": {
			String columnId = p.getOrDefault("tv_column_id", "");
			JSONArray list = new JSONArray();
			for (JSONObject r : rooms.values()) {
				if (columnId.equals(r.getString("column_id"))) {
					list.put(room(r));
				}
			}
			JSONObject c = columns.get(columnId);
			return ok().put("cover", c == null ? "" : url(base, c.optString("img", "/img/column/" + columnId + ".png"))).put("chatrooms", list);
		}
		case "joinChatRoom": {
			JSONObject r = rooms.get(p.getOrDefault("chatroom_id", ""));
			if (r == null) {
				return err("3156");
			}
			if (u == null || contains(r.getJSONArray("kicked"), u.getString("user_id"))) {
				return err("3150");
			}
			JSONArray members = r.getJSONArray("members");
			if (contains(members, u.getString("user_id"))) {
				return ok();
			}
			if (online(r) >= r.getInt("max")) {
				return err("3157");
			}
			JSONObject v = vote(r.getString("column_id"));
			if ("1".equals(r.getString("type")) && (v == null || !v.getJSONObject("voters").has(u.getString("user_id")))) {
				return err("3166");
			}
			members.put(u.getString("user_id"));
			addChatMsg(r.getString("id"), "2", u.getString("user_id"), u.getString("nick_name") + " 进入了聊天室");
			return ok();
		}
		case "kickOutChatRoom": {
			JSONObject r = rooms.get(p.getOrDefault("chatroom_id", ""));
			if (r == null) {
				return err("3156");
			}
			String target = "1".equals(p.get("is_self")) ? (u == null ? "" : u.getString("user_id")) : p.getOrDefault("kick_user_id", "");
			if (!"1".equals(p.get("is_self"))) {
				if (u == null || !u.getString("user_id").equals(r.getString("create_user")) || target.equals(r.getString("create_user"))) {
					return err("3118");
				}
				r.getJSONArray("kicked").put(target);
			}
			if (!contains(r.getJSONArray("members"), target)) {
				return err("3156");
			}
			remove(r.getJSONArray("members"), target);
			addChatMsg(r.getString("id"), "3", target, nick(target) + ("1".equals(p.get("is_self")) ? " 离开了聊天室" : " 被请出了聊天室"));
			return ok();
		}
		case "getAction":
		case "answer":
		case "getActionShare": {
			String id = p.getOrDefault("active_id", "");
			if (name.equals("getActionShare")) {
				id = p.getOrDefault("link_id", "").replaceAll("-.*", "");
			}
			JSONObject a = actions.get(id);
			if (a == null) {
				return err("1");
			}
			long[] at = actionTime(a, now);
			settle(a, at);
			if (name.equals("getAction")) {
				return actionState(a, at, u, base);
			}
			String link = id + "-" + at[0];
			if (name.equals("getActionShare")) {
				return share(a, p.getOrDefault("link_id", ""), u);
			}
			return answer(a, at, link, p, u);
		}
		default:
			return null;
		}
	}

	/** An operator's push to one user (type 1 column, 2 quiz, 3 notice), unread until listed by sysMessages. */
	public synchronized void pushSysMessage(String userId, int type, String actionId, String content) throws JSONException {
		sysMsgs.add(new JSONObject().put("id", String.valueOf(nextId++)).put("user_id", userId).put("action_type", type)
				.put("action_id", actionId).put("content", content).put("time_ms", System.currentTimeMillis()));
	}

	/** What the server holds, for a run to check (JSON texts): the identify result logs and the posted shares. */
	public synchronized String identifyLogs() {
		return new JSONArray(identifyLogs).toString();
	}

	public synchronized String shares() {
		return new JSONArray(shares).toString();
	}

	private static JSONObject paged(List<JSONObject> list, Map<String, String> p, String key) throws JSONException {
		int size = page(p, "page_size", 15), page = page(p, "page", 1);
		JSONArray a = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
			a.put(list.get(i));
		}
		return ok().put(key, a).put("total_page", (list.size() + size - 1) / size);
	}

	private static JSONObject account(JSONObject r, JSONObject u) throws JSONException {
		return r.put("user_id", u.getString("user_id")).put("nick_name", u.getString("nick_name"))
				.put("is_sweibo_check", u.optString("sina").length() > 0 ? "1" : "0")
				.put("is_qweibo_check", u.optString("qq").length() > 0 ? "1" : "0")
				.put("is_qzweibo_check", u.optString("qzone").length() > 0 ? "1" : "0");
	}

	// ---------------------------------------------------------------- chat rooms and votes

	private static int online(JSONObject r) throws JSONException {
		return r.getInt("online") + r.getJSONArray("members").length();
	}

	private JSONObject vote(String columnId) {
		for (JSONObject v : votes.values()) {
			if (columnId.equals(v.optString("column_id"))) {
				return v;
			}
		}
		return null;
	}

	private JSONObject room(JSONObject r) throws JSONException {
		JSONArray pk = new JSONArray();
		JSONObject v = vote(r.getString("column_id"));
		if ("1".equals(r.getString("type")) && v != null) {
			JSONArray o = v.getJSONArray("options");
			for (int i = 0; i < o.length() && i < 2; i++) {
				pk.put(new JSONObject().put("option_id", o.getJSONObject(i).getString("id")).put("content", o.getJSONObject(i).getString("content")));
			}
		}
		return new JSONObject().put("id", r.getString("id")).put("type", r.getString("type")).put("name", r.getString("name"))
				.put("description", r.getString("description")).put("online_num", String.valueOf(online(r)))
				.put("max_num", String.valueOf(r.getInt("max"))).put("create_user", r.getString("create_user")).put("pk_list", pk);
	}

	// ---------------------------------------------------------------- interactive actions

	/** {round, second within the cycle, index of the current step} of an action at time now. */
	private long[] actionTime(JSONObject a, long now) throws JSONException {
		long elapsed = (now - startTime) / 1000 + a.getInt("phase");
		int cycle = a.getInt("cycle");
		long pos = elapsed % cycle;
		JSONArray steps = a.getJSONArray("steps");
		int idx = 0;
		for (int i = 0; i < steps.length(); i++) {
			if (steps.getJSONArray(i).getInt(0) <= pos) {
				idx = i;
			}
		}
		return new long[] { elapsed / cycle, pos, idx };
	}

	/** A run's clock: moves the action's schedule forward to the start of the next step with this code. */
	public synchronized void skipTo(String id, int step) throws JSONException {
		JSONObject a = actions.get(id);
		JSONArray steps = a.getJSONArray("steps");
		int cycle = a.getInt("cycle");
		long pos = actionTime(a, System.currentTimeMillis())[1];
		for (int i = 0; i < steps.length(); i++) {
			if (steps.getJSONArray(i).getInt(1) == step) {
				a.put("phase", a.getInt("phase") + (steps.getJSONArray(i).getInt(0) - pos + cycle) % cycle);
				return;
			}
		}
	}

	/** Index of the options step (2) in the action's schedule; answers close when it ends. */
	private static int optionsIndex(JSONObject a) throws JSONException {
		JSONArray steps = a.getJSONArray("steps");
		for (int i = 0; i < steps.length(); i++) {
			if (steps.getJSONArray(i).getInt(1) == 2) {
				return i;
			}
		}
		return steps.length();
	}

	private static JSONObject option(JSONObject a, String id) throws JSONException {
		JSONArray o = a.getJSONArray("options");
		for (int i = 0; i < o.length(); i++) {
			if (o.getJSONObject(i).getString("id").equals(id)) {
				return o.getJSONObject(i);
			}
		}
		return null;
	}

	/**
	 * Scores every closed round of the action once: a right answer earns the option's score, twice
	 * that in the high-risk mode, where a wrong answer loses the option's score.
	 */
	private void settle(JSONObject a, long[] at) throws JSONException {
		String id = a.getString("id");
		for (String key : new ArrayList<String>(answers.keySet())) {
			if (!key.startsWith(id + "-") || gained.containsKey(key)
					|| (key.equals(id + "-" + at[0]) && at[2] <= optionsIndex(a))) {
				continue;
			}
			Map<String, Integer> g = new HashMap<String, Integer>();
			for (Map.Entry<String, List<String>> e : answers.get(key).entrySet()) {
				String opt = e.getValue().get(e.getValue().size() - 1);
				int score = option(a, opt).getInt("score");
				boolean adv = advances.get(key).get(e.getKey());
				int d = opt.equals(a.getString("right")) ? (adv ? 2 * score : score) : (adv ? -score : 0);
				g.put(e.getKey(), d);
				JSONObject usr = users.get(e.getKey());
				usr.put("score", usr.getInt("score") + d).put("score_new", d != 0 || usr.getBoolean("score_new"));
				usr.getJSONObject("action_scores").put(id, usr.getJSONObject("action_scores").optInt(id) + d);
			}
			gained.put(key, g);
			rankNotice(a);
		}
	}

	/** Posts the action's ranking of their members to the chat rooms of its column. */
	private void rankNotice(JSONObject a) throws JSONException {
		String id = a.getString("id");
		for (JSONObject r : rooms.values()) {
			if (!r.getString("column_id").equals(a.getString("column_id"))) {
				continue;
			}
			List<JSONObject> players = new ArrayList<JSONObject>();
			JSONArray members = r.getJSONArray("members");
			for (int i = 0; i < members.length(); i++) {
				JSONObject x = users.get(members.getString(i));
				if (x != null && x.getJSONObject("action_scores").has(id)) {
					players.add(x);
				}
			}
			if (players.isEmpty()) {
				continue;
			}
			players.sort((x, y) -> y.optJSONObject("action_scores").optInt(id) - x.optJSONObject("action_scores").optInt(id));
			JSONArray ranks = new JSONArray();
			for (int i = 0; i < players.size(); i++) {
				ranks.put(new JSONObject().put("rank", String.valueOf(i + 1)).put("user_id", players.get(i).getString("user_id"))
						.put("nick_name", players.get(i).getString("nick_name"))
						.put("score", String.valueOf(players.get(i).getJSONObject("action_scores").optInt(id))));
			}
			addChatMsg(r.getString("id"), "0", "", a.getString("activity_name") + " 本轮积分排行").put("ranks", ranks);
		}
	}

	/** The action as the user sees it now. */
	private JSONObject actionState(JSONObject a, long[] at, JSONObject u, String base) throws JSONException {
		String id = a.getString("id"), link = id + "-" + at[0];
		String uid = u == null ? "" : u.getString("user_id");
		JSONArray steps = a.getJSONArray("steps");
		int oi = optionsIndex(a), idx = (int) at[2];
		List<String> mine = answers.containsKey(link) ? answers.get(link).get(uid) : null;
		if (idx == oi && mine != null && idx + 1 < steps.length()) {
			idx++; // answered: the user waits for the result
		}
		int next = idx + 1 < steps.length() ? steps.getJSONArray(idx + 1).getInt(0) : a.getInt("cycle");
		JSONArray options = new JSONArray();
		JSONArray o = a.getJSONArray("options");
		for (int i = 0; i < o.length(); i++) {
			options.put(new JSONObject().put("option_id", o.getJSONObject(i).getString("id"))
					.put("content", o.getJSONObject(i).getString("content")).put("score", o.getJSONObject(i).getString("score")));
		}
		JSONObject preload = new JSONObject();
		for (String t : new String[] { "templet_tile", "templet_icon", "templet_circle", "templet_rectangle" }) {
			preload.put(t, base + "img/template/" + id + "/" + t + ".png");
		}
		JSONObject r = ok().put("step", String.valueOf(steps.getJSONArray(idx).getInt(1))).put("type", a.getString("type"))
				.put("title", a.getString("title")).put("activity_name", a.getString("activity_name")).put("activity_status", "1")
				.put("link_id", link).put("comment", a.getString("comment")).put("description", a.getString("description"))
				.put("show_desc", a.getString("show_desc")).put("display", a.getString("display"))
				.put("real_time", url(base, a.optString("real_time"))).put("remain_time", String.valueOf(next - at[1]))
				.put("option_num", String.valueOf(o.length()))
				.put("limit_num", String.valueOf(a.getInt("limit_num") - (mine == null ? 0 : mine.size())))
				.put("option_list", options).put("score_list", a.optJSONArray("score_list") == null ? new JSONArray() : a.getJSONArray("score_list"))
				.put("preload", preload).put("total_score", u == null ? "0" : String.valueOf(u.getInt("score")));
		if (mine != null) {
			JSONObject opt = option(a, mine.get(mine.size() - 1));
			r.put("user_option_id", opt.getString("id")).put("user_option_content", opt.getString("content"))
					.put("user_option_score", opt.getString("score"));
		}
		Map<String, Integer> g = gained.get(link);
		if (at[2] > oi) {
			// Answers are closed: the statistics and the user's result.
			Map<String, Integer> counts = new HashMap<String, Integer>();
			Map<String, List<String>> all = answers.containsKey(link) ? answers.get(link) : new HashMap<String, List<String>>();
			for (List<String> l : all.values()) {
				counts.merge(l.get(l.size() - 1), 1, Integer::sum);
			}
			JSONArray stats = new JSONArray();
			for (int i = 0; i < o.length(); i++) {
				String oid = o.getJSONObject(i).getString("id");
				stats.put(new JSONObject().put("option_id", oid).put("content", o.getJSONObject(i).getString("content"))
						.put("rate", String.valueOf(all.isEmpty() ? 0 : Math.round(100.0 * counts.getOrDefault(oid, 0) / all.size())))
						.put("answer", oid.equals(a.getString("right")) ? "1" : "0"));
			}
			int d = g == null || !g.containsKey(uid) ? 0 : g.get(uid);
			r.put("stat_list", stats).put("score", String.valueOf(Math.abs(d)))
					.put("isAnswer", mine == null ? "0" : mine.get(mine.size() - 1).equals(a.getString("right")) ? "1" : "-1");
		}
		// The rank of everyone who scored in this action.
		List<JSONObject> players = new ArrayList<JSONObject>();
		for (JSONObject x : users.values()) {
			if (x.getJSONObject("action_scores").has(id)) {
				players.add(x);
			}
		}
		players.sort((x, y) -> y.optJSONObject("action_scores").optInt(id) - x.optJSONObject("action_scores").optInt(id));
		JSONArray top = new JSONArray();
		int mineScore = u == null ? 0 : u.getJSONObject("action_scores").optInt(id), lower = 0;
		for (int i = 0; i < players.size(); i++) {
			int sc = players.get(i).getJSONObject("action_scores").optInt(id);
			if (i < 10) {
				top.put(new JSONObject().put("rank", String.valueOf(i + 1)).put("nick_name", players.get(i).getString("nick_name"))
						.put("score", String.valueOf(sc)));
			}
			lower += sc < mineScore ? 1 : 0;
		}
		return r.put("top", top).put("activity_score", String.valueOf(mineScore))
				.put("item_score", u == null ? "0" : String.valueOf(u.getInt("score")))
				.put("rate", String.valueOf(players.isEmpty() ? 0 : 100 * lower / players.size()));
	}

	/** Records an answer of the current round while its options are open, up to limit_num per user. */
	private JSONObject answer(JSONObject a, long[] at, String link, Map<String, String> p, JSONObject u) throws JSONException {
		String optionId = p.getOrDefault("option_id", "");
		if (u == null || !link.equals(p.get("link_id")) || at[2] != optionsIndex(a) || option(a, optionId) == null) {
			return err("1");
		}
		String uid = u.getString("user_id");
		answers.computeIfAbsent(link, k -> new HashMap<String, List<String>>());
		List<String> mine = answers.get(link).computeIfAbsent(uid, k -> new ArrayList<String>());
		if (mine.size() >= a.getInt("limit_num")) {
			return err("1");
		}
		mine.add(optionId);
		advances.computeIfAbsent(link, k -> new HashMap<String, Boolean>()).put(uid, "1".equals(p.get("is_advance")));
		return ok();
	}

	private JSONObject share(JSONObject a, String link, JSONObject u) throws JSONException {
		Map<String, List<String>> all = answers.get(link);
		List<String> mine = all == null || u == null ? null : all.get(u.getString("user_id"));
		int n = all == null ? 0 : all.size();
		String text = mine == null ? "我正在参与《" + a.getString("activity_name") + "》，本轮已有" + n + "人参与，快来一起玩！"
				: "我在《" + a.getString("activity_name") + "》中选择了“" + option(a, mine.get(mine.size() - 1)).getString("content")
						+ "”，本轮已有" + n + "人参与，快来一起玩！";
		return ok().put("share_text", text);
	}

	private static String page(String title, String content) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3>" + content + "</body></html>";
	}

	/** The upgrade package: a small archive naming the version it carries. */
	private static byte[] apk(String version) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bos);
		zip.putNextEntry(new ZipEntry("version.txt"));
		zip.write(version.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return bos.toByteArray();
	}

	// ---------------------------------------------------------------- identify

	/**
	 * Finds the seeded channels whose tone carries a good share of the uploaded sound's energy.
	 * Silence or sound without such a tone confirms nothing.
	 */
	private JSONObject identify(Map<String, String> p, byte[] wav, String base, long now) throws JSONException {
		int rate = 8000, off = 0, len = wav.length;
		if (len >= 12 && new String(wav, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")) {
			int i = 12;
			while (i + 8 <= wav.length) {
				String id = new String(wav, i, 4, StandardCharsets.US_ASCII);
				int size = le(wav, i + 4, 4);
				if (id.equals("fmt ")) {
					rate = le(wav, i + 12, 4);
				} else if (id.equals("data")) {
					off = i + 8;
					len = Math.min(size, wav.length - off);
					break;
				}
				i += 8 + size;
			}
		}
		double[] s = new double[len / 2];
		double energy = 0;
		for (int i = 0; i < s.length; i++) {
			s[i] = (short) le(wav, off + 2 * i, 2) / 32768.0;
			energy += s[i] * s[i];
		}
		energy = s.length == 0 ? 0 : energy / s.length;
		JSONArray epgs = new JSONArray();
		String adUrl = "";
		// Below about -50 dBFS counts as silence.
		if (energy > 1e-5) {
			for (JSONObject tv : channels.values()) {
				if (tonePower(s, rate, tv.getDouble("tone")) / energy < 0.15) {
					continue;
				}
				epgs.put(epg(tv, base, now));
				JSONObject ad = tv.optJSONObject("ad");
				if (ad != null) {
					adUrl = url(base, ad.getString("url"));
				}
				if (user(p) != null) {
					JSONObject c = currentColumn(tv.getString("id"), now);
					user(p).getJSONArray("history").put(new JSONObject().put("tv_id", tv.getString("id")).put("tv_name", tv.getString("name"))
							.put("tv_column_id", c == null ? "" : c.getString("id")).put("tv_column_name", c == null ? "" : c.getString("name"))
							.put("time", time(now)));
				}
			}
		}
		JSONObject r = ok().put("confirm", epgs.length() > 0 ? "1" : "0").put("max_time", seed.getJSONObject("identify").getString("max_time"))
				.put("epgs", epgs);
		if (adUrl.length() > 0) {
			r.put("ad_url", adUrl);
		}
		return r;
	}

	private static int le(byte[] b, int off, int n) {
		int v = 0;
		for (int i = n - 1; i >= 0; i--) {
			v = (v << 8) | (off + i < b.length ? b[off + i] & 0xff : 0);
		}
		return v;
	}

	/** Mean power of the tone near freq (Goertzel, searched over +-20 Hz), on the scale of the signal's mean square. */
	private static double tonePower(double[] s, int rate, double freq) {
		double best = 0;
		for (double f = freq - 20; f <= freq + 20; f += 5) {
			double w = 2 * Math.PI * f / rate, k = 2 * Math.cos(w), s1 = 0, s2 = 0;
			for (double x : s) {
				double s0 = x + k * s1 - s2;
				s2 = s1;
				s1 = s0;
			}
			double mag = s1 * s1 + s2 * s2 - k * s1 * s2;
			best = Math.max(best, 2 * mag / ((double) s.length * s.length));
		}
		return best;
	}

	/** The column of a channel on air at time now, or else the one starting next. */
	private JSONObject currentColumn(String tvId, long now) {
		JSONObject next = null;
		for (JSONObject c : columns.values()) {
			if (!tvId.equals(c.optString("tv_id"))) {
				continue;
			}
			if (c.optLong("begin_ms") <= now && now < c.optLong("end_ms")) {
				return c;
			}
			if (c.optLong("begin_ms") > now && (next == null || c.optLong("begin_ms") < next.optLong("begin_ms"))) {
				next = c;
			}
		}
		return next;
	}

	/** A channel with its programmes from the one on air onwards. */
	private JSONObject epg(JSONObject tv, String base, long now) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : columns.values()) {
			if (tv.getString("id").equals(c.getString("tv_id")) && c.getLong("end_ms") > now) {
				list.add(c);
			}
		}
		list.sort((a, b) -> Long.compare(a.optLong("begin_ms"), b.optLong("begin_ms")));
		JSONArray epg = new JSONArray();
		for (JSONObject c : list) {
			epg.put(column(c, base));
		}
		return new JSONObject().put("id", tv.getString("id")).put("name", tv.getString("name"))
				.put("img", url(base, tv.getString("img"))).put("epg", epg);
	}

	private JSONObject addChatMsg(String roomId, String type, String userId, String content) throws JSONException {
		JSONObject m = new JSONObject().put("id", String.valueOf(++nextId)).put("room_id", roomId).put("type", type)
				.put("user_id", userId).put("content", content);
		chatMsgs.add(m);
		return m;
	}

	private String nick(String userId) {
		JSONObject u = users.get(userId);
		return u == null ? "" : u.optString("nick_name");
	}
}
