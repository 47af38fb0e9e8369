/*
 * Callback for the three outcomes of a Weibo authorization: failure, success and error.
 */
package net.calmedor.util;

/**
 * 微博验证监听
 */
public interface sinaWeiboAuthListener {
	void onFail();

	void onSuccess();

	void onError();

}
