/*
 * Builds UTF-8 form bodies, sends them by POST and reads a response back as UTF-8 text. A caller
 * encodes its parameters with MapToParam and passes the result to getHttpURLConnection. That
 * method has already written and closed the request body when it returns, so the caller then reads
 * the connection's stream through inputStreamString.
 */
package net.calmedor.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import android.content.Context;

/**
 * 接口请求工具：参数编码、POST 请求和读取返回内容。
 */
public class HttpUtil {

	private static final String TAG = "HttpUtil";

	/**
	 * 把参数拼成 UTF-8 编码的表单串 k1=v1&k2=v2，null 值按空串处理
	 */
	public static String MapToParam(Map<String, Object> map) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				Object value = entry.getValue();
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
				sb.append('=');
				// Keys and values are both percent-encoded, so {a=1, b="x y"} gives a=1&b=x+y;
				// pair order follows the map's iteration order.
				sb.append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			LogUtil.e(TAG, "参数编码异常:" + e.getMessage());
		}
		return sb.toString();
	}

	/**
	 * 以 POST 方式把表单参数发送到 url，返回已发出请求的连接；没有网络时返回 null。
	 * 第三、四个参数在所有调用处都是 ""，这里不使用。
	 */
	public static HttpURLConnection getHttpURLConnection(String params, String url, String a, String b,
			Context context) throws IOException {
		if (!NetworkUtil.checkNetwork(context)) {
			LogUtil.e(TAG, "没有可用的网络:" + url);
			return null;
		}
		// A null parameter string is sent as an empty body.
		byte[] body = (params == null ? "" : params).getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		// The fixed length is the UTF-8 byte count, not the character count; one Chinese character
		// takes three bytes.
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream out = conn.getOutputStream();
		try {
			out.write(body);
			out.flush();
		} finally {
			out.close();
		}
		return conn;
	}

	/**
	 * 以 UTF-8 读出流的全部内容
	 */
	public static String inputStreamString(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
		} finally {
			// The stream is closed even when a read fails.
			in.close();
		}
		return new String(bos.toByteArray(), "UTF-8");
	}
}
