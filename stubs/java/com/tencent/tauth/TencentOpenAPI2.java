// Stand-in for the Tencent QQ TAuth SDK class com.tencent.tauth.TencentOpenAPI2 (QQ sign-in). A plain sign-in
// stand-in: the QQ account of this device signs in at once, and the app gets its in-app broadcast
// "com.tencent.auth.BROWSER" with access_token and expires_in (seconds), as after the sign-in page.
package com.tencent.tauth;

import android.content.Context;
import android.content.Intent;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TencentOpenAPI2 {
	static final String EXPIRES_IN = "7776000";

	public static void logIn(Context context, String openId, String scope, String appId, String target,
			String callback, Object a, Object b) {
		Intent intent = new Intent("com.tencent.auth.BROWSER");
		intent.setPackage(context.getPackageName());
		intent.putExtra("access_token", md5("qq-account:" + context.getPackageName()));
		intent.putExtra("expires_in", EXPIRES_IN);
		context.sendBroadcast(intent);
	}

	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032X", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
