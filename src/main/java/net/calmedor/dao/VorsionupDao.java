/*
 * Asks the service about an app release and returns its details as an AppVo, or null when there is
 * none to report.
 */
package net.calmedor.dao;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

import net.calmedor.activity.BaseActivity;
import net.calmedor.util.HttpUtil;
import net.calmedor.vo.AppVo;
import net.calmedor.vo.MyApplication;

import org.json.JSONObject;

public class VorsionupDao extends PublicDao {

	public static AppVo getApp(Map<String, Object> param) throws Exception {
		// null means no release data: a missing connection, a failed HTTP status, code "201" or
		// any other code. For "201" the shared MyApplication flag is also set through
		// setIsnewapp(true) before null is returned.
		AppVo appVo = null;

		DefMap(param);
		String from = HttpUtil.MapToParam(param);

		HttpURLConnection conn = HttpUtil.getHttpURLConnection(from,
				"http://server.example/SolaService/vorsionup",
				"", "", BaseActivity.BASE_ACTIVITY);

		if ((conn != null) && (conn.getResponseCode() == 200)) {
			InputStream in = conn.getInputStream();

			String resultJson = HttpUtil.inputStreamString(in);

			JSONObject jsonAll = new JSONObject(resultJson);

			JSONObject json = new JSONObject(jsonAll.getString("responseMap"));

			String code = json.getString("code");

			if ("200".equals(code)) {
				appVo = new AppVo();
				JSONObject vorsionJsonObj = new JSONObject(
						json.getString("vorsioninfo"));
				// Backslashes are removed from the download link before it is stored.
				appVo.setAppurl(vorsionJsonObj.getString("appurl").replace("\\",
						""));
				appVo.setFilesize(vorsionJsonObj.getString("filesize"));
				appVo.setInfo(vorsionJsonObj.getString("context"));
				appVo.setVersion(vorsionJsonObj.getString("vorsionname"));
				appVo.setVorsiosupport(vorsionJsonObj
						.getString("vorsiosupport"));
			} else if ("201".equals(code)) {
				MyApplication.setIsnewapp(true);
			}
		}

		return appVo;
	}
}
