/*
 * Runs a sign-in screen with three routes: email and password, Weibo SSO, and QQ authorization.
 * Each route validates or authorizes on the main thread, then does the blocking account call
 * through LoginRegisterDao on a worker thread. It reports back by sending message codes to
 * MyHandler, which shows a toast, writes the "AoisolaRMS" SharedPreferences and finishes the
 * screen. The QQ route starts at TencentOpenAPI2.logIn, comes back as a "com.tencent.auth.BROWSER"
 * broadcast to AuthReceiver, then runs openid, QQLoginThread, userInfo and a further worker
 * thread. Threads share state through instance fields and the static m_ErrorMsg, mSettings and
 * mEditor, and mSettings is only assigned in onResume.
 */
package net.calmedor.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.tauth.TAuthView;
import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.TencentOpenAPI2;
import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.http.Callback;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import net.calmedor.dao.LoginRegisterDao;
import net.calmedor.util.Def;
import net.calmedor.util.LogUtil;
import net.calmedor.util.PublicFunc;
import net.calmedor.view.LinearLayoutC;
import net.calmedor.vo.MyApplication;
import net.calmedor.vo.UserInfo;
import net.dortetra.util.WeiboInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for buttons, the checked-change listener for both
 * checkboxes and the key listener for the password field, so each of those callbacks switches on
 * the view id.
 */
public class UserLoginActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener,View.OnKeyListener{
	private static final String TAG = "UserLoginActivity";
	private EditText edTextUserAccount;
	private EditText edTextPasswd;
	private CheckBox chbSavePwd;
	private CheckBox chbAutoLogin;
	private Button btnLogin;
	private Button btnRegister;
	private TextView tvForgetPasswd;
	private TextView textviewTopTitle;
	private Button btnWeiboSSOLogin;
	private Button btnQQ;
	private Map<String,Object> m_param;
	/**
	 * Static and assigned only in onResume; the handler and the worker threads read it later to
	 * write preferences, so those paths depend on onResume having run first.
	 */
	private static SharedPreferences mSettings;
	private static SharedPreferences.Editor mEditor;
	/**
	 * Written by worker threads just before they send an error code, and read by MyHandler when it
	 * shows that code's toast.
	 */
	private static String m_ErrorMsg;
	/**
	 * Holds the stored "userPWD" value read in onResume; it is sent unchanged when the password
	 * field still shows the placeholder.
	 */
	private static String m_strPasswdFromSaveCacheData;
	/**
	 * Shown in the password field instead of the saved password; UserLogin compares the field text
	 * against it to decide whether to use the cached value or hash the typed one.
	 */
	private final String PASSWORD_CACHE = "******"; 
	/**
	 * Parsed to an int for the Weibo "distinguish" parameter; the QQ path sends the literal 3
	 * instead.
	 */
	private final String m_strDistinguish = "2";
	/**
	 * Weibo "source" value; the QQ path sends "2".
	 */
	private final String m_source = "1";
	/**
	 * Message codes handled by MyHandler; MSG_WEIBO_ERR is also used by the QQ path for its
	 * failures.
	 */
	private static final int MSG_NORMAL_LOGIN_OK = 0;
	private static final int MSG_NORMAL_LOGIN_ERR = 1;
	private static final int MSG_WEIBO_NORMAL_LOGIN=2;
	private static final int MSG_WEIBO_NEWUSER_LOGIN=3;
	private static final int MSG_WEIBO_ERR = 4;
	private static final int MSG_WEIBO_WEIBOLOGIN=5;
	private static final int MSG_WEIBO_BANG=6;
	/**
	 * Rebuilt in AuthDialogListener.onComplete and again in getWeiboUserInfo from the same bundle
	 * values.
	 */
	public static Oauth2AccessToken m_oauth2AccessToken;
	private AuthReceiver receiver;
	private Weibo mWeibo;
    private SsoHandler mSsoHandler;
    private Bundle m_bundleWeiboAuth;
    private Bundle m_bundleQQAuth;
    private MyHandler m_Handler;
    /**
     * The two defaulted Weibo fields, like the other profile fields, are overwritten by
     * getWeiboUserInfo and kept across attempts because the activity instance is reused.
     */
    private String m_sWeibo_Accesstoken="";
    private String m_sWeibo_Nickname;
    private String m_sWeibo_Location;
    private String m_sWeibo_Gender;
    private String m_sWeibo_Description;
    private String m_sWeibo_EexpiresIn="0";
    private String m_sWeibo_Uid;
    private String m_sQQ_Nickname;
    /**
     * Dialog id used with showDialog and dismissDialog in AuthReceiver and resolved by
     * onCreateDialog.
     */
    public static final int PROGRESS = 0;
    
    /**
     * Redirect value passed both to TencentOpenAPI2.logIn and to the TAuthView intent.
     */
    private static final String CALLBACK = "auth://tauth.qq.com/";
    /**
     * Token, open id and expiry filled by AuthReceiver and its openid callback; satisfyConditions
     * checks the first two together with mAppid before any QQ account call.
     */
    public String mAccessToken;
    public String mOpenId;
    public String expires_in;
    public String mAppid="YOUR_QQ_APP_ID";  //QQ应用ID
    private String scope = "get_simple_userinfo";
    
    @Override
     public void onCreate(Bundle savedInstanceState) {
        // The screen layout is inflated into homeLayout, inherited from BaseActivity, rather than
        // set directly.
        super.onCreate(savedInstanceState);
        setContentView(homeLayout);   
    	layoutC = (LinearLayoutC) getLayoutInflater().inflate(R.layout.user_login_layout, null,false);
    	homeLayout.addView(layoutC); 
    	// The back control is wired through the shared touch listener; onTouchUpToClick then
    	// checks m_SelectedItemID and finishes only when the touched item was top_back.
    	layoutC.findViewById(R.id.top_back).setOnTouchListener(m_OnTouchlistener);
    	    	    	
        m_OnTouchUpCallback = new OnTouchUpCallback() {     	
    		@Override
    		public void onTouchUpToTurn(boolean bNext) {
    			
    			}
    		@Override
    		public void onTouchUpToClick() {
    			switch(m_SelectedItemID)
        		{
        		case R.id.top_back:
        			UserLoginActivity.this.finish();
        			break;
        		default:
        			break;
        		}   			
    		}	
    	};
	
    	// Created on the main thread, so messages sent from any worker thread are handled on the
    	// main thread.
    	m_Handler = new MyHandler(this);
        InitUI();
        registerIntentReceivers();
    }
 
/**
 * Listens for the broadcast that carries the QQ authorization result. On API 33 and above
 * RECEIVER_NOT_EXPORTED keeps other apps from delivering it; older versions use the two-argument
 * overload. The receiver is unregistered in onDestroy.
 */
private  void registerIntentReceivers() {
    	receiver = new AuthReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tencent.auth.BROWSER");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    private  void unregisterIntentReceivers() {
        unregisterReceiver(receiver);
    }
    
	/**
	 * Binds views and listeners. The password key listener gives Enter-to-login, and both
	 * checkboxes report to onCheckedChanged, though only the auto-login box has a case there.
	 */
	private void InitUI() {
		textviewTopTitle=(TextView) findViewById(R.id.top_title);
		textviewTopTitle.setText(R.string.more_person_item_login_register);
		edTextUserAccount=(EditText) findViewById(R.id.edt_userlogin_useraccount);
		edTextPasswd=(EditText) findViewById(R.id.edt_userlogin_userpasswd);
		edTextPasswd.setOnKeyListener(this);
		chbSavePwd=(CheckBox) findViewById(R.id.chb_userlogin_savepasswd);
		chbSavePwd.setOnCheckedChangeListener(this);
		chbAutoLogin=(CheckBox) findViewById(R.id.chb_userlogin_autologin);
		chbAutoLogin.setOnCheckedChangeListener(this);
		tvForgetPasswd=(TextView) findViewById(R.id.txt_userlogin_forgetpasswd);
		tvForgetPasswd.setOnClickListener(this);
		btnLogin=(Button) findViewById(R.id.btn_userlogin_login);
		btnLogin.setOnClickListener(this);
		btnRegister=(Button) findViewById(R.id.btn_userlogin_register);	
		btnRegister.setOnClickListener(this);
		btnWeiboSSOLogin=(Button) findViewById(R.id.btn_weibo_login);
		btnWeiboSSOLogin.setOnClickListener(this);
		btnQQ=(Button) findViewById(R.id.btn_qq_login);
		btnQQ.setOnClickListener(this);
	}
    /**
     * Hands the SSO result to the SsoHandler created on the Weibo button click, which then calls
     * AuthDialogListener. When no Weibo login was started, mSsoHandler is null and the result is
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            //SSO授权回调
            if (mSsoHandler != null) {
            	
            	mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
    		}
    }
	
	//快速查看缓存数据用户信息
	@Override
	protected void onResume() {
		// Prefills the form from preferences on every resume. Example: AutoSave is "TRUE" and
		// userPWD is non-empty, so the box is checked and the field shows "******" while the
		// stored value waits in m_strPasswdFromSaveCacheData. An empty userPWD leaves the field
		// blank even when the box is checked.
		mSettings = getSharedPreferences("AoisolaRMS", MODE_PRIVATE);
		String userAccount=mSettings.getString("userEmail", "");
		String userPwd=mSettings.getString("userPWD", "");
		m_strPasswdFromSaveCacheData= userPwd;
		String savePwdKeyValue=mSettings.getString("AutoSave", "");
		String autoLoginValue=mSettings.getString("AutoLogin", "");

		if(!"".equals(userAccount))
		{
			edTextUserAccount.setText(userAccount);
		}
	
		if("TRUE".equals(savePwdKeyValue))
		{
			chbSavePwd.setChecked(true);
			if(!"".equals(userPwd))
			{
				edTextPasswd.setText(PASSWORD_CACHE);
			}
		}
		if("TRUE".equals(autoLoginValue))
			chbAutoLogin.setChecked(true);
		
		super.onResume();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking auto-login also checks save-password, because auto-login needs the stored
		// password. Unchecking save-password does not clear auto-login.
		switch(buttonView.getId())
		{
		case R.id.chb_userlogin_autologin:
			//勾选自动登录时同时勾选记住密码
			if(chbAutoLogin.isChecked()){
				chbSavePwd.setChecked(true);
			} 
			break;
		}	
	}

	@Override
	public void onClick(View v) {
		// The Weibo case builds a fresh Weibo instance and SsoHandler on each click, and the
		// result returns through onActivityResult. The QQ case returns its result as a broadcast
		// to AuthReceiver; mOpenId is still null before the first successful QQ authorization.
		switch(v.getId())
		{
		case R.id.btn_weibo_login:		
			mWeibo = Weibo.getInstance(Def.WEIBO_APP_KEY, Def.WEIBO_REDIRECT_URL);
			mSsoHandler = new SsoHandler(this, mWeibo);
			mSsoHandler.authorize(new AuthDialogListener());	
			break;
		case R.id.btn_qq_login:
			
			TencentOpenAPI2.logIn(getApplicationContext(), mOpenId, scope, mAppid, "_self",CALLBACK,null, null);
			
			break;
		case R.id.txt_userlogin_forgetpasswd:	
			Intent in2=new Intent(this,UserGetPasswordActivity.class);
			startActivity(in2);
			break;
		case R.id.btn_userlogin_login:
			UserLogin();
			break;
		case R.id.btn_userlogin_register:
			Intent in1=new Intent(this,UserRegisterActivity.class);
			startActivity(in1);
			break;	
		  
		}
	}

	
    
/**
 * Starts TAuthView explicitly with the client id, scope, target and callback as intent extras, the
 * same values the QQ button passes to logIn.
 */
private void auth(String appId, String target) {
	Intent intent =new Intent(this,TAuthView.class);
	intent.putExtra("client_id", appId);
	intent.putExtra("scope", scope);
	intent.putExtra("target", target);
	intent.putExtra("callback", CALLBACK);
	startActivity(intent);
}


    /**
     * Checks in a fixed order: account present, email format, password present, at least six
     * characters, then PublicFunc.isNuberandEng. The first failure focuses the field, shows a
     * toast and returns. Example: "abc12" passes the empty check but fails the length check
     * because 5 < 6.
     */
    private void UserLogin(){
    	  String strUserAccount=edTextUserAccount.getText().toString().trim();
    	  String strPasswd=edTextPasswd.getText().toString().trim();
    	  
    	  if("".equals(strUserAccount))
    	  {
    		  edTextUserAccount.requestFocus();
    		  Toast.makeText(this, "\u8bf7\u8f93\u5165\u8d26\u53f7", Toast.LENGTH_SHORT).show();
    		  return;
    	  }
    	  if(!PublicFunc.isEmail(strUserAccount))
    	  {
    		  edTextUserAccount.requestFocus();
    		  Toast.makeText(this, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u90ae\u7bb1\u5730\u5740.", Toast.LENGTH_SHORT).show();
    		  return;
    	  }
    	  if("".equals(strPasswd))
    	  {
    		  edTextPasswd.requestFocus();
    		  Toast.makeText(this, "\u8bf7\u8f93\u5165\u5bc6\u7801", Toast.LENGTH_SHORT).show();
    		  return;
    	  }
    	  
    	  if(6>strPasswd.length())
    	  {
    		  edTextPasswd.requestFocus();
    		  Toast.makeText(this, "\u5bc6\u7801\u81f3\u5c116\u4f4d", Toast.LENGTH_SHORT).show();
    		  return;
    	  }
    	  
    	  if(!PublicFunc.isNuberandEng(strPasswd))
    	  {
    		  edTextPasswd.requestFocus();
    		  Toast.makeText(this, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u5bc6\u7801(\u5b57\u6bcd\u548c\u6570\u5b57)", Toast.LENGTH_SHORT).show();
    		  return;
    	  }
    	  // Disabled to block a second submit while the request runs. Only MSG_NORMAL_LOGIN_ERR
    	  // enables it again; success finishes the activity.
    	  btnLogin.setEnabled(false);
    	  m_param=new HashMap<String,Object>();
    	  m_param.put("email", strUserAccount);
    	  //密码框显示的是缓存占位符时使用缓存的密码
    	  if(PASSWORD_CACHE.equals(strPasswd))
    		   strPasswd=m_strPasswdFromSaveCacheData;
    	  else
    		  strPasswd=PublicFunc.md5Encrypt(strPasswd);
    	  m_param.put("password", strPasswd);
    	  
		 // Posts a MESSAGE_DIALOG request with DIALOG_ACTION_LOADING to the base handler, makes
		 // the blocking DAO call and stores the result in MyApplication before signalling success.
		 // Any exception's message becomes the toast text.
		 new Thread(new Runnable() {	
				@Override
				public void run() {
					m_ErrorMsg="";
					try {
						Message msg=new Message();
	                	Bundle data=new Bundle();
	                	data.putInt("action1",DIALOG_ACTION_LOADING);      	      
	                	msg.what =MESSAGE_DIALOG;
	                	msg.obj=getHomeLayout();
	                	msg.setData(data);
	                	getHandler().sendMessage(msg);
						UserInfo userinfo=LoginRegisterDao.userLogin(m_param);
						MyApplication.setUserinfo(userinfo);
						m_Handler.sendEmptyMessage(MSG_NORMAL_LOGIN_OK);
					} catch (Exception e) {
						m_ErrorMsg=e.getMessage();
						m_Handler.sendEmptyMessage(MSG_NORMAL_LOGIN_ERR);
					}
			}
		}).start();
    }

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean bKeyProc = false;	
		if ((event.getAction() == KeyEvent.ACTION_DOWN))
		{
			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER: {
				// 回车键触发登录
				btnLogin.performClick();
				bKeyProc = true;
				break;
			}
				default:
					break;
			}
		}
		
		return bKeyProc;
	}
	
	/**
	 * Returns a ProgressDialog for PROGRESS and null for any other id.
	 */
	protected  Dialog onCreateDialog(int id) {

	     // initialize the progress dialog  
	     Dialog dialog = null;
	     switch(id) {
	            case PROGRESS:
	                dialog = new ProgressDialog(this);
	                ((ProgressDialog)dialog).setMessage("\u8bf7\u6c42\u4e2d,\u8bf7\u7a0d\u7b49..."); 
	                break;
	            default:
	                break;  
	       }
	                    
	      return dialog;  
	                
	   }  
		/**
		 * True only when token, app id and open id are all non-null and non-empty; both QQ account
		 * steps check it.
		 */
		public boolean satisfyConditions() {
			 return mAccessToken!=null && mAppid!=null  && mOpenId!=null && 
					 !mAccessToken.equals("") && !mAppid.equals("") && !mOpenId.equals("");
			
		}
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Guarded because receiver is set in onCreate; the guard skips unregistering when it
			// is null.
			if(receiver!=null)
				unregisterIntentReceivers();
		}
		
	/**
	 * Receives the Weibo SSO outcome. Only a complete result whose token is still valid starts
	 * WeiboLoginThread; an invalid session is logged nowhere and ends silently.
	 */
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			m_bundleWeiboAuth=values;
			String token = m_bundleWeiboAuth.getString("access_token");
			String expires_in = m_bundleWeiboAuth.getString("expires_in");
			LogUtil.d(TAG,"values=="+m_bundleWeiboAuth.keySet());
			m_oauth2AccessToken = new Oauth2AccessToken(token, expires_in);
			if (m_oauth2AccessToken.isSessionValid()) {
				// Formats the expiry time in milliseconds as a date for the log only, e.g.
				// "2030/01/31 08:00:00".
				String date = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
						.format(new java.util.Date(
								m_oauth2AccessToken.getExpiresTime()));
				LogUtil.d(TAG, "\u8ba4\u8bc1\u6210\u529f: \r\n"
						+ "expires_in: " + expires_in + "\r\n\u6709\u6548\u671f\uff1a" + date);
				new WeiboLoginThread().start();
			}
			
		}

		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(getApplicationContext(),
					"Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "Auth cancel(\u6388\u6743\u53d6\u6d88)", Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(),
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
    }
   //微博授权成功后获取用户信息并登录/注册
   private class WeiboLoginThread extends Thread
	{
		
		/**
		 * The steps must run in this order, because RegistrationWeibo reads the fields that
		 * getWeiboUserInfo fills.
		 */
		public void run()
		{
			Message msg=new Message();
        	Bundle data=new Bundle();
        	data.putInt("action1",DIALOG_ACTION_LOADING);      	      
        	msg.what =MESSAGE_DIALOG;
        	msg.obj=getHomeLayout();
        	msg.setData(data);
        	getHandler().sendMessage(msg);
        	
			getWeiboUserInfo(m_bundleWeiboAuth);
			RegistrationWeibo();
		}	
		/**
		 * Fetches the profile JSON with the uid and token and copies screen name, location, gender
		 * and description into fields. Gender maps "m" to "1", "f" to "2" and anything else to
		 * "0". Any listed exception is only printed, and the uid is assigned after the parse, so
		 * after an early failure m_sWeibo_Uid keeps its previous value, null on a first attempt.
		 */
		private void getWeiboUserInfo(Bundle bundle) {

			String token = bundle.getString("access_token");
			String expires = bundle.getString("expires_in");
			m_oauth2AccessToken = new Oauth2AccessToken(token, expires);
			String userData = null;
		try {
			WeiboInfo weiboInfo=new WeiboInfo();
				userData = weiboInfo.getUserDate(UserLoginActivity.this,mWeibo,bundle.getString("uid"),m_oauth2AccessToken.getToken());
				
				JSONObject jsonObject = new JSONObject(userData);
				m_sWeibo_Nickname=jsonObject.getString("screen_name");
				m_sWeibo_Location=jsonObject.getString("location");
				m_sWeibo_Gender=jsonObject.getString("gender");
				if("m".equals(m_sWeibo_Gender))
				    m_sWeibo_Gender="1";
				else if("f".equals(m_sWeibo_Gender))
				    m_sWeibo_Gender="2";
				else 
					m_sWeibo_Gender="0";
				m_sWeibo_Description=jsonObject.getString("description");
				m_sWeibo_Uid=bundle.getString("uid");
				m_sWeibo_Accesstoken=token;
				m_sWeibo_EexpiresIn=expires;
										
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (WeiboException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}						 
			
		}
	    private void RegistrationWeibo()
	    {	    	
	    	// Rejects a null, empty or literal "null" uid before any account call.
	    	if(m_sWeibo_Uid==null || "null".equals(m_sWeibo_Uid) || "".equals(m_sWeibo_Uid))
	    	{
	    		m_ErrorMsg="\u5fae\u535a\u6388\u6743\u5931\u8d25"; 
	    		m_Handler.sendEmptyMessage(MSG_WEIBO_ERR);
				return ;	    		
	    	}

	        try
	        {
	    	  Map<String,Object> param=new HashMap<String,Object>();
	    	  // When the current user has no Weibo id (""), their userid is sent; otherwise -1 is
	    	  // sent. A null current user throws here and lands in the catch below.
	    	  if("".equals(MyApplication.getUserinfo().getWeiboid()))
	            param.put("userid",MyApplication.getUserinfo().getUserid());
	          else
	        	param.put("userid",-1);
	    	  param.put("weiboid", m_sWeibo_Uid);
	    	  param.put("source", m_source);
	    	  param.put("access_token", m_sWeibo_Accesstoken);
	    	  param.put("expires_in", m_sWeibo_EexpiresIn);
	    	  param.put("nickname",m_sWeibo_Nickname); 
	    	  param.put("location",m_sWeibo_Location);
	    	  param.put("gender",m_sWeibo_Gender); 
	    	  param.put("introduction",m_sWeibo_Description);
	    	  param.put("distinguish", Integer.parseInt(m_strDistinguish));  
	    	  param.put("longitude", MyApplication.getLongitude());
	    	  param.put("latitude",  MyApplication.getLatitude());
	    	  Map<String,Object>map= LoginRegisterDao.registerWeiBo(param);
	    	  UserInfo userinfo =(UserInfo)map.get("userinfo");
	    	  String strRegistCode=(String)map.get("code");  
	    	  // Codes "200", "201" and "202" each send one message. With any other code, or a null
	    	  // userinfo, no message is sent.
	    	  if(userinfo!=null)
	    	  {
	    		  MyApplication.setUserinfo(userinfo);
	    		  
	    		  AutoLoginDataSave();
	    		  
	    		  if ("200".equals(strRegistCode))
	    		  {	    			 	    			 
	    			  m_Handler.sendEmptyMessage(MSG_WEIBO_NORMAL_LOGIN); 
	    		  }  
	    		  if ("201".equals(strRegistCode))
	    		  {
	    			 m_Handler.sendEmptyMessage(MSG_WEIBO_WEIBOLOGIN); 	
	    		  }  
	    		  if ("202".equals(strRegistCode))
	    		  {
	    			  m_Handler.sendEmptyMessage(MSG_WEIBO_BANG);
	    		  }  
	    	  }
	    	 }
	    	 catch(Exception e)
	    	 {
	    		 m_ErrorMsg="\u5fae\u535a\u767b\u5f55\u6ce8\u518c\u5f02\u5e38:" + e.getMessage();
	    		 m_Handler.sendEmptyMessage(MSG_WEIBO_ERR);
	    		 LogUtil.e(TAG, "\u5fae\u535a\u767b\u5f55\u6ce8\u518c\u5f02\u5e38\uff1a" + e.getMessage());
	    	 }   
	      } 
	    /**
	     * Turns on both save-password and auto-login and stores the returned account's email,
	     * password and id. commit writes synchronously, which this worker thread can afford.
	     */
	    private void AutoLoginDataSave()
	    {
	    	 mEditor = mSettings.edit();
	    	 mEditor.remove("userEmail");
			 mEditor.putString("userEmail",MyApplication.getUserinfo().getEmail());		 
			 mEditor.remove("userPWD");
		     mEditor.putString("userPWD",MyApplication.getUserinfo().getPassword());
		     mEditor.remove("AutoSave");
		     mEditor.putString("AutoSave","TRUE");
		     mEditor.remove("AutoLogin");
		     mEditor.putString("AutoLogin","TRUE");
		     mEditor.remove("USERID");
		     mEditor.putString("USERID",MyApplication.getUserinfo().getUserid()+"");	
		     mEditor.commit(); 
	    }
	    
		
		
	}

	/**
	 * Keeps only a weak reference to the activity and runs on the main looper. Every message first
	 * dismisses the base pop-up dialog when it is showing.
	 */
	class MyHandler extends Handler{
	WeakReference<UserLoginActivity> mActivity;
	MyHandler(UserLoginActivity activity){
    	mActivity= new WeakReference<UserLoginActivity>(activity);
    }
	
	public void handleMessage(Message msg) {
		UserLoginActivity theActivity=mActivity.get();
		if(getPopViewDialog() != null && getPopViewDialog().isShowing()){
			getPopViewDialog().dismiss();
		}
			
		switch (msg.what) {
        case MSG_NORMAL_LOGIN_OK:	
        	Toast.makeText(theActivity, "\u767b\u5f55\u6210\u529f", Toast.LENGTH_SHORT).show();   
            // The first commit stores email, password and id. The same editor is then adjusted to
            // match the checkboxes and committed again. Example: save-password unchecked removes
            // userPWD and AutoSave, so the next onResume leaves the password field empty.
            UserLoginActivity.mEditor = UserLoginActivity.mSettings.edit();
            UserLoginActivity.mEditor.remove("userEmail");
    		UserLoginActivity.mEditor.putString("userEmail",MyApplication.getUserinfo().getEmail());		 
    		UserLoginActivity.mEditor.remove("userPWD");
    		UserLoginActivity.mEditor.putString("userPWD",MyApplication.getUserinfo().getPassword());
    		UserLoginActivity.mEditor.remove("USERID");
    		UserLoginActivity.mEditor.putString("USERID",MyApplication.getUserinfo().getUserid()+"");	
    		UserLoginActivity.mEditor.commit(); 
 
    		
    		if(theActivity.chbSavePwd.isChecked()) 
    			UserLoginActivity.mEditor.putString("AutoSave","TRUE");    	           		
    		else
    		{
    			UserLoginActivity.mEditor.remove("AutoSave");
    			UserLoginActivity.mEditor.remove("userPWD");
    		}
   
    		if(theActivity.chbAutoLogin.isChecked())	   	
    			UserLoginActivity.mEditor.putString("AutoLogin","TRUE");
    		else
    			UserLoginActivity.mEditor.remove("AutoLogin");        		    	    
    		UserLoginActivity.mEditor.commit();  
    	
    		theActivity.finish();
    		break;
        case MSG_NORMAL_LOGIN_ERR:	
        	Toast.makeText(theActivity, m_ErrorMsg, Toast.LENGTH_SHORT).show();  
        	theActivity.btnLogin.setEnabled(true); 
    		break;
        case MSG_WEIBO_NORMAL_LOGIN:	
        	Toast.makeText(theActivity,"\u6b22\u8fce\u60a8\u518d\u56de\u6765!", Toast.LENGTH_SHORT).show();  	    		
    		theActivity.finish();
    		break;
        case MSG_WEIBO_ERR:
        	Toast.makeText(theActivity,m_ErrorMsg, Toast.LENGTH_SHORT).show();  
        	break;
        case MSG_WEIBO_WEIBOLOGIN:
        	Toast.makeText(theActivity,"\u6ce8\u518c\u6210\u529f!", Toast.LENGTH_SHORT).show();   	    		
    		theActivity.finish();
    		break;
        case MSG_WEIBO_BANG:
        	Toast.makeText(theActivity,"\u7ed1\u5b9a\u5fae\u535a\u6210\u529f!", Toast.LENGTH_SHORT).show(); 
        	theActivity.finish();
        	break;
        
        // Passes the message's data bundle under the "bundle" extra to UserInfoAdditionalActivity
        // before finishing.
        case MSG_WEIBO_NEWUSER_LOGIN:	//新用户需完善个人资料
   
        	Toast.makeText(theActivity,"\u8bf7\u8fdb\u4e00\u6b65\u5b8c\u5584\u4f60\u7684\u4e2a\u4eba\u8d44\u6599", Toast.LENGTH_SHORT).show();   
        	Bundle tmpBundle=new Bundle();
        	tmpBundle=msg.getData();
        	Intent in2=new Intent(theActivity,UserInfoAdditionalActivity.class);
        	in2.putExtra("bundle", tmpBundle);
    		theActivity.startActivity(in2); 
    		theActivity.finish();
    		break ;
        default:
        	break;
	    }
	    super.handleMessage(msg);
		}
	}	
	/**
	 * Runs on the main thread when QQ authorization returns. A present access_token is stored, the
	 * progress dialog shown and openid requested; its success stores mOpenId and starts
	 * QQLoginThread. Failure shows a toast and cancel only closes the dialog.
	 */
	public class AuthReceiver extends BroadcastReceiver {
	    
	    private static final String TAG = "AuthReceiver";
	    
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	
	    	Message msg=new Message();
        	Bundle data=new Bundle();
        	data.putInt("action1",DIALOG_ACTION_LOADING);      	      
        	msg.what =MESSAGE_DIALOG;
        	msg.obj=getHomeLayout();
        	msg.setData(data);
        	getHandler().sendMessage(msg);
        	
	        Bundle exts = intent.getExtras();
	        m_bundleQQAuth=exts;
	         
	        String access_token = exts.getString("access_token");
	        // Assigned to the outer expires_in field, which getQQUserInfo later sends with the
	        // registration.
	        expires_in = exts.getString("expires_in");
	        String error_ret = exts.getString("error");
	        String error_description = exts.getString("error_description");
	        Log.i(TAG,
	                String.format(
	                        "expires_in:%s", 
	                        expires_in));
	         
	        if(access_token!=null){ 
	            mAccessToken = access_token;
	            // Skipped while finishing so showDialog is not called on an activity that is being
	            // torn down.
	            if(!isFinishing()){
	                showDialog(PROGRESS);
	            }
	            TencentOpenAPI.openid(access_token,
	                    new Callback() {
	 
	                        @Override
	                        public void onSuccess(final Object obj) {
	                            runOnUiThread(new Runnable() {
	                             
	                                @Override
	                                public void run() {
	                                    dismissDialog(PROGRESS);
	                                    mOpenId = ((OpenId) obj).getOpenId();
	                                   new QQLoginThread().start();
	                                }
	                            }); 
	                        }
	                     
	                        @Override
	                        public void onFail(int ret, String msg) {
	                        	
	                        	runOnUiThread(new Runnable(){ 
		                            @Override
									public void run() {
		                            	dismissDialog(PROGRESS);
		                            	Toast.makeText(UserLoginActivity.this, "QQ\u767b\u9646\u6388\u6743\u5931\u8d25",
			                                     Toast.LENGTH_SHORT).show();
									}
	                            });
	                         
	                        }
	                     
	                        @Override
	                        public void onCancel(int flag) {
	                        	runOnUiThread(new Runnable(){ 
		                            @Override
									public void run() {
		                            	dismissDialog(PROGRESS);
									}
	                            });
	                        }
	                    }); 
	        }
	        
	        // An "error" extra only closes the pop-up dialog opened by the loading request above;
	        // no message is sent to MyHandler.
	        if (error_ret != null) {
	            if(getPopViewDialog() != null && getPopViewDialog().isShowing()){
	    			getPopViewDialog().dismiss();
	    		}
	        }
	    }

}
	/**
	 * Checks the QQ state and asks the SDK for the nickname. Success and failure hop to the UI
	 * thread and cancel calls directly, and all three reach getQQUserInfo. Failure and cancel fall
	 * back to the nickname "qzuser".
	 */
	private class QQLoginThread extends Thread
	{
		public void run()
		{					
			RegistrationQQ();
		}
	   
		private void RegistrationQQ()
		{
			if(!satisfyConditions())
	    	{
	    		Toast.makeText(UserLoginActivity.this, "QQ\u767b\u9646\u6388\u6743\u5931\u8d25",
                        Toast.LENGTH_SHORT).show(); 
	    	}
	    	else
	    	{ 
		    	 TencentOpenAPI.userInfo(mAccessToken, mAppid, mOpenId, new Callback() {			                            
	                        @Override
	                        public void onSuccess(final Object obj) {
	                            runOnUiThread(new Runnable() {
	                            @Override
	                                public void run() {	                               
	                                	com.tencent.tauth.bean.UserInfo userInfo = (com.tencent.tauth.bean.UserInfo) obj;
	                                	
	                                    m_sQQ_Nickname= userInfo.getNickName();
	                                    LogUtil.d(TAG, "tude----m_sQQ_Nickname="+m_sQQ_Nickname);
	                                    getQQUserInfo(m_bundleQQAuth);
	                              }
	                            }); 
	                        }
	                     
	                        @Override
	                        public void onFail(int ret, String msg) {
	                        	runOnUiThread(new Runnable(){ 
		                            @Override
									public void run() {		                            	
		                            	m_sQQ_Nickname= "qzuser";
		                            	getQQUserInfo(m_bundleQQAuth);
									}
	                            });
	                        }
	                     
	                        @Override
	                        public void onCancel(int flag) {
	                        
	                        	m_sQQ_Nickname= "qzuser";
	                        	getQQUserInfo(m_bundleQQAuth); 
	                        }
	                    }); 
	    	}
		}
		/**
		 * Starts yet another worker thread, because the callbacks above may run on the UI thread
		 * and the registration is a blocking DAO call. Results reuse the Weibo message codes.
		 */
		private void getQQUserInfo(Bundle m_bundleQQAuth) {
			
   
		new Thread(new Runnable() {	
				@Override
				public void run() {
					
					if(!satisfyConditions()){
	            		m_ErrorMsg="QQ\u6388\u6743\u5931\u8d25";
	                    m_Handler.sendEmptyMessage(MSG_WEIBO_ERR);
	                  }
					else{
		              	try
		        	      {
		              		Map<String,Object> param=new HashMap<String,Object>();
		              		// As in the Weibo path, an empty QQ id on the current user sends their
		              		// userid, so the QQ account is tied to it; otherwise -1 is sent.
		              		if("".equals(MyApplication.getUserinfo().getQq_weiboid())){
		              			param.put("userid",MyApplication.getUserinfo().getUserid());
		              			
		              		}                   		
		              		else
		              			param.put("userid",-1);
		        	    	  param.put("weiboid", mOpenId);
		        	    	  // The QQ registration has no profile data, so it sends fixed values:
		        	    	  // source "2", distinguish 3, gender 0 and empty location and
		        	    	  // introduction.
		        	    	  param.put("source", "2");
		        	    	  param.put("access_token", mAccessToken);
		        	    	  param.put("expires_in", expires_in);
		        	    	  param.put("nickname",m_sQQ_Nickname); 
		        	    	  param.put("location","");
		        	    	  param.put("gender",0); 
		        	    	  param.put("introduction","");
		        	    	  param.put("distinguish", 3);  
		        	    	  param.put("longitude", MyApplication.getLongitude());
		        	    	  param.put("latitude",  MyApplication.getLatitude());
		        	    	  Map<String,Object>map=LoginRegisterDao.registerWeiBo(param);
		        	    	  UserInfo userinfo =(UserInfo)map.get("userinfo");
		        	    	  String strRegistCode=(String)map.get("code");  
		        	    	  if(userinfo!=null)
		        	    	  {
		        	    		  MyApplication.setUserinfo(userinfo);
		        	    		  AutoLoginDataSave();
		        	    		  if ("200".equals(strRegistCode))
		        	    		  {
		        	    			  
		        	    			  m_Handler.sendEmptyMessage(MSG_WEIBO_NORMAL_LOGIN); 
		        	    		  }  
		        	    		  if ("201".equals(strRegistCode))
		        	    		  {
		        	    			  m_Handler.sendEmptyMessage(MSG_WEIBO_WEIBOLOGIN); 	
		        	    		  }  
		        	    		  if ("202".equals(strRegistCode))
		        	    		  {
		        	    			  m_Handler.sendEmptyMessage(MSG_WEIBO_BANG);
		        	    		  }  
		        	    	  }
		        	      }
		        	      catch(Exception e)
		        	      {
		        	    	 m_ErrorMsg="QQ\u767b\u5f55\u6ce8\u518c\u5f02\u5e38:" + e.getMessage();
		        	    	 m_Handler.sendEmptyMessage(MSG_WEIBO_ERR);
		        	    	 LogUtil.e(TAG, "QQ\u767b\u5f55\u6ce8\u518c\u5f02\u5e38\uff1a" + e.getMessage());
		        	      }
	        	     
				     }
				}
			}).start();  
		}
		
		 /**
		  * Unlike the Weibo version it leaves userEmail alone, so onResume keeps prefilling the
		  * previously stored email after a QQ login.
		  */
		 private void AutoLoginDataSave()
		    {
		    	 mEditor = mSettings.edit();
				 mEditor.remove("userPWD");
			     mEditor.putString("userPWD",MyApplication.getUserinfo().getPassword());
			     mEditor.remove("AutoSave");
			     mEditor.putString("AutoSave","TRUE");
			     mEditor.remove("AutoLogin");
			     mEditor.putString("AutoLogin","TRUE");
			     mEditor.remove("USERID");
			     mEditor.putString("USERID",MyApplication.getUserinfo().getUserid()+"");	
			     mEditor.commit(); 
		    }
	}
	
}
