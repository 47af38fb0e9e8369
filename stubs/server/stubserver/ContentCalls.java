package stubserver;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Catalogue calls: albums and their pictures, videos, news and their pages, trips and rings, with their counters. */
public class ContentCalls {
	private ContentCalls() {
	}

	private static State s_ringState;// the state of the last reset, for the ring tests' look-ups below

	static void register(Map<String, Call> calls, final State s) {
		s_ringState = s;
		calls.put("picalbum", r -> albums(s, r));
		calls.put("picalbuminfo", r -> albumInfo(s, r));
		calls.put("albumpictures", r -> pictures(s, r));
		calls.put("videolist", r -> videos(s, r));
		calls.put("videoinfo", r -> videoInfo(s, r));
		calls.put("updateVideocount", r -> count(s, r, "videocount:", s.m_content.m_videos, "videoid"));
		calls.put("newsinfo", r -> news(s, r));
		calls.put("tripinfo", r -> trips(s, r));
		calls.put("tripinfocontext", r -> tripContext(s, r));
		calls.put("ringinfo", r -> rings(s, r));
		calls.put("ringcount", r -> count(s, r, "ringcount:", s.m_content.m_rings, "ringid"));
		calls.put("ringdown", r -> count(s, r, "ringdown:", s.m_content.m_rings, "ringid"));
	}

	static JSONObject albums(State s, Req r) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray page = Reply.page(s.m_content.list("albums"), r);
		for (int i = 0; i < page.length(); i++) {
			JSONObject a = page.getJSONObject(i);
			JSONObject o = new JSONObject();
			o.put("albid", a.getInt("albid"));
			o.put("albname", a.getString("albname"));
			o.put("albiconurl", s.m_content.url(a.getString("albicon")));
			o.put("ishot", a.optBoolean("ishot"));
			o.put("isnew", a.optBoolean("isnew"));
			out.put(o);
		}
		return Reply.ok("").put("picalbumlist", out);
	}

	/** The album's details for this user; each call counts a view. */
	static JSONObject albumInfo(State s, Req r) throws JSONException {
		int albid = r.num("albid", -1);
		JSONObject a = s.m_content.m_albums.get(albid);
		if (a == null) {
			return Reply.fail("104", "图册不存在");
		}
		JSONObject o = new JSONObject();
		o.put("albtxt", a.getString("albtxt"));
		o.put("albumcount", s.addCounter("albumcount:" + albid, 1));
		o.put("flowersum", s.counter("albumflowers:" + albid));
		o.put("isbuy", s.owns("album", r.userid(), albid));
		o.put("piccount", a.getJSONArray("pictures").length());
		o.put("price", a.getInt("price"));
		return Reply.ok("").put("albuminfo", o);
	}

	/** One picture as the lists send it: billstatus 1 = paid and locked for this user, 0 = viewable. */
	static JSONObject picture(State s, int picid, int userid) throws JSONException {
		JSONObject p = s.m_content.m_pictures.get(picid);
		JSONObject o = new JSONObject();
		o.put("picid", picid);
		o.put("picurl", s.m_content.url(p.getString("pic")));
		o.put("piciconurl", s.m_content.url(p.getString("pic")));
		o.put("billstatus", s.billstatus(picid, userid));
		o.put("isfavorite", s.isFavourite(userid, 2, picid));
		return o;
	}

	/** The pictures of one album; without an album the list is empty. */
	static JSONObject pictures(State s, Req r) throws JSONException {
		JSONArray out = new JSONArray();
		JSONObject a = s.m_content.m_albums.get(r.num("albid", -1));
		if (a != null) {
			JSONArray page = Reply.page(a.getJSONArray("pictures"), r);
			for (int i = 0; i < page.length(); i++) {
				out.put(picture(s, page.getJSONObject(i).getInt("picid"), r.userid()));
			}
		}
		return Reply.ok("").put("pictureslist", out);
	}

	static JSONObject videos(State s, Req r) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray page = Reply.page(s.m_content.list("videos"), r);
		for (int i = 0; i < page.length(); i++) {
			JSONObject v = page.getJSONObject(i);
			JSONObject o = new JSONObject();
			o.put("videoid", v.getInt("videoid"));
			o.put("videoname", v.getString("videoname"));
			o.put("videopic", s.m_content.url(v.getString("videopic")));
			o.put("ishot", v.optBoolean("ishot"));
			o.put("isnew", v.optBoolean("isnew"));
			out.put(o);
		}
		return Reply.ok("").put("videolist", out);
	}

	static JSONObject videoInfo(State s, Req r) throws Exception {
		int videoid = r.num("videoid", -1);
		JSONObject v = s.m_content.m_videos.get(videoid);
		if (v == null) {
			return Reply.fail("104", "视频不存在");
		}
		byte[] file = s.m_media.get(v.getString("video"));
		JSONObject o = new JSONObject();
		o.put("videourl", s.m_content.url(v.getString("video")));
		o.put("videopreviewurl", s.m_content.url(v.optString("preview", "")));
		o.put("videosize", file == null ? 0.0 : Math.round(file.length / 1048576.0 * 1000) / 1000.0);// MB
		o.put("videotime", v.getInt("videotime"));
		o.put("videocount", s.counter("videocount:" + videoid));
		o.put("price", v.getInt("price"));
		JSONArray pics = v.getJSONArray("pics");
		for (int i = 0; i < 5; i++) {
			o.put("picurl" + (i + 1), i < pics.length() ? s.m_content.url(pics.getString(i)) : "");
		}
		o.put("isbuy", s.owns("video", r.userid(), videoid));
		o.put("isfavorite", s.isFavourite(r.userid(), 1, videoid));
		o.put("flowersum", s.counter("videoflowers:" + videoid));
		return Reply.ok("").put("videoinfo", o);
	}

	/** Counts a play, a listen or a download of the item named by idKey. */
	static JSONObject count(State s, Req r, String counter, Map<Integer, JSONObject> items, String idKey) throws JSONException {
		int id = r.num(idKey, -1);
		if (!items.containsKey(id)) {
			return Reply.fail("104", "内容不存在");
		}
		s.addCounter(counter + id, 1);
		return Reply.ok("");
	}

	static JSONObject news(State s, Req r) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray page = Reply.page(s.m_content.list("news"), r);
		for (int i = 0; i < page.length(); i++) {
			JSONObject n = page.getJSONObject(i);
			JSONObject o = new JSONObject();
			o.put("newsid", n.getInt("newsid"));
			o.put("newsname", n.getString("newsname"));
			o.put("newspicurl", s.m_content.url(n.getString("newspic")));
			o.put("newstime", n.getString("newstime"));
			o.put("source", n.getString("source"));
			out.put(o);
		}
		return Reply.ok("").put("newsinfolist", out);
	}

	/** The page the news screen's WebView shows (ShowContent?conSultid=), or null for an unknown item. */
	static String newsPage(State s, int newsid) throws JSONException {
		JSONObject n = s.m_content.m_news.get(newsid);
		if (n == null) {
			return null;
		}
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>" + n.getString("newsname") + "</title></head>"
				+ "<body><h3>" + n.getString("newsname") + "</h3><p><small>" + n.getString("newstime") + " " + n.getString("source")
				+ "</small></p><img src=\"" + s.m_content.url(n.getString("newspic")) + "\" width=\"100%\">" + n.getString("html")
				+ "</body></html>";
	}

	static JSONObject trips(State s, Req r) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray page = Reply.page(s.m_content.list("trips"), r);
		for (int i = 0; i < page.length(); i++) {
			JSONObject t = page.getJSONObject(i);
			JSONObject o = new JSONObject();
			o.put("tripid", t.getInt("tripid"));
			o.put("tripname", t.getString("tripname"));
			o.put("triptime", t.getString("triptime"));
			o.put("address", t.getString("address"));
			o.put("tripcount", t.getInt("tripcount"));
			o.put("organizers", t.getString("organizers"));
			o.put("trippicurl", s.m_content.url(t.getString("trippic")));
			out.put(o);
		}
		return Reply.ok("").put("tripinfolist", out);
	}

	static JSONObject tripContext(State s, Req r) throws JSONException {
		JSONObject t = s.m_content.m_trips.get(r.num("tripid", -1));
		if (t == null) {
			return Reply.fail("104", "活动不存在");
		}
		return Reply.ok("").put("tripcontext", t.getString("tripcontext"));
	}

	/** The rings with this user's purchases; ringsize is the file's length in bytes, ringtime its seconds. */
	static JSONObject rings(State s, Req r) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray page = Reply.page(s.m_content.list("rings"), r);
		for (int i = 0; i < page.length(); i++) {
			JSONObject g = page.getJSONObject(i);
			byte[] file = s.m_media.get(g.getString("ring"));
			JSONObject o = new JSONObject();
			o.put("ringid", g.getInt("ringid"));
			o.put("ringname", g.getString("ringname"));
			o.put("ringurl", s.m_content.url(g.getString("ring")));
			o.put("ringsize", file == null ? "" : String.valueOf(file.length));
			o.put("ringtime", String.valueOf(g.getInt("ringtime")));
			o.put("isbuy", s.owns("ring", r.userid(), g.getInt("ringid")));
			o.put("price", g.getInt("price"));
			o.put("ishot", g.optBoolean("ishot"));
			o.put("isnew", g.optBoolean("isnew"));
			out.put(o);
		}
		return Reply.ok("").put("ringinfolist", out);
	}

	/** For tests: how often a ring was listened to ("ringcount") or downloaded ("ringdown") in the current state. */
	public static int ringCounter(String counter, int ringid) {
		return s_ringState.counter(counter + ":" + ringid);
	}

	/** For tests: whether the user bought the ring, and the user's balance, in the current state. */
	public static boolean ringBought(int userid, int ringid) {
		return s_ringState.owns("ring", userid, ringid);
	}

	public static int ringUserScore(int userid) {
		return s_ringState.user(userid).score;
	}

	/** For tests: marks the album or video at a place of its list ("albums", "videos") hot or not until the next reset. */
	public static void setHot(String list, int place, boolean hot) throws JSONException {
		s_ringState.m_content.list(list).getJSONObject(place).put("ishot", hot);
	}
}
