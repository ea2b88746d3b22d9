// Part of the stand-in for the app's server: a tiny JSON reader and writer (maps, lists, strings, numbers, booleans, null).
package ksbao.server;

import java.util.*;

final class Json {
	private final String s;
	private int i;

	private Json(String s) { this.s = s; }

	/** Reads a JSON text (lenient: True/False as booleans); null on bad input. */
	static Object parse(String text) {
		try {
			Json p = new Json(text == null ? "" : text.trim());
			return p.s.isEmpty() ? null : p.value();
		} catch (RuntimeException e) {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> obj(String text) {
		Object o = parse(text);
		return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
		return m;
	}

	static String str(Map<String, Object> m, String k) {
		Object v = m.get(k);
		if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
		return v == null ? "" : v.toString();
	}

	private Object value() {
		ws();
		char c = s.charAt(i);
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<>();
			i++; ws();
			if (s.charAt(i) == '}') { i++; return m; }
			while (true) {
				ws();
				String k = (String) value();
				// The character after a key is skipped without checking that it is ':', as JSON
				// requires.
				ws(); i++; // ':'
				m.put(k, value());
				ws();
				if (s.charAt(i++) == '}') return m;
			}
		}
		if (c == '[') {
			List<Object> l = new ArrayList<>();
			i++; ws();
			if (s.charAt(i) == ']') { i++; return l; }
			while (true) {
				l.add(value());
				ws();
				if (s.charAt(i++) == ']') return l;
			}
		}
		if (c == '"') {
			StringBuilder b = new StringBuilder();
			i++;
			while ((c = s.charAt(i++)) != '"') {
				if (c == '\\') {
					c = s.charAt(i++);
					switch (c) {
					case 'n': b.append('\n'); break;
					case 't': b.append('\t'); break;
					case 'r': b.append('\r'); break;
					case 'b': b.append('\b'); break;
					case 'f': b.append('\f'); break;
					case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
					default: b.append(c);
					}
				} else b.append(c);
			}
			return b.toString();
		}
		int st = i;
		while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
		String w = s.substring(st, i);
		if (w.equalsIgnoreCase("true")) return Boolean.TRUE;
		if (w.equalsIgnoreCase("false")) return Boolean.FALSE;
		// Only lowercase null is accepted, though true and false match in any case.
		if (w.equals("null")) return null;
		return Double.valueOf(w);
	}

	private void ws() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
	}

	/** Writes maps, collections, strings, numbers, booleans and null as JSON. */
	static String write(Object o) {
		StringBuilder b = new StringBuilder();
		write(o, b);
		return b.toString();
	}

	private static void write(Object o, StringBuilder b) {
		if (o == null) b.append("null");
		else if (o instanceof Map) {
			b.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (!first) b.append(',');
				first = false;
				write(String.valueOf(e.getKey()), b);
				b.append(':');
				write(e.getValue(), b);
			}
			b.append('}');
		} else if (o instanceof Collection) {
			b.append('[');
			boolean first = true;
			for (Object v : (Collection<?>) o) {
				if (!first) b.append(',');
				first = false;
				write(v, b);
			}
			b.append(']');
		} else if (o instanceof Double && (Double) o == Math.rint((Double) o)) b.append(((Double) o).longValue());
		else if (o instanceof Number || o instanceof Boolean) b.append(o);
		else {
			String v = o.toString();
			b.append('"');
			for (int k = 0; k < v.length(); k++) {
				char c = v.charAt(k);
				if (c == '"' || c == '\\') b.append('\\').append(c);
				else if (c == '\n') b.append("\\n");
				else if (c == '\r') b.append("\\r");
				else if (c == '\t') b.append("\\t");
				else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
				else b.append(c);
			}
			b.append('"');
		}
	}
}
