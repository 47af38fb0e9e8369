package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the backend stand-in's replies: the responseMap contents with their code and codemsg, pages of lists, and
 * times as text.
 */
public class Reply {
	private Reply() {
	}

	public static JSONObject ok(String msg) throws JSONException {
		return fail("200", msg);
	}

	public static JSONObject fail(String code, String msg) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("code", code);
		o.put("codemsg", msg);
		return o;
	}

	/** The whole body: {"responseMap": map}. */
	public static String envelope(JSONObject map) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("responseMap", map);
		return o.toString();
	}

	/** The items of the 1-based page of the given size. */
	public static <T> List<T> page(List<T> all, Req r) {
		int from = (r.page() - 1) * r.count();
		if (from >= all.size()) {
			return all.subList(0, 0);
		}
		return all.subList(from, Math.min(all.size(), from + r.count()));
	}

	/** The page of a JSON array, as a new array. */
	public static JSONArray page(JSONArray all, Req r) throws JSONException {
		JSONArray out = new JSONArray();
		int from = (r.page() - 1) * r.count();
		for (int i = from; i < all.length() && i < from + r.count(); i++) {
			out.put(all.get(i));
		}
		return out;
	}

	/** "yyyy-MM-dd HH:mm:ss" */
	public static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	/** "yyyy-MM-dd HH:mm" */
	public static String minute(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
	}

	/** "yyyy-MM-dd" */
	public static String day(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
	}
}
