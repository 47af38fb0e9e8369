// Stand-in for the Tencent QQ TAuth SDK class com.tencent.tauth.TencentOpenAPI (QQ Open API requests). A plain
// sign-in stand-in: openid answers the stable open id of the token's account, userInfo its nickname.
package com.tencent.tauth;

import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.bean.UserInfo;
import com.tencent.tauth.http.Callback;

public class TencentOpenAPI {
	public static void openid(String accessToken, Callback callback) {
		if (accessToken == null || "".equals(accessToken)) {
			callback.onFail(100016, "access token check failed");
			return;
		}
		callback.onSuccess(new OpenId(TencentOpenAPI2.md5("openid:" + accessToken)));
	}

	public static void userInfo(String accessToken, String appId, String openId, Callback callback) {
		if (accessToken == null || "".equals(accessToken) || openId == null || "".equals(openId)) {
			callback.onFail(100016, "access token check failed");
			return;
		}
		callback.onSuccess(new UserInfo("QQ用户" + openId.substring(openId.length() - 4)));
	}
}
