package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The square: the daily sign-in with its Weibo share bonus, and the slot machine (its table, the bets and wins the
 * app computes, checked here, the winners' news and the rank).
 */
public class SquareCalls {
	private SquareCalls() {
	}

	private static State s_current;// the state of the last reset, for the tests' look-ups below

	static void register(Map<String, Call> calls, final State s) {
		s_current = s;
		calls.put("signuser", r -> signState(s, r));
		calls.put("signsubmit", r -> signIn(s, r));
		calls.put("signweibo", r -> signShare(s, r));
		calls.put("slotainfo", r -> slotInfo(s, r));
		calls.put("slotmacde", r -> slotBet(s, r));
		calls.put("winningNews", r -> winningNews(s));
		calls.put("slotarank", r -> slotRank(s));
	}

	/** Today's sign-ins and this user's state: signuser 0 not signed, 1 signed, 2 signed and shared. */
	static JSONObject sign(State s, User u) throws JSONException {
		String day = Reply.day(System.currentTimeMillis());
		List<Integer> today = s.signins(day);
		int i = u == null ? -1 : today.indexOf(u.userid);
		JSONObject o = new JSONObject();
		o.put("signcount", today.size());
		o.put("signrank", i < 0 ? "您今天还没有签到" : "您是第" + (i + 1) + "个签到");
		o.put("signscore", i < 0 ? 0 : s.m_signScores.get(day + ":" + u.userid));
		o.put("signuser", i < 0 ? 0 : (s.m_shareScores.containsKey(day + ":" + u.userid) ? 2 : 1));
		return o;
	}

	static JSONObject signState(State s, Req r) throws JSONException {
		return Reply.ok("").put("sign", sign(s, s.user(r.userid())));
	}

	/** Signs the user in for today (once a day) and awards the sign-in points. */
	static JSONObject signIn(State s, Req r) throws JSONException {
		User u = s.user(r.userid());
		if (u == null) {
			return Reply.fail("104", "请先登录");
		}
		String day = Reply.day(System.currentTimeMillis());
		if (s.signins(day).contains(u.userid)) {
			return Reply.fail("104", "您今天已经签到过了");
		}
		int score = s.m_content.m_root.getInt("signScore");
		s.signins(day).add(u.userid);
		s.m_signScores.put(day + ":" + u.userid, score);
		s.change(u, score, "签到", false);
		return Reply.ok("签到成功").put("sign", sign(s, u));
	}

	/** The bonus for sharing today's sign-in on Weibo: once a day, after signing in. */
	static JSONObject signShare(State s, Req r) throws JSONException {
		User u = s.user(r.userid());
		if (u == null) {
			return Reply.fail("104", "请先登录");
		}
		String key = Reply.day(System.currentTimeMillis()) + ":" + u.userid;
		if (!s.m_signScores.containsKey(key)) {
			return Reply.fail("104", "请先签到");
		}
		if (s.m_shareScores.containsKey(key)) {
			return Reply.fail("104", "今天的分享奖励已经领取过了");
		}
		int score = s.m_content.m_root.getInt("signShareScore");
		s.m_shareScores.put(key, score);
		s.change(u, score, "签到分享", false);
		s.m_shares.add(new String[] { String.valueOf(u.userid), "sign", r.str("weibocontext"), Reply.time(System.currentTimeMillis()) });
		return Reply.ok("分享成功").put("signscore", score);
	}

	static JSONObject slotInfo(State s, Req r) throws JSONException {
		User u = s.user(r.userid());
		if (u == null) {
			return Reply.fail("104", "请先登录");
		}
		JSONObject slot = s.m_content.obj("slot");
		JSONObject a = slot.getJSONObject("activity");
		JSONObject activity = new JSONObject();
		activity.put("isactivity", a.getBoolean("isactivity"));
		activity.put("activityname", a.getString("activityname"));
		activity.put("multiple", a.getInt("multiple"));
		activity.put("stid", a.getInt("stid"));
		JSONArray rewards = new JSONArray();
		JSONArray table = slot.getJSONArray("rewards");
		for (int i = 0; i < table.length(); i++) {
			JSONObject t = table.getJSONObject(i);
			JSONObject o = new JSONObject();
			o.put("rewardtype", t.getInt("rewardtype"));
			o.put("probability", t.getInt("probability"));
			o.put("score", t.getDouble("score"));
			rewards.put(o);
		}
		JSONObject reply = Reply.ok("欢迎来到幸运老虎机");
		reply.put("score", u.score);
		reply.put("note", String.valueOf(slot.getInt("note")));
		reply.put("maxnote", String.valueOf(slot.getInt("maxnote")));
		reply.put("multiple", String.valueOf(slot.getInt("multiple")));
		reply.put("slotactivity", activity);
		reply.put("scorerewardlist", rewards);
		return reply;
	}

	/**
	 * One spin: the bet is checked against the balance and the table's maximum, the win the app computed against the
	 * payout of its reward type (× the activity's multiple); the balance becomes balance − bet + win.
	 */
	static JSONObject slotBet(State s, Req r) throws JSONException {
		User u = s.user(r.userid());
		if (u == null) {
			return Reply.fail("104", "请先登录");
		}
		JSONObject slot = s.m_content.obj("slot");
		int bet = r.num("bet", 0);
		int win = r.num("score", 0);
		int type = r.num("rewardtype", -1);
		if (bet <= 0) {
			return Reply.fail("104", "请投注");
		}
		if (bet > 10 * slot.getInt("maxnote")) {
			return Reply.fail("104", "超过最大投注");
		}
		if (u.score < bet) {
			return Reply.fail("103", "空空币不足");
		}
		double payout = -1;
		if (type == -1) {
			payout = 0;
		}
		JSONArray table = slot.getJSONArray("rewards");
		for (int i = 0; i < table.length(); i++) {
			if (table.getJSONObject(i).getInt("rewardtype") == type) {
				payout = table.getJSONObject(i).getDouble("score");
			}
		}
		JSONObject a = slot.getJSONObject("activity");
		int multiple = a.getBoolean("isactivity") ? a.getInt("multiple") : 1;
		if (payout < 0 || win < 0 || win > (int) (payout * bet) * multiple) {
			return Reply.fail("104", "中奖数据有误");
		}
		s.change(u, -bet, "老虎机投注", false);
		if (win > 0) {
			s.change(u, win, "老虎机中奖", false);
			Integer sum = s.m_slotsum.get(u.userid);
			s.m_slotsum.put(u.userid, (sum == null ? 0 : sum) + win);
			if (type >= 1 && type <= 3) {
				s.addWinNews("恭喜 " + u.nickname + " 赢得 " + win + " 空空币");
			}
		}
		return Reply.ok(win > 0 ? "恭喜您赢得" + win + "空空币" : "很遗憾，没有中奖").put("score", u.score);
	}

	static JSONObject winningNews(State s) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < s.m_winNews.size() && i < 10; i++) {
			out.put(s.m_winNews.get(i));
		}
		return Reply.ok("").put("winningNewslist", out);
	}

	/** The ten biggest winners by their slot winnings. */
	static JSONObject slotRank(final State s) throws JSONException {
		List<Integer> users = new ArrayList<Integer>(s.m_slotsum.keySet());
		Collections.sort(users, new Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				return s.m_slotsum.get(b) - s.m_slotsum.get(a);
			}
		});
		JSONArray out = new JSONArray();
		for (int i = 0; i < users.size() && i < 10; i++) {
			JSONObject o = new JSONObject();
			o.put("rank", i + 1);
			o.put("userid", users.get(i));
			o.put("nickname", s.user(users.get(i)).nickname);
			o.put("slotsum", s.m_slotsum.get(users.get(i)));
			out.put(o);
		}
		return Reply.ok("").put("slotmacranklist", out);
	}

	/** For tests: a user's balance in the current state. */
	public static int score(int userid) {
		return s_current.user(userid).score;
	}

	/** For tests: the users signed in today, in signing order. */
	public static List<Integer> signedToday() {
		return new ArrayList<Integer>(s_current.signins(Reply.day(System.currentTimeMillis())));
	}

	/**
	 * For tests: sets a number of the slot table until the next reset ("multiple": the chance in percent that a spin
	 * wins; "maxnote": the most notes a bet may have).
	 */
	public static void setSlot(String key, int value) throws JSONException {
		s_current.m_content.obj("slot").put(key, value);
	}

	/** For tests: sets a reward type's probability and payout (× the bet) in the slot table until the next reset. */
	public static void setReward(int rewardtype, int probability, double score) throws JSONException {
		JSONArray table = s_current.m_content.obj("slot").getJSONArray("rewards");
		for (int i = 0; i < table.length(); i++) {
			if (table.getJSONObject(i).getInt("rewardtype") == rewardtype) {
				table.getJSONObject(i).put("probability", probability).put("score", score);
			}
		}
	}
}
