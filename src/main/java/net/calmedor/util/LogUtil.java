/*
 * Forwards to android.util.Log; debug and info messages are written only while DEBUG is true,
 * errors always.
 */
package net.calmedor.util;

import android.util.Log;

/**
 * 日志工具：android.util.Log 的简单封装。DEBUG 为 false 时只输出错误日志。
 */
public class LogUtil {

	public static final boolean DEBUG = true;

	public static void d(String tag, String msg) {
		if (DEBUG) {
			// Concatenating with "" turns a null message into the text null.
			Log.d(tag, "" + msg);
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, "" + msg);
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, "" + msg);
	}
}
