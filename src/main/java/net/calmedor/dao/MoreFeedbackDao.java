/*
 * Posts a feedback form to the feedback service and reports whether it was accepted.
 */
package net.calmedor.dao;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

import net.calmedor.activity.BaseActivity;
import net.calmedor.util.HttpUtil;
import net.calmedor.util.LogUtil;

import org.json.JSONObject;

public class MoreFeedbackDao extends PublicDao {
	private static final String TAG = "MoreFeedbackDao";

	/**
	 * 提交意见反馈
	 * 
	 * @param param userid, mobile, feedback
	 * @return whether the server answered code "200"; false on any failure
	 */
	public static boolean postFeedback(Map<String, Object> param) {
		boolean bResult = false;
		try {
			DefMap(param);
			String from = HttpUtil.MapToParam(param);
			HttpURLConnection conn = HttpUtil.getHttpURLConnection(from,
					"http://service.example/AppService/addlarfeedback", "", "",BaseActivity.BASE_ACTIVITY);
			// A null connection or any HTTP status other than 200 leaves the result false without
			// reading the body.
			if (conn != null && conn.getResponseCode() == 200) {
				InputStream in = conn.getInputStream();
				String resultJson = HttpUtil.inputStreamString(in);
				JSONObject jsonAll = new JSONObject(resultJson);
				// responseMap holds a JSON object as a string, so it is parsed a second time
				// before code is read; a missing key throws and is caught below, giving false.
				JSONObject json = new JSONObject(jsonAll.getString("responseMap"));
				String code = json.getString("code");
				if ("200".equals(code)) {
					bResult = true;
				} else {
					LogUtil.d(TAG, "server code : " + code);
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "postFeedback-Error=" + e);
		}
		return bResult;
	}
}
