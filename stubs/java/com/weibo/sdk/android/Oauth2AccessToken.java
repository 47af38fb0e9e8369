// Stand-in for the Sina Weibo Android SDK class com.weibo.sdk.android.Oauth2AccessToken: an access token and
// the time it runs out.
package com.weibo.sdk.android;

public class Oauth2AccessToken {
	private String m_Token;
	private long m_ExpiresTime;// 失效时间(毫秒), 0 表示没有

	public Oauth2AccessToken(String token, String expiresIn) {
		m_Token = token;
		if (expiresIn != null && !"".equals(expiresIn) && !"0".equals(expiresIn)) {
			m_ExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		}
	}

	public boolean isSessionValid() {
		return m_Token != null && !"".equals(m_Token) && m_ExpiresTime != 0
				&& System.currentTimeMillis() < m_ExpiresTime;
	}

	public long getExpiresTime() {
		return m_ExpiresTime;
	}

	public String getToken() {
		return m_Token;
	}
}
