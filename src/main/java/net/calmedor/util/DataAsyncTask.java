/*
 * Runs auto login, the home picture fetch and the journal upload in that order in the background,
 * each with its own catch, so onPostExecute always runs. On the main thread it then picks the next
 * screen from the first_run flag in client_preferences, starts it and finishes the loading
 * activity.
 */
package net.calmedor.util;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import net.calmedor.activity.GuideActivity;
import net.calmedor.activity.HomeActivity;
import net.calmedor.dao.LoginRegisterDao;
import net.calmedor.vo.MyApplication;
import net.calmedor.vo.UserInfo;

/**
 * 启动时加载数据：按保存的帐号自动登录，取首页图，上传日记（设备信息），然后进入引导页（第一次启动）或首页，并关闭加载页。
 * 任何一步失败（例如没有网络）都不影响进入下一页。
 */
public class DataAsyncTask extends AsyncTask<String, Void, Void> {

	private static final String TAG = "DataAsyncTask";

	/** client_preferences 中记录是否第一次启动的键 */
	public static final String FIRST_RUN = "first_run";

	private Activity m_activity;

	/**
	 * @param activity 加载页，交接后关闭
	 * @param flag 加载页传入 false，启动流程不使用它
	 */
	public DataAsyncTask(Activity activity, boolean flag) {
		m_activity = activity;
	}

	@Override
	protected Void doInBackground(String... params) {
		autoLogin();
		try {
			LoginRegisterDao.getHomePic(new HashMap<String, Object>());
		} catch (Exception e) {
			LogUtil.e(TAG, "获取首页图异常:" + e.getMessage());
		}
		try {
			LoginRegisterDao.UploadJournal(new HashMap<String, Object>());
		} catch (Exception e) {
			LogUtil.e(TAG, "上传日记异常:" + e.getMessage());
		}
		return null;
	}

	/**
	 * 设置了自动登录时，用保存的 Email、密码和用户 id 登录
	 */
	private void autoLogin() {
		SharedPreferences settings = m_activity.getSharedPreferences("AoisolaRMS", Context.MODE_PRIVATE);
		// Only the exact string TRUE enables auto login; an absent key reads as empty and returns.
		if (!"TRUE".equals(settings.getString("AutoLogin", ""))) {
			return;
		}
		try {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("email", settings.getString("userEmail", ""));
			param.put("password", settings.getString("userPWD", ""));
			// USERID is stored as a string and defaults to -1 when absent.
			param.put("userid", settings.getString("USERID", "-1"));
			UserInfo userinfo = LoginRegisterDao.autoLogin(param);
			// Only a positive user id is kept as the logged-in user; a null or non-positive one
			// leaves MyApplication unchanged.
			if (userinfo != null && userinfo.getUserid() != null && userinfo.getUserid().intValue() > 0) {
				MyApplication.setUserinfo(userinfo);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "自动登录异常:" + e.getMessage());
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		SharedPreferences prefs = m_activity.getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
		Intent intent;
		// An absent key reads as true, so a fresh install counts as a first run; the flag is
		// cleared with a synchronous commit before the guide starts, so the guide is shown only
		// once.
		if (prefs.getBoolean(FIRST_RUN, true)) {
			prefs.edit().putBoolean(FIRST_RUN, false).commit();
			intent = new Intent(m_activity, GuideActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 0);
			intent.putExtra("bundle", bundle);
		} else {
			intent = new Intent(m_activity, HomeActivity.class);
		}
		m_activity.startActivity(intent);
		m_activity.finish();
	}
}
