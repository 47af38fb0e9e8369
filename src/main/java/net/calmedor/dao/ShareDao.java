/*
 * Reports a share to the server, parses the responseMap reply and prints its code; nothing is
 * returned, so callers learn only of thrown exceptions.
 */
package net.calmedor.dao;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

import net.calmedor.activity.BaseActivity;
import net.calmedor.util.HttpUtil;

import org.json.JSONObject;

public class ShareDao extends PublicDao {
	public static void Sharesuccess(Map<String, Object> data) throws Exception{
		DefMap(data);
		String from = HttpUtil.MapToParam(data);			
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from, "http://service.example/SolaService/sharesuccess", "", "", BaseActivity.BASE_ACTIVITY);
		// A null connection or a status other than 200 skips parsing silently; a malformed reply
		// throws to the caller.
		if (conn != null&&conn.getResponseCode()==200) {
			InputStream in = conn.getInputStream();
			String resultJson = HttpUtil.inputStreamString(in);		
			JSONObject jsonAll = new JSONObject(resultJson);
			JSONObject json2 = new JSONObject(jsonAll
					.getString("responseMap"));	
			String code = json2.getString("code");
			System.out.println("code="+code);
			"200".equals(code);
		}
		
	}
}
