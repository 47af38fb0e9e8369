/*
 * Builds the account and settings screen. Its rows open other activities or popups, selected by
 * view id in onClick and again in the touch-up callback. onResume refreshes the cache size label.
 * For a logged-in user it also runs GetSignInfoTask, which sets SignState. The check-in button
 * then calls CheckInShare: SignTask moves SignState from 0 to 1, and SignShareTask moves it from 1
 * to 2, authorizing Weibo first when needed. Share texts are templates read from
 * MyApplication.getShareInfo(), with placeholders such as $InviteCode and $Uid replaced by the
 * user id; when no share info is cached, the get*Task classes fetch it before going on.
 */
package net.calmedor.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weibo.sdk.android.WeiboException;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.calmedor.dao.LoginRegisterDao;
import net.calmedor.mm.MmActivity;
import net.calmedor.util.Def;
import net.calmedor.util.FileUtil;
import net.calmedor.util.NetworkUtil;
import net.calmedor.util.sinaWeiboAuthListener;
import net.calmedor.view.LinearLayoutC;
import net.calmedor.view.MyScrollView;
import net.calmedor.vo.DeviceInfo;
import net.calmedor.vo.MyApplication;
import net.calmedor.vo.Sign;
import net.dortetra.activity.WeiboUpdater;
import net.dortetra.util.WeiboInfo;

public class MoreActivity extends BaseActivity  implements OnClickListener{

	private Button btnMyAccount;
	private Button btnSocialSetting;
	private Button btnCheckInShare;
	private Button btnMyScore;
	private Button btnSoftwareShare;
	private Button btnFavorite;
	private Button btnPush;
	private Button btnClearCache;
	private TextView tvCacheSize;
	private Button btnHelp;
	private Button btnFeedback;
	private Button btnAbout;
	/**
	 * Reused by every navigation branch in onClick and in the touch-up callback, so it holds the
	 * last intent built.
	 */
	private Intent intent;
	
	private PopupWindow popForwordView;//软件推荐里的弹出界面
	private RelativeLayout m_layoutSocialSetting;
	private RelativeLayout m_layoutMyScore;
	private RelativeLayout m_layoutFavorite;
	private RelativeLayout m_layoutCheckinInfoPanel;
	private ProgressBar signcheck_progress;
	/**
	 * Shared by both popups: initPopForwordView sets it once when creating its popup, and
	 * initPopNoticView overwrites it on every call. The forward popup keeps the listeners it
	 * already attached, so reassigning this field does not affect them.
	 */
	private View popContentView;
	private PopupWindow popCleanCacheNoticView;//清除缓存提示界面
	
	
	private TextView tvUserAccountLabel;
	private TextView tvUserAccount;
	private TextView tvNickName;
	private TextView tvCheckinInfo;
	private ImageView btnBack;
	

	/**
	 * Values: 0 not signed in today, 1 signed in but not shared, 2 signed in and shared. It starts
	 * at 0 for each new instance and is set by GetSignInfoTask, SignTask and SignShareTask;
	 * CheckInShare reads it to choose the next request.
	 */
	private int SignState = 0;	//签到状态	
	private static Date m_dtCheckInTime = new Date(Date.parse("Tue, 22 Jun 1999 12:16:00 "));
	/**
	 * Static, so it is shared across instances; each onCreate resets it to the default hint
	 * string.
	 */
	private static String m_strUserCheckInfo;
	private  String m_strCheckin_Info_Head;
	private  String m_strCheckin_Info_Middle;
	private static int m_nCheckinTotal;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These pieces build the check-in line that onResume shows before GetSignInfoTask answers:
		// head, then the total, then "人，", then the hint.
		m_strCheckin_Info_Head = getString(R.string.checkin_today_text);
		m_strCheckin_Info_Middle = "人，";
		m_strUserCheckInfo = getString(R.string.checkin_hint_default);
		
		// The screen content is inflated into layoutC and added to homeLayout, which both popups
		// also use as their anchor.
		this.setContentView(this.homeLayout);
		//根据视图ID，动态载入布局管理器
		this.layoutC = (LinearLayoutC) this.getLayoutInflater().inflate(
				R.layout.more_layout, null, false);
		this.homeLayout.addView(layoutC);
		MyScrollView sv = (MyScrollView) layoutC.findViewById(R.id.more_scrollview);
		this.setScrollView(sv);
		// These lookups, like those in InitUI, search the activity's content, so they must run
		// after layoutC has been added to homeLayout above.
		m_layoutSocialSetting = (RelativeLayout) this.findViewById(R.id.layout_social_setting);
		m_layoutMyScore = (RelativeLayout) this.findViewById(R.id.layout_my_score);
		m_layoutFavorite = (RelativeLayout) this.findViewById(R.id.layout_favorite);
		m_layoutCheckinInfoPanel = (RelativeLayout) this.findViewById(R.id.layout_checkin_info_panel);
		InitUI();
		
	
		
		// Touch-up callback that dispatches on m_SelectedItemID. It handles the same ids as
		// onClick except top_back and btn_checkin_share, so a change to a row's target must be
		// made in both switches.
		m_OnTouchUpCallback = new OnTouchUpCallback(){

			@Override
			public void onTouchUpToTurn(boolean isMaxOfImg) {
				
			}

			@Override
			public void onTouchUpToClick() {
				switch (m_SelectedItemID) {
				case R.id.btn_myaccount:
					
					// A user id of -1 is treated as logged out throughout this class, so these
					// branches send the user to the login screen instead of user info.
					if (MyApplication.getUserinfo().getUserid()==-1) {
						intent = new Intent(MoreActivity.this,UserLoginActivity.class);
					}else{
						intent = new Intent(MoreActivity.this,UserInfoActivity.class);
					}
					startActivity(intent);
					break;

				case R.id.btn_social_setting:
					//社交账号设置
					intent = new Intent(MoreActivity.this,UserSocialAccountSettingActivity.class);
					startActivity(intent);
					break;
					
				case R.id.btn_myscore:
					// When the channel string equals "002", the score row opens MmActivity; for
					// any other value, including null, it opens MyIntegrationActivity.
					if("002".equals(MyApplication.getChannel())){
						intent = new Intent(MoreActivity.this,MmActivity.class);
					}else{
						intent = new Intent(MoreActivity.this,MyIntegrationActivity.class);
					}
					startActivity(intent);
					break;
					
				case R.id.btn_favorite:
					intent = new Intent(MoreActivity.this,MyCollectionActivity.class);
					startActivity(intent);
					break;
						
				case R.id.btn_push:
					intent = new Intent(MoreActivity.this,PushContentActivity.class);
					startActivity(intent);
					break;
					
				case R.id.btn_software_share:
					// initPopForwordView creates the popup on first use and dismisses it if it is
					// already showing, so showAtLocation is not called on a visible window.
					initPopForwordView();
					popForwordView.showAtLocation(homeLayout, Gravity.CENTER, 0, 0); 
					break;
		
				case R.id.btn_clearcache:
					// A new confirmation popup is built on every tap before it is shown.
					initPopNoticView();
					popCleanCacheNoticView.showAtLocation(homeLayout, Gravity.CENTER, 0, 0); 
					break;
					
					
				case R.id.btn_help:
					intent = new Intent(MoreActivity.this,MoreHelpActivity.class);
					startActivity(intent);
					break;
				case R.id.btn_feedback:
					intent = new Intent(MoreActivity.this,MoreFeedbackActivity.class);
					startActivity(intent);
					break;
					//关于我们
				case R.id.btn_about:
					intent = new Intent(MoreActivity.this,MoreAboutActivity.class);
					startActivity(intent);
					break;
					
				default:
					break;
				}
			}
			
		};
	}
	
	/**
	 * Looks up the views and registers this activity as click listener. It runs from onCreate
	 * after layoutC is attached; the top title is read from layoutC directly.
	 */
	private void InitUI() {
		((TextView)layoutC.findViewById(R.id.top_title)).setText(R.string.more);
		((TextView)layoutC.findViewById(R.id.top_title)).setTextColor(getResources().getColor(R.color.textcolor_top_bar_title_zh));
		btnBack = (ImageView) this.findViewById(R.id.top_back);
		btnBack.setOnClickListener(this);
		
		tvNickName = (TextView) findViewById(R.id.tv_nickname);
		tvCheckinInfo = (TextView) findViewById(R.id.tv_checkinInfo);
		
		btnMyAccount = (Button) this.findViewById(R.id.btn_myaccount);
		btnMyAccount.setOnClickListener(this);
		tvUserAccountLabel= (TextView) findViewById(R.id.tv_my_account_lable);
		tvUserAccount= (TextView) findViewById(R.id.tv_my_account);
		
		btnSocialSetting = (Button) this.findViewById(R.id.btn_social_setting);
		btnSocialSetting.setOnClickListener(this);
		btnMyScore = (Button) this.findViewById(R.id.btn_myscore);
		btnMyScore.setOnClickListener(this);
		btnSoftwareShare = (Button) this.findViewById(R.id.btn_software_share);
		btnSoftwareShare.setOnClickListener(this);
		btnFavorite = (Button) this.findViewById(R.id.btn_favorite);
		btnFavorite.setOnClickListener(this);
		btnPush = (Button) this.findViewById(R.id.btn_push);
		btnPush.setOnClickListener(this);
		btnClearCache = (Button) this.findViewById(R.id.btn_clearcache);
		btnClearCache.setOnClickListener(this);
		tvCacheSize = (TextView) this.findViewById(R.id.tv_clearcache_size);
		btnHelp = (Button) this.findViewById(R.id.btn_help);
		btnHelp.setOnClickListener(this);
		btnFeedback = (Button) this.findViewById(R.id.btn_feedback);
		btnFeedback.setOnClickListener(this);
		
		btnAbout = (Button) this.findViewById(R.id.btn_about);
		btnAbout.setOnClickListener(this);
		btnCheckInShare = (Button) this.findViewById(R.id.btn_checkin_share);
		btnCheckInShare.setOnClickListener(this);
		signcheck_progress = (ProgressBar) this.findViewById(R.id.signcheck_progress);
	}

	@Override
	protected void onResume() {
		// Measures the cache folder and shows its formatted size after the help text. Any
		// exception is printed and the label keeps its previous text.
		try {
			String size = FileUtil.FormetFileSize(
					FileUtil.getFileSize(
							new File(Def.ROOT_CACHE_PATH)));
			// When the formatter produces ".00B" for an empty folder, the label shows "0M"
			// instead.
			if (".00B".equals(size)) {
				size = "0M";
			}
			tvCacheSize.setText(getResources().getString(R.string.more_set_item_clear_cache_help)+size);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//判断用户是否已登陆？
		if (MyApplication.getUserinfo().getUserid()==-1) {
			// Logged out: the check-in panel and the social, score and favorite rows are hidden,
			// and the account row turns into a login or register prompt.
			m_layoutCheckinInfoPanel.setVisibility(View.GONE);
			tvUserAccountLabel.setText(getString(R.string.more_person_item_login_register));
			tvUserAccount.setText(getString(R.string.more_my_account_help));
			m_layoutSocialSetting.setVisibility(View.GONE);
			m_layoutMyScore.setVisibility(View.GONE);
			m_layoutFavorite.setVisibility(View.GONE);
		}else {
			// Logged in: these rows are shown again, so a return after login or logout refreshes
			// the screen.
			m_layoutCheckinInfoPanel.setVisibility(View.VISIBLE);
			tvNickName.setText(MyApplication.getUserinfo().getNickname());			
			// This text is replaced when GetSignInfoTask succeeds, by a line built from the
			// server's count and rank.
			tvCheckinInfo.setText(m_strCheckin_Info_Head+m_nCheckinTotal+m_strCheckin_Info_Middle+m_strUserCheckInfo);
			btnCheckInShare.setText(getResources().getString(R.string.button_checkin));
				
			tvUserAccountLabel.setText(getString(R.string.more_my_account));
			tvUserAccount.setText(MyApplication.getUserinfo().getEmail());
			m_layoutSocialSetting.setVisibility(View.VISIBLE);
			m_layoutMyScore.setVisibility(View.VISIBLE);
			m_layoutFavorite.setVisibility(View.VISIBLE);
			// The button is disabled while the fetch runs so no check-in can start against a stale
			// SignState. GetSignInfoTask.onPostExecute re-enables it according to the result.
			if (NetworkUtil.checkNetwork(MoreActivity.this)) {//判断网络是否可用
				//调用签到接口，获取签到信息
				signcheck_progress.setVisibility(View.VISIBLE);
				btnCheckInShare.setEnabled(false);
				new GetSignInfoTask().execute();
			}else {
				signcheck_progress.setVisibility(View.INVISIBLE);
				Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
			}
		}
		
		super.onResume();
	}
	/**
	 * 判断是否签到
	 */
	private boolean isCheckInToday(){
		return false;
	}
	
	
	/**
	 * 初化“软件推荐”弹出界面
	 */
	private void initPopForwordView(){
		if (popForwordView == null) {
			
			// The popup is created once with full-screen size and kept in popForwordView. Later
			// calls skip this block, so its listeners are attached only once.
			popContentView = getLayoutInflater().inflate( R.layout.forward_layoutformore,
					null);
			popForwordView = new PopupWindow(popContentView,LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			popForwordView.setBackgroundDrawable(new BitmapDrawable() );
			popForwordView.setOutsideTouchable(true);
			popForwordView.setAnimationStyle(android.R.style.Animation_Dialog);
			popForwordView.update();
			popForwordView.setTouchable(true); 
			popForwordView.setFocusable(true);
			
			popContentView.findViewById(R.id.forward_msg).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The popup is closed before the SMS composer or loading path starts.
					forDismiss();
					if (MyApplication.getShareInfo() != null) {//本地有分享语句
						// A SENDTO intent with an "smsto:" URI and an "sms_body" extra opens an
						// SMS composer prefilled with share item 0.
						Intent it = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:"));
						if (MyApplication.getUserinfo().getUserid()==-1) {
							// Logged out: $InviteCode is replaced with an empty string and $Uid
							// with "-1", because the id -1 is appended as text.
							it.putExtra("sms_body", MyApplication.getShareInfo().get(0).getContext().replace("$InviteCode", "").replace("$Uid", MyApplication.getUserinfo().getUserid()+""));
						}else {
							// Logged in with user id 42: both $InviteCode and $Uid become "42".
							it.putExtra("sms_body", MyApplication.getShareInfo().get(0).getContext().replace("$InviteCode", MyApplication.getUserinfo().getUserid()+"").replace("$Uid", MyApplication.getUserinfo().getUserid()+""));
						}
						startActivity(it);
					}else {
						if (NetworkUtil.checkNetwork(MoreActivity.this)) {//调用接口，获取邀戴语句
							// With no cached share info, this posts a MESSAGE_DIALOG message with
							// action DIALOG_ACTION_LOADING to BaseActivity's handler, then starts
							// getShareInfoTask. That task dismisses getPopViewDialog() when done
							// and opens the SMS composer itself.
							Message msg = new Message();
							Bundle bundle_ = new Bundle();
							bundle_.putInt("action1",DIALOG_ACTION_LOADING);	
							msg.what = MESSAGE_DIALOG;
							msg.obj = getHomeLayout();
							msg.setData(bundle_);
							BaseActivity.getHandler().sendMessage(msg);
							new getShareInfoTask().execute();
						}else{
							Toast.makeText(MoreActivity.this, "网络未连接，数据无法初始化！", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			
			// Weibo sharing of share item 0. With an id and authorization present, the editor
			// opens at once; otherwise sinaWeiboAuthorize runs first.
			popContentView.findViewById(R.id.forward_sina_weibo).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (MyApplication.getShareInfo() != null) {
						// With no weiboid yet, the Weibo editor is opened from the listener's
						// onSuccess branch, and only once weiboid and authorization are present.
						if (MyApplication.getUserinfo().getWeiboid()==null||"".equals(MyApplication.getUserinfo().getWeiboid())) {
						
						sinaWeiboAuthorize(new sinaWeiboAuthListener() {
							
							@Override
							public void onFail() {
							}
							
							
							@Override
							public void onSuccess() {
								// Everything is checked again after authorization. If share info,
								// weiboid or the auth flag is still missing, the editor does not
								// open.
								if (MyApplication.getShareInfo() != null&&MyApplication.getUserinfo().getWeiboid()!=null&&!"".equals(MyApplication.getUserinfo().getWeiboid())&&MyApplication.getUserinfo().isWeiboAuth()) {
									Intent intent_updateweibo = new Intent(MoreActivity.this,WeiboUpdater.class);
									Bundle bundle = new Bundle();
									bundle.putInt("weiboCate", WeiboUpdater.UPDATE);
									bundle.putString("bundletxt", MyApplication.getShareInfo().get(0).getContext().replace("$InviteCode", MyApplication.getUserinfo().getUserid()+"").replace("$Uid", MyApplication.getUserinfo().getUserid()+""));
									intent_updateweibo.putExtras(bundle);
									startActivity(intent_updateweibo);
								}
							}
							
							@Override
							public void onError() {
							}	
							
							
						});
						}else {
							// The user already has a weiboid, so authorization is requested only
							// when isWeiboAuth() is false.
							if (MyApplication.getUserinfo().isWeiboAuth()) {
							Intent intent_updateweibo = new Intent(MoreActivity.this,WeiboUpdater.class);
							Bundle bundle = new Bundle();
							bundle.putInt("weiboCate", WeiboUpdater.UPDATE);
							bundle.putString("bundletxt", MyApplication.getShareInfo().get(0).getContext().replace("$InviteCode", MyApplication.getUserinfo().getUserid()+"").replace("$Uid", MyApplication.getUserinfo().getUserid()+""));
							intent_updateweibo.putExtras(bundle);
							startActivity(intent_updateweibo);
							}else {
								
								// Same recheck-then-open flow as the first authorization branch,
								// used when a weiboid exists but is not authorized.
								sinaWeiboAuthorize(new sinaWeiboAuthListener() {
									
									@Override
									public void onSuccess() {
										if (MyApplication.getShareInfo() != null&&MyApplication.getUserinfo().getWeiboid()!=null&&!"".equals(MyApplication.getUserinfo().getWeiboid())&&MyApplication.getUserinfo().isWeiboAuth()) {
											Intent intent_updateweibo = new Intent(MoreActivity.this,WeiboUpdater.class);
											Bundle bundle = new Bundle();
											bundle.putInt("weiboCate", WeiboUpdater.UPDATE);
											bundle.putString("bundletxt", MyApplication.getShareInfo().get(0).getContext().replace("$InviteCode", MyApplication.getUserinfo().getUserid()+"").replace("$Uid", MyApplication.getUserinfo().getUserid()+""));
											intent_updateweibo.putExtras(bundle);
											startActivity(intent_updateweibo);
										}
									}
									
									
									@Override
									public void onFail() {
									}
									
									@Override
									public void onError() {
									}	
									
									
								});
								
							}
						}
					}else {
						if (NetworkUtil.checkNetwork(MoreActivity.this)) {//调用接口，获取邀戴语句
							// With no cached share info, the loading message is sent and
							// getShareInfoWeiboTask fetches the share info, then opens the editor
							// or authorizes.
							Message msg = new Message();
							Bundle bundle_ = new Bundle();
							bundle_.putInt("action1",DIALOG_ACTION_LOADING);	
							msg.what = MESSAGE_DIALOG;
							msg.obj = getHomeLayout();
							msg.setData(bundle_);
							BaseActivity.getHandler().sendMessage(msg);
							new getShareInfoWeiboTask().execute();
						}else{
							Toast.makeText(MoreActivity.this, "网络未连接，数据无法初始化！", Toast.LENGTH_SHORT).show();
						}
					}
					// Closes the popup after whichever path has started. forDismiss checks
					// isShowing, so this call does nothing if the popup is already closed.
					forDismiss();
				}
			});
			
			// A tap on the full-screen content view, outside the buttons' own handlers, closes the
			// popup.
			popContentView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					forDismiss();
				}
			});
		}
		// This makes each call leave the popup hidden, so the caller's showAtLocation starts from
		// a dismissed window.
		if (popForwordView.isShowing()) {
			popForwordView.dismiss();
		}
	}
	
	
	
	/**
	 * Safe to call before the forward popup exists, and safe to call when it is hidden; in both
	 * cases it does nothing.
	 */
	private void forDismiss(){
		if (popForwordView!=null&&popForwordView.isShowing()) {
			popForwordView.dismiss();
		}
	}
	
	
	/**
	 * 初化“清除缓存”提示弹出界面
	 */
	private void initPopNoticView(){
		// Builds a new popup and content view on each call, with focusable set in the constructor.
		// This replaces popContentView and popCleanCacheNoticView.
		popContentView = getLayoutInflater().inflate(R.layout.aoisola_dialog_layout, null);
		popCleanCacheNoticView = new PopupWindow(popContentView,LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,true);
		popCleanCacheNoticView.setBackgroundDrawable(new BitmapDrawable() );
		popCleanCacheNoticView.setOutsideTouchable(true);
		popCleanCacheNoticView.setAnimationStyle(android.R.style.Animation_Dialog);
		popCleanCacheNoticView.update();
		popCleanCacheNoticView.setTouchable(true); 
		popCleanCacheNoticView.setFocusable(true);
		
		TextView content = (TextView)popContentView.findViewById(R.id.aoisola_dialog_context);
		content.setText("确定清除所有缓存吗？");
		Button btn1 = (Button)popContentView.findViewById(R.id.aoisola_dialog_btn1);
		btn1.setText("确定");
		// Confirm: the dialog closes, a toast appears, and CleanTask runs. The size label updates
		// only when CleanTask finishes.
		btn1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (popCleanCacheNoticView.isShowing()) {
					popCleanCacheNoticView.dismiss();
				}
				Toast.makeText(MoreActivity.this, "正在努力清除缓存~", Toast.LENGTH_SHORT).show();
				new CleanTask().execute();
			}
		});
		Button btn2 = (Button)popContentView.findViewById(R.id.aoisola_dialog_btn2);
		btn2.setText("取消");
		// Cancel closes the dialog and leaves the cache untouched.
		btn2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (popCleanCacheNoticView.isShowing()) {
					popCleanCacheNoticView.dismiss();
				}
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
			case R.id.btn_checkin_share:
				//如果已签到，请求签到分享接口
				//否则，请求签到接口
				btnCheckInShare.setClickable(false);
				// The button was made non-clickable just above to stop repeated taps from starting
				// duplicate requests. It is made clickable again here when offline; otherwise the
				// tasks' onPostExecute or the authorization listeners' onFail and onError restore
				// it.
				if (NetworkUtil.checkNetwork(MoreActivity.this)) {//判断网络是否可用
					signcheck_progress.setVisibility(View.VISIBLE);
					// The progress bar shown here is hidden again by the task or listener that
					// finishes the request.
					CheckInShare();
				}else {
					btnCheckInShare.setClickable(true);
					Toast.makeText(MoreActivity.this, "网络未连接！", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_myaccount:
							
				// Same account routing as the touch-up callback: an id of -1 opens login, any
				// other id opens user info.
				if (MyApplication.getUserinfo().getUserid()==-1) {
					intent = new Intent(MoreActivity.this,UserLoginActivity.class);
				}else{
					intent = new Intent(MoreActivity.this,UserInfoActivity.class);
				}
				startActivity(intent);

				break;
			case R.id.btn_social_setting:
				//社交账号设置
				intent = new Intent(MoreActivity.this,UserSocialAccountSettingActivity.class);
				startActivity(intent);
				break;
				
			case R.id.btn_myscore:
				// Same channel check as in the touch-up callback, so both entry points reach the
				// same activity.
				if("002".equals(MyApplication.getChannel())){
					intent = new Intent(MoreActivity.this,MmActivity.class);
				}else{
					intent = new Intent(MoreActivity.this,MyIntegrationActivity.class);
				}
				startActivity(intent);
				break;
				
			case R.id.btn_favorite:
				intent = new Intent(MoreActivity.this,MyCollectionActivity.class);
				startActivity(intent);
				break;
				
			case R.id.btn_push:
				intent = new Intent(MoreActivity.this,PushContentActivity.class);
				startActivity(intent);
				break;
					
			case R.id.btn_software_share:
				// Same popup flow as the touch-up branch for this id.
				initPopForwordView();
				popForwordView.showAtLocation(homeLayout, Gravity.CENTER, 0, 0); 
				break;
	
			case R.id.btn_clearcache:
				initPopNoticView();
				popCleanCacheNoticView.showAtLocation(homeLayout, Gravity.CENTER, 0, 0); 
				break;
				
				
			case R.id.btn_help:
				intent = new Intent(MoreActivity.this,MoreHelpActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_feedback:
				intent = new Intent(MoreActivity.this,MoreFeedbackActivity.class);
				startActivity(intent);
				break;
				//关于我们
			case R.id.btn_about:
				intent = new Intent(MoreActivity.this,MoreAboutActivity.class);
				startActivity(intent);
				break;
			
		default:
			break;
		}
		
	}

	/**
	 * 签到处理
	 */
	private void CheckInShare(){
		//判断当前用户是否登陆？
		if (MyApplication.getUserinfo().getUserid()!=-1) {
			// Runs only for a logged-in user, and chooses by SignState. In state 0 it signs in,
			// first fetching share info if none is cached. In state 1 it shares to Weibo,
			// authorizing first if needed. No branch handles state 2.
			if (SignState==0 ) {//签到状态    0未签到  1已签到未分享  2已签到且已分享
				//判断本地是否缓存了签到跟分享文字
				if (MyApplication.getShareInfo()!=null) {//本地有分享语句
					// Share info is already cached, so SignTask can show its score toast from
					// share item 6 right away.
					new SignTask().execute();
				}else {//调用接口，获取分享的文字
					if (NetworkUtil.checkNetwork(MoreActivity.this)) {
						// No cached share info: the loading message is posted and
						// getSignShareInfoWeiboTask fetches the texts, then starts SignTask.
						Message msg = new Message();
						Bundle bundle_ = new Bundle();
						bundle_.putInt("action1",DIALOG_ACTION_LOADING);	
						msg.what = MESSAGE_DIALOG;
						msg.obj = getHomeLayout();
						msg.setData(bundle_);
						BaseActivity.getHandler().sendMessage(msg);
						new getSignShareInfoWeiboTask().execute();
					}else{
						btnCheckInShare.setClickable(true);
						Toast.makeText(MoreActivity.this, "网络未连接，数据无法初始化！", Toast.LENGTH_SHORT).show();
					}
				}

			}	//如果已签到未分享
			else if (SignState==1) {
				// Direct sharing requires getSource() == 1 and a non-empty weiboid. Any other
				// account goes through sinaWeiboAuthorize in the else branch below.
				if (MyApplication.getUserinfo().getSource()==1&&MyApplication.getUserinfo().getWeiboid()!=null&&!"".equals(MyApplication.getUserinfo().getWeiboid())) {
					// Already authorized, so SignShareTask posts and records the share without
					// prompting.
					if (MyApplication.getUserinfo().isWeiboAuth()) {
						new SignShareTask().execute();
					}else {
						
						// Not authorized yet. On success the conditions are checked again before
						// SignShareTask starts.
						sinaWeiboAuthorize(new sinaWeiboAuthListener() {
							
							@Override
							public void onSuccess() {
								if (MyApplication.getShareInfo() != null&&MyApplication.getUserinfo().getWeiboid()!=null&&!"".equals(MyApplication.getUserinfo().getWeiboid())&&MyApplication.getUserinfo().isWeiboAuth()) {
									new SignShareTask().execute();
								}
							}
	
							
							@Override
							public void onFail() {
								// A failed or broken authorization hands the button back and hides
								// the progress bar, leaving SignState at 1.
								btnCheckInShare.setClickable(true);
								signcheck_progress.setVisibility(View.INVISIBLE);
							}
							
							@Override
							public void onError() {
								btnCheckInShare.setClickable(true);
								signcheck_progress.setVisibility(View.INVISIBLE);
							}	
							
						});
						
					}
				}else {
					
					// The account is not from source 1 or has no weiboid, so authorization is
					// requested before the share task can run.
					sinaWeiboAuthorize(new sinaWeiboAuthListener() {
						
						@Override
						public void onSuccess() {
							if (MyApplication.getShareInfo() != null&&MyApplication.getUserinfo().getWeiboid()!=null&&!"".equals(MyApplication.getUserinfo().getWeiboid())&&MyApplication.getUserinfo().isWeiboAuth()) {
								new SignShareTask().execute();
							}
						}

						
						@Override
						public void onFail() {
							btnCheckInShare.setClickable(true);
							signcheck_progress.setVisibility(View.INVISIBLE);
						}
						
						@Override
						public void onError() {
							btnCheckInShare.setClickable(true);
							signcheck_progress.setVisibility(View.INVISIBLE);
						}	
						
					});
				}
			}
		}
	}
	
	/**
	 * Fetches today's sign-in status for the current user id and maps it onto SignState and the
	 * button label. A failed request produces a null Sign.
	 */
	private class GetSignInfoTask extends AsyncTask<Void, Void, Sign>{

		@Override
		protected Sign doInBackground(Void... params) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("userid", MyApplication.getUserinfo().getUserid());
			Sign sign = null;
			// Any request error is swallowed and leaves sign null, which onPostExecute handles in
			// its else branch.
			try {
				sign = LoginRegisterDao.getSignInfo(param);
			} catch (Exception e) {
			}
			return sign;
		}

		@Override
		protected void onPostExecute(Sign sign) {
			if (sign!=null) {//获取签到信息成功
				//1 更新签到总次数
				//2 更新今日排名
				//3 根据是否已签到刷新按钮
				StringBuffer buffer = new StringBuffer();
				// The text is "今日签到", the count with "人，", then the rank. A count of 128 gives
				// "今日签到128人，" followed by the rank.
				buffer.append("今日签到");
				buffer.append(sign.getSigncount()+"人，");
				buffer.append(sign.getSignrank());
				tvCheckinInfo.setText(buffer.toString().trim());
				// getSignuser mapping: 0 gives state 0 with the check-in label and the button
				// enabled. 1 gives state 1 with the share label. Any other value gives state 2
				// with the finished label and the button disabled.
				if (sign.getSignuser()==0) {//未签到
					SignState = 0;
					btnCheckInShare.setText(getResources().getString(R.string.button_checkin));
					btnCheckInShare.setEnabled(true);
				}else if (sign.getSignuser()==1) {//已签到未分享
					// The signed-in and shared flags are also stored in MyApplication, where other
					// screens can read them.
					MyApplication.setIssign(true);
					SignState = 1;
					btnCheckInShare.setText(getResources().getString(R.string.button_checkin_share));
					btnCheckInShare.setEnabled(true);
				}else {//已签到且分享	
					MyApplication.setIsshare(true);
					SignState = 2;
					btnCheckInShare.setText(getResources().getString(R.string.button_checkin_finish));
					btnCheckInShare.setEnabled(false);
				}
			}else {
				// On failure the button is enabled unless a previous answer in this instance
				// already reached state 2.
				btnCheckInShare.setEnabled(SignState != 2);
			}
			// Clickability and the progress bar are reset whether or not the fetch succeeded.
			btnCheckInShare.setClickable(true);
			signcheck_progress.setVisibility(View.INVISIBLE);
			super.onPostExecute(sign);
		}
		
	}
	
	
	/**
	 * Signs the user in, sending userid, imei, longitude and latitude. On success it moves
	 * SignState from 0 to 1. Its message is share item 6, shown only when MyApplication.getShareInfo()
	 * holds it. That is why CheckInShare fetches share info first when none is cached.
	 */
	private class SignTask extends AsyncTask<Void, Void, Sign>{

		@Override
		protected Sign doInBackground(Void... params) {
			Map<String, Object> param = new HashMap<String, Object>();
			// The request carries the device IMEI and the location that MyApplication currently
			// holds, along with the user id.
			DeviceInfo devicInfo = MyApplication.getDeviceInfo();
			param.put("userid", MyApplication.getUserinfo().getUserid());
			param.put("imei", devicInfo.getImei());
			param.put("longitude", MyApplication.getLongitude());
			param.put("latitude", MyApplication.getLatitude());
			Sign sign = null;
			try {
				// Errors are swallowed and leave sign null, so SignState and the label stay
				// unchanged.
				sign = LoginRegisterDao.sign(param);
			} catch (Exception e) {
			}
			return sign;
		}

		@Override
		protected void onPostExecute(Sign sign) {
			if (sign!=null) {//签到成功
				//1 更新签到总次数
				//2 更新今日排名
				//3 提示领币数量
				MyApplication.setIssign(true);
				StringBuffer buffer = new StringBuffer();
				buffer.append("今日签到");
				buffer.append(sign.getSigncount()+"人，");
				buffer.append(sign.getSignrank());
				tvCheckinInfo.setText(buffer.toString().trim());
				// Only a successful sign-in moves to state 1, which the next tap turns into a
				// share request.
				SignState = 1;
				if (MyApplication.getShareInfo() != null) {
					// $Score in share item 6 becomes the score earned; a score of 5 turns "$Score"
					// into "5".
					String str_toast = MyApplication.getShareInfo().get(6).getContext().replace("$Score", sign.getSignscore()+"");
					Toast.makeText(MoreActivity.this, str_toast, 2000).show();
				}
				btnCheckInShare.setText(getString(R.string.button_checkin_share));
			}	
			// Runs on success and on failure alike, so the user can retry after a failed sign-in.
			btnCheckInShare.setClickable(true);
			signcheck_progress.setVisibility(View.INVISIBLE);
			super.onPostExecute(sign);
		}
		
	}
	
	
	/**
	 * Records the share on the server, then posts a Weibo status built from share item 5. If any
	 * step throws, the result is null and SignState stays at 1.
	 */
	private class SignShareTask extends AsyncTask<Void, Void, Sign>{

		@Override
		protected Sign doInBackground(Void... params) {
			Sign sign = null;
			try {
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("userid", MyApplication.getUserinfo().getUserid());
				// The server call is sent with an empty weibocontext. The real text is built
				// afterwards from the score the server returns.
				param.put("weibocontext", "");
				sign = LoginRegisterDao.getSignShare(param);
				Random random=new Random();
				// $SignScore becomes the returned score, $LuckyCount a random value from 3 to 5
				// (nextInt(3) gives 0 to 2, plus 3), and $Image is removed. A score of 10 and a
				// draw of 1 give "10" and "4".
				String weibocontext = MyApplication.getShareInfo().get(5).getContext().replace("$SignScore", sign.getSignscore()+"").replace("$LuckyCount",(random.nextInt(3)+3)+"" ).replace("$Image", "");
				// The Weibo post runs on this background thread. If updateWeibo throws, the catch
				// below nulls sign even though the server call already returned.
				updateWeibo(sign.getSignscore(),weibocontext);
			} catch (Exception e) {
				// Errors also include a null sign from getSignShare, missing share info, or a list
				// too short for index 5; all of them count as a failed share.
				sign = null;
			}
			return sign;
		}

		@Override
		protected void onPostExecute(Sign sign) {
			// The progress bar and clickability are reset before the result is checked, so a
			// failure still lets the user tap again.
			signcheck_progress.setVisibility(View.INVISIBLE);
			btnCheckInShare.setClickable(true);
			if (sign!=null) {//分享成功
				MyApplication.setIsshare(true);
				// State 2 is final: the button is disabled below, and CheckInShare has no branch
				// for it.
				SignState = 2;
				if (MyApplication.getShareInfo() != null) {
					// The success toast uses share item 7, with $Score replaced by the score.
					String str_toast = MyApplication.getShareInfo().get(7).getContext().replace("$Score", sign.getSignscore()+"");
					Toast.makeText(MoreActivity.this, str_toast, 2000).show();
				}
				btnCheckInShare.setText(getResources().getString(R.string.button_checkin_finish));
				btnCheckInShare.setEnabled(false);
			}
			super.onPostExecute(sign);
		}
		
	}
	
	
	
	
	
	
	/**
	 * Called from SignShareTask's background thread. Weibo errors are printed and rethrown
	 * unchecked, so the sign-in share does not count as done. The score argument is not used in
	 * the body.
	 */
	private void updateWeibo(int score,String weibocontext){		
		try {
			WeiboInfo temp = new WeiboInfo();
			temp.updateStatus(weibocontext);
		} catch (WeiboException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Empties the cache folder off the UI thread, then refreshes the size label on the UI thread.
	 */
	private class CleanTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			// The whole folder is deleted and then recreated, so the folder exists but is empty
			// when onPostExecute measures it.
			FileUtil.delFolder(
					Def.ROOT_CACHE_PATH);
			new File(Def.ROOT_CACHE_PATH).mkdirs();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				// Same size formatting as onResume, including the ".00B" to "0M" substitution.
				// Errors here are silently ignored.
				String size = FileUtil.FormetFileSize(
						FileUtil.getFileSize(
								new File(Def.ROOT_CACHE_PATH)));
				if (".00B".equals(size)) {
					size = "0M";
				}
				tvCacheSize.setText(getResources().getString(R.string.more_set_item_clear_cache_help)+size);
			} catch (Exception e) {
			}
			super.onPostExecute(result);
		}
		
	}
					
	/**
	 * The result of LoginRegisterDao.getShareInfo is ignored, and fetch errors are swallowed.
	 * onPostExecute reads share item 0 from MyApplication.getShareInfo() and opens the SMS
	 * composer; without share info it does nothing.
	 */
	private class getShareInfoTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			Map<String, Object> param = new HashMap<String, Object>();
			try {
				LoginRegisterDao.getShareInfo(param);
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Closes the loading dialog requested by the message posted before this task started.
			if (MoreActivity.this.getPopViewDialog()!=null && MoreActivity.this.getPopViewDialog().isShowing()) {
				MoreActivity.this.getPopViewDialog().dismiss();
			}
			if (MyApplication.getShareInfo() == null) {
				return;
			}
			Intent it = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:"));
			// Same substitution as the direct SMS path: when logged out, $InviteCode is emptied
			// and $Uid becomes "-1".
			it.putExtra("sms_body", MyApplication.getShareInfo().get(0).getContext().replace("$InviteCode", MyApplication.getUserinfo().getUserid()==-1 ? "" : MyApplication.getUserinfo().getUserid()+"").replace("$Uid", MyApplication.getUserinfo().getUserid()+""));
			startActivity(it);
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Fetches share info for the Weibo share path, then opens the Weibo editor or authorizes
	 * first. It stops quietly when the fetch left no share info.
	 */
	private class getShareInfoWeiboTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			Map<String, Object> param = new HashMap<String, Object>();
			try {
				LoginRegisterDao.getShareInfo(param);
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (MoreActivity.this.getPopViewDialog()!=null && MoreActivity.this.getPopViewDialog().isShowing()) {
				MoreActivity.this.getPopViewDialog().dismiss();
			}
			if (MyApplication.getShareInfo() == null) {
				return;
			}
			// This direct branch checks only the auth flag, not weiboid, before opening
			// WeiboUpdater.
			if (MyApplication.getUserinfo().isWeiboAuth()) {
				Intent intent_updateweibo = new Intent(MoreActivity.this,WeiboUpdater.class);
				Bundle bundle = new Bundle();
				bundle.putInt("weiboCate", WeiboUpdater.UPDATE);
				bundle.putString("bundletxt", MyApplication.getShareInfo().get(0).getContext().replace("$InviteCode", MyApplication.getUserinfo().getUserid()+"").replace("$Uid", MyApplication.getUserinfo().getUserid()+""));
				intent_updateweibo.putExtras(bundle);
				startActivity(intent_updateweibo);
			}else {
				
				// As in the popup handler, onSuccess rechecks share info, weiboid and
				// authorization before opening the editor.
				sinaWeiboAuthorize(new sinaWeiboAuthListener() {
					
					@Override
					public void onSuccess() {
						if (MyApplication.getShareInfo() != null&&MyApplication.getUserinfo().getWeiboid()!=null&&!"".equals(MyApplication.getUserinfo().getWeiboid())&&MyApplication.getUserinfo().isWeiboAuth()) {
							Intent intent_updateweibo = new Intent(MoreActivity.this,WeiboUpdater.class);
							Bundle bundle = new Bundle();
							bundle.putInt("weiboCate", WeiboUpdater.UPDATE);
							bundle.putString("bundletxt", MyApplication.getShareInfo().get(0).getContext().replace("$InviteCode", MyApplication.getUserinfo().getUserid()+"").replace("$Uid", MyApplication.getUserinfo().getUserid()+""));
							intent_updateweibo.putExtras(bundle);
							startActivity(intent_updateweibo);
						}
					}
					
					
					@Override
					public void onFail() {
					}
					
					@Override
					public void onError() {
					}	
					
					
				});
				
			}
			super.onPostExecute(result);
		}
		
	}
	
	
	/**
	 * Fetches share info before a sign-in and then hands off to SignTask.
	 */
	private class getSignShareInfoWeiboTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			Map<String, Object> param = new HashMap<String, Object>();
			try {
				LoginRegisterDao.getShareInfo(param);
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (MoreActivity.this.getPopViewDialog()!=null && MoreActivity.this.getPopViewDialog().isShowing()) {
				MoreActivity.this.getPopViewDialog().dismiss();
			}

			// SignTask starts even when the fetch failed. It still signs in, and skips its score
			// toast when share info is absent.
			new SignTask().execute();
			super.onPostExecute(result);
		}
		
	}
}
