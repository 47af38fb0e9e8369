package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The start's calls and the rest: home pictures, logs, the version check, pushes, share texts, Weibo token, feedback. */
public class MiscCalls {
	private MiscCalls() {
	}

	private static State s_state;// the state of the last reset, for the tests' look-ups below

	static void register(Map<String, Call> calls, final State s) {
		s_state = s;
		calls.put("homepic", r -> homePictures(s));
		calls.put("journal", r -> journal(s, r));
		calls.put("vorsionup", r -> version(s, r));
		calls.put("syspush", r -> push(s, r));
		calls.put("sharecontext", r -> shareTexts(s));
		calls.put("sharesuccess", r -> shared(s, r));
		calls.put("weibotoken", r -> weiboToken(s));
		calls.put("addlarfeedback", r -> feedback(s, r));
	}

	/** The home background pictures with their shown-from and shown-until days, and the server's time. */
	static JSONObject homePictures(State s) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray pics = s.m_content.list("homepics");
		for (int i = 0; i < pics.length(); i++) {
			JSONObject p = pics.getJSONObject(i);
			JSONObject o = new JSONObject();
			o.put("hpicname", p.getString("hpicname"));
			o.put("hpicurl", s.m_content.url(p.getString("hpic")));
			o.put("starttime", p.getString("starttime"));
			o.put("endtime", p.getString("endtime"));
			out.put(o);
		}
		return Reply.ok("").put("lishomepic", out).put("dtime", Reply.time(System.currentTimeMillis()));
	}

	static JSONObject journal(State s, Req r) throws JSONException {
		s.m_journal.add(new HashMap<String, String>(r.m_params));
		return Reply.ok("");
	}

	static double version(String v) {
		try {
			return Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** "201" when the app's version is the latest, else "200" with the new version's download. */
	static JSONObject version(State s, Req r) throws Exception {
		JSONObject v = s.m_content.obj("version");
		if (version(r.str("appversion")) >= version(v.getString("vorsionname"))) {
			return Reply.fail("201", "已是最新版本");
		}
		byte[] apk = s.m_media.get(v.getString("app"));
		JSONObject o = new JSONObject();
		o.put("appurl", s.m_content.url(v.getString("app")));
		o.put("filesize", apk == null ? "0" : String.valueOf(apk.length));
		o.put("context", v.getString("context"));
		o.put("vorsionname", v.getString("vorsionname"));
		o.put("vorsiosupport", v.getString("vorsiosupport"));
		return Reply.ok("发现新版本").put("vorsioninfo", o);
	}

	/**
	 * The pushes: the system ones for everyone, and the user ones for a logged-in user (userid 0 in the data means
	 * every user), with the poll interval in minutes.
	 */
	static JSONObject push(State s, Req r) throws JSONException {
		JSONObject push = s.m_content.obj("push");
		User u = s.user(r.userid());
		s.m_pushPolls.put(r.str("userid"), System.currentTimeMillis());
		JSONArray user = new JSONArray();
		JSONArray all = push.getJSONArray("user");
		for (int i = 0; i < all.length() && u != null; i++) {
			JSONObject p = all.getJSONObject(i);
			if (p.optInt("userid") == 0 || p.optInt("userid") == u.userid) {
				user.put(item(p));
			}
		}
		JSONArray system = new JSONArray();
		all = push.getJSONArray("system");
		for (int i = 0; i < all.length(); i++) {
			system.put(item(all.getJSONObject(i)));
		}
		return Reply.ok("").put("pushtime", push.getInt("pushtime")).put("syspushlist", system).put("userpushlist", user);
	}

	static JSONObject item(JSONObject p) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("pid", p.getInt("pid"));
		o.put("pushtype", p.getInt("pushtype"));
		o.put("tipstitle", p.getString("tipstitle"));
		o.put("tipscontext", p.getString("tipscontext"));
		o.put("link", p.getString("link"));
		return o;
	}

	static JSONObject shareTexts(State s) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray shares = s.m_content.list("shares");
		for (int i = 0; i < shares.length(); i++) {
			JSONObject o = new JSONObject();
			o.put("shareid", shares.getJSONObject(i).getInt("shareid"));
			o.put("context", shares.getJSONObject(i).getString("context"));
			out.put(o);
		}
		return Reply.ok("").put("sharelist", out);
	}

	static JSONObject shared(State s, Req r) throws JSONException {
		s.m_shares.add(new String[] { r.str("userid"), r.str("stype"), r.str("context"), Reply.time(System.currentTimeMillis()) });
		return Reply.ok("分享成功");
	}

	static JSONObject weiboToken(State s) throws JSONException {
		JSONObject token = new JSONObject();
		token.put("accessToken", s.m_content.m_root.getString("weibotoken"));
		return Reply.ok("").put("token", token);
	}

	/** For tests: the journals uploaded, oldest first, each with the parameters that the app sent. */
	public static List<Map<String, String>> journal() {
		return new ArrayList<Map<String, String>>(s_state.m_journal);
	}

	/** For tests: the shares stored, oldest first, each {userid, stype, context, time}. */
	public static List<String[]> shares() {
		return new ArrayList<String[]>(s_state.m_shares);
	}

	static JSONObject feedback(State s, Req r) throws JSONException {
		if (!r.has("feedback")) {
			return Reply.fail("104", "请输入反馈内容");
		}
		s.m_feedback.add(new String[] { r.str("userid"), r.str("mobile"), r.str("feedback"), Reply.time(System.currentTimeMillis()) });
		return Reply.ok("感谢您的反馈");
	}

	/** For tests: the feedback stored, oldest first, each {userid, mobile, feedback, time}. */
	public static List<String[]> feedback() {
		return new ArrayList<String[]>(s_state.m_feedback);
	}

	/** For tests: the user ids (as the app sent them, "-1" logged out) that have polled the pushes. */
	public static Set<String> pushPolls() {
		return new HashSet<String>(s_state.m_pushPolls.keySet());
	}

	/** For tests: the server announces another version, with the lowest version it still supports. */
	public static void setVersion(String vorsionname, String vorsiosupport) throws JSONException {
		s_state.m_content.obj("version").put("vorsionname", vorsionname).put("vorsiosupport", vorsiosupport);
	}

	/** For tests: the minutes the app is to wait between two push polls. */
	public static void setPushTime(int minutes) throws JSONException {
		s_state.m_content.obj("push").put("pushtime", minutes);
	}
}
