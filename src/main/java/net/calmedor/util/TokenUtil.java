/*
 * Signs the current Unix time in seconds with an MD5 of key, time and secret, joined as
 * time|signature.
 */
package net.calmedor.util;

/**
 * 请求令牌：时间戳加上两段密钥与时间戳的 MD5 签名，格式为 "时间戳|签名"。
 */
public class TokenUtil {

	public static String generateToken(String key, String secret) {
		String time = "" + System.currentTimeMillis() / 1000;
		return time + "|" + PublicFunc.md5Encrypt(key + time + secret);
	}
}
