/*
 * Shows the member square screen, a set of tiles that open the contribution ranking, the slot
 * machine, the user center, favourites and a daily check-in, and each tile plays a scale animation
 * when tapped. Check-in runs as a chain of background tasks. onResume fetches the server's
 * check-in state. A tap on the check-in tile calls CheckInShare, which may first load share
 * templates. SignTask then records the check-in and can open a popup offering a Weibo post, after
 * which SignShareTask claims share points and posts the status. Progress is tracked through the
 * MyApplication flags issign and isshare, plus the fields isload, isweibo and shareOver.
 */
package net.calmedor.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.weibo.sdk.android.WeiboException;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.calmedor.dao.LoginRegisterDao;
import net.calmedor.util.NetworkUtil;
import net.calmedor.util.sinaWeiboAuthListener;
import net.calmedor.view.LinearLayoutC;
import net.calmedor.vo.DeviceInfo;
import net.calmedor.vo.MyApplication;
import net.calmedor.vo.Sign;
import net.dortetra.util.WeiboInfo;

/**
 * 主页——会员广场
 */
public class SquareActivity extends BaseActivity implements OnClickListener {
	/**
	 * Inflated from square_layout and added to the inherited homeLayout; every tile and title
	 * lookup goes through it.
	 */
	public LinearLayoutC layoutC = null;// 自定义放置内容的布局
	private TextView top_title_zh;// 标题中文
	private TextView top_title_eng;// 标题英文
	/**
	 * False while GetSignInfoTask is in flight, and the check-in tile answers "please wait" until
	 * its onPostExecute sets it back; it starts true so tapping works when no fetch was started.
	 */
	private boolean isload = true;// show加载
	/**
	 * One Animation instance is shared by all tiles and loaded once in setScalAnimation.
	 */
	private Animation scaleAnimation;

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// homeLayout must already be the content view before layoutC is added to it below.
		setContentView(homeLayout);
		// 设置内容视图
		layoutC = (LinearLayoutC) getLayoutInflater().inflate(R.layout.square_layout, null, false);
		homeLayout.addView(layoutC);

		top_title_zh = (TextView) layoutC.findViewById(R.id.top_title_zh);
		top_title_eng = (TextView) layoutC.findViewById(R.id.top_title_eng);

		top_title_zh.setText(R.string.home_plaza);
		top_title_eng.setText(R.string.home_isquare_eng);

		layoutC.findViewById(R.id.relative_contribution_rank).setOnClickListener(this);// 贡献榜
		layoutC.findViewById(R.id.relative_slot_game).setOnClickListener(this);// 老虎机
		layoutC.findViewById(R.id.relative_score_kkb).setOnClickListener(this);// 积分KKB
		layoutC.findViewById(R.id.relative_usercenter).setOnClickListener(this);// 用戶中心
		layoutC.findViewById(R.id.relative_favorite).setOnClickListener(this);// 收藏夾
		layoutC.findViewById(R.id.relative_signimg).setOnClickListener(this);// 簽到

		layoutC.findViewById(R.id.back_img).setOnClickListener(this);// 返回

		ImageButton refreshimg = (ImageButton) layoutC.findViewById(R.id.refresh_img);
		refreshimg.setVisibility(View.INVISIBLE);// 隱藏刷新

		m_OnTouchUpCallback = new OnTouchUpCallback() {
			@Override
			public void onTouchUpToTurn(boolean guide_flag) {
			}

			@Override
			public void onTouchUpToClick() {
			}
		};
		// 设置点击动画
		setScalAnimation();

	}

	@Override
	protected void onResume() {
		// The server is queried only while the app-wide flag says not signed and the network is
		// up; offline, isload stays true and no fetch blocks the tile.
		if (!MyApplication.isIssign()) {
			if (NetworkUtil.checkNetwork(SquareActivity.this)) {
				isload = false;
				new GetSignInfoTask().execute();
			}

		}
		super.onResume();
	}

	/**
	 * Cleared at the start of onClick and restored at its end.
	 */
	private boolean lock = true;

	@Override
	public void onClick(View v) {
		if (lock) {
			lock = false;
			Intent intent;
			// Each case animates the inner icon view, not the tapped container; a userid of -1
			// sends login-required tiles to UserLoginActivity instead.
			switch (v.getId()) {
			case R.id.back_img:
				finish();
				break;
			case R.id.relative_contribution_rank:// 贡献榜
				findViewById(R.id.contribution_rank).startAnimation(scaleAnimation);
				if (NetworkUtil.checkNetwork(SquareActivity.this)) {
					intent = new Intent(SquareActivity.this, PlazaActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(this, getResources().getString(R.string.net_none_notic), Toast.LENGTH_SHORT).show();
				}

				break;
			case R.id.relative_slot_game:// 老虎机

				findViewById(R.id.slot_game).startAnimation(scaleAnimation);
				if (NetworkUtil.checkNetwork(SquareActivity.this)) {
					if (MyApplication.getUserinfo().getUserid() == -1) {
						intent = new Intent(SquareActivity.this, UserLoginActivity.class);
					} else {
						intent = new Intent(SquareActivity.this, SlotMachineActivity.class);
					}
					startActivity(intent);
				} else {
					Toast.makeText(this, getResources().getString(R.string.net_none_notic), Toast.LENGTH_SHORT).show();
				}

				break;
			// Online, this tile only animates and opens nothing; offline it also shows the
			// no-network toast.
			case R.id.relative_score_kkb:// 积分KKB
				findViewById(R.id.score_kkb).startAnimation(scaleAnimation);
				if (!NetworkUtil.checkNetwork(SquareActivity.this)) {
					Toast.makeText(this, getResources().getString(R.string.net_none_notic), Toast.LENGTH_SHORT).show();
				}

				break;
			case R.id.relative_usercenter:// 用戶中心
				findViewById(R.id.usercenter).startAnimation(scaleAnimation);
				if (MyApplication.getUserinfo().getUserid() == -1) {
					intent = new Intent(SquareActivity.this, UserLoginActivity.class);

				} else {
					intent = new Intent(SquareActivity.this, UserInfoActivity.class);
				}
				startActivity(intent);

				break;
			case R.id.relative_favorite:// 收藏夾
				findViewById(R.id.favorite).startAnimation(scaleAnimation);
				if (MyApplication.getUserinfo().getUserid() == -1) {
					intent = new Intent(SquareActivity.this, UserLoginActivity.class);
				} else {
					intent = new Intent(SquareActivity.this, MyCollectionActivity.class);
				}
				startActivity(intent);
				break;
			// Order of checks: offline gives a toast, no login opens login, isload false gives
			// "please wait", an already-set issign gives "already signed", and only otherwise
			// CheckInShare runs.
			case R.id.relative_signimg:// 簽到
				findViewById(R.id.signimg).startAnimation(scaleAnimation);

				if (NetworkUtil.checkNetwork(SquareActivity.this)) {
					if (MyApplication.getUserinfo().getUserid() == -1) {
						intent = new Intent(SquareActivity.this, UserLoginActivity.class);
						startActivity(intent);
					} else {
						if (NetworkUtil.checkNetwork(SquareActivity.this)) {
							if (isload) {
								if (!MyApplication.isIssign()) {
									CheckInShare();
								} else {
									Toast.makeText(SquareActivity.this, "您今天已签到！", Toast.LENGTH_SHORT).show();

								}
							} else {

								Toast.makeText(SquareActivity.this, "请稍后", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(this, getResources().getString(R.string.net_none_notic), Toast.LENGTH_SHORT)
									.show();
						}

					}

				} else {
					Toast.makeText(this, getResources().getString(R.string.net_none_notic), Toast.LENGTH_SHORT).show();
				}

				break;
			default:
				break;
			}
			lock = true;
		}

	}

	/**
	 * SignTask and SignShareTask read their texts from MyApplication.getShareInfo(), so when it is
	 * null a loading dialog is posted to BaseActivity's handler with homeLayout as obj.
	 * getSignShareInfoWeiboTask is started first, and it starts SignTask itself when it finishes.
	 */
	private void CheckInShare() {
		if (MyApplication.getUserinfo().getUserid() != -1) {
			if (MyApplication.getShareInfo() == null) {
				if (NetworkUtil.checkNetwork(SquareActivity.this)) {
					Message msg1 = new Message();
					Bundle b1 = new Bundle();
					b1.putInt("action1", DIALOG_ACTION_LOADING);
					msg1.what = MESSAGE_DIALOG;
					msg1.obj = getHomeLayout();
					msg1.setData(b1);
					BaseActivity.getHandler().sendMessage(msg1);
					new getSignShareInfoWeiboTask().execute();
				} else {
					Toast.makeText(SquareActivity.this, getResources().getString(R.string.net_none_notic),
							Toast.LENGTH_SHORT).show();
				}

			} else {

				new SignTask().execute();
			}
		}
	}

	/**
	 * 设置点击效果
	 */
	private void setScalAnimation() {
		scaleAnimation = AnimationUtils.loadAnimation(SquareActivity.this, R.anim.scal);
		// With fill enabled the animation honours its fillBefore setting instead of the default
		// behaviour.
		scaleAnimation.setFillEnabled(true);
	}

	private PopupWindow popView;
	private View popContentView;

	/**
	 * 自定义签到PopupWindow
	 */
	@SuppressLint("InflateParams")
	private void initPopView() {

		popContentView = SquareActivity.this.getLayoutInflater().inflate(R.layout.aoisola_dialog_layout, null);
		// The popup fills the screen and takes focus; the non-null background drawable is what
		// lets outside touches and the back key dismiss it on older platform versions.
		popView = new PopupWindow(popContentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popView.setBackgroundDrawable(new BitmapDrawable());
		popView.setOutsideTouchable(true);
		popView.setAnimationStyle(android.R.style.Animation_Dialog);
		popView.update();
		popView.setTouchable(true);
		popView.setFocusable(true);

		TextView aoisola_dialog_context = (TextView) popContentView.findViewById(R.id.aoisola_dialog_context);
		aoisola_dialog_context.setText("发布微博,领取更多空空币!");
		Button btn1 = (Button) popContentView.findViewById(R.id.aoisola_dialog_btn1);
		btn1.setText("确定");
		// Confirm dismisses the popup first. With source 1, a non-empty weiboid and Weibo auth
		// already granted, SignShareTask runs at once; every other case goes through
		// sinaWeiboAuthorize first.
		btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popView.isShowing()) {
					popView.dismiss();
				}
				// 验证微博

				if (MyApplication.getUserinfo().getSource() == 1
						&& MyApplication.getUserinfo().getWeiboid() != null
						&& !"".equals(MyApplication.getUserinfo().getWeiboid())) {
					if(MyApplication.getUserinfo().isWeiboAuth()){
						new SignShareTask().execute();
					}else{
						// 如果没有授权，则验证授权
						sinaWeiboAuthorize(new sinaWeiboAuthListener() {
		
							@Override
							public void onSuccess() {
								// After authorization the task still requires share info, a
								// non-empty weiboid and the auth flag; if any is missing nothing
								// happens and shareOver stays unchanged.
								if (MyApplication.getShareInfo() != null
										&& MyApplication.getUserinfo().getWeiboid() != null
										&& !"".equals(MyApplication.getUserinfo().getWeiboid())
										&& MyApplication.getUserinfo().isWeiboAuth()) {
									new SignShareTask().execute(); 
								}
		
							}
		
							@Override
							public void onFail() {
								// Failure only ends the share flow, so later SignTask results
								// report "already signed" rather than "please wait".
								shareOver = true;
		
							}
		
							@Override
							public void onError() {
								shareOver = true;
		
		
							}
						});
					}
				} else {
					sinaWeiboAuthorize(new sinaWeiboAuthListener() {

						@Override
						public void onSuccess() {
							if (MyApplication.getShareInfo() != null && MyApplication.getUserinfo().getWeiboid() != null
									&& !"".equals(MyApplication.getUserinfo().getWeiboid()) && MyApplication.getUserinfo().isWeiboAuth()) {
								new SignShareTask().execute();
							}

						}

						@Override
						public void onFail() {
							shareOver = true;

						}

						@Override
						public void onError() {
							shareOver = true;


						}
					});
				}

			}
		});

		Button btn2 = (Button) popContentView.findViewById(R.id.aoisola_dialog_btn2);
		btn2.setText("取消");
		btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling ends the share flow without posting; isweibo stays false, so a later
				// SignTask run skips the popup.
				shareOver = true;
				if (popView.isShowing()) {
					popView.dismiss();
				}
			}
		});

	}

	/**
	 * 发布微博
	 */
	private void updateWeibo(int score, String weibocontext) {
		// Errors are printed and rethrown unchecked, so callers can tell whether the post failed.
		try {
			new WeiboInfo().updateStatus(weibocontext);
		} catch (WeiboException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * True while the share popup may still be offered. SignTask sets it false when it shows the
	 * popup, and SignShareTask resets it when it finishes or fails.
	 */
	private boolean isweibo = true;

	private class SignTask extends AsyncTask<Void, Void, Sign> {

		@Override
		protected Sign doInBackground(Void... param) {
			Sign sign = null;
			Map<String, Object> params = new HashMap<String, Object>();
			DeviceInfo devicInfo = MyApplication.getDeviceInfo();
			params.put("userid", MyApplication.getUserinfo().getUserid());
			params.put("imei", devicInfo.getImei());
			params.put("longitude", MyApplication.getLongitude());
			params.put("latitude", MyApplication.getLatitude());

			try {
				sign = LoginRegisterDao.sign(params);

			} catch (Exception e) {
			}
			return sign;
		}

		@Override
		protected void onPostExecute(Sign sign) {

			// Any non-null result marks the day as signed, but only signuser 1 leads to the toast
			// and popup logic.
			if (sign != null) {
				MyApplication.setIssign(true);
				if (sign.getSignuser() == 1) {
					if (MyApplication.getShareInfo() != null) {
						// The share-info entry at index 6 is a template whose $Score is replaced
						// by the awarded points, e.g. a signscore of 5 puts "5" in its place.
						String str_toast = MyApplication.getShareInfo().get(6).getContext()
								.replace("$Score", sign.getSignscore() + "");
						Toast.makeText(SquareActivity.this, str_toast, 2000).show();
					}
					if (!MyApplication.isIsshare()) {
						// The first result that is not yet shared opens the popup. Later ones
						// report the state instead: shareOver true gives "already signed", false
						// gives "please wait".
						if (isweibo) {
							isweibo = false;
							// 分享微博提示
							initPopView();
							popView.showAtLocation(SquareActivity.this.getHomeLayout(), Gravity.CENTER, 0, 0);
						} else {
							if (shareOver) {
								Toast.makeText(SquareActivity.this, "您今天已签到！", Toast.LENGTH_SHORT).show();
							} else {

								Toast.makeText(SquareActivity.this, "请稍后", Toast.LENGTH_SHORT).show();

							}

						}
					} else {
						Toast.makeText(SquareActivity.this, "您今天已签到！", Toast.LENGTH_SHORT).show();

					}

				}
			}
			super.onPostExecute(sign);
		}
	}

	private class SignShareTask extends AsyncTask<Void, Void, Sign> {
		@Override
		protected Sign doInBackground(Void... param) {
			Sign sign = null;
			try {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("userid", MyApplication.getUserinfo().getUserid());
				final String image_str = "";
				final String weibocontext_str = "";
				params.put("weibocontext", weibocontext_str);

				// 获取签到分享积分
				sign = LoginRegisterDao.getSignShare(params);
				// 发布微博
				Random r = new Random();
				String weibocontext = MyApplication.getShareInfo().get(5).getContext();
				weibocontext = weibocontext.replace("$SignScore", sign.getSignscore() + "");
				// nextInt(3) yields 0 to 2, so $LuckyCount becomes 3, 4 or 5.
				weibocontext = weibocontext.replace("$LuckyCount", (r.nextInt(3) + 3) + "");
				weibocontext = weibocontext.replace("$Image", image_str);

				// updateWeibo rethrows a failed post, so the catch below returns null and the share
				// is not counted as done.
				updateWeibo(sign.getSignscore(),weibocontext);
			} catch (Exception e) {
				// isweibo is reset here, on the background thread, so the popup can be offered
				// again after a failure.
				sign = null;
				isweibo = true;
			}

			return sign;
		}

		@Override
		protected void onPostExecute(Sign sign) {

			// Both flags are reset whatever the outcome; isshare and the toast from the template
			// at index 7 follow only a successful result.
			isweibo = true;
			shareOver = true;

			if (sign != null) {
				MyApplication.setIsshare(true);
				String str_toast = MyApplication.getShareInfo().get(7).getContext().replace("$Score",
						sign.getSignscore() + "");
				Toast.makeText(SquareActivity.this, str_toast, 2000).show();
			}
			super.onPostExecute(sign);
		}
	}

	/**
	 * True once the share flow ended by cancel, auth failure or error, or SignShareTask
	 * completion; SignTask reads it to choose between "already signed" and "please wait".
	 */
	private boolean shareOver = false;

	private class GetSignInfoTask extends AsyncTask<Void, Void, Sign> {
		@Override
		protected Sign doInBackground(Void... param) {
			Sign sign = null;
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userid", MyApplication.getUserinfo().getUserid());
			try {
				sign = LoginRegisterDao.getSignInfo(params);
			} catch (Exception e) {
			}
			return sign;
		}

		@Override
		protected void onPostExecute(Sign sign) {
			// Restored before the null check, so the check-in tile is unblocked even when the
			// request failed.
			isload = true;
			if (sign != null) {
				// signuser 0 clears both flags, 1 sets issign and leaves isshare, and any other
				// value sets isshare and leaves issign; a null result leaves both flags untouched.
				if (sign.getSignuser() == 0) {
					MyApplication.setIsshare(false);
					MyApplication.setIssign(false);
				} else if (sign.getSignuser() == 1) {
					MyApplication.setIssign(true);
				} else {
					MyApplication.setIsshare(true);
				}
			}
			super.onPostExecute(sign);
		}
	}
	
	/**
	 * Errors are swallowed and SignTask always starts afterwards; if the share info is still null,
	 * SignTask skips its toast because it checks for null first.
	 */
	private class getSignShareInfoWeiboTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... voids) {
			Map<String, Object> params = new HashMap<String, Object>();
			try {
				LoginRegisterDao.getShareInfo(params);
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Dismisses the loading dialog posted in CheckInShare before the sign request starts.
			if (!(getPopViewDialog() == null) && getPopViewDialog().isShowing()) {
				getPopViewDialog().dismiss();
			}
			new SignTask().execute();
			super.onPostExecute(result);
		}
	}
}
