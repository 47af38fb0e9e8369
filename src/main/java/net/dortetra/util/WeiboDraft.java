/*
 * Keeps at most one draft under a single key in a private preferences file: save overwrites the
 * previous draft, get returns null after delete, and each write is committed before the call
 * returns.
 */
package net.dortetra.util;

import android.content.Context;
import android.content.SharedPreferences;

/*
 * 微博草稿：保存一条未发送的微博内容
 */
public class WeiboDraft {
	private static final String PREFS = "weibo_draft";
	private static final String KEY = "draft";
	private SharedPreferences m_Prefs;

	public WeiboDraft(Context context) {
		m_Prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	// 保存草稿，替换之前的草稿
	public void save(String text) {
		m_Prefs.edit().putString(KEY, text).commit();
	}

	// 读取草稿，没有时返回null
	public String get() {
		return m_Prefs.getString(KEY, null);
	}

	// 删除草稿
	public void delete() {
		m_Prefs.edit().remove(KEY).commit();
	}
}
