/*
 * Loads a favourite's picture on a pool of three threads shared by all instances: the picture's
 * cache file is downloaded when absent, then decoded, and the Bitmap is handed to the callback
 * through a main-thread Handler. download writes a temp file and renames it, so the cache path
 * only receives completed downloads.
 */
package net.calmedor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

/**
 * 异步加载收藏的图片：按 id 缓存到文件（type 1 视频截图存 VIDEO_PIC_CACHE，type 2 图片存 PHOTO_PICTURE_CACHE），
 * 在后台读取或下载，每次都解码出新的 Bitmap（调用者可以回收它），在主线程回调。
 */
public class AsyncBitmapLoader {

	private static final String TAG = "AsyncBitmapLoader";

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	private final Handler handler = new Handler(Looper.getMainLooper());

	public AsyncBitmapLoader() {
	}

	public void loadBitmap(final String imageUrl, final int id, final int type, final ImageCallback imageCallback) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				String dir = type == 1 ? Def.VIDEO_PIC_CACHE : Def.PHOTO_PICTURE_CACHE;
				File file = new File(dir + "/" + id + ".dat");
				// 同一文件同时只由一个线程下载
				synchronized (file.getAbsolutePath().intern()) {
					// When the download fails the task ends without calling the callback.
					if (!file.exists() && !download(imageUrl, file)) {
						return;
					}
				}
				Bitmap decoded = null;
				try {
					InputStream in = new FileInputStream(file);
					try {
						decoded = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (Exception e) {
					LogUtil.e(TAG, "读取图片失败:" + e.getMessage());
				}
				final Bitmap bitmap = decoded;
				// An undecodable file is deleted so the next request downloads it again instead of
				// failing on the same file.
				if (bitmap == null) {
					LogUtil.e(TAG, "图片解码失败:" + file.getAbsolutePath());
					file.delete();
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						imageCallback.imageLoaded(bitmap, imageUrl);
					}
				});
			}
		});
	}

	/**
	 * 先下载到 .t 临时文件，完整后改名
	 */
	private static boolean download(String url, File file) {
		File temp = new File(file.getAbsolutePath() + ".t");
		try {
			file.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(temp);
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			// The cache path is written only here, after the whole body has been copied to the
			// temp file.
			return temp.renameTo(file);
		} catch (Exception e) {
			LogUtil.e(TAG, "图片下载失败:" + url + " " + e.getMessage());
			temp.delete();
			return false;
		}
	}

	public static interface ImageCallback {
		public void imageLoaded(Bitmap bitmap, String imageUrl);
	}
}
