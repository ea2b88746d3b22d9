// Stands in for the app's server (考试宝典 API) on 127.0.0.1: accounts with an .ASPXAUTH cookie, the subject catalogue,
// the subject question databases and their updates, question lists, answers, wrong questions, favourites, rankings,
// statistics, notes, feedback and notices, on its own sample data (stubs/server/data), all state in memory.
// It never grants a purchase or licence: activation codes are refused and orders stay unpaid (only a test's own
// markPaid call marks one paid, and its code is refused too), so a subject that is not free holds the trial only.
// Verification codes (SMS / e-mail) are written to the log (stdout) instead of being sent.
package ksbao.server;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;

public class StandInServer {
	static final int TRIAL = 5, PAGE = 20, NOTE_PAGE = 10;
	static final String[] CURVE = { "1天内", "2天内", "4天内", "7天内", "15天内", "15天以上" };
	static final int[] CURVE_DAYS = { 1, 2, 4, 7, 15 };
	static final String[] FREQ = { "错1次", "错2次", "错3次及以上" };

	static final class U {
		int id;
		String name, pwd, email = "", tel = "", nick = "", addr = "", birth = "1990/1/1 0:00:00", kind = "username";
		boolean sex = true;
		byte[] face;
	}

	static final class Rec { // one user's answers in one subject
		final Map<Integer, Boolean> last = new HashMap<>();
		final Map<Integer, Integer> wrong = new LinkedHashMap<>();
		final Map<Integer, Long> wrongAt = new HashMap<>();
		final LinkedHashSet<Integer> favs = new LinkedHashSet<>();
	}

	static final class Note {
		int id, uid, aid;
		String sub, user, time, content;
	}

	private final HttpServer http;
	private final int port;
	private final Path data;
	private final List<String[]> categories = new ArrayList<>();
	private final Map<String, Subject> subjects = new LinkedHashMap<>();
	private final Map<String, U> users = new LinkedHashMap<>();
	private final Map<String, U> tokens = new HashMap<>();
	private final Map<String, String> devices = new HashMap<>(); // token -> LoginCheckCode (device) it logged in with
	private final Set<String> replaced = new HashSet<>(); // tokens ended by a login of the same account elsewhere
	private final Map<String, String> codes = new HashMap<>(), lastCodes = new HashMap<>();
	private final Map<String, Rec> recs = new HashMap<>();
	private final Map<String, Map<Integer, Integer>> wrongTotal = new HashMap<>();
	private final List<Map<String, Object>> papers = new ArrayList<>();
	private final List<Note> notes = new ArrayList<>();
	private final List<String[]> feedback = new ArrayList<>(); // id, uid, content, time, cname, ename, star
	private final List<String[]> orders = new ArrayList<>(); // orderid, uid, ename, days, money, time, code (null: unpaid)
	private final Random random = new Random();
	private int seq = 1000;

	private StandInServer(int port) throws IOException {
		data = dataDir();
		for (String line : Files.readAllLines(data.resolve("catalogue.txt"), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|");
			if (f[0].equals("category")) categories.add(f);
			else if (f[0].equals("subject")) subjects.put(f[3], new Subject(f, data));
		}
		for (String line : Files.readAllLines(data.resolve("users.txt"), StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.trim().isEmpty()) continue;
			String[] f = line.split("\\|");
			U u = newUser(f[0], f[1]);
			u.email = f[2];
			u.tel = f[3];
			u.nick = f[4];
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		this.port = http.getAddress().getPort();
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in-server");
			t.setDaemon(true);
			return t;
		}));
	}

	private static Path dataDir() {
		for (String d : new String[] { System.getProperty("ksbao.server.data", ""), "stubs/server/data", "../stubs/server/data", "data" })
			if (!d.isEmpty() && Files.isRegularFile(Paths.get(d, "catalogue.txt"))) return Paths.get(d);
		throw new IllegalStateException("stand-in server data not found (stubs/server/data)");
	}

	public static StandInServer start(int port) throws IOException {
		StandInServer s = new StandInServer(port);
		s.http.start();
		log("listening on http://127.0.0.1:" + s.port + "/API/");
		return s;
	}

	public void stop() {
		http.stop(0);
	}

	public int port() {
		return port;
	}

	/** The update endpoint's full URL (the value for ApiUtils.UPDATE_URL). */
	public String updateUrl() {
		return "http://127.0.0.1:" + port + "/API/Update/Query";
	}

	/** The last verification code written to the log for this phone number, e-mail or account. */
	public synchronized String lastCode(String phoneOrEmail) {
		return lastCodes.get(phoneOrEmail.toLowerCase());
	}

	/** Releases the next batch of every subject: the update endpoint then offers it as an increment package. */
	public synchronized void addBatch() {
		for (Subject s : subjects.values()) s.batch++;
		log("subject databases now at batch " + subjects.values().iterator().next().batch);
	}

	/** Takes the last released batch back (a test's clean-up). */
	public synchronized void dropBatch() {
		for (Subject s : subjects.values()) s.batch--;
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8023);
	}

	static void log(String s) {
		System.out.println("[stand-in server] " + s);
	}

	// ---------------------------------------------------------------- HTTP

	final class Req {
		final HttpExchange ex;
		final String method;
		final List<String> seg = new ArrayList<>();
		final Map<String, String> query = new HashMap<>();
		final byte[] raw;
		final String body;
		U user;
		boolean replaced;
		int code = 200;
		String type = "text/json; charset=utf-8";
		byte[] out;

		Req(HttpExchange ex) throws IOException {
			this.ex = ex;
			method = ex.getRequestMethod();
			String p = ex.getRequestURI().getRawPath();
			for (String s : p.substring(p.startsWith("/API/") ? 5 : 1).split("/", -1)) seg.add(decode(s));
			String q = ex.getRequestURI().getRawQuery();
			if (q != null) for (String kv : q.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) query.put(kv.substring(0, i), decode(kv.substring(i + 1).replace('+', ' ')));
			}
			raw = ex.getRequestBody().readAllBytes();
			body = new String(raw, StandardCharsets.UTF_8);
		}

		void login() { // the user of the .ASPXAUTH cookie, if any
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			if (cookie != null) for (String c : cookie.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equalsIgnoreCase(".ASPXAUTH") && tokens.containsKey(kv[1])) user = tokens.get(kv[1]);
				else if (kv.length == 2 && kv[0].equalsIgnoreCase(".ASPXAUTH")) replaced = StandInServer.this.replaced.contains(kv[1]);
			}
		}

		String a(int i) {
			return i < seg.size() ? seg.get(i) : "";
		}

		String json(Object o) {
			return Json.write(o);
		}

		String env(int state, String msg, Object body) {
			return json(Json.map("State", state, "Message", msg, "Body", body, "LoginState", user != null ? 0 : replaced ? 2 : 1));
		}

		String ok(Object body) {
			return env(1, "", body);
		}

		String ok(Object body, String msg) {
			return env(1, msg, body);
		}

		String err(String msg) {
			return env(200, msg, null);
		}
	}

	static String decode(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length()) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c < 0x80) b.write(c);
			else b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
		}
		return new String(b.toByteArray(), StandardCharsets.UTF_8);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			Req r = new Req(ex);
			String reply;
			synchronized (this) {
				try {
					r.login();
					reply = route(r);
				} catch (RuntimeException e) {
					e.printStackTrace(System.out);
					reply = r.err("服务器处理出错：" + e);
				}
			}
			if (r.out == null) r.out = (reply == null ? "" : reply).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", r.type);
			byte[] out = r.out;
			String range = ex.getRequestHeaders().getFirst("Range");
			if (r.code == 200 && range != null && range.startsWith("bytes=") && r.type.startsWith("application/octet")) {
				String[] se = range.substring(6).split("-", -1);
				int from = Integer.parseInt(se[0].trim());
				int to = se[1].trim().isEmpty() ? out.length - 1 : Math.min(out.length - 1, Integer.parseInt(se[1].trim()));
				if (from >= out.length || from > to) {
					ex.getResponseHeaders().set("Content-Range", "bytes */" + out.length);
					r.code = 416;
					out = new byte[0];
				} else {
					ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + out.length);
					r.code = 206;
					out = Arrays.copyOfRange(out, from, to + 1);
				}
			}
			ex.getResponseHeaders().set("Accept-Ranges", "bytes");
			ex.sendResponseHeaders(r.code, out.length == 0 ? -1 : out.length);
			if (out.length > 0) try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		} catch (IOException | RuntimeException e) {
			// the client went away (e.g. after reading only the headers of a package)
		} finally {
			ex.close();
		}
	}

	private String route(Req r) {
		String k = r.a(0) + "/" + r.a(1);
		switch (r.a(0)) {
		case "About": return r.ok(read("about.html"));
		case "Statistics": return statistics(r, sub(r.a(1)));
		case "Notice": return notices(r);
		case "Activation": return r.user == null ? r.err("请先登录") : r.env(200, "激活码无效或已被使用", false);
		case "Log": return r.ok(true);
		case "Image": return image(r);
		}
		if (r.a(0).equals("User")) return user(r, r.a(1));
		if (r.a(0).equals("Pay")) return pay(r, r.a(1));
		if (r.a(0).equals("Update")) return update(r);
		switch (k) {
		case "Subject/Categories": {
			List<Object> l = new ArrayList<>();
			for (String[] c : categories) l.add(Json.map("Key", c[1], "Value", c[2]));
			return r.ok(l);
		}
		case "Subject/List": {
			List<Object> l = new ArrayList<>();
			for (Subject s : subjects.values())
				if (s.cate.equals(r.a(2))) l.add(Json.map("Key", s.name, "Value", s.ename, "Count", String.valueOf(s.users)));
			return r.ok(l.isEmpty() ? l : List.of(Json.map("Province", "无分类", "QuoteDetails", l)));
		}
		case "Subject/Search": {
			String kw = r.a(2).trim();
			if (kw.length() < 2) return r.err("请输入至少两个字的关键字");
			List<Object> l = new ArrayList<>();
			for (Subject s : subjects.values())
				if (s.name.contains(kw) || s.ename.toLowerCase().contains(kw.toLowerCase()))
					l.add(Json.map("Key", s.name, "Value", s.ename, "QuoteEName", s.cate, "RegisterCount", s.users));
			return r.ok(l);
		}
		case "Subject/Dredge": return r.ok(new ArrayList<>()); // opened subjects: this server never opens one
		case "Subject/Free": {
			List<Object> l = new ArrayList<>();
			for (Subject s : subjects.values()) if (s.free) l.add(Json.map("Key", s.name, "Value", s.ename));
			return r.ok(l);
		}
		case "Subject/Info": {
			Subject s = sub(r.a(2));
			return s == null ? r.err("没有找到该科目") : r.ok(Json.map("Activation", s.free, "Name", s.name, "Price", s.price));
		}
		}
		Subject s = r.a(0).equals("UserNote") && r.a(1).equals("Delete") ? sub(r.a(3)) : sub(r.a(2));
		if (r.a(0).equals("Test") && r.a(1).equals("Virtual") || r.a(1).equals("Search") || r.a(0).equals("Fav") && r.a(1).equals("Add"))
			s = sub(Json.str(Json.obj(r.body), "AppEName"));
		if (k.equals("Feedback/Add") || k.equals("Feedback/MyList") || k.equals("Feedback/Delete")) return feedback(r, r.a(1));
		if (s == null) return r.err("没有找到该科目");
		switch (k) {
		case "Test/Chapter": {
			List<Integer> l = new ArrayList<>();
			for (Subject.Q q : s.current()) if (String.valueOf(q.paper).equals(r.a(3))) l.add(q.aid);
			return r.ok(paper(r, s, l));
		}
		case "Test/Random": {
			List<Integer> l = new ArrayList<>();
			for (int style : s.styles.keySet()) l.addAll(pick(s, style, null, Integer.parseInt(r.a(3))));
			return r.ok(paper(r, s, l));
		}
		case "Test/Types": {
			Set<String> ch = csv(r.a(3));
			Set<Integer> st = new TreeSet<>();
			for (Subject.Q q : s.current()) if (ch.isEmpty() || ch.contains(String.valueOf(s.chapterOf(q)))) st.add(q.style);
			List<Object> l = new ArrayList<>();
			for (int id : st) l.add(Json.map("StyleID", id, "Style1", s.styles.get(id)[1], "Type", s.styles.get(id)[0]));
			return r.ok(l);
		}
		case "Test/Virtual": {
			Map<String, Object> b = Json.obj(r.body);
			List<Integer> l = new ArrayList<>();
			if (!(b.get("KeyWord") instanceof List)) { // the default (trial) paper: one question of each type
				for (int style : s.styles.keySet()) l.addAll(pick(s, style, null, 1));
			} else for (Object o : (List<?>) b.get("KeyWord")) {
				@SuppressWarnings("unchecked") Map<String, Object> kv = (Map<String, Object>) o;
				l.addAll(pick(s, Integer.parseInt(Json.str(kv, "Key")), csv(Json.str(b, "Sbjs")), Integer.parseInt(Json.str(kv, "Value"))));
			}
			return r.ok(paper(r, s, l));
		}
		case "Test/ByIds": {
			List<Integer> l = new ArrayList<>();
			for (String id : csv(r.a(3))) l.add(Integer.valueOf(id));
			return r.ok(paper(r, s, l));
		}
		case "Test/Search": {
			Map<String, Object> b = Json.obj(r.body);
			String word = Json.str(b, "Word").trim();
			if (word.isEmpty()) return r.err("请输入要查找的关键字");
			List<Integer> l = new ArrayList<>();
			for (Subject.Q q : s.current()) if (q.text.contains(word)) l.add(q.aid);
			int page = Math.max(1, (int) Double.parseDouble(Json.str(b, "PageIndex")));
			return r.json(Json.map("State", 1, "Message", l.size(), "Body", paperOrNull(r, s, page(l, page, PAGE)), "LoginState", r.user != null ? 0 : 1));
		}
		case "Ranking/Wrong":
		case "Ranking/Fav": {
			Map<Integer, Integer> count = new HashMap<>();
			if (r.a(1).equals("Wrong")) count.putAll(wrongTotal.getOrDefault(s.ename, Map.of()));
			else for (Map.Entry<String, Rec> e : recs.entrySet())
				if (e.getKey().endsWith("/" + s.ename)) for (int aid : e.getValue().favs) count.merge(aid, 1, Integer::sum);
			List<Integer> l = new ArrayList<>(count.keySet());
			l.sort((x, y) -> count.get(y) - count.get(x));
			return r.ok(paper(r, s, l.subList(0, Math.min(100, l.size())), true));
		}
		}
		if (r.user == null) return r.err("请先登录");
		Rec rec = rec(r.user, s.ename);
		switch (k) {
		case "Test/Submit": return submit(r, s, rec);
		case "Fav/Add":
			rec.favs.add((int) Double.parseDouble(Json.str(Json.obj(r.body), "AllTestID")));
			return r.ok(true);
		case "Fav/Cancel":
		case "Fav/Remove":
			for (String id : csv(r.a(3))) rec.favs.remove(Integer.valueOf(id));
			return r.ok(true);
		case "Fav/Chapters": return r.ok(byChapter(s, rec.favs));
		case "Fav/Tests": return r.ok(paperOrNull(r, s, page(inChapter(s, rec.favs, r.a(3)), Integer.parseInt(r.a(5)), PAGE)));
		case "Wrong/Chapters": return r.ok(byChapter(s, rec.wrong.keySet()));
		case "Wrong/CurveList":
		case "Wrong/FreqList": {
			List<Object> l = new ArrayList<>();
			String[] names = r.a(1).equals("CurveList") ? CURVE : FREQ;
			for (int i = 0; i < names.length; i++) l.add(Json.map("Key", names[i], "Value", bucket(s, rec, r.a(1), i + 1).size()));
			return r.ok(l);
		}
		case "Wrong/ChapterTests":
			return r.ok(paperOrNull(r, s, page(inChapter(s, rec.wrong.keySet(), r.a(4)), Integer.parseInt(r.a(3)), PAGE)));
		case "Wrong/CurveTests":
		case "Wrong/FreqTests":
			return r.ok(paperOrNull(r, s, page(bucket(s, rec, r.a(1), Integer.parseInt(r.a(4))), Integer.parseInt(r.a(3)), PAGE)));
		case "Wrong/Remove":
			for (String id : csv(r.a(3))) {
				rec.wrong.remove(Integer.valueOf(id));
				rec.wrongAt.remove(Integer.valueOf(id));
			}
			return r.ok(true);
		}
		if (r.a(0).equals("UserNote")) return note(r, s, r.a(1));
		r.code = 404;
		return r.err("没有这个接口：" + String.join("/", r.seg));
	}

	// ---------------------------------------------------------------- accounts

	private U newUser(String name, String pwd) {
		U u = new U();
		u.id = ++seq;
		u.name = name;
		u.pwd = pwd;
		users.put(name.toLowerCase(), u);
		return u;
	}

	private U find(String account) {
		for (U u : users.values())
			if (u.name.equalsIgnoreCase(account) || u.tel.equals(account) || u.email.equalsIgnoreCase(account)) return u;
		return null;
	}

	private void sendCode(String identity, String what) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(identity.toLowerCase(), code);
		lastCodes.put(identity.toLowerCase(), code);
		log(what + " code for " + identity + ": " + code);
	}

	private boolean checkCode(String identity, String code) {
		return !code.isEmpty() && code.equals(codes.get(identity.toLowerCase()));
	}

	private String user(Req r, String op) {
		Map<String, Object> b = Json.obj(r.body);
		switch (op) {
		case "Login": {
			String name = Json.str(b, "UserName").trim(), pwd = Json.str(b, "Pwd");
			if (name.isEmpty() || pwd.isEmpty()) return r.err("用户名和密码不能为空");
			U u = find(name);
			if (u == null || !u.pwd.equals(pwd)) return r.err("用户名或密码错误");
			String token = UUID.randomUUID().toString().replace("-", "").toUpperCase(), device = Json.str(b, "LoginCheckCode");
			for (Iterator<Map.Entry<String, U>> it = tokens.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, U> e = it.next(); // a login elsewhere ends the account's sessions on other devices
				if (e.getValue() == u && !device.equals(devices.get(e.getKey()))) {
					replaced.add(e.getKey());
					it.remove();
				}
			}
			tokens.put(token, u);
			devices.put(token, device);
			r.ex.getResponseHeaders().add("Set-Cookie", ".ASPXAUTH=" + token + "; path=/");
			return r.json(Json.map("State", 1, "Message", "登录成功", "Body", Json.map("ID", String.valueOf(u.id), "UserName", u.name), "LoginState", 0));
		}
		case "Check": { // <value>/<tel|email|username>: is it free?
			boolean free = find(r.a(2)) == null;
			String what = r.a(3).equals("tel") ? "手机号" : r.a(3).equals("email") ? "邮箱" : "用户名";
			return r.ok(free, free ? "该" + what + "可以使用" : "该" + what + "已被注册");
		}
		case "Guid": return r.json(Json.map("guid", UUID.randomUUID().toString()));
		// Any captcha passes here, whatever the request carries, where a real captcha check
		// rejects a wrong answer.
		case "Captcha": return r.ok(true);
		case "SendCode": {
			String id = r.query.getOrDefault("identity", "").trim();
			if (id.isEmpty()) return r.json(Json.map("isSuccess", "false", "msg", "请输入手机号或邮箱"));
			sendCode(id, id.contains("@") ? "e-mail" : "SMS");
			return r.json(Json.map("isSuccess", "true", "msg", "验证码已发送"));
		}
		case "CheckCode":
			return codes.containsValue(r.a(2)) ? r.ok(true, "验证成功") : r.err("验证码错误");
		case "SendEmail": {
			String email = Json.str(b, "Email").trim();
			if (!email.contains("@")) return r.err("邮箱格式不正确");
			sendCode(email, "e-mail");
			return r.ok(true, "验证码已发送到邮箱" + email);
		}
		case "Register": {
			String name = Json.str(b, "UserName").trim(), pwd = Json.str(b, "Password"), tel = Json.str(b, "Tel").trim(),
					email = Json.str(b, "Email").trim(), code = Json.str(b, "LoginCheckCode").trim();
			if (name.isEmpty()) name = !tel.isEmpty() ? tel : email;
			if (name.isEmpty()) return r.err("用户名不能为空");
			if (pwd.length() < 6) return r.err("密码长度不能少于6位");
			if (find(name) != null || !tel.isEmpty() && find(tel) != null || !email.isEmpty() && find(email) != null) return r.err("该账号已被注册");
			if (!tel.isEmpty() && !checkCode(tel, code)) return r.err("验证码错误");
			if (!email.isEmpty() && !code.isEmpty() && !checkCode(email, code)) return r.err("验证码错误");
			codes.remove(tel.toLowerCase());
			U u = newUser(name, pwd);
			u.tel = tel;
			u.email = email;
			u.kind = !tel.isEmpty() ? "tel" : !email.isEmpty() ? "email" : "username";
			log("registered " + name);
			return r.ok(true, "注册成功");
		}
		case "FindPassword": {
			U u = find(r.a(2));
			if (u == null) return r.err("该账号不存在");
			sendCode(r.a(2), "password reset");
			return r.ok(true, "验证码已发送，请查收");
		}
		case "ResetPassword": {
			String[] v = Json.str(b, "Value").split("\\|", 2);
			U u = find(v[0]);
			if (u == null) return r.err("该账号不存在");
			if (!checkCode(v[0], Json.str(b, "Key"))) return r.ok(false, "验证码错误");
			codes.remove(v[0].toLowerCase());
			u.pwd = v.length > 1 ? v[1] : String.valueOf(100000 + random.nextInt(900000));
			// The new password is also kept where lastCode finds it, because no mail or SMS
			// carries it from here.
			lastCodes.put(v[0].toLowerCase(), u.pwd);
			log("new password for " + v[0] + ": " + u.pwd);
			return r.ok(true, "密码已重置");
		}
		// GuideData answers the same fixed status 200 whatever is posted, and keeps nothing.
		case "GuideData": return r.json(Json.map("status", "200", "msg", "ok"));
		case "Head": {
			U u = null;
			for (U x : users.values()) if ((x.id + ".jpg").equals(r.a(2))) u = x;
			if (u == null || u.face == null) {
				r.code = 404;
				return "";
			}
			r.type = "image/jpeg";
			r.out = u.face;
			return null;
		}
		}
		U u = r.user;
		if (u == null) return r.err("请先登录");
		switch (op) {
		case "ChangePassword":
			if (!u.pwd.equals(r.a(2))) return r.err("原密码错误");
			if (r.a(3).length() < 6) return r.err("新密码长度不能少于6位");
			u.pwd = r.a(3);
			return r.ok(true, "密码修改成功");
		case "Info":
			return r.ok(Json.map("Address", u.addr, "Birthday", u.birth, "Email", u.email, "ID", String.valueOf(u.id), "LoginCheckCode", "",
					"NickName", u.nick, "Password", "", "Sex", u.sex, "Tel", u.tel, "UserName", u.name));
		case "SetInfo":
			if (b.containsKey("NickName")) u.nick = Json.str(b, "NickName");
			if (b.containsKey("Address")) u.addr = Json.str(b, "Address");
			if (b.containsKey("Birthday")) u.birth = Json.str(b, "Birthday");
			if (b.containsKey("Password")) u.pwd = Json.str(b, "Password");
			if (b.containsKey("Email")) u.email = Json.str(b, "Email");
			if (b.containsKey("Tel")) u.tel = Json.str(b, "Tel");
			if (b.containsKey("Sex")) u.sex = "1".equals(Json.str(b, "Sex")) || "true".equalsIgnoreCase(Json.str(b, "Sex"));
			return r.ok(true, "修改成功");
		case "Flag": return r.ok(true, u.kind.equals("tel") ? "tel" : "email");
		case "Unbind":
			u.tel = "";
			return r.ok(true, "解除绑定成功");
		case "Avatar":
			if (r.raw.length == 0) return r.err("没有收到头像");
			u.face = r.raw;
			return r.ok(true, "头像上传成功");
		}
		r.code = 404;
		return r.err("没有这个接口");
	}

	// ---------------------------------------------------------------- subject data and updates

	private Subject sub(String ename) {
		return subjects.get(ename);
	}

	private String read(String file) {
		try {
			return new String(Files.readAllBytes(data.resolve(file)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private String notices(Req r) {
		List<Object> l = new ArrayList<>();
		for (String line : read("notices.txt").split("\n")) {
			String[] f = line.split("\\|");
			if (f.length == 4 && !line.startsWith("#") && (f[0].equals("*") || f[0].equals(r.a(2)))) l.add(List.of(f[1], f[2], f[3]));
		}
		return r.ok(l.isEmpty() ? null : l);
	}

	private String image(Req r) {
		Subject s = sub(r.a(1));
		if (s == null || !s.images.contains(r.a(2))) {
			r.code = 404;
			return "";
		}
		try {
			// Every image the subject lists gets the same 60x60 white square outlined in blue,
			// drawn afresh on each request instead of the question's own picture. A client can
			// only check that an image arrives, not what it shows.
			java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(60, 60, java.awt.image.BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics2D g = img.createGraphics();
			g.setColor(java.awt.Color.WHITE);
			g.fillRect(0, 0, 60, 60);
			g.setColor(java.awt.Color.BLUE);
			g.drawRect(10, 10, 40, 40);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			javax.imageio.ImageIO.write(img, "png", out);
			r.type = "image/png";
			r.out = out.toByteArray();
			return null;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private String update(Req r) {
		try {
			if (r.a(1).equals("Package")) {
				Subject s = sub(r.a(2));
				String f = r.a(3);
				int k = s != null && f.matches(s.ename + "-(full|inc)-\\d+\\.zip") ? Integer.parseInt(f.replaceAll(".*-(\\d+)\\.zip", "$1")) : -1;
				if (k < 0 || k > s.batch) {
					r.code = 404;
					return "";
				}
				r.out = f.contains("-full-") ? s.fullZip() : s.increment(k); // an increment is the SQLite file itself
				r.type = "application/octet-stream";
				return null;
			}
			Map<String, Object> b = Json.obj(r.body);
			Subject s = sub(Json.str(b, "app_ename"));
			if (s == null) return r.json(Json.map("status", 1, "message", "没有找到该科目的题库", "update_list", null));
			int have = (int) Double.parseDouble(Json.str(b, "max_batchid").isEmpty() ? "-1" : Json.str(b, "max_batchid"));
			String base = "http://127.0.0.1:" + port + "/API/Update/Package/" + s.ename + "/";
			List<Object> l = new ArrayList<>();
			if (have < 0)
				l.add(Json.map("max_batchid", s.batch, "packe_type", 6, "packege_url", base + s.ename + "-full-" + s.batch + ".zip",
						"update_content", s.name + "题库（" + s.current().size() + "道试题）"));
			else for (int k = have + 1; k <= s.batch; k++) {
				int n = 0;
				for (Subject.Q q : s.qs.values()) if (q.batch == k) n++;
				l.add(Json.map("max_batchid", k, "packe_type", 1, "packege_url", base + s.ename + "-inc-" + k + ".zip", "update_content", "第" + k + "批更新：新增试题" + n + "道"));
			}
			return r.json(Json.map("status", 0, "message", l.isEmpty() ? "已经是最新版本" : "有新的题库更新", "update_list", l));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// ---------------------------------------------------------------- questions and answers

	private Rec rec(U u, String sub) {
		return recs.computeIfAbsent(u.id + "/" + sub, x -> new Rec());
	}

	private static Set<String> csv(String s) {
		Set<String> l = new LinkedHashSet<>();
		for (String x : s.split(",")) if (!x.trim().isEmpty()) l.add(x.trim());
		return l;
	}

	private List<Integer> pick(Subject s, int style, Set<String> chapters, int count) {
		List<Integer> l = new ArrayList<>();
		for (Subject.Q q : s.current())
			if (q.style == style && (chapters == null || chapters.isEmpty() || chapters.contains(String.valueOf(s.chapterOf(q))))) l.add(q.aid);
		Collections.shuffle(l, random);
		return l.subList(0, Math.min(count, l.size()));
	}

	private static List<Integer> page(List<Integer> l, int page, int size) {
		int from = (page - 1) * size;
		return from < 0 || from >= l.size() ? new ArrayList<>() : l.subList(from, Math.min(l.size(), from + size));
	}

	private Map<String, Object> paper(Req r, Subject s, Collection<Integer> aids) {
		return paper(r, s, aids, false);
	}

	/**
	 * Body of a question list in the form ExamController.analyzeTest reads, grouped by type, or in the given (ranked)
	 * order with each run of one type a session of its own. A user not logged in, and any user of a subject that is not
	 * free, gets a few only (no user has a subject opened: every activation is refused).
	 */
	private Map<String, Object> paper(Req r, Subject s, Collection<Integer> aids, boolean ranked) {
		Set<Integer> favs = r.user == null ? Set.of() : rec(r.user, s.ename).favs;
		boolean trial = r.user == null || !s.free;
		List<Subject.Q> l = new ArrayList<>();
		for (int aid : new LinkedHashSet<>(aids)) {
			Subject.Q q = s.get(aid);
			if (q != null && (!trial || l.size() < TRIAL)) l.add(q);
		}
		if (!ranked) l.sort(Comparator.comparingInt(q -> q.style));
		List<List<Subject.Q>> runs = new ArrayList<>();
		for (Subject.Q q : l) {
			if (runs.isEmpty() || runs.get(runs.size() - 1).get(0).style != q.style) runs.add(new ArrayList<>());
			runs.get(runs.size() - 1).add(q);
		}
		List<Object> sessions = new ArrayList<>();
		for (List<Subject.Q> run : runs) {
			String[] st = s.styles.get(run.get(0).style);
			String key = st[0].substring(0, st[0].length() - 4) + "Test";
			StringJoiner ids = new StringJoiner(","), fav = new StringJoiner(",");
			for (Subject.Q q : run) {
				ids.add(String.valueOf(q.aid));
				if (favs.contains(q.aid)) fav.add(String.valueOf(q.aid));
			}
			sessions.add(Json.map("Type", st[0], "Style", st[1], "Description", st[4], "Score", Double.valueOf(st[3]), "SubType", st[2],
					key + "id", ids.toString(), key, fav.toString()));
		}
		return Json.map("Sessions", sessions);
	}

	private Map<String, Object> paperOrNull(Req r, Subject s, List<Integer> aids) {
		return aids.isEmpty() ? null : paper(r, s, aids);
	}

	private List<Object> byChapter(Subject s, Collection<Integer> aids) {
		Map<Integer, Integer> n = new LinkedHashMap<>();
		for (int aid : aids) {
			Subject.Q q = s.get(aid);
			if (q != null) n.merge(s.chapterOf(q), 1, Integer::sum);
		}
		List<Object> l = new ArrayList<>();
		for (Map.Entry<Integer, Integer> e : n.entrySet())
			l.add(Json.map("Subject1", s.chapterName(e.getKey()), "Sbjid", String.valueOf(e.getKey()), "TestNum", e.getValue()));
		return l;
	}

	private static List<Integer> inChapter(Subject s, Collection<Integer> aids, String chapter) {
		List<Integer> l = new ArrayList<>();
		for (int aid : aids) {
			Subject.Q q = s.get(aid);
			if (q != null && String.valueOf(s.chapterOf(q)).equals(chapter)) l.add(aid);
		}
		return l;
	}

	/** Wrong questions in a curve bucket (days since last wrong) or frequency bucket (times wrong), 1-based. */
	private static List<Integer> bucket(Subject s, Rec rec, String kind, int b) {
		List<Integer> l = new ArrayList<>();
		for (Map.Entry<Integer, Integer> e : rec.wrong.entrySet()) {
			if (s.get(e.getKey()) == null) continue;
			int i;
			if (kind.startsWith("Freq")) i = Math.min(e.getValue(), FREQ.length);
			else {
				double days = (System.currentTimeMillis() - rec.wrongAt.get(e.getKey())) / 86400000.0;
				i = 1;
				while (i <= CURVE_DAYS.length && days >= CURVE_DAYS[i - 1]) i++;
			}
			if (i == b) l.add(e.getKey());
		}
		return l;
	}

	@SuppressWarnings("unchecked")
	private String submit(Req r, Subject s, Rec rec) {
		Map<String, Object> b = Json.obj(r.body);
		if (!(b.get("ReplyLogArr") instanceof List)) return r.err("提交的答卷格式不正确");
		Map<Integer, Boolean> right = new LinkedHashMap<>();
		for (Object o : (List<Object>) b.get("ReplyLogArr")) {
			Map<String, Object> log = (Map<String, Object>) o;
			int aid = (int) Double.parseDouble(Json.str(log, "AllTestID"));
			right.merge(aid, "true".equalsIgnoreCase(Json.str(log, "IsRight")), Boolean::logicalAnd);
		}
		long now = System.currentTimeMillis();
		for (Map.Entry<Integer, Boolean> e : right.entrySet()) {
			rec.last.put(e.getKey(), e.getValue());
			if (!e.getValue()) {
				rec.wrong.merge(e.getKey(), 1, Integer::sum);
				rec.wrongAt.put(e.getKey(), now);
				wrongTotal.computeIfAbsent(s.ename, x -> new HashMap<>()).merge(e.getKey(), 1, Integer::sum);
			}
		}
		b.put("user", r.user.id);
		b.put("subject", s.ename);
		papers.add(b);
		return r.ok(true, "提交成功");
	}

	private String statistics(Req r, Subject s) {
		if (s == null) return r.err("没有找到该科目");
		Rec rec = r.user == null ? new Rec() : rec(r.user, s.ename);
		Map<Integer, int[]> n = new LinkedHashMap<>();
		for (String[] c : s.chapters) n.put(Integer.valueOf(c[0]), new int[3]);
		for (Subject.Q q : s.current()) {
			int[] c = n.get(s.chapterOf(q));
			c[0]++;
			Boolean ok = rec.last.get(q.aid);
			if (ok != null) c[ok ? 1 : 2]++;
		}
		List<Object> l = new ArrayList<>();
		for (Map.Entry<Integer, int[]> e : n.entrySet()) {
			int[] c = e.getValue();
			if (c[0] > 0) l.add(Json.map("Name", s.chapterName(e.getKey()), "PastNum", String.valueOf(c[0] - c[1] - c[2]), "TestNum", String.valueOf(c[0]),
					"RightNum", String.valueOf(c[1]), "ErrorNun", String.valueOf(c[2])));
		}
		return r.ok(l);
	}

	// ---------------------------------------------------------------- notes

	private Map<String, Object> row(Subject s, Note n) {
		Subject.Q q = s.get(n.aid);
		return Json.map("ID", n.id, "UID", n.uid, "AllTestID", n.aid, "UserName", n.user, "NoteTime", n.time,
				"Caption", q == null ? s.name : s.chapterName(s.chapterOf(q)), "UserNoteContent", n.content);
	}

	private static int parent(Note n) {
		return parent(n.content);
	}

	private static int parent(String content) {
		if (!content.startsWith("ReplyID:")) return -1;
		try {
			return Integer.parseInt(content.substring(8, content.indexOf('|')));
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/** The notes given, followed by every reply under them (replies of replies too). */
	private List<Object> withReplies(Subject s, List<Note> top) {
		Set<Integer> ids = new HashSet<>();
		List<Object> l = new ArrayList<>();
		for (Note n : top) {
			ids.add(n.id);
			l.add(row(s, n));
		}
		for (boolean more = true; more;) {
			more = false;
			for (Note n : notes)
				if (!ids.contains(n.id) && ids.contains(parent(n))) {
					ids.add(n.id);
					l.add(row(s, n));
					more = true;
				}
		}
		return l;
	}

	/** A new note or reply; a user's second note on a question replaces the content of their first. */
	private Note addNote(Req r, Subject s, int aid, String content) {
		if (parent(content) < 0) for (Note n : notes)
			if (n.sub.equals(s.ename) && n.aid == aid && n.uid == r.user.id && parent(n) < 0) {
				n.content = content;
				return n;
			}
		Note n = new Note();
		n.id = ++seq;
		n.uid = r.user.id;
		n.aid = aid;
		n.sub = s.ename;
		n.user = r.user.nick.isEmpty() ? r.user.name : r.user.nick;
		n.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		n.content = content;
		notes.add(n);
		return n;
	}

	@SuppressWarnings("unchecked")
	private String note(Req r, Subject s, String op) {
		List<Note> top = new ArrayList<>();
		switch (op) {
		case "Add": {
			Object arr = Json.obj(r.body).get("UserNoteArr");
			int added = 0;
			if (arr instanceof List) for (Object o : (List<Object>) arr) {
				Map<String, Object> m = (Map<String, Object>) o;
				String c = Json.str(m, "UserNoteContent").trim();
				if (c.isEmpty()) continue;
				addNote(r, s, (int) Double.parseDouble(Json.str(m, "AllTestID")), c);
				added++;
			}
			return added == 0 ? r.err("笔记内容不能为空") : r.ok(true, "保存成功");
		}
		case "Modify": {
			Object arr = Json.parse(r.body);
			if (!(arr instanceof List) || ((List<Object>) arr).isEmpty()) return r.err("笔记内容不能为空");
			Map<String, Object> kv = (Map<String, Object>) ((List<Object>) arr).get(0);
			String key = Json.str(kv, "Key"), value = Json.str(kv, "Value").trim();
			if (value.isEmpty() || value.matches("ReplyID:\\d+\\|\\s*")) return r.err("内容不能为空");
			if (key.equals("0")) return r.ok(true, String.valueOf(addNote(r, s, Integer.parseInt(r.a(3)), value).id));
			for (Note n : notes)
				if (String.valueOf(n.id).equals(key) && n.uid == r.user.id) {
					n.content = value;
					return r.ok(true, String.valueOf(n.id));
				}
			return r.ok(false, "没有找到这条笔记");
		}
		case "Delete":
			for (Note n : notes)
				if (String.valueOf(n.id).equals(r.a(2)) && n.uid == r.user.id) {
					Set<Integer> gone = new HashSet<>();
					for (Object o : withReplies(s, List.of(n))) gone.add((Integer) ((Map<String, Object>) o).get("ID"));
					notes.removeIf(x -> gone.contains(x.id));
					return r.ok(true, "删除成功");
				}
			return r.ok(false, "删除失败");
		case "MyList":
			for (int i = notes.size() - 1; i >= 0; i--) {
				Note n = notes.get(i);
				if (n.sub.equals(s.ename) && n.uid == r.user.id && parent(n) < 0) top.add(n);
			}
			top = pageOf(top, Integer.parseInt(r.a(3)));
			return top.isEmpty() ? r.env(1, "没有更多笔记了", null) : r.ok(withReplies(s, top));
		case "ByTest": {
			int aid = Integer.parseInt(r.a(3));
			for (Note n : notes) if (n.sub.equals(s.ename) && n.aid == aid && n.uid == r.user.id && parent(n) < 0) top.add(n);
			List<Object> l = new ArrayList<>();
			for (Note n : top) l.add(row(s, n));
			for (Note n : notes) if (n.sub.equals(s.ename) && n.aid == aid && parent(n) >= 0) l.add(row(s, n));
			return r.ok(l.isEmpty() ? null : l);
		}
		case "Everyone": {
			int aid = Integer.parseInt(r.a(3));
			for (int i = notes.size() - 1; i >= 0; i--) {
				Note n = notes.get(i);
				if (n.sub.equals(s.ename) && n.aid == aid && parent(n) < 0) top.add(n);
			}
			top = pageOf(top, Integer.parseInt(r.a(4)));
			return top.isEmpty() ? r.env(1, "还没有更多笔记", null) : r.ok(withReplies(s, top));
		}
		}
		r.code = 404;
		return r.err("没有这个接口");
	}

	private static List<Note> pageOf(List<Note> l, int page) {
		int from = (page - 1) * NOTE_PAGE;
		return from < 0 || from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + NOTE_PAGE)));
	}

	// ---------------------------------------------------------------- feedback, pay

	private String feedback(Req r, String op) {
		if (op.equals("Add")) {
			Map<String, Object> b = Json.obj(r.body);
			String c = Json.str(b, "Content").trim();
			if (c.isEmpty()) return r.err("反馈内容不能为空");
			feedback.add(new String[] { String.valueOf(++seq), r.user == null ? "0" : String.valueOf(r.user.id), c,
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), Json.str(b, "AppCName"), Json.str(b, "AppEName"), Json.str(b, "StarNum") });
			log("feedback from " + (r.user == null ? Json.str(b, "UserName") : r.user.name) + ": " + c);
			return r.ok(true, "提交成功");
		}
		if (r.user == null) return r.err("请先登录");
		String uid = String.valueOf(r.user.id);
		if (op.equals("Delete")) return r.ok(feedback.removeIf(f -> f[0].equals(r.a(3)) && f[1].equals(uid)));
		List<Object> l = new ArrayList<>();
		for (String[] f : feedback) if (f[1].equals(uid)) l.add(List.of(f[0], f[2], f[3], f[4], f[5]));
		return r.ok(l);
	}

	private String pay(Req r, String op) {
		switch (op) {
		case "Money": {
			Subject s = sub(r.a(2));
			if (s == null) return r.err("没有找到该科目");
			List<Object> l = new ArrayList<>();
			// Prices here come from the subject's single price by a fixed rule with integer
			// division. A price of 100 gives 100 for 90 days, 170 for 180 and 300 for 365. That
			// makes daily rates of 1.11, 0.94 and 0.82, labelled 3, 6 and 12 months.
			int[][] plans = { { 90, s.price }, { 180, s.price * 17 / 10 }, { 365, s.price * 3 } };
			for (int[] p : plans)
				l.add(Json.map("time", p[0] / 30 + "个月", "day", String.valueOf(p[0]), "money", String.valueOf(p[1]), "dailyPay", String.format("%.2f", p[1] / (double) p[0])));
			return r.ok(Json.map("Complete", l, "OnlyBranch", new ArrayList<>()));
		}
		case "Order": {
			if (r.user == null) return r.json(Json.map("success", "false", "statecode", "806", "message", "请先登录"));
			Map<String, Object> b = Json.obj(r.body);
			String id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++seq);
			String ename = Json.str(b, "AppEName").isEmpty() ? Json.str(b, "QuoteEName") : Json.str(b, "AppEName");
			orders.add(new String[] { id, String.valueOf(r.user.id), ename, Json.str(b, "Charge"), Json.str(b, "Money"),
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), null });
			log("order " + id + " created for " + r.user.name + " (unpaid)");
			return r.json(Json.map("success", "true", "orderid", id));
		}
		case "Judge":
		case "Code": {
			boolean known = false;
			for (String[] o : orders) {
				known |= o[0].equals(r.a(2));
				if (o[0].equals(r.a(2)) && o[6] != null) return r.json(Json.map("success", "true", "statecode", "800", "message", o[6], "excTime", end(o), "info", ""));
			}
			return r.json(Json.map("success", "false", "statecode", known ? "802" : "801", "message", "", "excTime", "",
					"info", known ? "此订单没有支付" : "根据订单号未找到匹配的订单数据"));
		}
		case "Wap": // the WAP pay page (UIWapPay)
			r.type = "text/html; charset=utf-8";
			// The pay page is a fixed notice that online payment is unavailable, so no payment can
			// be made through it and the order stays unpaid.
			return "<html><body><p>在线支付暂不可用，订单 " + r.query.getOrDefault("orderid", "") + " 未支付。</p></body></html>";
		// HaveCode always answers NO and CodeUsed always false, whatever is asked.
		case "HaveCode": return r.json(Json.map("result", "NO"));
		case "CodeUsed": return r.json(Json.map("success", "false"));
		case "Orders": {
			if (r.user == null || !r.user.name.equalsIgnoreCase(r.a(2))) return r.json(Json.map("success", false, "message", "no logon"));
			List<Object> l = new ArrayList<>();
			for (String[] o : orders)
				if (o[1].equals(String.valueOf(r.user.id)) && o[6] != null) // paid orders, each with its code
					l.add(Json.map("softNameEname", o[2], "orderid", o[0], "isactive", "0", "cdkey", o[6], "amount", o[4], "startdate", o[5].substring(0, 10), "enddate", end(o)));
			return r.json(l.isEmpty() ? Json.map("success", false, "message", "noorderdata") : Json.map("success", true, "info", l));
		}
		}
		r.code = 404;
		return r.err("没有这个接口");
	}

	private static String end(String[] o) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(o[3]));
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** For tests only (no endpoint calls it): marks an order paid and gives it a 20-character code, which is still refused. */
	public synchronized String markPaid(String orderId) {
		for (String[] o : orders)
			if (o[0].equals(orderId)) {
				o[6] = String.format("%020d", Math.abs(random.nextLong()) % 100000000000000000L);
				log("order " + orderId + " marked paid by a test: code " + o[6]);
				return o[6];
			}
		return null;
	}
}
