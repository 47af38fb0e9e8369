/*
 * Fetches an access token from the service's weibotoken endpoint and returns it as a string.
 */
package net.calmedor.dao;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

import net.calmedor.activity.BaseActivity;
import net.calmedor.util.HttpUtil;
import net.calmedor.util.LogUtil;

import org.json.JSONObject;

public class WeiboDao extends PublicDao {
	private static final String TAG = "WeiboTokenDao";

	public static String getToken(Map<String, Object> param) throws Exception {
		// An empty string means no token: the connection was missing, the HTTP status was not 200
		// or the server code was not "200", so callers test for empty rather than null.
		String token = "";
		DefMap(param);
		String from = HttpUtil.MapToParam(param);
		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from,
				"http://server.example/SolaService/weibotoken",
				"", "", BaseActivity.BASE_ACTIVITY);
		System.out.println("conn="+conn);
		if ((conn != null) && (conn.getResponseCode() == 200)) {
			InputStream in = conn.getInputStream();
			String resultJson = HttpUtil.inputStreamString(in);
			JSONObject json1 = new JSONObject(resultJson);
			JSONObject json2 = new JSONObject(json1.getString("responseMap"));
			String code = json2.getString("code");

			if ("200".equals(code)) {
				// The token sits one level deeper, at token.accessToken inside responseMap.
				token = ((JSONObject) json2.get("token")).getString("accessToken");
			} else {
				LogUtil.d(TAG, "server code : " + code);
			}
		}
		return token;
	}
}
