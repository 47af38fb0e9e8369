// Stand-in for the Sina Weibo Android SDK class com.weibo.sdk.android.Weibo (the app's Weibo registration).
// Only the members the app calls.
package com.weibo.sdk.android;

public class Weibo {
	private static Weibo s_Instance;

	private Weibo() {
	}

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (s_Instance == null) {
			s_Instance = new Weibo();
		}
		return s_Instance;
	}
}
