/*
 * Returns a cached Bitmap at once when the in-memory map still holds a live one; otherwise it
 * queues a download on a shared three-thread pool, stores the result and posts it to the callback
 * on the main thread.
 */
package net.calmedor.util;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

/**
 * 异步加载网络图片：内存中有缓存时直接返回，否则返回 null，在后台下载，下载成功后在主线程回调。
 */
public class AsyncImageLoader {

	private static final String TAG = "AsyncImageLoader";

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	/**
	 * Soft references let the garbage collector drop cached bitmaps under memory pressure; the map
	 * is guarded by synchronized because pool threads write it while callers read it.
	 */
	private final HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	private final Handler handler = new Handler(Looper.getMainLooper());

	public AsyncImageLoader() {
	}

	public Bitmap loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		synchronized (imageCache) {
			SoftReference<Bitmap> ref = imageCache.get(imageUrl);
			if (ref != null) {
				Bitmap bitmap = ref.get();
				// A cleared or recycled entry is treated as a miss and fetched again.
				if (bitmap != null && !bitmap.isRecycled()) {
					return bitmap;
				}
			}
		}
		// No check for a request already in flight is made, so calls for the same URL before the
		// first download ends each start their own.
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadImageFromUrl(imageUrl);
				if (bitmap == null) {
					return;
				}
				synchronized (imageCache) {
					imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						imageCallback.imageLoaded(bitmap, imageUrl);
					}
				});
			}
		});
		return null;
	}

	private static Bitmap loadImageFromUrl(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "图片加载失败:" + url + " " + e.getMessage());
			return null;
		}
	}

	public static interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}
}
