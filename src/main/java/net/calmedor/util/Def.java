/*
 * Holds the app's shared constants: the version string, Sina Weibo settings, storage paths and the
 * base names of JSON cache files. When the class loads, the cache roots are chosen by whether
 * external storage is mounted, and each cache subdirectory is built from ROOT_CACHE_PATH at that
 * moment.
 */
package net.calmedor.util;

import java.io.File;

import android.os.Environment;

/**
 * 全局常量：缓存目录、json缓存文件名、版本号和新浪微博的应用信息。
 * APP_CACHE_ROOT、ROOT_CACHE_PATH 和 VERSION 由页面在运行时重新赋值。
 */
public class Def {

	/** 版本号，需能被 Double.parseDouble 解析 */
	public static final String VERSION1 = "1.01";
	/**
	 * Not final, so it can be replaced at runtime; VERSION1 keeps the built-in value.
	 */
	public static String VERSION = VERSION1;

	/** 新浪微博 */
	public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
	public static final String WEIBO_APP_SECRET = "YOUR_WEIBO_APP_SECRET";
	public static final String WEIBO_REDIRECT_URL = "YOUR_WEIBO_REDIRECT_URL";
	public static final String WEIBO_SERVER = "https://api.weibo.com/2/";

	/** SD卡根目录 */
	public static final File SDCARD_ROOT_PATH = Environment.getExternalStorageDirectory();

	/** 应用在SD卡上的目录 */
	public static final String SDCARD_CACHE_PATH = SDCARD_ROOT_PATH.getAbsolutePath()
			+ "/Android/data/net.calmedor.activity/files/cache";
	public static final String SDCard_ROOT_CACHE_PATH = SDCARD_ROOT_PATH.getAbsolutePath()
			+ "/Android/data/net.calmedor.activity/cache";

	/** 应用在手机内存中的目录 */
	public static final String ROOT_PATH = Environment.getDataDirectory().getAbsolutePath()
			+ "/data/net.calmedor.activity/files";
	public static final String Decive_ROOT_CACHE_PATH = Environment.getDataDirectory().getAbsolutePath()
			+ "/data/net.calmedor.activity/cache";

	/** 缓存根目录：有SD卡时在SD卡上，否则在手机内存中（页面启动时按同样的规则再赋值） */
	public static String APP_CACHE_ROOT = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
			? SDCARD_CACHE_PATH : "/cache/data/net.calmedor.activity/files/cache";
	/**
	 * Uses the SD card cache folder only when the storage state equals MEDIA_MOUNTED; an unmounted
	 * or removed card gives Decive_ROOT_CACHE_PATH instead.
	 */
	public static String ROOT_CACHE_PATH = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
			? SDCard_ROOT_CACHE_PATH : Decive_ROOT_CACHE_PATH;

	/** 各类缓存目录，都在缓存根目录下，清除缓存时一并删除 */
	public static final String JSON_CACHE = ROOT_CACHE_PATH + "/json";
	public static final String PHOTO_CACHE = ROOT_CACHE_PATH + "/photo";
	public static final String PHOTO_PICTURE_CACHE = ROOT_CACHE_PATH + "/picture";
	public static final String PHOTO_VIDEOINFO_CACHE = ROOT_CACHE_PATH + "/videoinfo";
	public static final String VIDEO_PIC_CACHE = ROOT_CACHE_PATH + "/video";
	public static final String PHOTO_HOMEPIC_CACHE = ROOT_CACHE_PATH + "/homepic";
	public static final String PHOTO_TRIP_CACHE = ROOT_CACHE_PATH + "/trip";
	public static final String PHOTO_INFORMATION_CACHE = ROOT_CACHE_PATH + "/information";

	/** json缓存文件名（调用处加 ".dat"） */
	public static final String JSON_AOISOLAWEIBO = "aoisolaweibo";
	public static final String JSON_MYWEIBO = "myweibo";
	public static final String JSON_PHOTO = "photo";
	public static final String JSON_HOMEPIC = "homepic";
	public static final String JSON_TRIP = "trip";
	/** 后接 tripid */
	public static final String JSON_TRIPINFO = "tripinfo_";
	public static final String JSON_INFORMATION = "information";
	public static final String JSON_RING = "ring";
	public static final String JSON_VIDEO = "video";
}
