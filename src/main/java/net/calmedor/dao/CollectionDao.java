/*
 * Fetches the user's favorite videos and pictures from the app service, and adds or removes a
 * favorite. Each public method passes the parameter map through DefMap and encodes it with
 * HttpUtil.MapToParam. It then opens a connection to a fixed endpoint and, on HTTP 200, reads the
 * body, parses its responseMap object and reads its code. The two list methods hand the JSON array
 * to a private parser, which appends value objects to the caller's list and returns how many it
 * added. The toggle method returns the server's code and message instead.
 */
package net.calmedor.dao;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import net.calmedor.activity.BaseActivity;
import net.calmedor.activity.R;
import net.calmedor.util.HttpUtil;
import net.calmedor.util.LogUtil;
import net.calmedor.vo.Pictures;
import net.calmedor.vo.Video;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionDao extends PublicDao {
	/**
	 * Tag for logging server codes other than "200".
	 */
	private static final String TAG = "CollectionDao";
	/**
	 * 视频收藏列表获取
	 * @param param
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public static int getCollectionVideoList(Map<String, Object> param,List<Video> data) throws Exception {
		// Stays 0 when the connection is null, the HTTP status is not 200, or the server code is
		// not "200". A 0 return therefore cannot tell an empty favorites list from a failure.
		int result=0;
		DefMap(param);
		String from = HttpUtil.MapToParam(param);
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from,
				"http://service.example/AppService/videofavorite", "", "",
				BaseActivity.BASE_ACTIVITY);
		if (conn != null && conn.getResponseCode() == 200) {
			InputStream in = conn.getInputStream();
			String resultJson = HttpUtil.inputStreamString(in);
			JSONObject json1 = new JSONObject(resultJson);
   			// responseMap is read as a string and parsed a second time. A missing key throws
   			// JSONException, which reaches the caller, because only the helper catches exceptions.
   			JSONObject json2 = new JSONObject(json1.getString("responseMap"));
			String code = json2.getString("code");
			if ("200".equals(code)) {
				// Throws ClassCastException if listvideo is present but is not an array.
				JSONArray jArr = (JSONArray) json2.get("listvideo");
				result=getCollectionSetList(jArr,data);
			}else{
				LogUtil.d(TAG, "server code : "+code);
			}
		}
		return result;

	}
	
	
	/**
	 * Appends one Video per array element to data without clearing it first, and returns the
	 * number appended. Any exception stops the loop and is only printed, so items added before it
	 * stay in data. For three elements where the second lacks videotime, one Video is added and 1
	 * is returned.
	 */
	private static int getCollectionSetList(JSONArray jArr,List<Video> data){
		int result=0;
		try{
			if (jArr.length() > 0) {
				for (int i = 0; i < jArr.length(); i++) {
					JSONObject favoriteItem = jArr.getJSONObject(i);
					Video videoVo=new Video();
					// Removes every backslash, so an escaped path such as a\/b.jpg becomes
					// a/b.jpg. All four fields are read before the add, so a bad element adds
					// nothing.
					String videopic = favoriteItem.getString("videopic").replace("\\", "");
					int videoid = favoriteItem.getInt("videoid");
					String videoname = favoriteItem.getString("videoname");
					int videotime = favoriteItem.getInt("videotime");
					videoVo.setVideopic(videopic);
					videoVo.setVideoid(videoid);
					videoVo.setVideoname(videoname);
					videoVo.setVideotime(videotime);
					data.add(videoVo);
					result++;
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * 图片收藏列表获取
	 * @param param
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public static int getCollectionPhotoList(Map<String, Object> param,List<Pictures> data) throws Exception {
		// Stays 0 on a null connection, a non-200 HTTP status or a server code other than "200".
		int result=0;
		DefMap(param);
		String from = HttpUtil.MapToParam(param);
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from,
				"http://service.example/AppService/picturesFavorite", "", "",
				BaseActivity.BASE_ACTIVITY);
		if (conn != null && conn.getResponseCode() == 200) {
			InputStream in = conn.getInputStream();
			String resultJson = HttpUtil.inputStreamString(in);
			JSONObject json1 = new JSONObject(resultJson);
   			JSONObject json2 = new JSONObject(json1.getString("responseMap"));
			String code = json2.getString("code");
			if ("200".equals(code)) {
				// Same cast rule as the video list, applied to pictureslist.
				JSONArray jArr = (JSONArray) json2.get("pictureslist");
				// Resolves to the private overload that takes a JSONArray, not to this method.
				result=getCollectionPhotoList(jArr,data);
			}else{
				LogUtil.d(TAG, "server code : "+code);
			}
		}
		return result;

	}
	
	
	/**
	 * Same partial-result rule as the video parser: the loop stops at the first failing element,
	 * and elements added before it are kept and counted.
	 */
	private static int getCollectionPhotoList(JSONArray jArr,List<Pictures> data){
		int result=0;
		try{
			if (jArr.length() > 0) {
				for (int i = 0; i < jArr.length(); i++) {
					JSONObject photoItem = jArr.getJSONObject(i);
					Pictures pictureVo = new Pictures();
					// All five fields are read before the add, so an element missing any of them
					// adds nothing.
					int billstatus = photoItem.getInt("billstatus");
					boolean isfavorite = photoItem.getBoolean("isfavorite");
					String piciconurl =photoItem.getString("piciconurl");
					int picid = photoItem.getInt("picid");
					String picurl = photoItem.getString("picurl");
					pictureVo.setBillstatus(billstatus);
					pictureVo.setIsfavorite(isfavorite);
					pictureVo.setPiciconurl(piciconurl);
					pictureVo.setPicid(picid);
					pictureVo.setPicurl(picurl);
					data.add(pictureVo);
					result++;
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/*
	 * 收藏加入或删除
	 */
	public static String[] addCollection(Map<String, Object> param) throws Exception {
		// Element 0 holds the code and element 1 the message. The server code is returned without
		// checking that it is "200".
		String[] result = new String[2];
		DefMap(param);
		String from = HttpUtil.MapToParam(param);
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from,
				"http://service.example/AppService/addandcancelfavorite", "", "",
				BaseActivity.BASE_ACTIVITY);
		if (conn != null && conn.getResponseCode() == 200) {
			InputStream in = conn.getInputStream();
			String resultJson = HttpUtil.inputStreamString(in);			
			JSONObject json1 = new JSONObject(resultJson);
		    JSONObject json2 = new JSONObject(json1.getString("responseMap"));
			String code = json2.getString("code");
			result[0]=code;
			// A missing codemsg throws after result[0] is set, but the array is not returned in
			// that case.
			result[1] = json2.getString("codemsg");
		}else{
			// The literal string "null", not a null reference, marks a failed connection. Element
			// 1 then takes the network message from the app's string resources.
			result[0]="null";
			result[1] = BaseActivity.BASE_ACTIVITY.getResources().getString(R.string.toast_network_idel);
		}
  		return result;
	}
}
