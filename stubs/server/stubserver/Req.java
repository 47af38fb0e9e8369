package stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/** The parameters of one request to the backend stand-in: the query string and the url-encoded form body together. */
public class Req {
	final Map<String, String> m_params = new HashMap<String, String>();

	/** Adds the pairs of a url-encoded string (k1=v1&k2=v2, UTF-8). */
	void addEncoded(String s) {
		if (s == null || s.length() == 0) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			m_params.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** The value, or "" when absent or sent as null. */
	public String str(String key) {
		String v = m_params.get(key);
		return v == null || "null".equals(v) ? "" : v.trim();
	}

	public boolean has(String key) {
		return str(key).length() > 0;
	}

	/** The value as an int (a decimal text such as "3.0" is cut), or def when absent or not a number. */
	public int num(String key, int def) {
		String v = str(key);
		try {
			return Integer.parseInt(v);
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(v);
			} catch (NumberFormatException e2) {
				return def;
			}
		}
	}

	/** The sender's user id; -1 means not logged in. */
	public int userid() {
		return num("userid", -1);
	}

	public int page() {
		return Math.max(1, num("page", 1));
	}

	public int count() {
		int c = num("count", 10);
		return c > 0 ? c : 10;
	}
}
