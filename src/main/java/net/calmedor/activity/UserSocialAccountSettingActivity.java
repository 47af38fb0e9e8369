/*
 * Shows whether the current user has linked a Sina Weibo account and a QQ account, and lets the
 * user start linking either one. Touching the Weibo row runs sinaWeiboAuthorize and refreshes the
 * status text on success. Touching the QQ row, when no QQ id is stored, opens the Tencent browser
 * login, and its result comes back as a broadcast to AuthReceiver. The receiver stores the token
 * and asks for the openid, then QQLoginThread fetches the nickname and posts the account to
 * LoginRegisterDao.registerWeiBo on a worker thread. MyHandler turns the server's answer code into
 * a toast and, for some codes, closes the screen. The fields mAccessToken, mOpenId, expires_in and
 * m_bundleQQAuth carry state from one step to the next.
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
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.TencentOpenAPI2;
import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.bean.UserInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import net.calmedor.dao.LoginRegisterDao;
import net.calmedor.util.LogUtil;
import net.calmedor.util.sinaWeiboAuthListener;
import net.calmedor.view.LinearLayoutC;
import net.calmedor.vo.MyApplication;

public class UserSocialAccountSettingActivity extends BaseActivity implements View.OnClickListener{

	private String m_sQQ_Nickname;

	private TextView top_title;

	private FrameLayout layoutRenren;

	private TextView txtSinaWeibo;
	
	/**
	 * Dialog id handled by onCreateDialog; AuthReceiver uses the literal 0 in showDialog and
	 * dismissDialog, which is this same id.
	 */
	public static final int PROGRESS = 0;
	
	private final static int MSG_NORMAL_LOGIN_OK = 0;
	private final static int MSG_NORMAL_LOGIN_ERR = 1;
	/**
	 * Codes that getQQUserInfo sends to MyHandler: server code 200 maps to MSG_WEIBO_NORMAL_LOGIN,
	 * 201 to MSG_WEIBO_WEIBOLOGIN and 202 to MSG_WEIBO_BANG, and MSG_WEIBO_ERR shows m_ErrorMsg.
	 */
	private final static int MSG_WEIBO_NORMAL_LOGIN = 2;
	private final static int MSG_WEIBO_NEWUSER_LOGIN = 3;
	private final static int MSG_WEIBO_ERR = 4;
	private final static int MSG_WEIBO_WEIBOLOGIN = 5;
	private final static int MSG_WEIBO_BANG = 6;
	
	private MyHandler m_Handler;
	
	/**
	 * Written by the worker thread just before it sends MSG_WEIBO_ERR, then read by the handler on
	 * the main thread.
	 */
	private static String m_ErrorMsg;
	/**
	 * Opened in onCreate, so AutoLoginDataSave can only work after onCreate has run.
	 */
	private static SharedPreferences mSettings;
	private static SharedPreferences.Editor mEditor;
	
	//QQ微博登录方式
	private final static String CALLBACK = "auth://tauth.qq.com/";
	/**
	 * Filled in by AuthReceiver (token) and the openid callback (mOpenId); satisfyConditions needs
	 * both, plus mAppid, to be non-empty.
	 */
	public String mAccessToken;
	public String mOpenId;
	public String mAppid = "YOUR_QQ_APP_ID";
	
	/**
	 * Extras of the latest auth broadcast, handed on to getQQUserInfo.
	 */
	private Bundle m_bundleQQAuth;
	
	private AuthReceiver receiver;
	/**
	 * Raw string from the broadcast, sent unchanged in the register request.
	 */
	public String expires_in;
	private String scope = "get_simple_userinfo";

	private TextView tencent_account_tip;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(homeLayout);

		layoutC = (LinearLayoutC) getLayoutInflater().inflate(
				R.layout.user_social_account_setting_layout, null, false);
		homeLayout.addView(layoutC);
		
		// Both the lay_renren frame and the lay_qq frame are hidden; the one field holds each in
		// turn and ends up pointing at lay_qq.
		layoutRenren = (FrameLayout)findViewById(R.id.lay_renren);
		layoutRenren.setVisibility(View.GONE);
		
		layoutRenren = (FrameLayout)findViewById(R.id.lay_qq);
		layoutRenren.setVisibility(View.GONE);
		
		top_title = (TextView) layoutC.findViewById(R.id.top_title);
		top_title.setText(R.string.share_setting);
		// 初始化处理器
		m_Handler = new MyHandler(this);
		
		// Same preferences file that AutoLoginDataSave writes the auto-login data into.
		mSettings = getSharedPreferences("AoisolaRMS", MODE_PRIVATE);

		initUI();
		
		layoutC.findViewById(R.id.top_back).setOnClickListener(this);

		// Used together with the m_OnTouchlistener attached in initUI; onTouchUpToClick branches
		// on m_SelectedItemID, which holds the id of the chosen row.
		m_OnTouchUpCallback = new OnTouchUpCallback() {

			public void onTouchUpToTurn(boolean isIntent) {

			}

			public void onTouchUpToClick() {

				switch (m_SelectedItemID) {
				
				case R.id.sina_account_btn:

					// Source 1 with a non-empty Weibo id means an account already exists, so
					// authorization runs only when isWeiboAuth is false; every other case always
					// authorizes.
					if (MyApplication.getUserinfo().getSource() == 1
							&& MyApplication.getUserinfo().getWeiboid() != null
							&& !MyApplication.getUserinfo().getWeiboid()
									.equals("")) {
						
						//新浪用户只有在授权失效时才重新授权
						if (!MyApplication.getUserinfo().isWeiboAuth()){
							
							sinaWeiboAuthorize(new sinaWeiboAuthListener(){

								@Override
								public void onError() {
								}

								@Override
								public void onSuccess() {
									// Same three-way status rule as onResume: a non-empty id gives
									// "bound" or "expired" depending on isWeiboAuth, otherwise
									// "not bound".
									if(MyApplication.getUserinfo().getWeiboid()!=null&&!"".equals(MyApplication.getUserinfo().getWeiboid())){
										if(MyApplication.getUserinfo().isWeiboAuth())
											txtSinaWeibo.setText(getString(R.string.external_account_has_bind));
										else
											txtSinaWeibo.setText(getString(R.string.external_account_has_expier));
									}
									else{
										txtSinaWeibo.setText(getString(R.string.external_account_not_bind));
									}
								}

								@Override
								public void onFail() {
								}});
						}
					} else {
						sinaWeiboAuthorize(new sinaWeiboAuthListener(){

							@Override
							public void onError() {
							}

							@Override
							public void onSuccess() {
								if(MyApplication.getUserinfo().getWeiboid()!=null&&!"".equals(MyApplication.getUserinfo().getWeiboid())){
									if(MyApplication.getUserinfo().isWeiboAuth())
										txtSinaWeibo.setText(getString(R.string.external_account_has_bind));
									else
										txtSinaWeibo.setText(getString(R.string.external_account_has_expier));
								}
								else{
									txtSinaWeibo.setText(getString(R.string.external_account_not_bind));
								}
							}

							@Override
							public void onFail() {
							}});
					}
					
					break;
				case R.id.tencent_account_btn:
					
					// QQ login starts only when the stored QQ id is null or empty; once an account
					// is bound, touching the row does nothing.
					if (MyApplication.getUserinfo().getQq_weiboid() == null || "".equals(MyApplication.getUserinfo().getQq_weiboid())) {
						
						// The result does not come back here; it arrives as the
						// com.tencent.auth.BROWSER broadcast, which is why the receiver is
						// registered at the end of onCreate.
						TencentOpenAPI2.logIn(getApplicationContext(), mOpenId, scope, mAppid, "_self", CALLBACK, null, null);
					}
					
					break;
				}
			}
		};

		
		registerIntentReceivers();
	}
	
	private void registerIntentReceivers() {
		receiver = new AuthReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tencent.auth.BROWSER"); 
		// From API 33 the receiver is registered as not exported, so broadcasts sent by other apps
		// are not delivered to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter); 
		}
	}

	/**
	 * Must run after the layout has been added to homeLayout, because both views are found by id.
	 */
	private void initUI(){
		
		txtSinaWeibo = (TextView)findViewById(R.id.sina_account_tip);
		this.tencent_account_tip = (TextView) findViewById(R.id.tencent_account_tip);
		
		findViewById(R.id.sina_account_btn).setOnTouchListener(m_OnTouchlistener);
		findViewById(R.id.tencent_account_btn).setOnTouchListener(m_OnTouchlistener);
	}
	
	@Override
	protected void onResume() {
		
		// Both status texts are recomputed each time the screen resumes. Example: Weibo id "123"
		// with isWeiboAuth false shows the expired text.
		if(MyApplication.getUserinfo().getWeiboid()!=null&&!"".equals(MyApplication.getUserinfo().getWeiboid())){
			if(MyApplication.getUserinfo().isWeiboAuth())
				txtSinaWeibo.setText(getString(R.string.external_account_has_bind));
			else
				txtSinaWeibo.setText(getString(R.string.external_account_has_expier));
		}
		else{
			txtSinaWeibo.setText(getString(R.string.external_account_not_bind));
		}
		
		if(MyApplication.getUserinfo().getQq_weiboid()==null|| MyApplication.getUserinfo().getQq_weiboid().equals("")){
			this.tencent_account_tip.setText(getString(R.string.external_account_not_bind));
		}
		else
			this.tencent_account_tip.setText(getString(R.string.external_account_has_bind));
		
		super.onResume();
	};
	
	@Override
	protected Dialog onCreateDialog(int id) {

		// Returns null for any id other than PROGRESS.
		Dialog dialog = null;
		switch (id) {
		case PROGRESS: // 进度条
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage("请求中,请稍等...");
			break;
		}
		return dialog;
	}
	
	/**
	 * True only when all three values are non-null and non-empty. Example: a token is set but
	 * mOpenId is still null, so it returns false.
	 */
	public boolean satisfyConditions() {
		
		return !(mAccessToken == null || mAppid == null || mOpenId == null
				|| "".equals(mAccessToken) || "".equals(mAppid) || "".equals(mOpenId));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterIntentReceivers();
		};
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.top_back:
			
			finish();
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Holds the activity through a weak reference. Every message first dismisses the pop-view
	 * dialog, which closes the loading view that AuthReceiver opened.
	 */
	class MyHandler extends Handler
	   {
		WeakReference<UserSocialAccountSettingActivity> mActivity;
		  MyHandler(UserSocialAccountSettingActivity activity)
		  {
			  mActivity = new WeakReference<UserSocialAccountSettingActivity>(activity);
		  }
		
		  public void handleMessage(Message msg)
		  {
			  UserSocialAccountSettingActivity theActivity = mActivity.get();
				if (getPopViewDialog() != null && getPopViewDialog().isShowing()) {
					getPopViewDialog().dismiss();
				}
		   switch (msg.what)
		   {
		    case MSG_WEIBO_NEWUSER_LOGIN:
		    	Toast.makeText(theActivity, "请进一步完善你的个人资料", Toast.LENGTH_SHORT).show();
				// The new Bundle is replaced by the message data, which is forwarded to
				// UserInfoAdditionalActivity under the key "bundle".
				Bundle bundle = new Bundle();
				bundle = msg.getData();
				Intent intent = new Intent(theActivity, UserInfoAdditionalActivity.class);
				intent.putExtra("bundle", bundle);
				theActivity.startActivity(intent);
				theActivity.finish();
		    	break;
		    case MSG_WEIBO_NORMAL_LOGIN:
		    	Toast.makeText(theActivity, "欢迎您再回来!", Toast.LENGTH_SHORT).show();
		    	theActivity.finish();
		   	 break;
		    case MSG_WEIBO_ERR:
		    	Toast.makeText(theActivity, m_ErrorMsg, Toast.LENGTH_SHORT).show();
		    	break;
		    case MSG_WEIBO_WEIBOLOGIN:
		    	Toast.makeText(theActivity, "注册成功!", Toast.LENGTH_SHORT).show();
		    	theActivity.finish();
		    	break;
		    // Unlike codes 200 and 201, a successful bind keeps the screen open and only switches
		    // the QQ text to "bound".
		    case MSG_WEIBO_BANG:
		    	Toast.makeText(theActivity, "绑定QQ成功!", Toast.LENGTH_SHORT).show();
		    	//刷新QQ绑定提示文字
		    	tencent_account_tip.setText(getString(R.string.external_account_has_bind));
		    	break;
		   }
		   super.handleMessage(msg);
		  }
	   }
	
	/**
	 * 网页授权返回数据处理
	 * 
	 */
	public class AuthReceiver extends BroadcastReceiver{

		private static final String TAG = "AuthReceiver";

		@Override
		public void onReceive(Context paramContext, Intent paramIntent) {

			LogUtil.d("tude", "TUDE---onReceive");
			
			// Asks the base handler to show a loading view; it is closed either by MyHandler or by
			// the error branch below.
			Message msg = new Message();
	        Bundle data_ = new Bundle();
	        data_.putInt("action1", DIALOG_ACTION_LOADING);
	        msg.what = MESSAGE_DIALOG;
	        msg.obj = getHomeLayout();
	        msg.setData(data_);
	        getHandler().sendMessage(msg);
			
			Bundle extras = paramIntent.getExtras(); 
			m_bundleQQAuth = extras;
			String raw = extras.getString("raw"); 
			String access_token=extras.getString("access_token"); 
			expires_in=extras.getString("expires_in"); 
			String error_ret=extras.getString("error");
			String error_des = extras.getString("error_description"); 
			
			Log.i(TAG, String.format("expires_in:%s", expires_in)); 		
			//设置Token
			if( access_token != null) { 
				// The openid is requested only when the broadcast carries a token.
				mAccessToken = access_token; 
				
				// 请求openid 
				if (!isFinishing()) {
					showDialog(0);
				}

				// Each outcome switches to the UI thread with runOnUiThread before touching the
				// progress dialog.
				com.tencent.tauth.http.Callback callback = new com.tencent.tauth.http.Callback() { 
					public void onSuccess(Object obj) { 
						runOnUiThread(new Runnable() {

							public void run() {
								
								LogUtil.d("tude", "TUDE---runOnUiThread");
								
								dismissDialog(0);
								
								// The openid must be stored before QQLoginThread starts, because
								// satisfyConditions checks it.
								mOpenId=((OpenId)obj).getOpenId(); 
								
								new QQLoginThread().start();
							}
						});
					} 

					public void onFail(int ret, String msg) { 
						runOnUiThread(new Runnable() {

							public void run() {

								dismissDialog(0);
								Toast.makeText(UserSocialAccountSettingActivity.this, "QQ登陆授权失败", 
										Toast.LENGTH_SHORT).show();
							}
						});
					}

					@Override
					public void onCancel(int flag) {
						runOnUiThread(new Runnable() {

							public void run() {
								dismissDialog(0);
							}
						});
					} 
				};

				TencentOpenAPI.openid(access_token, callback); 
			}

			// When the broadcast carries an error, the loading view is closed here.
			if(error_ret!=null){
				if (getPopViewDialog() != null && getPopViewDialog().isShowing()) {
					getPopViewDialog().dismiss();
				}
			}
		} 
	}
	
private class QQLoginThread extends Thread { 

	public void run() { 
		RegistrationQQ(); 
	} 

	/**
	 * Checks the credentials and then requests the QQ profile. Every outcome sets a nickname,
	 * falling back to "qzuser", and calls getQQUserInfo, so registration goes ahead even if the
	 * profile lookup fails.
	 */
	private void RegistrationQQ(){
		
		LogUtil.d("tude", "TUDE---RegistrationQQ");
		
		//获取用户信息，自动登陆
		if (!satisfyConditions()) {
			
			runOnUiThread(new Runnable() {

				public void run() {
					Toast.makeText(UserSocialAccountSettingActivity.this, 
							"QQ登陆授权失败", 
							Toast.LENGTH_SHORT).show();
				}
			});
			
		}else{
			
			com.tencent.tauth.http.Callback getUserInfoListener = new com.tencent.tauth.http.Callback() { 
				public void onSuccess(Object obj) { 
					runOnUiThread(new Runnable() {

						public void run() {
							m_sQQ_Nickname = ((UserInfo)obj).getNickName();

							getQQUserInfo(m_bundleQQAuth);
						}
					});
				} 

				public void onFail(int ret, final String msg) { 
					runOnUiThread(new Runnable() {

						public void run() {
							m_sQQ_Nickname = "qzuser" ;
							
							getQQUserInfo(m_bundleQQAuth);
						}
					});
				} 

				@Override
				public void onCancel(int flag) {
					m_sQQ_Nickname = "qzuser" ;
					
					getQQUserInfo(m_bundleQQAuth);
				} 
			};
			TencentOpenAPI.userInfo(mAccessToken, mAppid, mOpenId, getUserInfoListener);
		}
	}
	
	/**
	 * Runs the server call on its own thread and checks satisfyConditions again before sending
	 * anything.
	 */
	private void getQQUserInfo(final Bundle extras){
		
		new Thread(new Runnable(){
			
			public void run(){
				
				if (!satisfyConditions()) {
					
					m_ErrorMsg = "QQ授权失败";
					m_Handler.sendEmptyMessage(MSG_WEIBO_ERR);
				}else{
					
					try {
						
						Map<String, Object> map_ = new HashMap<String, Object>();
						// A stored QQ id of exactly "" sends the current user id, binding QQ to
						// the existing account. A null id gives -1, because "".equals(null) is
						// false.
						if("".equals(MyApplication.getUserinfo().getQq_weiboid()))
							map_.put("userid", MyApplication.getUserinfo().getUserid() );
						else
							map_.put("userid", -1 );
						map_.put("weiboid", ""+mOpenId);
						// source "2" and distinguish 3 are fixed values for this QQ path.
						map_.put("source", "2");
						map_.put("access_token", mAccessToken);
						map_.put("expires_in", expires_in);
						map_.put("nickname", "");
						map_.put("location","");
						map_.put("gender",0);
						map_.put("introduction", "");
						map_.put("distinguish", 3);
						
						map_.put("longitude", MyApplication.getLongitude());
						map_.put("latitude", MyApplication.getLatitude());
						
						Map m = LoginRegisterDao.registerWeiBo(map_);
						
						net.calmedor.vo.UserInfo userinfo_ = (net.calmedor.vo.UserInfo) m.get("userinfo");
						String code_ = (String) m.get("code");
						LogUtil.d("TUDE", "TUDE---code="+code_);
						
						// Only when a user object comes back is it made current and auto-login
						// saved; a code other than 200, 201 or 202 sends no message.
						if (userinfo_ != null) {
							
							MyApplication.setUserinfo(userinfo_);
							//保存自动登陆信息
							AutoLoginDataSave();
							
							if ("200".equals(code_))
								m_Handler.sendEmptyMessage(MSG_WEIBO_NORMAL_LOGIN);
							else if ("201".equals(code_))
								m_Handler.sendEmptyMessage(MSG_WEIBO_WEIBOLOGIN);
							else if ("202".equals(code_))
								m_Handler.sendEmptyMessage(MSG_WEIBO_BANG);
						}
					} catch (Exception e) {
						// Any exception from the request or the casts becomes a toast through
						// MSG_WEIBO_ERR.
						m_ErrorMsg = "QQ登录注册异常:" + e.getMessage();
						m_Handler.sendEmptyMessage(MSG_WEIBO_ERR);
					}
				}
			}
		}).start();
	}
	
	/**
	 * Stores the password, the auto-save and auto-login flags, and the user id as strings. commit
	 * blocks until the data is written, which is acceptable on this worker thread.
	 */
	private void AutoLoginDataSave(){
		mEditor = mSettings.edit();
		mEditor.remove("userPWD");
		mEditor.putString("userPWD",
				MyApplication.getUserinfo().getPassword());

		mEditor.remove("AutoSave");
		mEditor.putString("AutoSave", "TRUE");
		mEditor.remove("AutoLogin");
		mEditor.putString("AutoLogin", "TRUE");

		mEditor.remove("USERID");
		mEditor.putString("USERID",
				MyApplication.getUserinfo().getUserid() + "");

		mEditor.commit();
	}
	}
	/**
	 * Called from onDestroy, and only when a receiver was created.
	 */
	private void unregisterIntentReceivers() {
		unregisterReceiver(receiver); 
	}
}
