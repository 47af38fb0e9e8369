/*
 * Static wrappers around flower-related web service endpoints, each turning a caller's parameter
 * map into a request and the JSON reply into value objects. Every public method follows the same
 * path: run DefMap on the map, encode it, open a connection, and read the body only when the HTTP
 * status is 200. The body's "responseMap" field carries its own business "code". Only a code of
 * "200" lets the named array reach the private overload of the same name for parsing; other codes
 * are logged and an empty result comes back. sendFlower instead writes the returned score into the
 * shared user info and hands back the code and message.
 */
package net.calmedor.dao;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.calmedor.activity.BaseActivity;
import net.calmedor.util.HttpUtil;
import net.calmedor.util.LogUtil;
import net.calmedor.vo.Flower;
import net.calmedor.vo.Flowerrank;
import net.calmedor.vo.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 花接口统一访问类
 */
public class FlowerDao extends PublicDao {
	/** 日志的TAG */
	private static final String TAG = "FlowerDao";
	/**
	 * 花籍列表接口调用
	 * 
	 * @param param  请求参数
	 * @param flowers 花籍数据
	 * @return 解析出的花籍条数
	 * 
	 */
	public static int getFlowerSetList(Map<String, Object> param,List<Flower> flowers) throws Exception {
		// Stays 0 when the connection is null, the HTTP status is not 200, or the server code is
		// not "200", so callers cannot tell these cases from an empty list.
		int result = 0;
		// Runs the inherited PublicDao step on the caller's own map before encoding, so the
		// encoded form reflects any change it makes.
		DefMap(param);
		String from = HttpUtil.MapToParam(param);
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from, "http://service.example/SolaService/flowerinfo", "", "",
				BaseActivity.BASE_ACTIVITY);
		// The null check comes first so getResponseCode is never called on a null connection. A
		// non-200 status skips reading the body entirely.
		if (null != conn && conn.getResponseCode() == 200) {
			InputStream in = conn.getInputStream();
			String resultJson = HttpUtil.inputStreamString(in);
			JSONObject json1 = new JSONObject(resultJson);
			// responseMap is fetched with getString and parsed a second time, so the nested level
			// is handled as JSON text rather than as an object.
			JSONObject json2 = new JSONObject(json1.getString("responseMap"));
			String code = json2.getString("code");
			// This is the business code inside the payload, compared as a string and separate from
			// the HTTP status checked above.
			if("200".equals(code)){
				// A flowerlist that is not a JSON array throws ClassCastException here, which is
				// not caught and reaches the caller.
				JSONArray jArr = (JSONArray) json2.get("flowerlist");
				// Passing a JSONArray selects the private parsing overload, not this method.
				result = getFlowerSetList(jArr,flowers);
			}else{
				LogUtil.d(TAG, "server code : "+code);
			}
		}
		return result;
	}
	
	/**
	 * 
	 * 方法功能说明：解析花籍JSONArray
	 * @param jArr 	JSONArray
	 * @param flowers Flower对象
	 * @return int result
	 * 
	 */
	private static int getFlowerSetList(JSONArray jArr,List<Flower> flowers) {
		// Appends to the caller's list without clearing it, so repeated calls accumulate items,
		// and the returned count covers only this call.
		int result = 0;
		try {
			if (jArr.length() > 0) {
				for (int i = 0; i < jArr.length(); i++) {
					JSONObject flowerItem = jArr.getJSONObject(i);
					Flower flowerVo = new Flower();
					// Every backslash is removed from the image URL before it is stored.
					String fbigurl = flowerItem.getString("fbigurl").replace("\\", "");
					int flowerid = flowerItem.getInt("flowerid");
					String flowername = flowerItem.getString("flowername");
					int price = flowerItem.getInt("price");
					flowerVo.setFbigurl(fbigurl);
					flowerVo.setFlowerid(flowerid);
					flowerVo.setFlowername(flowername);
					flowerVo.setPrice(price);
					flowers.add(flowerVo);
					// The count rises only after the add, so on a failure it always equals the
					// items this call placed in flowers.
					result++;
				}
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 视频排行接口调用
	 * 
	 * @param param  请求参数
	 * @return 视频排行列表
	 * 
	 */
	public static List<Flowerrank> getFlowerVideoRankList(Map<String, Object> param) throws Exception {
		// Starts as an empty list, so every failure path returns an empty list and never null.
		List<Flowerrank> result = new ArrayList<Flowerrank>();
		DefMap(param);
		String from = HttpUtil.MapToParam(param);
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from, "http://service.example/SolaService/flowervideorank", "", "",
				BaseActivity.BASE_ACTIVITY);
		if (null != conn && conn.getResponseCode() == 200) {
			InputStream in = conn.getInputStream();
			String resultJson = HttpUtil.inputStreamString(in);
			JSONObject json1 = new JSONObject(resultJson);
			JSONObject json2 = new JSONObject(json1.getString("responseMap"));
			String code = json2.getString("code");
			if("200".equals(code)){
				// Same request and parsing path as the other rank calls; only the endpoint and the
				// array key "videoranklist" differ.
				JSONArray jArr = (JSONArray) json2.get("videoranklist");
				result = getFlowerVideoRankList(jArr);
			}else{
				LogUtil.d(TAG, "server code : "+code);
			}
		}
		return result;
	}
	
	/**
	 * 
	 * 方法功能说明：解析视频排行JSONArray
	 * @param jArr 	JSONArray
	 * @return List<Flowerrank> 
	 * 
	 */
	private static List<Flowerrank> getFlowerVideoRankList(JSONArray jArr) {
		// Reads six string fields per item; the flower and album rank parsers below do exactly the
		// same with the same Flowerrank type.
		List<Flowerrank> result = new ArrayList<Flowerrank>();
		try {
			if (jArr.length() > 0) {
				for (int i = 0; i < jArr.length(); i++) {
					JSONObject flowerItem = jArr.getJSONObject(i);
					Flowerrank flowerRankVo = new Flowerrank();
					String fiveflower = flowerItem.getString("fiveflower");
					String fourflower = flowerItem.getString("fourflower");
					String threeflower = flowerItem.getString("threeflower");
					String twoflower = flowerItem.getString("twoflower");
					String oneflower = flowerItem.getString("oneflower");
					String nickname = flowerItem.getString("nickname");
					flowerRankVo.setFiveflower(fiveflower);
					flowerRankVo.setFourflower(fourflower);
					flowerRankVo.setNickname(nickname);
					flowerRankVo.setOneflower(oneflower);
					flowerRankVo.setThreeflower(threeflower);
					flowerRankVo.setTwoflower(twoflower);
					// If a later item throws, the catch below returns the items added so far
					// instead of an empty list.
					result.add(flowerRankVo);
				}
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 花排行接口调用
	 * 
	 * @param param  请求参数
	 * @return 花排行列表
	 * 
	 */
	public static List<Flowerrank> getFlowerRankList(Map<String, Object> param) throws Exception {
		List<Flowerrank> result = new ArrayList<Flowerrank>();
		DefMap(param);
		String from = HttpUtil.MapToParam(param);
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from, "http://service.example/SolaService/flowerrank", "", "",
				BaseActivity.BASE_ACTIVITY);
		if (null != conn && conn.getResponseCode() == 200) {
			InputStream in = conn.getInputStream();
			String resultJson = HttpUtil.inputStreamString(in);
			JSONObject json1 = new JSONObject(resultJson);
			JSONObject json2 = new JSONObject(json1.getString("responseMap"));
			String code = json2.getString("code");
			if("200".equals(code)){
				// The array key for this endpoint is "flowerranklist".
				JSONArray jArr = (JSONArray) json2.get("flowerranklist");
				result = getFlowerRankList(jArr);
			}else{
				LogUtil.d(TAG, "server code : "+code);
			}
		}
		return result;
	}
	
	/**
	 * 
	 * 方法功能说明：解析花排行JSONArray
	 * @param jArr 	JSONArray
	 * @return List<Flowerrank> 
	 * 
	 */
	private static List<Flowerrank> getFlowerRankList(JSONArray jArr) {
		List<Flowerrank> result = new ArrayList<Flowerrank>();
		try {
			if (jArr.length() > 0) {
				for (int i = 0; i < jArr.length(); i++) {
					JSONObject flowerItem = jArr.getJSONObject(i);
					Flowerrank flowerRankVo = new Flowerrank();
					String fiveflower = flowerItem.getString("fiveflower");
					String fourflower = flowerItem.getString("fourflower");
					String threeflower = flowerItem.getString("threeflower");
					String twoflower = flowerItem.getString("twoflower");
					String oneflower = flowerItem.getString("oneflower");
					String nickname = flowerItem.getString("nickname");
					flowerRankVo.setFiveflower(fiveflower);
					flowerRankVo.setFourflower(fourflower);
					flowerRankVo.setNickname(nickname);
					flowerRankVo.setOneflower(oneflower);
					flowerRankVo.setThreeflower(threeflower);
					flowerRankVo.setTwoflower(twoflower);
					result.add(flowerRankVo);
				}
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 图集排行接口调用
	 * 
	 * @param param  请求参数
	 * @return 图集排行列表
	 * 
	 */
	public static List<Flowerrank> getFlowerPhotoRankList(Map<String, Object> param) throws Exception {
		List<Flowerrank> result = new ArrayList<Flowerrank>();
		DefMap(param);
		String from = HttpUtil.MapToParam(param);
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from, "http://service.example/SolaService/floweralbumrank", "", "",
				BaseActivity.BASE_ACTIVITY);
		if (null != conn && conn.getResponseCode() == 200) {
			InputStream in = conn.getInputStream();
			String resultJson = HttpUtil.inputStreamString(in);
			JSONObject json1 = new JSONObject(resultJson);
			JSONObject json2 = new JSONObject(json1.getString("responseMap"));
			String code = json2.getString("code");
			if("200".equals(code)){
				// The album endpoint uses the array key "albumranklist".
				JSONArray jArr = (JSONArray) json2.get("albumranklist");
				result = getFlowerPhotoRankList(jArr);
			}else{
				LogUtil.d(TAG, "server code : "+code);
			}
		}
		return result;
	}
	
	/**
	 * 
	 * 方法功能说明：解析图集排行JSONArray
	 * @param jArr 	JSONArray
	 * @return List<Flowerrank> 
	 * 
	 */
	private static List<Flowerrank> getFlowerPhotoRankList(JSONArray jArr) {
		List<Flowerrank> result = new ArrayList<Flowerrank>();
		try {
			if (jArr.length() > 0) {
				for (int i = 0; i < jArr.length(); i++) {
					JSONObject flowerItem = jArr.getJSONObject(i);
					Flowerrank flowerRankVo = new Flowerrank();
					String fiveflower = flowerItem.getString("fiveflower");
					String fourflower = flowerItem.getString("fourflower");
					String threeflower = flowerItem.getString("threeflower");
					String twoflower = flowerItem.getString("twoflower");
					String oneflower = flowerItem.getString("oneflower");
					String nickname = flowerItem.getString("nickname");
					flowerRankVo.setFiveflower(fiveflower);
					flowerRankVo.setFourflower(fourflower);
					flowerRankVo.setNickname(nickname);
					flowerRankVo.setOneflower(oneflower);
					flowerRankVo.setThreeflower(threeflower);
					flowerRankVo.setTwoflower(twoflower);
					result.add(flowerRankVo);
				}
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 送花接口调用，成功时更新用户积分
	 * 
	 * @param param  请求参数
	 * @return [0]:服务器返回码, [1]:返回信息
	 * 
	 */
	public static String[] sendFlower(Map<String, Object> param) throws Exception {
		// Both slots stay null when the connection is null or the HTTP status is not 200, so
		// callers must check result[0] before use.
		String[] result = new String[2];
		DefMap(param);
		String from = HttpUtil.MapToParam(param);
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from, "http://service.example/SolaService/buyflower", "", "",
				BaseActivity.BASE_ACTIVITY);
		if (null != conn && conn.getResponseCode() == 200) {
			InputStream in = conn.getInputStream();
			String resultJson = HttpUtil.inputStreamString(in);
			JSONObject json1 = new JSONObject(resultJson);
			JSONObject json2 = new JSONObject(json1.getString("responseMap"));
			String code = json2.getString("code");
			if("200".equals(code)){
				// Only on success is the shared user's score replaced with the server's value; a
				// missing "score" throws here before code and message are filled.
				MyApplication.getUserinfo().setScore(json2.getInt("score"));
			}
			// The code is recorded even for failure codes, so the caller can show the server's
			// codemsg.
			result[0] = code;
			result[1] = json2.getString("codemsg");
		}
		return result;
	}
}
