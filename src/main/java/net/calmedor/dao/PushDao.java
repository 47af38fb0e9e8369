/*
 * Fetches push settings from the server and splits them into system and user notification lists.
 * getPushInfo sends the encoded request and unwraps the responseMap JSON. On server code "200" it
 * builds a Push holding the poll interval and the raw reply, then passes each array to its parser,
 * which appends into the caller's list. The caller owns both lists and must pass them non-null.
 * Null is returned when the connection, HTTP status or server code fails.
 */
package net.calmedor.dao;

import android.content.Context;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import net.calmedor.util.HttpUtil;
import net.calmedor.util.LogUtil;
import net.calmedor.vo.Push;
import net.calmedor.vo.Systempush;
import net.calmedor.vo.Userpush;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushDao extends PublicDao {
	private static final String TAG = "PushDao";
	
	public static Push getPushInfo(Map<String, Object> data,
			List<Systempush> systemPush, List<Userpush> userPush, Context context) throws Exception{
		Push push = null;
		// The encoded parameters go to getHttpURLConnection with the caller's context; a null
		// connection or a status other than 200 leaves push null.
		String from = HttpUtil.MapToParam(data);
		LogUtil.d(TAG, "tutu-from=" + from);
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from, "http://service.example/SolaService/syspush", "", "", context);
		if (conn != null && conn.getResponseCode()==200) {				
			InputStream in = conn.getInputStream();
			String resultJson = HttpUtil.inputStreamString(in);
			LogUtil.d(TAG, "tutu-resultJson=" + resultJson);
			
			JSONObject json1 = new JSONObject(resultJson);
			// The payload arrives as a JSON string under responseMap, so it is parsed a second
			// time; a missing key throws out of this method.
			JSONObject json2 = new JSONObject(json1.getString("responseMap"));
			
			String code = json2.getString("code");
			if("200".equals(code)){
				push = new Push();
				push.setM_sInterval(json2.getInt("pushtime"));
				push.setM_sJson(resultJson);
				// Both arrays must be present in a success reply: a missing key makes get throw,
				// so no Push is returned.
				JSONArray jArr = (JSONArray)json2.get("syspushlist");
				PushDao.getPushInfoSystemPushList(jArr, systemPush);
				
				JSONArray jArr1 = (JSONArray)json2.get("userpushlist");
				PushDao.getPushInfoUserPushList(jArr1, userPush);
				LogUtil.d("tude", "tutu-PushDao-userPush.size()=" + userPush.size() + " systemPush.size()=" + systemPush.size());
			}
			else{
				LogUtil.d(TAG, "server code : " + code);
			}					
		}		
		
		return push;
	}
	
	/**
	 * Appends one Systempush per well-formed element to the caller's list without clearing it. An
	 * element missing any of the five fields is logged and skipped, so three items with the second
	 * lacking pid yield two entries. A null array is absorbed by the outer catch.
	 */
	public static void getPushInfoSystemPushList(JSONArray jArr, List<Systempush> systemPush) {	
		try {
			if (jArr.length() > 0) {
				for (int i = 0; i < jArr.length(); i++) {
					try {
					JSONObject systemPushItem = jArr.getJSONObject(i);
					Systempush systempush = new Systempush();
					String link = systemPushItem.getString("link");
					int pid = systemPushItem.getInt("pid");
					int pushtype = systemPushItem.getInt("pushtype");
					String tipscontext = systemPushItem.getString("tipscontext");
					String tipstitle = systemPushItem.getString("tipstitle");
					
					systempush.setLink(link);
					systempush.setPid(pid);
					systempush.setPushtype(pushtype);
					systempush.setTipscontext(tipscontext);
					systempush.setTipstitle(tipstitle);
					
					systemPush.add(systempush);
					} catch (Exception e) {
						LogUtil.d(TAG, "skip system push item " + i + ": " + e);
					}
				}
			}
		} 
		catch (Exception e) {		
		}  
		
		return;
	}
	
	/**
	 * Mirrors the system list parser for Userpush; here a failure outside the per-item catch, such
	 * as a null array, prints a stack trace.
	 */
	public static void getPushInfoUserPushList(JSONArray jArr, List<Userpush> userPush) {
		try {
			if (jArr.length() > 0) {
				for (int i = 0; i < jArr.length(); i++) {
					try {
					JSONObject systemPushItem = jArr.getJSONObject(i);
					Userpush userpush = new Userpush();
					String link = systemPushItem.getString("link");
					int pid = systemPushItem.getInt("pid");
					int pushtype = systemPushItem.getInt("pushtype");
					String tipscontext = systemPushItem.getString("tipscontext");
					String tipstitle = systemPushItem.getString("tipstitle");
					
					userpush.setLink(link);
					userpush.setPid(pid);
					userpush.setPushtype(pushtype);
					userpush.setTipscontext(tipscontext);
					userpush.setTipstitle(tipstitle);
					
					userPush.add(userpush);
					} catch (Exception e) {
						LogUtil.d(TAG, "skip user push item " + i + ": " + e);
					}
				}
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}  

	}

}
