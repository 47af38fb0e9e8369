// Stand-in for the Sina Weibo Android SDK class com.weibo.sdk.android.net.HttpManager: it hands every Weibo API
// call to the Weibo replacement local.weibo.WeiboService and returns its answer.
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

import local.weibo.WeiboService;

public class HttpManager {
	public static String openUrl(String url, String method, WeiboParameters params, String file)
			throws WeiboException {
		return WeiboService.get().call(url, method, params, file);
	}
}
