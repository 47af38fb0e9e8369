// Stand-in for the Sina Weibo Android SDK class com.weibo.sdk.android.WeiboException: a failed Weibo call;
// the message is the service's error answer.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}

	public WeiboException(Exception cause) {
		super(cause.getMessage(), cause);
	}
}
