// Stand-in for the Sina Weibo Android SDK class com.weibo.sdk.android.sso.SsoHandler (sign-in through the
// Weibo client). A plain sign-in stand-in: the account signed in to the Weibo client on this device is the one
// the Weibo replacement (local.weibo.WeiboService) names; it issues the token, and the answer comes back on the
// main thread.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

import local.weibo.WeiboService;

public class SsoHandler {
	public SsoHandler(Activity activity, Weibo weibo) {
	}

	public void authorize(final WeiboAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String[] auth = WeiboService.get().authorize();
				Bundle values = new Bundle();
				values.putString("access_token", auth[0]);
				values.putString("expires_in", auth[1]);
				values.putString("uid", auth[2]);
				listener.onComplete(values);
			}
		});
	}

	// The answer does not come through an activity result here.
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
