/*
 * Fetches outdoor trip lists, a trip's body text and its replies from the service, and reads
 * cached copies back without a request. Every call repeats the same steps: the param map goes
 * through DefMap and MapToParam, HttpUtil opens the connection, and the reply's responseMap field
 * is parsed a second time to read a string code. Only code "200" yields data. The first list page
 * and each trip's content are written raw under JSON_CACHE, and jsonTrip and jsonTripcontext parse
 * those files by the same names, so writer and reader file names must stay in step.
 */
package net.calmedor.dao;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.calmedor.activity.BaseActivity;
import net.calmedor.util.Def;
import net.calmedor.util.HttpDownLoadUtil;
import net.calmedor.util.HttpUtil;
import net.calmedor.util.LogUtil;
import net.calmedor.vo.TripReplycomments;
import net.calmedor.vo.Tripinfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripDao extends PublicDao {

	private static String TAG = "BbsInfoAskDao";

	// 户外新享列表
	public static List<Tripinfo> getAskList(Map<String, Object> param)
			throws Exception {
		// Starts empty, so a missing connection, an HTTP status other than 200 or a server code
		// other than "200" all return an empty list rather than null.
		List<Tripinfo> result = new ArrayList<Tripinfo>();

		DefMap(param);
		String from = net.calmedor.util.HttpUtil.MapToParam(param);
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from,
				"http://server.example/SolaService/tripinfo", "", "",
				BaseActivity.BASE_ACTIVITY);

		if ((conn != null) && (conn.getResponseCode() == 200)) {
			InputStream in = conn.getInputStream();

			String resultJson = net.calmedor.util.HttpUtil.inputStreamString(in);

			JSONObject json1 = new JSONObject(resultJson);

			// responseMap is parsed again from its string form; a parse error here is thrown to
			// the caller, since this method has no catch.
			JSONObject json2 = new JSONObject(json1.getString("responseMap"));

			String code = json2.getString("code");

			if ("200".equals(code)) {
				// Joining with "" lets page be an Integer or a String, since both 1 and "1" become
				// "1"; a missing page becomes "null" and is never cached. Only page one is cached,
				// so jsonTrip sees the head of the list.
				if ("1".equals(""+param.get("page"))){
					HttpDownLoadUtil.makeTxtFile(resultJson, Def.JSON_CACHE,Def.JSON_TRIP+".dat");
				}
				// The cast assumes tripinfolist is a JSON array; anything else throws
				// ClassCastException out of this method.
				JSONArray jArr = (JSONArray) json2.get("tripinfolist");
				result = getTripSetList(jArr);
			} else {
				LogUtil.d(TAG, "server code : " + code);
			}
		}

		return result;
	}

	/**
	 * Rebuilds the list from the page-one file written by getAskList. A null or empty file gives
	 * an empty list; only JSONException is caught, so other parse failures reach the caller.
	 */
	public static List<Tripinfo> jsonTrip() {
		List<Tripinfo> result = new ArrayList<Tripinfo>();
		try {
			String str = HttpDownLoadUtil.getTxtFile(Def.JSON_CACHE,Def.JSON_TRIP+".dat");
			if (str != null && str.length() > 0) {
				JSONObject json1 = new JSONObject(str);
				JSONArray jArr = (JSONArray) new JSONObject(json1.getString("responseMap")).get("tripinfolist");
				result = getTripSetList(jArr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Maps each element to a Tripinfo in array order. Every key is required: a missing or mistyped
	 * one throws, the catch ends the loop, and the trips parsed so far are returned, so a bad
	 * third element yields a list of two.
	 */
	private static List<Tripinfo> getTripSetList(JSONArray jArr) {
		List<Tripinfo> result = new ArrayList<Tripinfo>();
		try {
			if (jArr.length() > 0) {
				for (int i = 0; i < jArr.length(); i++) {
					JSONObject tripItem = jArr.getJSONObject(i);
					Tripinfo tripinfo = new Tripinfo();
					Integer tripid = tripItem.getInt("tripid");// 户外主题ID
					String tripname = tripItem.getString("tripname");// 活动标题
					String triptime = tripItem.getString("triptime");// 活动时间
					String address = tripItem.getString("address");// 活动地点
					Integer tripcount = tripItem.getInt("tripcount");// 参加人数
					String organizers = tripItem.getString("organizers");// 组织者
					String trippicurl = tripItem.getString("trippicurl");// 图片路径

					tripinfo.setTripid(tripid);
					tripinfo.setTripname(tripname);
					tripinfo.setTriptime(triptime);
					tripinfo.setAddress(address);
					tripinfo.setTripcount(tripcount);
					tripinfo.setOrganizers(organizers);
					tripinfo.setTrippicurl(trippicurl);

					result.add(tripinfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	// 户外新享列表
	public static int getTripPartList(Map<String, Object> param,
			List<Tripinfo> trips) throws Exception {

		// Same request as getAskList, but it appends into the caller's trips list and returns how
		// many were added, so pages can accumulate in one list; this path writes no cache.
		int result = 0;

		DefMap(param);
		String from = net.calmedor.util.HttpUtil.MapToParam(param);
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from,
				"http://server.example/SolaService/tripinfo", "", "",
				BaseActivity.BASE_ACTIVITY);

		if ((conn != null) && (conn.getResponseCode() == 200)) {
			InputStream in = conn.getInputStream();

			String resultJson = net.calmedor.util.HttpUtil.inputStreamString(in);

			JSONObject json1 = new JSONObject(resultJson);

			JSONObject json2 = new JSONObject(json1.getString("responseMap"));

			String code = json2.getString("code");

			if ("200".equals(code)) {
				JSONArray jArr = (JSONArray) json2.get("tripinfolist");

				result = getTripSetList(jArr, trips);
			} else {
				LogUtil.d(TAG, "server code : " + code);
			}
		}

		return result;
	}

	/**
	 * Appends and counts as it goes, so if element four fails, the three earlier trips stay in the
	 * caller's list and 3 is returned.
	 */
	private static int getTripSetList(JSONArray jArr, List<Tripinfo> trips) {
		int result = 0;
		try {
			if (jArr.length() > 0) {
				for (int i = 0; i < jArr.length(); i++) {
					JSONObject tripItem = jArr.getJSONObject(i);
					Tripinfo tripinfo = new Tripinfo();
					Integer tripid = tripItem.getInt("tripid");// 户外主题ID
					String tripname = tripItem.getString("tripname");// 活动标题
					String triptime = tripItem.getString("triptime");// 活动时间
					String address = tripItem.getString("address");// 活动地点
					Integer tripcount = tripItem.getInt("tripcount");// 参加人数
					String organizers = tripItem.getString("organizers");// 组织者
					String trippicurl = tripItem.getString("trippicurl");// 图片路径

					tripinfo.setTripid(tripid);
					tripinfo.setTripname(tripname);
					tripinfo.setTriptime(triptime);
					tripinfo.setAddress(address);
					tripinfo.setTripcount(tripcount);
					tripinfo.setOrganizers(organizers);
					tripinfo.setTrippicurl(trippicurl);
					trips.add(tripinfo);
					result++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	// 获取户外新享
	public static String getTripInfoContent(Map<String, Object> param)
			throws Exception {
		// Returns the trip's tripcontext, or an empty string when the connection, HTTP status or
		// server code fails.
		String result = new String();
		DefMap(param);
		String from = net.calmedor.util.HttpUtil.MapToParam(param);
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from,
				"http://server.example/SolaService/tripinfocontext",
				"", "", BaseActivity.BASE_ACTIVITY);

		if ((conn != null) && (conn.getResponseCode() == 200)) {
			InputStream in = conn.getInputStream();

			String resultJson = net.calmedor.util.HttpUtil.inputStreamString(in);

			JSONObject json1 = new JSONObject(resultJson);

			JSONObject json2 = new JSONObject(json1.getString("responseMap"));

			String code = json2.getString("code");

			if ("200".equals(code)) {
				// The file name joins JSON_TRIPINFO with the tripid parameter as text, so tripid
				// 42 gives JSON_TRIPINFO + "42.dat"; jsonTripcontext(42) builds the same name from
				// its int, which matches only if the parameter reads as 42 and not, say, "042".
				HttpDownLoadUtil.makeTxtFile(resultJson, Def.JSON_CACHE,Def.JSON_TRIPINFO+param.get("tripid")+".dat");
				String tripcontext = json2.getString("tripcontext");
				result = tripcontext;
			} else {
				LogUtil.d(TAG, "server code : " + code);
			}
		}

		return result;
	}

	/**
	 * Reads the per-trip file saved by getTripInfoContent and returns its tripcontext, or an empty
	 * string when nothing is cached or the JSON fails to parse.
	 */
	public static String jsonTripcontext(int tripid) {
		String tripcontext = "";
		try {
			String str = HttpDownLoadUtil.getTxtFile(Def.JSON_CACHE,Def.JSON_TRIPINFO+tripid+".dat");
			if (str != null && str.length() > 0) {
				JSONObject json1 = new JSONObject(str);
				tripcontext = new JSONObject(json1.getString("responseMap")).getString("tripcontext");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tripcontext;
	}

	public static ArrayList<TripReplycomments> getTripReplycommentsList(Map<String, Object> param)
			throws Exception {

		// Unlike the other list calls, a server code other than "200" is not logged; the empty
		// list comes back silently.
		ArrayList<TripReplycomments> result = new ArrayList<TripReplycomments>();

		DefMap(param);
		String from = HttpUtil.MapToParam(param);
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from,
				"http://server.example/SolaService/tripreply",
				"", "", BaseActivity.BASE_ACTIVITY);

		if ((conn != null) && (conn.getResponseCode() == 200)) {
			InputStream in = conn.getInputStream();

			String resultJson = HttpUtil.inputStreamString(in);

			JSONObject json1 = new JSONObject(resultJson);

			JSONObject json2 = new JSONObject(json1.getString("responseMap"));

			String code = json2.getString("code");

			if ("200".equals(code)) {
				JSONArray tripReplycommentsArray = (JSONArray) json2
						.get("tripreplylist");
				// Resolves to the private JSONArray overload, not a recursive call, because the
				// argument type differs.
				result = getTripReplycommentsList(tripReplycommentsArray);
                System.out.println("size=" + result.size());
			}
		}

		return result;
	}

	/**
	 * fatherids is kept as the raw string. macyids is split on commas, so "3,7" becomes two ids
	 * while an empty value becomes a one-element array holding an empty string. A bad element ends
	 * the loop and earlier replies are kept.
	 */
	private static ArrayList<TripReplycomments> getTripReplycommentsList(JSONArray jArr) {
		ArrayList<TripReplycomments> result = new ArrayList<TripReplycomments>();
		try {
			if (jArr.length() > 0) {
				for (int i = 0; i < jArr.length(); i++) {
					JSONObject photoItem = jArr.getJSONObject(i);

					TripReplycomments tripReplycommentsVo = new TripReplycomments();

					int repid = photoItem.getInt("repid");// 留言ID
					String nickname = photoItem.getString("nickname");// 用户昵称
					String replycontext = photoItem.getString("replycontext");// 回复内容
					String replytime = photoItem.getString("replytime");// 创建时间
					String fatherids = photoItem.getString("fatherids");// 父级ID ，不存在表示主贴
					String[] macyids = photoItem.getString("macyids").split(",");// 点赞
																					// 用户ID

					tripReplycommentsVo.setRepid(repid);
					tripReplycommentsVo.setReplycontext(replycontext);
					tripReplycommentsVo.setFatherids(fatherids);
					tripReplycommentsVo.setMacyids(macyids);
					tripReplycommentsVo.setNickname(nickname);
					tripReplycommentsVo.setReplytime(replytime);
					result.add(tripReplycommentsVo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
