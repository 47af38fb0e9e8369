/*
 * Startup screen that picks the cache roots in Def from the external storage state and shows the
 * loading layout. It then gathers a device identifier, subscriber id and screen size into a
 * DeviceInfo kept on MyApplication, and records the app version. Only after that does it start a
 * DataAsyncTask, so the task can read all of these values.
 */
package net.calmedor.activity;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import net.calmedor.util.DataAsyncTask;
import net.calmedor.util.Def;
import net.calmedor.util.LogUtil;
import net.calmedor.view.LinearLayoutC;
import net.calmedor.vo.DeviceInfo;
import net.calmedor.vo.MyApplication;

public class AppLoadingActivity extends BaseActivity {
	private final String TAG="AppLoadingActivity";

	private DataAsyncTask m_dataTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With external storage mounted, both roots point at SD card paths; otherwise both fall
		// back to paths on the device.
		if (Environment.getExternalStorageState().equals(  
	            Environment.MEDIA_MOUNTED)) {
			Def.APP_CACHE_ROOT=Def.SDCARD_CACHE_PATH;
			Def.ROOT_CACHE_PATH=Def.SDCard_ROOT_CACHE_PATH;
	    }else{
	    	Def.APP_CACHE_ROOT="/cache/data/net.calmedor.activity/files/cache";
	    	Def.ROOT_CACHE_PATH=Def.Decive_ROOT_CACHE_PATH;
	    }
		setContentView(homeLayout);
		layoutC = (LinearLayoutC) getLayoutInflater().inflate(R.layout.app_loading_layout, null, false);
		homeLayout.addView(layoutC);	
		
		DeviceInfo deviceinfo = new DeviceInfo();
		TelephonyManager tm=(TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);	
		// The identifier falls back in order: the telephony device id, then the Wi-Fi MAC address,
		// then a fixed placeholder text. If the Wi-Fi lookup throws, the identifier stays unset
		// and only a log line is written.
		if(tm.getDeviceId()!=null){
			deviceinfo.setImei(tm.getDeviceId());	
		}else{
			try{
				WifiManager wifiMgr = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = null;
				if (wifiMgr != null) {
				   info = wifiMgr.getConnectionInfo();
				}
				if (info != null){
				   deviceinfo.setImei(info.getMacAddress());	
				}else{
					deviceinfo.setImei("no IMEI,no WIFI");
				}
			}catch(Exception ex){
				LogUtil.e(TAG, "获取Mac地址异常:"+ex.getMessage());
			}
		}		
		deviceinfo.setImsi(tm.getSubscriberId());		
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        deviceinfo.setDisplayW(dm.widthPixels);
        deviceinfo.setDisplayH(dm.heightPixels);
		MyApplication.setDeviceInfo(deviceinfo);
		MyApplication.setAppversion(getAppVersonName());
		initUI();
		initData();
	}
	
	private void initUI(){
	}
	private String getAppVersonName(){
		// As a side effect, copies VERSION1 into Def.VERSION, so the reported version and
		// Def.VERSION match.
		Def.VERSION=Def.VERSION1;
		return Def.VERSION1;
	}
	private void initData(){
		try {
			// Runs with the argument "1"; errors from creating or starting the task are only
			// printed.
			this.m_dataTask=new DataAsyncTask(this,false);
			this.m_dataTask.execute("1");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
