package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flowers: the kinds for sale, sending one to an album or a video for points, and the ranks of the senders
 * (flowerid 1..5 count as oneflower..fiveflower).
 */
public class FlowerCalls {
	private static final String[] KINDS = { "oneflower", "twoflower", "threeflower", "fourflower", "fiveflower" };

	private FlowerCalls() {
	}

	static void register(Map<String, Call> calls, final State s) {
		calls.put("flowerinfo", r -> flowers(s));
		calls.put("buyflower", r -> send(s, r));
		calls.put("flowerrank", r -> rank(s, r, 0, -1, "flowerranklist"));
		calls.put("floweralbumrank", r -> rank(s, r, 2, r.num("albid", -1), "albumranklist"));
		calls.put("flowervideorank", r -> rank(s, r, 1, r.num("videoid", -1), "videoranklist"));
	}

	static JSONObject flowers(State s) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray flowers = s.m_content.list("flowers");
		for (int i = 0; i < flowers.length(); i++) {
			JSONObject f = flowers.getJSONObject(i);
			JSONObject o = new JSONObject();
			o.put("flowerid", f.getInt("flowerid"));
			o.put("flowername", f.getString("flowername"));
			o.put("price", f.getInt("price"));
			o.put("fbigurl", s.m_content.url(f.optString("fbig", "")));
			out.put(o);
		}
		return Reply.ok("").put("flowerlist", out);
	}

	/** Sends a flower to a video (ftype 1) or an album (ftype 2) at the server's price; 103 when points are short. */
	static JSONObject send(State s, Req r) throws JSONException {
		User u = s.user(r.userid());
		if (u == null) {
			return Reply.fail("104", "请先登录");
		}
		JSONObject f = s.m_content.m_flowers.get(r.num("flowerid", -1));
		if (f == null) {
			return Reply.fail("104", "请选择要送的花");
		}
		int ftype = r.num("ftype", -1);
		int resid = r.num("resid", -1);
		if (!(ftype == 1 ? s.m_content.m_videos : s.m_content.m_albums).containsKey(resid) || (ftype != 1 && ftype != 2)) {
			return Reply.fail("104", "送花的内容不存在");
		}
		int price = f.getInt("price");
		if (u.score < price) {
			return Reply.fail("103", "空空币不足：送" + f.getString("flowername") + "需要" + price + "空空币，您现有" + u.score
					+ "空空币，请先充值");
		}
		s.change(u, -price, "送花", false);
		State.Gift g = new State.Gift();
		g.userid = u.userid;
		g.ftype = ftype;
		g.resid = resid;
		g.flowerid = f.getInt("flowerid");
		g.price = price;
		s.m_gifts.add(g);
		s.addCounter((ftype == 1 ? "videoflowers:" : "albumflowers:") + resid, 1);
		return Reply.ok("送花成功").put("score", u.score);
	}

	/** Senders ranked by the points their flowers cost, then by their number; ftype 0 counts every flower. */
	static JSONObject rank(State s, Req r, int ftype, int resid, String listKey) throws JSONException {
		final Map<Integer, int[]> byUser = new LinkedHashMap<Integer, int[]>();// userid -> counts of kinds 1..5, points, flowers
		for (State.Gift g : s.m_gifts) {
			if (ftype != 0 && (g.ftype != ftype || g.resid != resid)) {
				continue;
			}
			int[] c = byUser.get(g.userid);
			if (c == null) {
				c = new int[7];
				byUser.put(g.userid, c);
			}
			if (g.flowerid >= 1 && g.flowerid <= 5) {
				c[g.flowerid - 1]++;
			}
			c[5] += g.price;
			c[6]++;
		}
		List<Integer> users = new ArrayList<Integer>(byUser.keySet());
		Collections.sort(users, new Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				int[] x = byUser.get(a);
				int[] y = byUser.get(b);
				return x[5] != y[5] ? y[5] - x[5] : y[6] - x[6];
			}
		});
		JSONArray out = new JSONArray();
		for (int userid : Reply.page(users, r)) {
			int[] c = byUser.get(userid);
			JSONObject o = new JSONObject();
			o.put("nickname", s.user(userid).nickname);
			for (int i = 4; i >= 0; i--) {
				o.put(KINDS[i], String.valueOf(c[i]));
			}
			out.put(o);
		}
		return Reply.ok("").put(listKey, out);
	}
}
