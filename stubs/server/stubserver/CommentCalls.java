package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Comments on albums, videos, trips and news (posting and the lists), and favourites (the toggle and the lists). */
public class CommentCalls {
	private CommentCalls() {
	}

	private static State s_videoState;// the state of the last reset, for the video and favourite tests' look-ups below

	static void register(Map<String, Call> calls, final State s) {
		s_videoState = s;
		calls.put("addpicalbumComments", r -> add(s, r, "album", "albid", "comments", s.m_content.m_albums));
		calls.put("addvideoComments", r -> add(s, r, "video", "videoid", "comments", s.m_content.m_videos));
		calls.put("addtripreply", r -> add(s, r, "trip", "tripid", "replycontext", s.m_content.m_trips));
		calls.put("addnewsreply", r -> add(s, r, "news", "newsid", "replycontext", s.m_content.m_news));
		calls.put("picalbumComments", r -> list(s, r, "album", "albid", "picalbumCommentslist"));
		calls.put("videoComments", r -> list(s, r, "video", "videoid", "videoCommentslist"));
		calls.put("tripreply", r -> list(s, r, "trip", "tripid", "tripreplylist"));
		calls.put("newsreply", r -> list(s, r, "news", "newsid", "newsreplylist"));
		calls.put("addandcancelfavorite", r -> toggleFavourite(s, r));
		calls.put("videofavorite", r -> videoFavourites(s, r));
		calls.put("picturesFavorite", r -> pictureFavourites(s, r));
	}

	static JSONObject add(State s, Req r, String kind, String idKey, String textKey, Map<Integer, JSONObject> items)
			throws JSONException {
		User u = s.user(r.userid());
		if (u == null) {
			return Reply.fail("104", "请先登录");
		}
		int resid = r.num(idKey, -1);
		if (!items.containsKey(resid)) {
			return Reply.fail("104", "评论的内容不存在");
		}
		if (!r.has(textKey)) {
			return Reply.fail("104", "评论内容不能为空");
		}
		State.Comment c = new State.Comment();
		c.id = s.m_nextId++;
		c.resid = resid;
		c.userid = u.userid;
		c.text = r.str(textKey);
		c.star = Math.max(0, Math.min(5, r.num("star", 0)));
		c.fatherids = r.str("fatherids");
		c.time = System.currentTimeMillis();
		s.comments(kind).add(c);
		return Reply.ok("评论成功");
	}

	/** The comments on one item, newest first, with each writer's present nickname and badges. */
	static JSONObject list(State s, Req r, String kind, String idKey, String listKey) throws JSONException {
		int resid = r.num(idKey, -1);
		List<State.Comment> all = new ArrayList<State.Comment>();
		for (State.Comment c : s.comments(kind)) {
			if (c.resid == resid) {
				all.add(0, c);
			}
		}
		boolean rated = "album".equals(kind) || "video".equals(kind);
		JSONArray out = new JSONArray();
		for (State.Comment c : Reply.page(all, r)) {
			User u = s.user(c.userid);
			JSONObject o = new JSONObject();
			o.put(rated ? "comid" : ("trip".equals(kind) ? "repid" : "nrepid"), c.id);
			o.put("nickname", u.nickname);
			o.put(rated ? "comments" : "replycontext", c.text);
			o.put(rated ? "pubtime" : "replytime", Reply.minute(c.time));
			o.put("fatherids", c.fatherids);
			if (rated) {
				o.put("star", c.star);
			}
			o.put("macyids", u.macyids);
			out.put(o);
		}
		return Reply.ok("").put(listKey, out);
	}

	/** Adds the video (ftype 1) or picture (ftype 2) to the user's favourites, or takes it out when it is there. */
	static JSONObject toggleFavourite(State s, Req r) throws JSONException {
		User u = s.user(r.userid());
		if (u == null) {
			return Reply.fail("104", "请先登录");
		}
		int ftype = r.num("ftype", -1);
		int resid = r.num("resid", -1);
		if (!(ftype == 1 ? s.m_content.m_videos : s.m_content.m_pictures).containsKey(resid) || (ftype != 1 && ftype != 2)) {
			return Reply.fail("104", "收藏的内容不存在");
		}
		int i = s.findFavourite(u.userid, ftype, resid);
		if (i >= 0) {
			s.m_favourites.remove(i);
			return Reply.ok("已取消收藏");
		}
		s.m_favourites.add(new int[] { u.userid, ftype, resid });
		return Reply.ok("收藏成功");
	}

	static List<Integer> favourites(State s, int userid, int ftype) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int[] f : s.m_favourites) {
			if (f[0] == userid && f[1] == ftype) {
				ids.add(0, f[2]);
			}
		}
		return ids;
	}

	static JSONObject videoFavourites(State s, Req r) throws JSONException {
		JSONArray out = new JSONArray();
		for (int videoid : Reply.page(favourites(s, r.userid(), 1), r)) {
			JSONObject v = s.m_content.m_videos.get(videoid);
			JSONObject o = new JSONObject();
			o.put("videoid", videoid);
			o.put("videoname", v.getString("videoname"));
			o.put("videopic", s.m_content.url(v.getString("videopic")));
			o.put("videotime", v.getInt("videotime"));
			out.put(o);
		}
		return Reply.ok("").put("listvideo", out);
	}

	/** For tests: the user's favourites of one kind (1 video, 2 picture), newest first, in the current state. */
	public static List<Integer> favouriteIds(int userid, int ftype) {
		return favourites(s_videoState, userid, ftype);
	}

	/** For tests: the texts of the comments on a video, oldest first, in the current state. */
	public static List<String> videoCommentTexts(int videoid) {
		List<String> out = new ArrayList<String>();
		for (State.Comment c : s_videoState.comments("video")) {
			if (c.resid == videoid) {
				out.add(c.text);
			}
		}
		return out;
	}

	/** For tests: how often a video was played, and whether the user bought it, in the current state. */
	public static int videoPlays(int videoid) {
		return s_videoState.counter("videocount:" + videoid);
	}

	public static boolean videoBought(int userid, int videoid) {
		return s_videoState.owns("video", userid, videoid);
	}

	static JSONObject pictureFavourites(State s, Req r) throws JSONException {
		JSONArray out = new JSONArray();
		for (int picid : Reply.page(favourites(s, r.userid(), 2), r)) {
			out.put(ContentCalls.picture(s, picid, r.userid()));
		}
		return Reply.ok("").put("pictureslist", out);
	}
}
