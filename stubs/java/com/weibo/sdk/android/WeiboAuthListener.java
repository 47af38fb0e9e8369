// Stand-in for the Sina Weibo Android SDK interface com.weibo.sdk.android.WeiboAuthListener: the outcome of
// a sign-in (SsoHandler.authorize).
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onError(WeiboDialogError e);

	void onCancel();

	void onWeiboException(WeiboException e);
}
