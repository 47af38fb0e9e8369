/*
 * Client calls for the slot game: loading its initial state and reward table, a call that returns
 * an updated score, winners' news and the ranking. Each call runs DefMap on the parameters,
 * encodes them and opens a connection with BaseActivity.BASE_ACTIVITY. It then parses the doubly
 * wrapped responseMap reply and treats code "200" as success. getSlotInitInfo fills a passed Slot,
 * pushSlotWinInfo returns a Bundle, getPostInfo appends to a passed list, and getSlotRanklist
 * returns a new list or null.
 */
package net.calmedor.dao;

import android.os.Bundle;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.calmedor.activity.BaseActivity;
import net.calmedor.util.HttpUtil;
import net.calmedor.util.LogUtil;
import net.calmedor.vo.Slot;
import net.calmedor.vo.SlotNewsVo;
import net.calmedor.vo.Slot_rank;

import org.json.JSONArray;
import org.json.JSONObject;

public class SlotDao extends PublicDao {
	private final static String TAG = "SlotDao";
	
	public static boolean getSlotInitInfo(Map<String, Object> data,  Slot data1) throws Exception{
		DefMap(data);
		String from = HttpUtil.MapToParam(data);			
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from, "http://service.example/SolaService/slotainfo", "", "", BaseActivity.BASE_ACTIVITY);
		if (conn != null&&conn.getResponseCode()==200) {
			InputStream in = conn.getInputStream();
			String resultJson = HttpUtil.inputStreamString(in);
			JSONObject json1 = new JSONObject(resultJson);
			JSONObject json2 = new JSONObject(json1.getString("responseMap"));
			
			String code = json2.getString("code");
			// codemsg is stored before the code check, so the caller has the server's message on
			// failure too.
			data1.setCodemsg(json2.getString("codemsg"));
			if("200".equals(code)){
				data1.setMaxnote(json2.getString("maxnote"));
				data1.setNote(json2.getString("note"));
				data1.setScore(json2.getInt("score"));
				data1.setMultiple(json2.getString("multiple"));
				JSONObject json3 = new JSONObject(json2.getString("slotactivity"));
				Slot.Slotactivity slotactivity = Slot.Slotactivity.GetInstanc();
				slotactivity.setIsactivity(json3.getBoolean("isactivity"));
				// activityname, multiple and stid are read only while isactivity is true, so an
				// inactive reply need not carry them.
				if (slotactivity.isIsactivity()) {
				    slotactivity.setActivityname(json3.getString("activityname"));
			        slotactivity.setMultiple(json3.getInt("multiple"));
			        slotactivity.setStid(json3.getInt("stid"));
				}
				data1.setSlotactivity(slotactivity);
				// getList rebuilds the score reward table; a malformed entry throws a
				// RuntimeException after the scalar fields above are already set on data1.
				JSONArray jArr = (JSONArray)json2.get("scorerewardlist");
				SlotDao.getList(jArr, data1);
				
				// Only this path returns true; a null connection, a non-200 status or any other
				// code falls through to false.
				return true;
			}
			else{
				LogUtil.d(TAG, "server code : " + code);
			}
		}
		
		return false;
	}
	
	/**
	 * Builds a fresh Scorereward list and replaces the Slot's list, so an empty array clears it.
	 * score is read as a double, while probability and rewardtype are ints.
	 */
	private static void getList(JSONArray jArr, Slot data) {
		try {
			List<Slot.Scorereward> scorerewardlist = new ArrayList<Slot.Scorereward>();
			if (jArr.length() > 0) {
				for (int i = 0; i < jArr.length(); i++) {
					JSONObject item = jArr.getJSONObject(i);
					Slot.Scorereward scorereward = Slot.Scorereward.GetInstanc();
					scorereward.setProbability(item.getInt("probability"));
					scorereward.setRewardtype(item.getInt("rewardtype"));
					scorereward.setScore(item.getDouble("score"));
					scorerewardlist.add(scorereward);
				}
			}
			data.setScorerewardlist(scorerewardlist);
		} 
		catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}  
	}
	
	/**
	 * The Bundle always carries isSuccess, and score is put only alongside isSuccess true.
	 */
	public static Bundle pushSlotWinInfo(Map<String, Object> data)throws Exception{
		Bundle bundle = new Bundle();
		DefMap(data);
		String from = HttpUtil.MapToParam(data);			
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from, "http://service.example/SolaService/slotmacde", "", "", BaseActivity.BASE_ACTIVITY);
		if (conn != null&&conn.getResponseCode()==200) {
			InputStream in = conn.getInputStream();
			String resultJson = HttpUtil.inputStreamString(in);
			JSONObject json1 = new JSONObject(resultJson);
			JSONObject json2 = new JSONObject(json1.getString("responseMap"));
			
			String code = json2.getString("code");
			if("200".equals(code)){
				bundle.putInt("score", json2.getInt("score"));
				bundle.putBoolean("isSuccess", true);
			}else{
				LogUtil.d(TAG, "server code : " + code);
			    bundle.putBoolean("isSuccess", false);
			}
		}else{
			bundle.putBoolean("isSuccess", false);
		}
		
		return bundle;
	}
	
	/**
	 * Appends winning-news items to the caller's list. A malformed item stops the loop but keeps
	 * earlier items, and the method still returns true once the server code was "200".
	 */
	public static boolean getPostInfo(Map<String, Object> data, List<SlotNewsVo> data1) throws Exception{
		DefMap(data);
		String from = HttpUtil.MapToParam(data);			
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from, "http://service.example/SolaService/winningNews", "", "", BaseActivity.BASE_ACTIVITY);
		if (conn != null&&conn.getResponseCode()==200) {
			InputStream in = conn.getInputStream();
			String resultJson = HttpUtil.inputStreamString(in);
			JSONObject json1 = new JSONObject(resultJson);
			JSONObject json2 = new JSONObject(json1.getString("responseMap"));
			
			String code = json2.getString("code");
			if("200".equals(code)){
				JSONArray jArr = (JSONArray)json2.get("winningNewslist");
				try {
					if (jArr.length() > 0) {
						for (int i = 0; i < jArr.length(); i++) {
							JSONObject item = jArr.getJSONObject(i);
							SlotNewsVo slot = new SlotNewsVo();
							slot.setContext(item.getString("context"));
							slot.setSid(item.getInt("sid"));
							data1.add(slot);
						}
					}
				} 
				catch (Exception e) {
					e.printStackTrace();
				} 
			}
			else{
				LogUtil.d(TAG, "server code : " + code);
				return false;
			}
		}
		else{
			return false;
		}
		
		return true;
	}
	/**
	 * Returns null unless the server code is "200". An empty slotmacranklist then yields an empty
	 * list, and a malformed item throws out of the method.
	 */
	public static List<Slot_rank> getSlotRanklist(Map<String, Object> data) throws Exception{
		DefMap(data);
		String from = HttpUtil.MapToParam(data);			
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from, "http://service.example/SolaService/slotarank", "", "", BaseActivity.BASE_ACTIVITY);
		List<Slot_rank> list = null;
		if (conn != null&&conn.getResponseCode()==200) {
			InputStream in = conn.getInputStream();
			String resultJson = HttpUtil.inputStreamString(in);		  
			
			JSONObject json1 = new JSONObject(resultJson);			
			JSONObject json2 = new JSONObject(json1.getString("responseMap"));		            
		        String code = json2.getString("code");
		        if("200".equals(code)){

		        	list = new ArrayList<Slot_rank>();	        	
		        	JSONArray jArr = json2.getJSONArray("slotmacranklist");        	
		        	if (jArr.length() > 0) {
		        		for (int i = 0; i < jArr.length(); i++) {
		        			JSONObject item = jArr.getJSONObject(i);
		        			Slot_rank slot_rank = new Slot_rank();
		        			slot_rank.setNickname(item.getString("nickname"));
		        			slot_rank.setRank(item.getInt("rank"));
		        			slot_rank.setSlotsum(item.getInt("slotsum"));
		        			slot_rank.setUserid(item.getInt("userid"));
		        			list.add(slot_rank);
		        		}
		        	}
		        }
		}		
		return (ArrayList<Slot_rank>) list;	
	}
}
