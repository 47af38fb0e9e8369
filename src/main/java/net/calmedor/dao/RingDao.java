/*
 * Talks to the ring catalogue service: fetching pages of rings, buying a ring, and reporting
 * download and listen counts. getAskList and jsonRing both feed a ringinfolist array to
 * getRingSetList. The first takes it from a live reply, the second from the cache file that
 * getAskList writes for page one. buyRing writes the new score into the user held by
 * MyApplication. Every request passes through DefMap, is encoded by HttpUtil and uses
 * BaseActivity.BASE_ACTIVITY as its context.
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
import net.calmedor.vo.MyApplication;
import net.calmedor.vo.Ringinfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RingDao extends PublicDao {

	private static String TAG = "RingDao";

	public static List<Ringinfo> getAskList(Map<String, Object> data) throws Exception {
		List<Ringinfo> result = new ArrayList<Ringinfo>();
		DefMap(data);
		String from = HttpUtil.MapToParam(data);
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from,
				"http://service.example/SolaService/ringinfo", "", "",  BaseActivity.BASE_ACTIVITY);
		System.out.println("conn="+conn);
		if (conn != null&&conn.getResponseCode()==200) {
			{
				
				InputStream in = conn.getInputStream();
				String resultJson = HttpUtil.inputStreamString(in);
				JSONObject json1 = new JSONObject(resultJson);
				
				JSONObject json2 = new JSONObject(json1
						.getString("responseMap"));
			
				String code = json2.getString("code");
				if("200".equals(code)){
				
					// The page value is turned into text by concatenation, so Integer 1 and String
					// "1" both match; only page one is written to the cache file that jsonRing
					// reads.
					if ("1".equals((data.get("page") + ""))) {
						HttpDownLoadUtil.makeTxtFile(resultJson, Def.JSON_CACHE, Def.JSON_RING +".dat");
					}
					JSONArray jArr = (JSONArray) json2.get("ringinfolist");
					result = RingDao.getRingSetList(jArr);
				}else{
					LogUtil.d(TAG, "server code : " + code);
				}						
			}
		}
		// An empty list, never null, comes back when the connection, status or server code fails.
		return result;
	}
	/**
	 * Rebuilds the list from the cached page-one JSON without network access; when getTxtFile
	 * returns null or an empty string the result is an empty list.
	 */
	public static List<Ringinfo> jsonRing(){
		List<Ringinfo> result = new ArrayList<Ringinfo>();
		try {
			String str = HttpDownLoadUtil.getTxtFile(Def.JSON_CACHE, Def.JSON_RING+".dat");
			if(str!=null&&str.length()>0){
				JSONObject json1 = new JSONObject(str);
				
				JSONObject json2 = new JSONObject(json1
						.getString("responseMap"));
				JSONArray jArr = (JSONArray) json2.get("ringinfolist");
				result = RingDao.getRingSetList(jArr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Converts each ringinfolist element to a Ringinfo. If any element fails, the outer catch
	 * keeps the entries built so far, so a bad third element returns the first two.
	 */
	private static List<Ringinfo> getRingSetList(JSONArray jArr) {
		List<Ringinfo> result = new ArrayList<Ringinfo>();
		try {
			if (jArr.length() > 0) {
				for (int i = 0; i < jArr.length(); i++) {
					JSONObject ringItem = jArr.getJSONObject(i);
					Ringinfo ringSetVo = new Ringinfo();
					int ringid = ringItem.getInt("ringid");
					String ringname = ringItem.getString("ringname");
					// Backslashes left in the URL text are stripped, so x\y.mp3 becomes xy.mp3.
					String ringurl = ringItem.getString("ringurl").replace(
							"\\", "");
					int ringsize = 0;
					
					// ringsize and ringtime arrive as strings. An empty string maps to 0 and "45"
					// to 45, while non-numeric text throws NumberFormatException into the outer
					// catch.
					String sRingsize = ringItem.getString("ringsize");
					if (!"".equals(sRingsize)) {
					    ringsize = Integer.parseInt(sRingsize);
					}
					
					int ringtime = 0;
					
					String sRingtime = ringItem.getString("ringtime");
					if (!"".equals(sRingtime)) {
					    ringtime = Integer.parseInt(sRingtime);
					}
					boolean isbuy = ringItem.getBoolean("isbuy");
					int price = ringItem.getInt("price");
					boolean ishot = ringItem.getBoolean("ishot");
					boolean isnew = ringItem.getBoolean("isnew");
					ringSetVo.setRingid(ringid);
					ringSetVo.setRingname(ringname);
					ringSetVo.setRingurl(ringurl);
					ringSetVo.setRingsize(ringsize);
					ringSetVo.setRingtime(ringtime);
					ringSetVo.setPrice(price);
					ringSetVo.setIsbuy(isbuy);
					ringSetVo.setHot(ishot);
					ringSetVo.setNew(isnew);
					result.add(ringSetVo);
				}
				return result;
			}
		} catch (Exception e) {
		  e.printStackTrace();
		}
		return result;

	}
	/**
	 * Returns {code, codemsg}; both slots stay null if the connection or HTTP status fails. The
	 * global user's score is replaced with the server value only on code "200".
	 */
	public static String[] buyRing(Map<String, Object> data) throws Exception{
		String[] result = new String[2];
		DefMap(data);
		String from = HttpUtil.MapToParam(data);
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from,
				"http://service.example/SolaService/bugRing", "", "", BaseActivity.BASE_ACTIVITY);
		if (conn != null&&conn.getResponseCode()==200) {
			InputStream in = conn.getInputStream();
			String resultJson = HttpUtil.inputStreamString(in);
			JSONObject json1 = new JSONObject(resultJson);			
			JSONObject json2 = new JSONObject(json1
					.getString("responseMap"));
		        String code = json2.getString("code");
		        if("200".equals(code)){
		        	MyApplication.getUserinfo().setScore(
					json2.getInt("score"));
		        }
		        result[0] = code;
		        result[1] = json2.getString("codemsg");
		}
		return result;
	}
	
	/**
	 * getResponseCode makes the request complete; the status and body are ignored, and a null
	 * connection does nothing.
	 */
	public static void setRingDownLoadCount(Map<String, Object> data) throws Exception{
		DefMap(data);
		String from = HttpUtil.MapToParam(data);
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from,
				"http://service.example/SolaService/ringdown", "", "", BaseActivity.BASE_ACTIVITY);
		if (conn != null) {
			conn.getResponseCode();
		}
	}
	
	
	/**
	 * Same pattern as the download counter, sent to the ringcount endpoint.
	 */
	public static void setRingListentCount(Map<String, Object> data) throws Exception{
		DefMap(data);
		String from = HttpUtil.MapToParam(data);
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from,
				"http://service.example/SolaService/ringcount", "", "", BaseActivity.BASE_ACTIVITY);
		if (conn != null) {
			conn.getResponseCode();
		}
	}
	
}
