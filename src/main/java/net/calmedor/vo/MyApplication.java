/*
 * Acts as the app's Application subclass and as a static holder of process-wide state: user and
 * device info, app metadata, location, share info and sign and share flags. The state lives in
 * static fields, so every caller sees the same values and they last as long as the process.
 * getUserinfo and getDeviceInfo create a default object on first call if none was set, and
 * onCreate registers CrashHandler with the application context.
 */
package net.calmedor.vo;

import android.app.Activity;
import android.app.Application;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calmedor.util.CrashHandler;
import net.calmedor.util.LogUtil;

public class MyApplication extends Application {	
	private final static String TAG = "MyApplication";

	/**
	 * Keyed by the string form of the activity's class, so adding a second instance of the same
	 * class replaces the first; the HashMap is not synchronized.
	 */
	public static Map<String, Activity> activityList = new HashMap<String, Activity>();

	private static boolean isnewapp=false;
	
	
	private static UserInfo m_UserInfo = null;
	private static DeviceInfo m_deviceInfo = null;
	public static AppVo appVo =null;
	
	// comm "application info"
	public static String m_strAppversion = "1.01";
	private static String m_longitude = "0";
	private static String m_latitude = "0";
	
	private static List<ShareInfo> m_ShareInfo = null;
	
	private static boolean issign=false;
	private static boolean isshare=false;
	
	public static boolean isIsnewapp() {
		return isnewapp;
	}
	
	public static void setIsnewapp(boolean isnewapp) {
		MyApplication.isnewapp = isnewapp;
	}

	
	public static AppVo getAppVo() {
		return appVo;
	}

	public static void setAppVo(AppVo appVo) {
		MyApplication.appVo = appVo;
	}


	public static boolean isIssign() {
		return issign;
	}

	public static boolean isIsshare() {
		return isshare;
	}

	public static void setIsshare(boolean isshare) {
		MyApplication.isshare = isshare;
	}

	public static void setIssign(boolean issign) {
		MyApplication.issign = issign;
	}

	/**
	 * Lazily creates an empty UserInfo when none is set, so it never returns null;
	 * setUserinfo(null) just sends the next call back down this lazy path.
	 */
	public static UserInfo getUserinfo(){
		if(m_UserInfo == null){
			m_UserInfo = new UserInfo();
		}
		return m_UserInfo;
	}
	
	public static void setUserinfo(UserInfo userinfo){
		m_UserInfo = userinfo;
	}
	
	/**
	 * Builds DeviceInfo on first use, which reads BaseActivity.DM at that moment.
	 */
	public static DeviceInfo getDeviceInfo(){
		if(m_deviceInfo == null){
			m_deviceInfo = new DeviceInfo();
		}
		
		return m_deviceInfo;
	}
	
	public static void setDeviceInfo(DeviceInfo deviceinfo){
		m_deviceInfo = deviceinfo;
		
	}
	
	public static String getLongitude(){
		return m_longitude;
	}
	
	public static void setLongitude(String longitude){
		m_longitude = longitude;
	}
	
	public static String getLatitude(){
		return m_latitude;
	}
	
	public static void setLatitude(String latitude){
		m_latitude = latitude;
	}
	
	public static String getAppversion(){
		return m_strAppversion;
	}
	
	public static void setAppversion(String appversion){
		m_strAppversion = appversion;
	}
	
	/**
	 * Always returns 1; the inline comment lists 2 for the other platform.
	 */
	public static int getOsType(){
		return 1;	//1 android 2 IOS
	}
	
	public static String getChannel(){
		return "001";		//找WEBSERVICE哪个渠道ID
	}
	
	public static List<ShareInfo> getShareInfo(){
		return m_ShareInfo;
	}
	
	public static void setShareInfo(List<ShareInfo> m_ShareInfo){
		MyApplication.m_ShareInfo = m_ShareInfo;
	}

	
	public static void addActivity(Activity activity){
		activityList.put(activity.getClass()+"", activity);
	}
	
	@Override
	public void onTerminate() {
		LogUtil.d(TAG, "MyApplication 终止");
		super.onTerminate();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// 异常处理，不需要处理时注释掉这两句即可！
		 CrashHandler crashHandler = CrashHandler.getInstance();
		 // 注册crashHandler
		 crashHandler.init(getApplicationContext());
	}

}
