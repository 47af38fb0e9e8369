package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Everything the stand-in backend keeps for one server instance, in memory: users, the points ledger, purchases,
 * favourites, comments, flowers given, sign-ins, slot totals and winners' news, payment orders, feedback, pushes,
 * shares and the counters of the content (views, plays, listens, downloads, flowers).
 */
public class State {
	/** One change of a user's points. */
	static class Entry {
		int id;
		int userid;
		int scores;
		String label;
		long time;
		boolean topup;
	}

	/** A comment on an album, a video, a trip or a news item. */
	static class Comment {
		int id;
		int resid;
		int userid;
		String text;
		int star;
		String fatherids;
		long time;
	}

	/** A flower a user sent to an album (ftype 2) or a video (ftype 1). */
	static class Gift {
		int userid;
		int ftype;
		int resid;
		int flowerid;
		int price;
	}

	/** A top-up order. Billing here is a stand-in: an order is never paid. */
	static class Order {
		String payid;
		int userid;
		int propsid;
		int buytype;// 1 Alipay, 2 ShenZhouPay, 3 YeePay, 4 MM
		String status = "unpaid";
		int polls;
		long time;
	}

	final Content m_content;
	final MediaFiles m_media;
	final Map<Integer, User> m_users = new LinkedHashMap<Integer, User>();
	int m_nextUserid = 1;
	int m_nextId = 1;
	final List<Entry> m_ledger = new ArrayList<Entry>();// oldest first
	final Set<String> m_purchases = new HashSet<String>();// kind:userid:resid
	final List<int[]> m_favourites = new ArrayList<int[]>();// {userid, ftype, resid}, oldest first
	final Map<String, List<Comment>> m_comments = new HashMap<String, List<Comment>>();// kind -> oldest first
	final List<Gift> m_gifts = new ArrayList<Gift>();
	final Map<String, List<Integer>> m_signins = new HashMap<String, List<Integer>>();// day -> userids in signing order
	final Map<String, Integer> m_signScores = new HashMap<String, Integer>();// day:userid -> points of the sign-in
	final Map<String, Integer> m_shareScores = new HashMap<String, Integer>();// day:userid -> points of the share
	final Map<Integer, Integer> m_slotsum = new HashMap<Integer, Integer>();// userid -> slot winnings
	final List<JSONObject> m_winNews = new ArrayList<JSONObject>();// newest first
	final Map<String, Order> m_orders = new LinkedHashMap<String, Order>();
	final Map<String, Order> m_mmTrades = new HashMap<String, Order>();
	final List<String[]> m_feedback = new ArrayList<String[]>();// userid, mobile, feedback, time
	final List<Map<String, String>> m_journal = new ArrayList<Map<String, String>>();
	final List<String[]> m_shares = new ArrayList<String[]>();// userid, stype, context, time
	final Map<String, Long> m_pushPolls = new HashMap<String, Long>();// userid -> time of the last poll
	final Map<String, Integer> m_counters = new HashMap<String, Integer>();// e.g. "albumcount:3"

	State(Content content, MediaFiles media) throws JSONException {
		m_content = content;
		m_media = media;
		JSONArray users = content.list("users");
		for (int i = 0; i < users.length(); i++) {
			User u = User.from(users.getJSONObject(i));
			int score = u.score;
			u.score = 0;
			m_users.put(u.userid, u);
			m_nextUserid = Math.max(m_nextUserid, u.userid + 1);
			change(u, score, "注册赠送", false);
		}
		for (JSONObject a : content.m_albums.values()) {
			m_counters.put("albumcount:" + a.getInt("albid"), a.optInt("albumcount"));
			m_counters.put("albumflowers:" + a.getInt("albid"), a.optInt("flowersum"));
		}
		for (JSONObject v : content.m_videos.values()) {
			m_counters.put("videocount:" + v.getInt("videoid"), v.optInt("videocount"));
			m_counters.put("videoflowers:" + v.getInt("videoid"), v.optInt("flowersum"));
		}
		JSONArray news = content.obj("slot").getJSONArray("news");
		for (int i = 0; i < news.length(); i++) {
			addWinNews(news.getString(i));
		}
	}

	User user(int userid) {
		return m_users.get(userid);
	}

	User byEmail(String email) {
		for (User u : m_users.values()) {
			if (email.length() > 0 && email.equalsIgnoreCase(u.email)) {
				return u;
			}
		}
		return null;
	}

	User byNickname(String nickname) {
		for (User u : m_users.values()) {
			if (nickname.length() > 0 && nickname.equals(u.nickname)) {
				return u;
			}
		}
		return null;
	}

	/** The user bound to a Sina Weibo uid (source 1) or a QQ openid (source 2). */
	User byWeibo(int source, String id) {
		for (User u : m_users.values()) {
			if (id.length() > 0 && id.equals(source == 2 ? u.qq_weiboid : u.weiboid)) {
				return u;
			}
		}
		return null;
	}

	/** A new account with its starting points. */
	User newUser(String nickname) {
		User u = new User();
		u.userid = m_nextUserid++;
		u.nickname = nickname;
		m_users.put(u.userid, u);
		change(u, m_content.m_root.optInt("initialScore", 100), "注册赠送", false);
		return u;
	}

	/** Adds delta (may be negative) to the user's points and writes the ledger row. */
	void change(User u, int delta, String label, boolean topup) {
		u.score += delta;
		Entry e = new Entry();
		e.id = m_nextId++;
		e.userid = u.userid;
		e.scores = delta;
		e.label = label;
		e.time = System.currentTimeMillis();
		e.topup = topup;
		m_ledger.add(e);
	}

	boolean owns(String kind, int userid, int resid) {
		return m_purchases.contains(kind + ":" + userid + ":" + resid);
	}

	void buy(String kind, int userid, int resid) {
		m_purchases.add(kind + ":" + userid + ":" + resid);
	}

	int counter(String key) {
		Integer n = m_counters.get(key);
		return n == null ? 0 : n;
	}

	int addCounter(String key, int d) {
		int n = counter(key) + d;
		m_counters.put(key, n);
		return n;
	}

	boolean isFavourite(int userid, int ftype, int resid) {
		return findFavourite(userid, ftype, resid) >= 0;
	}

	int findFavourite(int userid, int ftype, int resid) {
		for (int i = 0; i < m_favourites.size(); i++) {
			int[] f = m_favourites.get(i);
			if (f[0] == userid && f[1] == ftype && f[2] == resid) {
				return i;
			}
		}
		return -1;
	}

	List<Comment> comments(String kind) {
		List<Comment> l = m_comments.get(kind);
		if (l == null) {
			l = new ArrayList<Comment>();
			m_comments.put(kind, l);
		}
		return l;
	}

	List<Integer> signins(String day) {
		List<Integer> l = m_signins.get(day);
		if (l == null) {
			l = new ArrayList<Integer>();
			m_signins.put(day, l);
		}
		return l;
	}

	void addWinNews(String text) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("sid", m_nextId++);
		o.put("context", text);
		m_winNews.add(0, o);
	}

	/**
	 * Whether a picture is locked for this user: it is marked paid, its album has a price and the user has not
	 * bought the album (billstatus 1); otherwise 0.
	 */
	int billstatus(int picid, int userid) throws JSONException {
		JSONObject p = m_content.m_pictures.get(picid);
		JSONObject a = m_content.albumOf(picid);
		if (p == null || a == null || !p.optBoolean("paid") || a.getInt("price") == 0
				|| owns("album", userid, a.getInt("albid"))) {
			return 0;
		}
		return 1;
	}
}
