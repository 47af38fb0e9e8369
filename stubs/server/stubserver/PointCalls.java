package stubserver;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Points (空空币): the balance, the ledger, buying albums, videos and rings with points, and top-ups. Top-up billing is
 * a stand-in: every order is stored and stays unpaid, so no top-up ever credits points.
 */
public class PointCalls {
	private PointCalls() {
	}

	/** The state of the server reset last, for tests to read what it stored. */
	private static State s_state;

	static void register(Map<String, Call> calls, final State s) {
		s_state = s;
		calls.put("myintegral", r -> balance(s, r));
		calls.put("buyprops", r -> props(s));
		calls.put("integraldetailed", r -> ledger(s, r, false));
		calls.put("buyintegraldetailed", r -> ledger(s, r, true));
		calls.put("bugAlbum", r -> buy(s, r, "album", "albid", s.m_content.m_albums, "购买图册"));
		calls.put("bugVideo", r -> buy(s, r, "video", "videoid", s.m_content.m_videos, "购买视频"));
		calls.put("bugRing", r -> buy(s, r, "ring", "ringid", s.m_content.m_rings, "购买铃声"));
		calls.put("buyAndroidVerific", r -> alipay(s, r));
		calls.put("shenzhoupay", r -> cardPay(s, r, 2));
		calls.put("buyYeepay", r -> cardPay(s, r, 3));
		calls.put("selpayment", r -> checkPayment(s, r));
		calls.put("buyMmbilling", r -> mmBilling(s, r));
	}

	/** The top-up orders of the last reset server's user, oldest first, as "buytype:propsid:status:polls". */
	public static List<String> orders(int userid) {
		List<String> out = new ArrayList<String>();
		for (State.Order o : s_state.m_orders.values()) {
			if (o.userid == userid) {
				out.add(o.buytype + ":" + o.propsid + ":" + o.status + ":" + o.polls);
			}
		}
		return out;
	}

	static JSONObject balance(State s, Req r) throws JSONException {
		User u = s.user(r.userid());
		if (u == null) {
			return Reply.fail("104", "请先登录");
		}
		return Reply.ok("您现有" + u.score + "空空币").put("score", u.score);
	}

	static JSONObject props(State s) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray props = s.m_content.list("props");
		for (int i = 0; i < props.length(); i++) {
			JSONObject p = props.getJSONObject(i);
			JSONObject o = new JSONObject();
			o.put("propsid", p.getInt("propsid"));
			o.put("propsname", p.getString("propsname"));
			o.put("price", p.getDouble("price"));
			o.put("score", p.getInt("score"));
			o.put("remark", p.getString("remark"));
			o.put("productid1", p.getString("productid1"));
			o.put("productid2", p.getString("productid2"));
			o.put("productid3", p.getString("productid3"));
			out.put(o);
		}
		return Reply.ok("").put("propslist", out);
	}

	/** The user's point changes, newest first; only the top-ups when topup is set. */
	static JSONObject ledger(State s, Req r, boolean topup) throws JSONException {
		List<State.Entry> all = new ArrayList<State.Entry>();
		for (State.Entry e : s.m_ledger) {
			if (e.userid == r.userid() && (!topup || e.topup)) {
				all.add(0, e);
			}
		}
		JSONArray out = new JSONArray();
		for (State.Entry e : Reply.page(all, r)) {
			JSONObject o = new JSONObject();
			o.put("inteid", e.id);
			o.put("scores", e.scores);
			o.put("etime", Reply.time(e.time));
			o.put("scorestype", e.label);
			out.put(o);
		}
		return Reply.ok("").put("integrallist", out);
	}

	/** Buys an item with points at the server's price: 201 when owned or free, 103 when points are short. */
	static JSONObject buy(State s, Req r, String kind, String idKey, Map<Integer, JSONObject> items, String label)
			throws JSONException {
		User u = s.user(r.userid());
		if (u == null) {
			return Reply.fail("104", "请先登录");
		}
		int id = r.num(idKey, -1);
		JSONObject item = items.get(id);
		if (item == null) {
			return Reply.fail("104", "内容不存在");
		}
		int price = item.getInt("price");
		if (price == 0) {
			return Reply.fail("201", "免费内容，无需购买");
		}
		if (s.owns(kind, u.userid, id)) {
			return Reply.fail("201", "您已购买过，无需重复购买");
		}
		if (u.score < price) {
			return Reply.fail("103", "空空币不足：需要" + price + "空空币，您现有" + u.score + "空空币，请先充值");
		}
		s.change(u, -price, label, false);
		s.buy(kind, u.userid, id);
		return Reply.ok("购买成功，消费" + price + "空空币").put("score", u.score);
	}

	static State.Order newOrder(State s, User u, int propsid, int buytype) {
		State.Order o = new State.Order();
		o.time = System.currentTimeMillis();
		o.payid = "P" + o.time + s.m_nextId++;
		o.userid = u.userid;
		o.propsid = propsid;
		o.buytype = buytype;
		s.m_orders.put(o.payid, o);
		return o;
	}

	static String md5(String text) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
			b.append(String.format("%02x", x & 0xff));
		}
		return b.toString();
	}

	/** An Alipay order: the order data and its signature for the payment screen (which answers unpaid). */
	static JSONObject alipay(State s, Req r) throws Exception {
		User u = s.user(r.userid());
		if (u == null) {
			return Reply.fail("104", "请先登录");
		}
		JSONObject p = s.m_content.m_props.get(r.num("propsid", -1));
		if (p == null) {
			return Reply.fail("104", "充值套餐不存在");
		}
		State.Order o = newOrder(s, u, p.getInt("propsid"), 1);
		String data = "out_trade_no=\"" + o.payid + "\"&subject=\"" + p.getString("propsname") + "\"&total_fee=\""
				+ p.getDouble("price") + "\"";
		return Reply.ok("订单已创建").put("sign", md5(data)).put("signData", data);
	}

	/** A prepaid-card order (2 ShenZhouPay, 3 YeePay), then polled with selpayment. */
	static JSONObject cardPay(State s, Req r, int buytype) throws JSONException {
		User u = s.user(r.userid());
		if (u == null) {
			return Reply.fail("104", "请先登录");
		}
		if (!r.has("cardsn") || !r.has("cardpwd")) {
			return Reply.fail("104", "请输入卡号和密码");
		}
		JSONObject p = s.m_content.m_props.get(r.num("propsid", -1));
		if (p == null && r.num("cardmoney", 0) <= 0) {
			return Reply.fail("104", "充值套餐不存在");
		}
		State.Order o = newOrder(s, u, p == null ? -100 : p.getInt("propsid"), buytype);
		return Reply.ok("订单已提交，正在处理").put("payid", o.payid);
	}

	/** The order's state: "201" on the first check (processing), then "202" unpaid; never paid, no points. */
	static JSONObject checkPayment(State s, Req r) throws JSONException {
		State.Order o = s.m_orders.get(r.str("payid"));
		if (o == null || o.userid != r.userid()) {
			return Reply.fail("104", "订单不存在");
		}
		o.polls++;
		if (o.polls == 1) {
			return Reply.fail("201", "订单处理中");
		}
		o.status = "unpaid";
		return Reply.fail("202", "支付未完成，未获得空空币");
	}

	/** A China Mobile MM purchase report: the order is stored once per trade id and stays unpaid. */
	static JSONObject mmBilling(State s, Req r) throws JSONException {
		User u = s.user(r.userid());
		if (u == null) {
			return Reply.fail("104", "请先登录");
		}
		String trade = r.str("tradeid");
		if (trade.length() > 0 && !s.m_mmTrades.containsKey(trade)) {
			int propsid = -1;
			for (JSONObject p : s.m_content.m_props.values()) {
				if (p.getString("productid3").equals(r.str("productid3"))) {
					propsid = p.getInt("propsid");
				}
			}
			s.m_mmTrades.put(trade, newOrder(s, u, propsid, 4));
		}
		return Reply.fail("202", "支付未完成，未获得空空币");
	}
}
