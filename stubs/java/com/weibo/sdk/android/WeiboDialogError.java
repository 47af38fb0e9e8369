// Stand-in for the Sina Weibo Android SDK class com.weibo.sdk.android.WeiboDialogError: an error from the
// sign-in page.
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	public WeiboDialogError(String message) {
		super(message);
	}
}
