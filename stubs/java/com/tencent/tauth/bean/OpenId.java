// Stand-in for the Tencent QQ TAuth SDK class com.tencent.tauth.bean.OpenId: the QQ user's open id.
package com.tencent.tauth.bean;

public class OpenId {
	private String m_OpenId;

	public OpenId(String openId) {
		m_OpenId = openId;
	}

	public String getOpenId() {
		return m_OpenId;
	}
}
