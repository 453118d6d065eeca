// Stand-in for the app's backend server: answers every request UtilsUrl builds (accounts, SMS codes, the hall, offers,
// records, messages, pages, images, game files, the app version) from stubs/server/data.json and its own memory.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * The backend on 127.0.0.1. JSON answers are {status: 1|0, info, data}; paths in the data ("img/..", "files/..",
 * "page/..") are answered absolute with this server's own base address.
 */
public class BackendServer {

	private static final int PAGE = 20;
	private static final Set<String> URL_KEYS = Set.of("img", "cover", "url", "down_url", "avatar", "path");

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final String base;
	private final JsonObject data;
	private final Map<String, JsonObject> tokens = new HashMap<>(); // user token -> account
	private final Map<String, String[]> sms = new HashMap<>(); // sms token -> {phone, code, type}
	private final Map<String, String> lastCode = new HashMap<>(); // phone -> last code sent
	private final List<JsonObject> feedback = new ArrayList<>();
	private final Map<String, byte[]> images = new HashMap<>();
	private final SecureRandom random = new SecureRandom();

	private BackendServer(int port) throws IOException {
		try (Reader in = Files.newBufferedReader(Paths.get("stubs/server/data.json"), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(in).getAsJsonObject();
		}
		long now = System.currentTimeMillis();
		stamp(data.getAsJsonArray("games"), "days_ago", 24, "time", now);
		for (JsonElement a : data.getAsJsonArray("accounts")) {
			for (String list : new String[] { "invite_rebates", "pay_rebates", "firstpay" }) {
				stamp(a.getAsJsonObject().getAsJsonArray(list), "hours_ago", 1, "create_time", now);
			}
			stamp(a.getAsJsonObject().getAsJsonArray("notes"), "hours_ago", 1, "notes_time", now);
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		http.createContext("/", this::handle);
		http.setExecutor(pool);
	}

	/** Loads stubs/server/data.json (relative to the working directory) and serves on 127.0.0.1:port. */
	public static BackendServer start(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		BackendServer server = new BackendServer(port);
		server.http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The last SMS code sent to the phone, null if none. */
	public synchronized String smsCode(String phone) {
		return lastCode.get(phone);
	}

	/** The push client id bound to the phone's account, "" if none. */
	public synchronized String clientId(String phone) {
		return str(account(phone), "cid");
	}

	/** The text of the last feedback kept, null if none. */
	public synchronized String lastFeedback() {
		return feedback.isEmpty() ? null : str(feedback.get(feedback.size() - 1), "content");
	}

	public static void main(String[] args) throws IOException {
		BackendServer server = start(8765);
		System.out.println("Backend stand-in on " + server.base);
	}

	/** Turns a relative age ("hours_ago": n) into an absolute epoch-millisecond time. */
	private static void stamp(JsonArray list, String from, int hours, String to, long now) {
		for (JsonElement e : list) {
			JsonObject o = e.getAsJsonObject();
			o.addProperty(to, now - o.remove(from).getAsLong() * hours * 3600_000L);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			String path = ex.getRequestURI().getPath().substring(1);
			Map<String, String> p = params(ex);
			if (path.startsWith("api/") || path.equals("app/version")) {
				String answer;
				synchronized (this) {
					JsonObject o = api(path, p);
					answer = o == null ? null : new Gson().toJson(absolute(o));
				}
				if (answer == null) {
					send(ex, 404, "text/plain", "no such request".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
				}
			} else if (path.startsWith("page/") && data.getAsJsonObject("pages").has(path.substring(5))) {
				send(ex, 200, "text/html; charset=utf-8", page(path.substring(5), p.get("code")));
			} else if (path.matches("img/[\\w-]+\\.png")) {
				send(ex, 200, "image/png", image(path.substring(4)));
			} else if (path.startsWith("files/")) {
				file(ex, path);
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			// the client went away mid-answer (a paused download)
		}
	}

	/** The query and the form-encoded body, UTF-8. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
			if (!pair.isEmpty()) {
				int i = pair.indexOf('=');
				p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
						i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}

	// ---------------------------------------------------------------- the API

	private JsonObject api(String path, Map<String, String> p) {
		JsonObject user = tokens.get(p.getOrDefault("token", ""));
		String mobile = p.getOrDefault("mobile", "");
		switch (path) {
		case "api/login": {
			JsonObject a = account(mobile);
			if (a == null || !str(a, "password").equals(p.get("password")))
				return fail("手机号或密码错误");
			return ok("登录成功", user(a, newToken(a)));
		}
		case "api/login_status":
			return user == null ? fail("登录已失效，请重新登录") : ok("", user(user, p.get("token")));
		case "api/mobile_code":
			return mobileCode(mobile, p.get("type"));
		case "api/reg": {
			String error = account(mobile) != null ? "该手机号已注册"
					: p.getOrDefault("password", "").length() < 6 ? "密码至少6位" : checkCode(p, "reg");
			if (error != null)
				return fail(error);
			JsonObject a = new JsonObject();
			String uid = String.valueOf(10001 + data.getAsJsonArray("accounts").size());
			a.addProperty("uid", uid);
			a.addProperty("mobile", mobile);
			a.addProperty("password", p.get("password"));
			a.addProperty("username", "user" + uid);
			a.addProperty("avatar", "");
			a.addProperty("uidcode", "INV" + uid);
			for (String list : new String[] { "grabbed", "invite_rebates", "pay_rebates", "firstpay", "notes" })
				a.add(list, new JsonArray());
			data.getAsJsonArray("accounts").add(a);
			return ok("注册成功", user(a, newToken(a)));
		}
		case "api/getpass":
		case "api/password": {
			JsonObject a = account(mobile);
			boolean change = path.equals("api/password");
			String error = change && user == null ? "登录已失效，请重新登录"
					: change && user != a ? "请输入当前帐号的手机号"
					: a == null ? "该手机号未注册"
					: p.getOrDefault("password", "").length() < 6 ? "密码至少6位" : checkCode(p, "getpass");
			if (error != null)
				return fail(error);
			a.addProperty("password", p.get("password"));
			tokens.values().removeIf(t -> t == a);
			return ok("密码已修改，请重新登录", null);
		}
		case "api/sign_out":
			return tokens.remove(p.getOrDefault("token", "")) == null ? fail("未登录") : ok("已退出登录", null);
		case "api/client_alias_bind": {
			if (user == null)
				return fail("请先登录");
			String cid = p.getOrDefault("cid", "");
			if (cid.isEmpty())
				return fail("client id 为空");
			for (JsonElement a : data.getAsJsonArray("accounts"))
				if (cid.equals(str(a.getAsJsonObject(), "cid")))
					a.getAsJsonObject().remove("cid");
			user.addProperty("cid", cid);
			return ok("绑定成功", null);
		}
		case "api/welcome": {
			JsonObject w = data.getAsJsonObject("welcome").deepCopy();
			w.add("service_qq", data.getAsJsonObject("contact").get("service_qq"));
			return ok("", w);
		}
		case "api/home_slides":
			return ok("", data.get("slides"));
		case "api/category": {
			JsonObject c = new JsonObject();
			c.add("en_category", counted("en_category", "en"));
			c.add("game_category", counted("game_category", "category"));
			return ok("", c);
		}
		case "api/lists":
			return ok("", paged(hall(p), p));
		case "api/today": {
			int day = "2".equals(p.get("type")) ? 1 : 0;
			List<JsonElement> list = new ArrayList<>();
			for (JsonElement e : data.getAsJsonArray("offers")) {
				JsonObject o = e.getAsJsonObject();
				if (o.get("day").getAsInt() == day) {
					JsonObject row = o.deepCopy();
					row.addProperty("buying", grabbed(user, str(o, "id")) ? "1" : "0");
					list.add(row);
				}
			}
			return ok("", paged(list, p));
		}
		case "api/buying":
			return grab(user, p.getOrDefault("id", ""));
		case "api/invite_rebate_stat": {
			if (user == null)
				return fail("请先登录");
			long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
			JsonObject s = new JsonObject();
			s.addProperty("today_amount", sum(user, "invite_rebates", today));
			s.addProperty("friends", String.valueOf(friends(user)));
			s.addProperty("amount", sum(user, "invite_rebates", 0));
			return ok("", s);
		}
		case "api/invite_rebate":
			return records(user, "invite_rebates", "create_time", p);
		case "api/pay_rebate":
			return records(user, "pay_rebates", "create_time", p);
		case "api/firstpay":
			return records(user, "firstpay", "create_time", p);
		case "api/notes":
			return records(user, "notes", "notes_time", p);
		case "api/about":
			return ok("", data.get("contact"));
		case "api/feedback": {
			String content = p.getOrDefault("content", "").trim();
			if (user == null)
				return fail("请先登录");
			if (content.isEmpty())
				return fail("反馈内容不能为空");
			JsonObject f = new JsonObject();
			f.addProperty("uid", str(user, "uid"));
			f.addProperty("content", content);
			f.addProperty("time", System.currentTimeMillis());
			feedback.add(f);
			return ok("感谢您的反馈", null);
		}
		case "app/version":
			return ok("", data.get("app"));
		default:
			return null;
		}
	}

	/** Sends a 6-digit code to the phone (printed: the SMS stand-in); data.token ties the code to the phone. */
	private JsonObject mobileCode(String phone, String type) {
		if (!phone.matches("1\\d{10}"))
			return fail("请输入正确的手机号");
		if ("reg".equals(type) && account(phone) != null)
			return fail("该手机号已注册");
		if ("getpass".equals(type) && account(phone) == null)
			return fail("该手机号未注册");
		String code = String.format("%06d", random.nextInt(1_000_000));
		String token = hex();
		sms.put(token, new String[] { phone, code, type == null ? "" : type });
		lastCode.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		JsonObject d = new JsonObject();
		d.addProperty("token", token);
		return ok("验证码已发送", d);
	}

	/** Null when the sms token was sent to this phone for this purpose with this code (the code is then used up). */
	private String checkCode(Map<String, String> p, String type) {
		String[] s = sms.get(p.getOrDefault("sms_token", ""));
		if (s == null || !s[0].equals(p.get("mobile")) || !s[2].equals(type))
			return "请先获取验证码";
		if (!s[1].equals(p.get("code")))
			return "验证码错误";
		sms.remove(p.get("sms_token"));
		return null;
	}

	/** Grabs a first-charge offer of today once per user while stock lasts. */
	private JsonObject grab(JsonObject user, String id) {
		if (user == null)
			return fail("请先登录");
		JsonObject o = null;
		for (JsonElement e : data.getAsJsonArray("offers"))
			if (id.equals(str(e.getAsJsonObject(), "id")))
				o = e.getAsJsonObject();
		if (o == null)
			return fail("没有这个首充号");
		if (o.get("day").getAsInt() != 0)
			return fail("明日开抢，敬请期待");
		if (grabbed(user, id))
			return fail("您已经抢过这个首充号了");
		if (o.get("num").getAsInt() <= 0)
			return fail("首充号已被抢光了");
		o.addProperty("num", o.get("num").getAsInt() - 1);
		user.getAsJsonArray("grabbed").add(id);
		JsonObject record = new JsonObject();
		record.addProperty("create_time", System.currentTimeMillis());
		record.addProperty("name", str(o, "game"));
		record.addProperty("status", "未使用");
		record.addProperty("amount", str(o, "original_price"));
		user.getAsJsonArray("firstpay").add(record);
		JsonObject d = new JsonObject();
		for (String key : new String[] { "id", "original_price", "name", "num", "total" })
			d.add(key, o.get(key));
		return ok("抢购成功", d);
	}

	/** The hall's games for the filter (en, game, key or gift_id) in the order asked (order=time|hot, orderby=1 descending). */
	private List<JsonElement> hall(Map<String, String> p) {
		Predicate<JsonObject> keep = g -> true;
		if (p.containsKey("en"))
			keep = g -> str(g, "en").equals(p.get("en"));
		else if (p.containsKey("game"))
			keep = g -> str(g, "category").equals(p.get("game"));
		else if (p.containsKey("key"))
			keep = g -> str(g, "name").toLowerCase().contains(p.get("key").trim().toLowerCase());
		else if (p.containsKey("gift_id"))
			keep = g -> str(g, "gift_id").equals(p.get("gift_id"));
		List<JsonElement> list = new ArrayList<>();
		for (JsonElement g : data.getAsJsonArray("games"))
			if (keep.test(g.getAsJsonObject()))
				list.add(g);
		String by = "hot".equals(p.get("order")) ? "down_count" : "time".equals(p.get("order")) ? "time" : null;
		if (by != null) {
			Comparator<JsonElement> order = Comparator.comparingLong(g -> g.getAsJsonObject().get(by).getAsLong());
			list.sort("1".equals(p.get("orderby")) ? order.reversed() : order);
		}
		return list;
	}

	/** The letters or categories, each with the number of games whose field equals its id. */
	private JsonArray counted(String listName, String field) {
		JsonArray out = new JsonArray();
		for (JsonElement e : data.getAsJsonArray(listName)) {
			JsonObject c = e.getAsJsonObject().deepCopy();
			int count = 0;
			for (JsonElement g : data.getAsJsonArray("games"))
				if (str(g.getAsJsonObject(), field).equals(str(c, "id")))
					count++;
			c.addProperty("count", count);
			out.add(c);
		}
		return out;
	}

	/** The signed-in user's records, newest first, one page. */
	private JsonObject records(JsonObject user, String list, String time, Map<String, String> p) {
		if (user == null)
			return fail("请先登录");
		List<JsonElement> rows = new ArrayList<>();
		user.getAsJsonArray(list).forEach(rows::add);
		rows.sort(Comparator.comparingLong((JsonElement r) -> r.getAsJsonObject().get(time).getAsLong()).reversed());
		return ok("", paged(rows, p));
	}

	/** Page p.page (from 1) of 20: {count, page, total_pages, data}. */
	private static JsonObject paged(List<JsonElement> all, Map<String, String> p) {
		int page;
		try {
			page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
		} catch (NumberFormatException e) {
			page = 1;
		}
		JsonArray rows = new JsonArray();
		for (int i = (page - 1) * PAGE; i < Math.min(all.size(), page * PAGE); i++)
			rows.add(all.get(i));
		JsonObject o = new JsonObject();
		o.addProperty("count", all.size());
		o.addProperty("page", page);
		o.addProperty("total_pages", (all.size() + PAGE - 1) / PAGE);
		o.add("data", rows);
		return o;
	}

	private JsonObject account(String mobile) {
		for (JsonElement a : data.getAsJsonArray("accounts"))
			if (mobile.equals(str(a.getAsJsonObject(), "mobile")))
				return a.getAsJsonObject();
		return null;
	}

	private String newToken(JsonObject account) {
		String token = hex();
		tokens.put(token, account);
		return token;
	}

	/** The user as the app stores it (no password); rebate_amount and friends are reckoned from the records. */
	private JsonObject user(JsonObject a, String token) {
		JsonObject u = new JsonObject();
		for (String key : new String[] { "uid", "mobile", "username", "avatar", "uidcode" })
			u.add(key, a.get(key));
		u.addProperty("token", token);
		u.addProperty("rebate_amount",
				new BigDecimal(sum(a, "invite_rebates", 0)).add(new BigDecimal(sum(a, "pay_rebates", 0))).toPlainString());
		u.addProperty("friends", String.valueOf(friends(a)));
		return u;
	}

	private static boolean grabbed(JsonObject user, String offerId) {
		return user != null && user.getAsJsonArray("grabbed").contains(new JsonPrimitive(offerId));
	}

	/** The amounts of the account's list created since the time, added up ("0.00"). */
	private static String sum(JsonObject a, String list, long since) {
		BigDecimal total = new BigDecimal("0.00");
		for (JsonElement r : a.getAsJsonArray(list))
			if (r.getAsJsonObject().get("create_time").getAsLong() >= since)
				total = total.add(new BigDecimal(str(r.getAsJsonObject(), "amount")));
		return total.toPlainString();
	}

	/** Invited friends: the distinct names of the invite rebates. */
	private static int friends(JsonObject a) {
		Set<String> names = new HashSet<>();
		for (JsonElement r : a.getAsJsonArray("invite_rebates"))
			names.add(str(r.getAsJsonObject(), "name"));
		return names.size();
	}

	private static String str(JsonObject o, String key) {
		JsonElement v = o.get(key);
		return v == null || v.isJsonNull() ? "" : v.getAsString();
	}

	private String hex() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}

	private static JsonObject ok(String info, JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("status", 1);
		o.addProperty("info", info);
		o.add("data", data);
		return o;
	}

	private static JsonObject fail(String info) {
		JsonObject o = new JsonObject();
		o.addProperty("status", 0);
		o.addProperty("info", info);
		return o;
	}

	/** A copy whose relative paths (img, cover, url, down_url, avatar, path) carry this server's base address. */
	private JsonElement absolute(JsonElement e) {
		if (e.isJsonArray()) {
			JsonArray a = new JsonArray();
			e.getAsJsonArray().forEach(x -> a.add(absolute(x)));
			return a;
		}
		if (!e.isJsonObject())
			return e;
		JsonObject o = new JsonObject();
		for (Map.Entry<String, JsonElement> kv : e.getAsJsonObject().entrySet()) {
			JsonElement v = kv.getValue();
			if (URL_KEYS.contains(kv.getKey()) && v.isJsonPrimitive() && !v.getAsString().isEmpty()
					&& !v.getAsString().startsWith("http"))
				v = new JsonPrimitive(base + v.getAsString());
			o.add(kv.getKey(), absolute(v));
		}
		return o;
	}

	// ---------------------------------------------------------------- pages, images, files

	/** A plain HTML page from data.pages; the share page names the inviter's code. */
	private byte[] page(String name, String code) {
		JsonObject page = data.getAsJsonObject("pages").getAsJsonObject(name);
		String title = str(page, "title");
		String extra = code == null || code.isEmpty() ? "" : "<p>邀请码：" + code.replaceAll("[^\\w]", "") + "</p>";
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + title + "</title></head><body><h1>" + title + "</h1>" + str(page, "body") + extra
				+ "</body></html>").getBytes(StandardCharsets.UTF_8);
	}

	/** A solid-colour PNG sized for its use: covers 144², slides and message pictures 720x295, splash 720x1280. */
	private synchronized byte[] image(String name) throws IOException {
		byte[] png = images.get(name);
		if (png == null) {
			int w = 200, h = 200;
			if (name.startsWith("cover")) {
				w = h = 144;
			} else if (name.startsWith("slide") || name.startsWith("msg")) {
				w = 720;
				h = 295;
			} else if (name.startsWith("splash")) {
				w = 720;
				h = 1280;
			}
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.55f, 0.9f);
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++)
					img.setRGB(x, y, rgb);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			png = out.toByteArray();
			images.put(name, png);
		}
		return png;
	}

	/** A game's (or the app's) file: generated bytes of its filesize; "Range: bytes=N-" gives 206 from N. */
	private void file(HttpExchange ex, String path) throws IOException {
		JsonObject owner = null;
		synchronized (this) {
			for (JsonElement g : data.getAsJsonArray("games"))
				if (path.equals(str(g.getAsJsonObject(), "down_url")))
					owner = g.getAsJsonObject();
			if (owner == null && path.equals(str(data.getAsJsonObject("app"), "path")))
				owner = data.getAsJsonObject("app");
		}
		if (owner == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		long size = owner.get("filesize").getAsLong();
		String range = ex.getRequestHeaders().getFirst("Range");
		boolean partial = range != null && range.matches("bytes=\\d+-");
		long from = partial ? Long.parseLong(range.substring(6, range.length() - 1)) : 0;
		if (from >= size) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
			ex.sendResponseHeaders(416, -1);
			return;
		}
		if (from == 0 && owner.has("down_count")) {
			synchronized (this) {
				owner.addProperty("down_count", owner.get("down_count").getAsLong() + 1);
			}
		}
		ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		if (partial)
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
		ex.sendResponseHeaders(partial ? 206 : 200, size - from);
		OutputStream out = ex.getResponseBody();
		byte[] buf = new byte[64 * 1024];
		for (long pos = from; pos < size;) {
			int n = (int) Math.min(buf.length, size - pos);
			for (int i = 0; i < n; i++)
				buf[i] = (byte) ((pos + i) * 31 + path.length());
			out.write(buf, 0, n);
			pos += n;
		}
	}
}
