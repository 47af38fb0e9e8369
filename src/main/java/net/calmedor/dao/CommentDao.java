/*
 * Posts a comment for a trip, a news item, a picture album or a video, each to its own service
 * endpoint, and returns the server's reply. Each method passes the parameter map through DefMap,
 * encodes it with HttpUtil.MapToParam and opens a connection. On HTTP 200 it parses the
 * responseMap object of the body and returns a list holding its code and then its codemsg.
 * Otherwise the list is empty, so callers must check its size before reading either element.
 */
package net.calmedor.dao;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.calmedor.activity.BaseActivity;
import net.calmedor.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentDao extends PublicDao {
	
	
	/**
	 * Only this method hands parsing to jsonComment; the other three repeat the same steps inline.
	 */
	public static List<String> addTripComment(Map<String, Object> param) throws Exception {
		List<String> result = new ArrayList<String>();
		DefMap(param);
		String from = HttpUtil.MapToParam(param);
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from,
				"http://service.example/AppService/addtripreply", "", "",
				BaseActivity.BASE_ACTIVITY);
		// A null connection or any status other than 200 returns the empty list without throwing.
		if (conn != null && conn.getResponseCode() == 200) {
			InputStream in = conn.getInputStream();
			String resultJson = HttpUtil.inputStreamString(in);	
			jsonComment(result, resultJson);
		}
		return result;
	}
	
	/**
	 * Appends code and then codemsg to result. It also prints the parsed responseMap to standard
	 * output. If responseMap, code or codemsg is missing, JSONException is thrown before either
	 * add and reaches the caller.
	 */
	private static void jsonComment(List<String> result, String resultJson)
			throws JSONException {
		JSONObject json1 = new JSONObject(resultJson);
		JSONObject json2 = new JSONObject(json1.getString("responseMap"));
		System.out.println("json2="+json2);
		String code = json2.getString("code");
		String codemsg = json2.getString("codemsg");
		result.add(code);
		result.add(codemsg);
	}
	
	
	/**
	 * Same request and reply handling as addTripComment, sent to the news reply endpoint.
	 */
	public static List<String> addInformationComment(Map<String, Object> param) throws Exception {
		List<String> result = new ArrayList<String>();
		DefMap(param);
		String from = HttpUtil.MapToParam(param);
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from,
				"http://service.example/AppService/addnewsreply", "", "",
				BaseActivity.BASE_ACTIVITY);
		if (conn != null && conn.getResponseCode() == 200) {
			InputStream in = conn.getInputStream();
			String resultJson = HttpUtil.inputStreamString(in);			
		    JSONObject json1 = new JSONObject(resultJson);
		    JSONObject json2 = new JSONObject(json1.getString("responseMap"));
			String code = json2.getString("code");
			// Both values are read before either add, so a missing codemsg never leaves the list
			// holding only the code.
			String codemsg = json2.getString("codemsg");
			result.add(code);
			result.add(codemsg);
		}
  		return result;
	}
	
	
	
	/**
	 * Same handling as addInformationComment, sent to the picture album comment endpoint.
	 */
	public static List<String> addPhotoComment(Map<String, Object> param) throws Exception {
		List<String> result = new ArrayList<String>();
		DefMap(param);
		String from = HttpUtil.MapToParam(param);
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from,
				"http://service.example/AppService/addpicalbumComments", "", "",
				BaseActivity.BASE_ACTIVITY);
		if (conn != null && conn.getResponseCode() == 200) {
			InputStream in = conn.getInputStream();
			String resultJson = HttpUtil.inputStreamString(in);			
		    JSONObject json1 = new JSONObject(resultJson);
		    JSONObject json2 = new JSONObject(json1.getString("responseMap"));
			String code = json2.getString("code");
			String codemsg = json2.getString("codemsg");
			result.add(code);
			result.add(codemsg);
		}
  		return result;
	}
	
	

	/**
	 * Same handling again, sent to the video comment endpoint. Parse errors after a 200 response
	 * propagate rather than leaving the list empty.
	 */
	public static List<String> addVideoComment(Map<String, Object> param) throws Exception {
		List<String> result = new ArrayList<String>();
		DefMap(param);
		String from = HttpUtil.MapToParam(param);
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from,
				"http://service.example/AppService/addvideoComments", "", "",
				BaseActivity.BASE_ACTIVITY);
		if (conn != null && conn.getResponseCode() == 200) {
			InputStream in = conn.getInputStream();
			String resultJson = HttpUtil.inputStreamString(in);			
		    JSONObject json1 = new JSONObject(resultJson);
		    JSONObject json2 = new JSONObject(json1.getString("responseMap"));
			String code = json2.getString("code");
			String codemsg = json2.getString("codemsg");
			result.add(code);
			result.add(codemsg);
		}
  		return result;
	}
	

}
