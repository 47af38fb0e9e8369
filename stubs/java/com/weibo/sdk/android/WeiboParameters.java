// Stand-in for the Sina Weibo Android SDK class com.weibo.sdk.android.WeiboParameters: the parameters of one
// Weibo API call.
package com.weibo.sdk.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class WeiboParameters {
	private final Map<String, String> m_Values = new LinkedHashMap<String, String>();

	public WeiboParameters() {
	}

	public void add(String key, String value) {
		m_Values.put(key, value);
	}

	public String getValue(String key) {
		return m_Values.get(key);
	}
}
