/*
 * Checks a push server for new notices when the user unlocks the device, at most once per
 * server-given interval. onReceive saves the device id and reads the last fetch time and interval
 * from client_preferences; when due it starts GetDataTask, which, while another app is in front,
 * sends device and app details to PushDao, turns push ids not yet recorded in preferences into one
 * combined notification, and stores the new interval, fetch time and success flag. The two push
 * lists are static, so all instances share them.
 */
package net.calmedor.pn;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calmedor.activity.AppLoadingActivity;
import net.calmedor.activity.R;
import net.calmedor.dao.PushDao;
import net.calmedor.util.Def;
import net.calmedor.util.TokenUtil;
import net.calmedor.vo.MyApplication;
import net.calmedor.vo.Push;
import net.calmedor.vo.Systempush;
import net.calmedor.vo.Userpush;

public class CmdBroadcastReceiver extends BroadcastReceiver {
    private TelephonyManager tm;
    private static List<Systempush> systemPush = new ArrayList<Systempush>();
    private static List<Userpush> userPush = new ArrayList<Userpush>();
    private long m_sLastTime = 0;
    private long m_sInterval = 0;
    private String m_sJson = "";
    private Push push = null;
    private String m_sNotificationId = "0";
	private SharedPreferences sharedPrefs;
    private SharedPreferences.Editor editor;
    private TelephonyManager telephonyManager;
    private String deviceId;
    public static int notification_id = 0;
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
	// Only the unlock broadcast does any work; the boot-completed branch is empty.
	if("android.intent.action.USER_PRESENT".equals(intent.getAction())){
	    this.context = context;
	    tm = (TelephonyManager)context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
	    telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
	// 取出IMEI号码
	    deviceId = telephonyManager.getDeviceId();
	
	    sharedPrefs = context.getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
	    editor = sharedPrefs.edit();
	    editor.putString("DEVICE_ID", deviceId);
	    editor.commit();

	    m_sNotificationId = sharedPrefs.getString("m_sNotificationId", "0");
	    m_sInterval = sharedPrefs.getLong("m_sInterval", 0);
	    m_sLastTime = sharedPrefs.getLong("m_sLastTime", 0);
	    if("0".equals(m_sInterval) || "0".equals(m_sLastTime)){
		    new GetDataTask().execute();
	    }else{
		    // The interval is in minutes: with 30 stored, a fetch runs once 1,800,000 ms have
		    // passed since m_sLastTime, and with both stored values at their default 0 the elapsed
		    // time is always at least 0, so the fetch runs.
		    if((System.currentTimeMillis()-m_sLastTime)>=m_sInterval*60*1000){
			    new GetDataTask().execute();
		    }
	    }
	}else if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())){

	}
    }
	
    private class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
		    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);    
			// The first running task is taken as the foreground app, and the whole fetch is
			// skipped while this app itself is in front.
			if(am.getRunningTasks(Integer.MAX_VALUE).size()>0){
	        String top_app = am.getRunningTasks(Integer.MAX_VALUE).get(0).topActivity.getPackageName();

			if(!top_app.equals(context.getPackageName())){
				//是否是新的一天
				int m_sLastDay = new Date(m_sLastTime).getDate();
				int nowDay = new Date(System.currentTimeMillis()).getDate();
				if(m_sLastDay!=nowDay){
					editor.putString("pushsuccess","0");
					editor.commit();
				}
				// If the package lookup fails, 1.0 is sent as the version and Def.VERSION keeps
				// its earlier value.
				String versionName = "1.0";
				try {  
				    PackageInfo pi=context.getPackageManager().getPackageInfo(context.getPackageName(),0);
				    versionName = pi.versionName;
				    Def.VERSION = "" + pi.versionName;
				}catch(PackageManager.NameNotFoundException e){
				}
				SharedPreferences mSettings = context.getSharedPreferences("AoisolaRMS", Context.MODE_PRIVATE);
				 Map<String, Object> param = new HashMap<String, Object>();
				// 设置token及基本信息
				param.put("token", TokenUtil.generateToken("YOUR_TOKEN_KEY","YOUR_TOKEN_SECRET"));
				param.put("dpi", "");

				param.put("channel", MyApplication.getChannel());
				
				param.put("os", 1);
				param.put("appversion", versionName);
				param.put("append", Build.MODEL +"|");
				param.put("userid", mSettings.getString("USERID", "-1"));
				param.put("osversion", Build.VERSION.RELEASE);
				param.put("imei", tm.getDeviceId());
				param.put("imsi", tm.getSubscriberId());
				param.put("pushsuccess", sharedPrefs.getString("pushsuccess", "0"));
				    
				try {
				    // Both static lists are cleared first so stale entries are not notified again;
				    // a thrown exception is swallowed and push keeps its previous value.
				    systemPush.clear();
				    userPush.clear();
				    push = PushDao.getPushInfo(param, systemPush, userPush,context);
				} catch (Exception e) {
				}
				StringBuffer notif_Content = new StringBuffer();
				boolean hadUpdate = false;
				String title = "";
				if(userPush.size()>0){
				    for(Userpush temp : userPush){
					int pid = temp.getPid();
					// A pid is new only when no user+pid key exists, and it is then marked 1 so
					// later fetches skip it; with pids 5 and 7 and only user5 stored, just 7's
					// title is appended and becomes the title.
					int exist = sharedPrefs.getInt("user"+pid, -1);
					if(exist==-1){
					    hadUpdate = true;
					    notif_Content.append(temp.getTipstitle()+"; ");
					    if("".equals(title)) title = temp.getTipstitle();
					    editor.putInt("user"+pid, 1);
					    editor.commit();
					}
				    }
				}
				if(systemPush.size()>0){
				    for(Systempush temp : systemPush){
					int pid = temp.getPid();
					// System pushes use separate system+pid keys, so user and system pushes with
					// the same pid are tracked apart; the title stays the first new one, user
					// pushes first.
					int exist = sharedPrefs.getInt("system"+pid, -1);
					if(exist==-1){
					    hadUpdate = true;
					    notif_Content.append(temp.getTipstitle()+"; ");
					    if("".equals(title)) title = temp.getTipstitle();
					    editor.putInt("system"+pid, 1);
					    editor.commit();
					}
				    }
				}
				if(hadUpdate){
				    	NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				    	// One notification holds all new titles joined by semicolons; tapping it
				    	// opens AppLoadingActivity and clears it.
				    	Notification notification = new Notification(R.drawable.ic_launcher,title, System.currentTimeMillis()); 
				    	
				    	Intent notif_Intent = new Intent(context.getApplicationContext(), AppLoadingActivity.class);
				    	PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(),0,notif_Intent,0); 
	                    notification.setLatestEventInfo(context.getApplicationContext(),title,notif_Content.toString().trim(),pendingIntent); 
	                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
	                    notification.defaults |= Notification.DEFAULT_SOUND;	                    
				    	// The static counter gives each notification its own id, so earlier ones
				    	// are not replaced.
				    	nm.notify(notification_id++, notification);
				    	if(push!=null){
					    	editor.putString("m_sJson", push.getM_sJson());
					    	editor.putBoolean("HADUPDATE", true);
					    	editor.commit();
				    	}
				}
				// These values are saved only when the server returned a push, so after a failed
				// call the stored fetch time is not advanced.
				if(push!=null){
				editor.putLong("m_sInterval", push.getM_sInterval());
				
				editor.putLong("m_sLastTime", System.currentTimeMillis());
				editor.putString("pushsuccess","1");
				editor.commit();
				}
				}
			}
		    return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
		
    }
}
