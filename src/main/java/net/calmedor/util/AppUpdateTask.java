/*
 * Fetches the server's version record in the background, stores it in MyApplication and sets the
 * static isdownload flag for other screens to read. showUpdateDialog works from that stored
 * record, so it depends on a check having stored one first. The download runs on a plain thread
 * and reports progress by re-posting one notification built on HomeActivity's static notification,
 * manager and pending intent; when the file is complete the pending intent is swapped for an
 * installer intent and the installer is also started directly.
 */
package net.calmedor.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import net.calmedor.activity.HomeActivity;
import net.calmedor.activity.R;
import net.calmedor.dao.VorsionupDao;
import net.calmedor.vo.AppVo;
import net.calmedor.vo.MyApplication;

/**
 * 版本检查与更新：向服务器取版本信息，当前版本低于服务器要求的版本时 isdownload 为 1，否则为 2。
 * showUpdateDialog 询问是否更新，更新时把安装包下载到缓存目录，下载进度显示在通知栏，完成后打开安装。
 */
public class AppUpdateTask extends AsyncTask<Void, Void, AppVo> {

	private static final String TAG = "AppUpdateTask";

	private static final int NOTIFY_ID = 0x7f0a0001;

	/** 0 检查中，1 需要更新，2 不需要更新 */
	public static int isdownload = 0;

	private Activity m_activity;

	public AppUpdateTask(Activity activity) {
		m_activity = activity;
	}

	@Override
	protected AppVo doInBackground(Void... params) {
		AppVo appVo = null;
		try {
			appVo = VorsionupDao.getApp(new HashMap<String, Object>());
			if (appVo != null) {
				MyApplication.setAppVo(appVo);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "版本检查异常:" + e.getMessage());
		}
		// 2 is also the outcome when the fetch fails or either version fails to parse, so an error
		// never forces an update.
		int result = 2;
		if (appVo != null) {
			try {
				// Versions are compared as decimal numbers: with VERSION1 "1.2" and vorsiosupport
				// "1.5", 1.2 < 1.5 gives 1; an equal or higher local version keeps 2.
				if (Double.parseDouble(Def.VERSION1) < Double.parseDouble(appVo.getVorsiosupport())) {
					result = 1;
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "版本号格式异常:" + e.getMessage());
			}
		}
		isdownload = result;
		return appVo;
	}

	/**
	 * 显示更新对话框（更新 / 取消）
	 */
	public void showUpdateDialog() {
		final AppVo appVo = MyApplication.getAppVo();
		if (appVo == null) {
			LogUtil.e(TAG, "没有版本信息，不显示更新对话框");
			return;
		}
		new AlertDialog.Builder(m_activity)
				.setTitle("发现新版本 " + appVo.getVersion())
				.setMessage(appVo.getInfo())
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startDownload(appVo);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	private void startDownload(final AppVo appVo) {
		final Context context = m_activity.getApplicationContext();
		// Created once and kept on HomeActivity, so later downloads reuse the same manager.
		if (HomeActivity.mNotificationManager == null) {
			HomeActivity.mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		HomeActivity.mIntent = new Intent(context, HomeActivity.class);
		HomeActivity.mPendingIntent = PendingIntent.getActivity(context, 0, HomeActivity.mIntent, 0);
		final Notification notification = HomeActivity.notification;
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = "开始下载";
		notification.when = System.currentTimeMillis();
		// While downloading the notification is ongoing and is not removed when tapped; both flags
		// are reversed when the download ends, whether it succeeded or failed.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags &= ~Notification.FLAG_AUTO_CANCEL;
		showProgress(context, "正在下载", "0%");

		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = appVo.getAppurl();
				// The file name is the last path segment: .../files/app.apk gives app.apk, while a
				// URL ending in / gives an empty name and falls back to update.apk.
				String name = url.substring(url.lastIndexOf("/") + 1);
				if ("".equals(name)) {
					name = "update.apk";
				}
				File dir = new File(Def.ROOT_CACHE_PATH + "/apk");
				File apk = new File(dir, name);
				try {
					dir.mkdirs();
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);
					// getContentLength returns -1 when the server sends no length; the record's
					// filesize is then used, and an unparsable size leaves 0, which turns progress
					// updates off.
					long total = conn.getContentLength();
					if (total <= 0) {
						try {
							total = Long.parseLong(appVo.getFilesize().trim());
						} catch (Exception e) {
							total = 0;
						}
					}
					InputStream in = conn.getInputStream();
					FileOutputStream out = null;
					try {
						out = new FileOutputStream(apk);
						byte[] buf = new byte[8192];
						long done = 0;
						int lastPercent = 0;
						int len;
						while ((len = in.read(buf)) != -1) {
							out.write(buf, 0, len);
							done += len;
							if (total > 0) {
								// For example 409600 of 1024000 bytes gives 40; only a percent
								// higher than the last one is posted, so the notification is
								// updated at most about 100 times.
								int percent = (int) (done * 100 / total);
								if (percent > lastPercent && percent <= 100) {
									lastPercent = percent;
									showProgress(context, "正在下载", percent + "%");
								}
							}
						}
					} finally {
						// Nested finally so the input stream is closed and the connection released
						// even if closing the file throws.
						try {
							if (out != null) {
								out.close();
							}
						} finally {
							in.close();
							conn.disconnect();
						}
					}
					// The pending intent is replaced before the final showProgress, so tapping the
					// finished notification opens the installer; FLAG_ACTIVITY_NEW_TASK is needed
					// because startActivity is called on the application context.
					HomeActivity.mIntent = new Intent(Intent.ACTION_VIEW);
					HomeActivity.mIntent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					HomeActivity.mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					HomeActivity.mPendingIntent = PendingIntent.getActivity(context, 0, HomeActivity.mIntent, 0);
					notification.flags &= ~Notification.FLAG_ONGOING_EVENT;
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
					showProgress(context, "下载完成", "点击安装");
					context.startActivity(HomeActivity.mIntent);
				} catch (Exception e) {
					LogUtil.e(TAG, "下载安装包异常:" + e.getMessage());
					// The partial file is deleted so a broken package is not left in the cache.
					apk.delete();
					notification.flags &= ~Notification.FLAG_ONGOING_EVENT;
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
					showProgress(context, "下载失败", "请稍后再试");
				}
			}
		}).start();
	}

	private void showProgress(Context context, String title, String text) {
		HomeActivity.notification.setLatestEventInfo(context, title, text, HomeActivity.mPendingIntent);
		HomeActivity.mNotificationManager.notify(NOTIFY_ID, HomeActivity.notification);
	}
}
