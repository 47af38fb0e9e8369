// Stand-in for the Tencent QQ TAuth SDK class com.tencent.tauth.bean.UserInfo: the QQ user's profile.
package com.tencent.tauth.bean;

public class UserInfo {
	private String m_NickName;

	public UserInfo(String nickName) {
		m_NickName = nickName;
	}

	public String getNickName() {
		return m_NickName;
	}
}
