// Part of the stand-in for the app's server: a sample subject read from its plain-text data, its question index,
// and the SQLite packages built from it (full database zip and increments) with TestContent encrypted for a_2.
package ksbao.server;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.sql.*;
import java.util.*;
import java.util.zip.*;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Parses a pipe-separated text file into styles, source/chapter/paper tree rows, deletions, guide
 * entries and questions, collecting image names and each question's JSON text apart from its Name
 * and Answer keys. at(b) decides visibility: a question appears from its own batch until the batch
 * recorded for its deletion. build writes a fresh SQLite file with version rows, Test rows whose
 * content is AES-encrypted under the MD5 of a batch date string, deletion rows for increments, and
 * chapter and guide JSON in OtherContent. It then reads the file back and deletes it. fullZip and
 * increment cache the resulting bytes per key under the object lock, so a changed batch field
 * gives a new full package while earlier ones stay cached.
 */
final class Subject {
	static final class Q {
		int aid, paper, style, batch;
		String content, text;
	}

	final String cate, name, ename;
	final int price, users;
	final boolean free; // marked "free" in the catalogue: its question lists are never cut to the trial
	final Map<Integer, String[]> styles = new TreeMap<>(); // id -> Type, Style, SubType, Score, Description
	final List<String[]> sources = new ArrayList<>(), chapters = new ArrayList<>(), papers = new ArrayList<>(); // id, parent, name
	final Map<Integer, Q> qs = new LinkedHashMap<>();
	final Map<Integer, Integer> deleted = new HashMap<>(); // aid -> batch
	final List<String[]> guide = new ArrayList<>(); // InfoID, title, html
	final Set<String> images = new HashSet<>();
	int batch = 1;
	private final Map<String, byte[]> packages = new HashMap<>();

	Subject(String[] f, Path data) throws IOException {
		cate = f[1]; name = f[2]; ename = f[3];
		price = Integer.parseInt(f[4]);
		users = Integer.parseInt(f[5]);
		free = f.length > 6 && f[6].equals("free");
		for (String line : Files.readAllLines(data.resolve(ename + ".txt"), StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.trim().isEmpty()) continue;
			String[] p = line.split("\\|", line.startsWith("q|") ? 6 : line.startsWith("guide|") ? 4 : 7);
			switch (p[0]) {
			case "style": styles.put(Integer.valueOf(p[1]), Arrays.copyOfRange(p, 2, 7)); break;
			case "source": sources.add(new String[] { p[1], "0", p[2] }); break;
			case "chapter": chapters.add(new String[] { p[1], p[2], p[3] }); break;
			case "paper": papers.add(new String[] { p[1], p[2], p[3] }); break;
			case "delete": deleted.put(Integer.valueOf(p[1]), Integer.valueOf(p[2])); break;
			case "guide": guide.add(new String[] { p[1], p[2], p[3] }); break;
			case "q":
				Q q = new Q();
				q.aid = Integer.parseInt(p[1]);
				q.paper = Integer.parseInt(p[2]);
				q.style = Integer.parseInt(p[3]);
				q.batch = Integer.parseInt(p[4]);
				q.content = p[5];
				StringBuilder t = new StringBuilder();
				texts(Json.parse(q.content), t);
				q.text = t.toString();
				java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\[(\\S+?\\.(?:gif|jpg|jpeg|png|bmp))\\]").matcher(q.content);
				while (m.find()) images.add(m.group(1));
				qs.put(q.aid, q);
			}
		}
	}

	private static void texts(Object o, StringBuilder b) {
		if (o instanceof Map) for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
			if (!"Name".equals(e.getKey()) && !"Answer".equals(e.getKey())) texts(e.getValue(), b);
		}
		else if (o instanceof List) for (Object v : (List<?>) o) texts(v, b);
		else if (o instanceof String) b.append(o).append('\n');
	}

	String type(Q q) { return styles.get(q.style)[0]; }

	/** The questions released up to batch b and not deleted by then. */
	List<Q> at(int b) {
		List<Q> l = new ArrayList<>();
		for (Q q : qs.values()) {
			Integer d = deleted.get(q.aid);
			if (q.batch <= b && (d == null || d > b)) l.add(q);
		}
		return l;
	}

	List<Q> current() { return at(batch); }

	Q get(int aid) {
		for (Q q : current()) if (q.aid == aid) return q;
		return null;
	}

	int chapterOf(Q q) {
		for (String[] p : papers) if (Integer.parseInt(p[0]) == q.paper) return Integer.parseInt(p[1]);
		return 0;
	}

	String chapterName(int id) {
		for (String[] c : chapters) if (Integer.parseInt(c[0]) == id) return c[2];
		return name;
	}

	static String time(int b) {
		return java.time.LocalDate.of(2015, 6, 1).plusMonths(b - 1) + " 08:00:00";
	}

	/** Inverse of com.fenvatec.b.a.a_2.a(data, key): AES/ECB/PKCS5Padding, key = MD5(key UTF-8), Base64. */
	static String encrypt(String data, String key) throws Exception {
		byte[] k = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"));
		return Base64.getEncoder().encodeToString(c.doFinal(data.getBytes(StandardCharsets.UTF_8)));
	}

	/** The chapter tree (OtherContent Type 'Chapter') of the questions released up to batch b. */
	String chapterJson(int b) {
		List<Q> qs = at(b);
		List<Object> srcs = new ArrayList<>();
		for (String[] s : sources) {
			List<Object> chs = new ArrayList<>();
			int sn = 0;
			for (String[] c : chapters) {
				if (!c[1].equals(s[0])) continue;
				List<Object> ps = new ArrayList<>();
				int cn = 0;
				for (String[] p : papers) {
					if (!p[1].equals(c[0])) continue;
					int n = 0;
					for (Q q : qs) if (q.paper == Integer.parseInt(p[0])) n++;
					if (n == 0) continue;
					cn += n;
					ps.add(Json.map("ID", Integer.valueOf(p[0]), "Name", p[2], "NodeType", "Paper", "TestNum", n, "Enabled", true, "Total", n));
				}
				sn += cn;
				chs.add(node(c, cn, "Chapter", ps));
			}
			srcs.add(node(s, sn, "Source", chs));
		}
		return Json.write(Json.map("Body", srcs));
	}

	private static Map<String, Object> node(String[] n, int count, String type, List<Object> childs) {
		return Json.map("ID", Integer.valueOf(n[0]), "ParentID", Integer.valueOf(n[1]), "Name", n[2], "NodeType", type, "TestNum", count,
				"Sortid", Integer.valueOf(n[0]), "Enabled", true, "Total", count, "Done", 0, "Correctrate", 0, "Childs", childs);
	}

	/** The full database of the current batch, zipped as one entry "<ename>.db". */
	synchronized byte[] fullZip() throws Exception {
		String key = "full-" + batch;
		if (!packages.containsKey(key)) {
			byte[] db = build(false, batch);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream z = new ZipOutputStream(out)) {
				z.putNextEntry(new ZipEntry(ename + ".db"));
				z.write(db);
				z.closeEntry();
			}
			packages.put(key, out.toByteArray());
		}
		return packages.get(key);
	}

	/** The increment package (plain SQLite file) that brings batch b-1 to batch b. */
	synchronized byte[] increment(int b) throws Exception {
		String key = "inc-" + b;
		if (!packages.containsKey(key)) packages.put(key, build(true, b));
		return packages.get(key);
	}

	private byte[] build(boolean inc, int b) throws Exception {
		Path f = Files.createTempFile("ksbao-" + ename, ".db");
		Files.delete(f);
		// the driver is called directly (not through DriverManager) so that it also works inside a test sandbox class loader
		try (Connection c = new org.sqlite.JDBC().connect("jdbc:sqlite:" + f, new Properties()); Statement st = c.createStatement()) {
			st.execute("CREATE TABLE DBVersion(id INTEGER PRIMARY KEY AUTOINCREMENT, version REAL, Time TEXT, BatchID INTEGER)");
			st.execute(inc ? "CREATE TABLE Test(AID INTEGER, ID INTEGER, Type TEXT, TestContent TEXT)"
					: "CREATE TABLE Test(AID INTEGER PRIMARY KEY, ID INTEGER, Type TEXT, TestContent TEXT, PID INTEGER)");
			st.execute("CREATE TABLE OtherContent(ID INTEGER, Type TEXT, TID TEXT, KeyWord TEXT, Content TEXT)");
			if (inc) st.execute("CREATE TABLE test_delete(aid INTEGER)");
			c.setAutoCommit(false);
			try (PreparedStatement v = c.prepareStatement("INSERT INTO DBVersion(version, Time, BatchID) VALUES(1.0, ?, ?)")) {
				for (int k = inc ? b : 1; k <= b; k++) {
					v.setString(1, time(k));
					v.setInt(2, k);
					v.executeUpdate();
				}
			}
			// the full database keeps every row with PID 0 (first batch's key); an increment's rows take its own batch's key
			String key = time(inc ? b : 1);
			try (PreparedStatement t = c.prepareStatement(inc ? "INSERT INTO Test VALUES(?,?,?,?)" : "INSERT INTO Test VALUES(?,?,?,?,0)")) {
				for (Q q : at(b)) {
					if (inc && q.batch != b) continue;
					Map<String, Object> m = Json.obj(q.content);
					t.setInt(1, q.aid);
					t.setInt(2, m.containsKey("ID") ? Integer.parseInt(Json.str(m, "ID")) : q.aid);
					t.setString(3, type(q));
					t.setString(4, encrypt(q.content, key));
					t.executeUpdate();
				}
			}
			if (inc) for (Map.Entry<Integer, Integer> d : deleted.entrySet()) if (d.getValue() == b) st.execute("INSERT INTO test_delete VALUES(" + d.getKey() + ")");
			try (PreparedStatement o = c.prepareStatement("INSERT INTO OtherContent VALUES(?,?,?,?,?)")) {
				int id = 1;
				other(o, id++, "Chapter", "0", "Chapter", chapterJson(b));
				List<Object> list = new ArrayList<>();
				for (String[] g : guide) list.add(Json.map("Title", g[1], "InfoID", g[0]));
				other(o, id++, "TestInfo", "0", "TestInfo", Json.write(Json.map("Body", list)));
				for (String[] g : guide) {
					String tid = String.valueOf(Long.parseLong(g[0]));
					other(o, id++, "TestInfoList", tid, g[1], g[2].isEmpty() ? "\"\"" : Json.write(Json.map("Body", g[2])));
				}
			}
			c.commit();
		}
		try {
			return Files.readAllBytes(f);
		} finally {
			Files.deleteIfExists(f);
		}
	}

	private static void other(PreparedStatement o, int id, String type, String tid, String keyword, String content) throws SQLException {
		o.setInt(1, id);
		o.setString(2, type);
		o.setString(3, tid);
		o.setString(4, keyword);
		o.setString(5, content);
		o.executeUpdate();
	}
}
