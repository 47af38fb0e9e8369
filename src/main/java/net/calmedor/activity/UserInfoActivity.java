/*
 * Shows the signed-in user's profile from the app-wide UserInfo and lets the user edit nickname,
 * gender, birthday and introduction, request email verification, change or bind a password, and
 * log out. InitUI fills the fields, starts the score query and locks the form; the action button
 * then toggles between edit mode and saving. Network calls run on a plain Thread or an AsyncTask
 * and report back through MyHandler, which runs on the UI thread and uses the shared static
 * m_ErrorMsg for error text. Only a successful save copies the edited values back into the
 * app-wide UserInfo.
 */
package net.calmedor.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import net.calmedor.dao.IntegrationDao;
import net.calmedor.dao.LoginRegisterDao;
import net.calmedor.util.LogUtil;
import net.calmedor.view.LinearLayoutC;
import net.calmedor.view.MyScrollView;
import net.calmedor.vo.MyApplication;
import net.calmedor.vo.UserInfo;

/**
 * Listens for clicks on its own buttons and for focus loss on the nickname field, which triggers
 * the availability check.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener,View.OnFocusChangeListener{
	private final String TAG = "UserInfoActivity";
	private MyScrollView scrollView;
	private EditText edtEmail,edtNickname,edtIntroduction,edtScore,edtLevel;
	private Button btnMale,btnFemale,btnLogout,btnAction,btnModifyPasswd,btnVerify;
	private RelativeLayout layout_email;
	private LinearLayout user_level;
	private TextView tv_birthday;
	/**
	 * Selected gender: 1 is male and 2 is female; this value is sent on save.
	 */
	private int m_nGender;
	/**
	 * Values captured when a save or check starts; MyHandler reads them after success to update
	 * the cached profile.
	 */
	private String m_strNickname, m_strIntroduction,m_strEmail,m_dateofbirth;
	private Map<String, Object> m_param;
	/**
	 * True while the form is editable; setFieldReadOnly keeps it in step with the enabled state of
	 * the fields.
	 */
	private boolean m_bActionEdit = false;
	private static final int MSG_USERINFO_UPDATE_OK = 1001;
	private static final int MSG_USERINFO_UPDATE_ERROR = 1002;
	private static final int MSG_NICKNAME_EXIST = 1003;
	private static final int MSG_VERIFY_OK = 1004;
	private static final int MSG_VERIFY_ERROR = 1005;
	/**
	 * Static and written by background threads just before they send a message, so the handler
	 * reads the text of the latest failure.
	 */
	private static String m_ErrorMsg;
	private UserInfoActivity.MyHandler m_Handler;
	/**
	 * Today's date, used only as the starting date of the birthday picker.
	 */
	private int year,monthOfYear,dayOfMonth;
	private static final int DATE_DIALOG_ID = 1;
	/**
	 * Static score-query state shared with getIntegration: index 0 is a status ("0" not yet
	 * answered, "200" use the score from UserInfo, anything else an error) and index 1 is the text
	 * to show.
	 */
	public static String[] result = { "0", "正在查询..." };
	private PopupWindow popViewDialog;
	private View popContentView;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// homeLayout and layoutC come from BaseActivity; the inflated profile layout is added into
		// the base container rather than set as the content view.
		setContentView(homeLayout);
		layoutC = (LinearLayoutC) getLayoutInflater().inflate(R.layout.user_info_layout, null, false);
		homeLayout.addView(layoutC);
		layoutC.findViewById(R.id.top_back).setOnClickListener(this);
		scrollView = (MyScrollView) layoutC.findViewById(R.id.userinfo_scrollview);
		setScrollView(scrollView);
		// Swipe and tap callbacks are left as no-ops, so touch gestures on the scroll view trigger
		// nothing here.
		m_OnTouchUpCallback = new BaseActivity.OnTouchUpCallback() {
			@Override
			public void onTouchUpToTurn(boolean left) {
			}
			@Override
			public void onTouchUpToClick() {
			}
		};
		// Created on the UI thread before InitUI, so every later background message is delivered
		// to the main looper.
		m_Handler = new MyHandler(this);
		InitUI();
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		monthOfYear = c.get(Calendar.MONTH);
		dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
	}

	private void InitUI() {
		// Resetting the shared array means each new screen queries the score again instead of
		// reusing an earlier answer.
		result[0] = "0";
		result[1] = "正在查询...";
		edtEmail = (EditText) findViewById(R.id.edittext_email);
		edtEmail.setText(MyApplication.getUserinfo().getEmail());
		edtEmail.setEnabled(false);
		edtNickname = (EditText) findViewById(R.id.edittext_nickname);
		edtNickname.setText(MyApplication.getUserinfo().getNickname());
		edtNickname.setOnFocusChangeListener(this);
		btnMale = (Button) findViewById(R.id.btn_gender_male);
		btnMale.setOnClickListener(this);
		btnFemale = (Button) findViewById(R.id.btn_gender_female);
		btnFemale.setOnClickListener(this);
		m_nGender = MyApplication.getUserinfo().getGender();
		updateGenderUiStatus(m_nGender);
		tv_birthday = (TextView) findViewById(R.id.textview_birthday);
		tv_birthday.setText(MyApplication.getUserinfo().getBirthday());
		tv_birthday.setOnClickListener(this);
		edtIntroduction = (EditText) findViewById(R.id.edittext_introduction);
		edtIntroduction.setText(MyApplication.getUserinfo().getIntroduction());
		edtScore = (EditText) findViewById(R.id.edittext_score);
		// Because result was just reset to "0", this first branch is the one taken here: the
		// pending text is shown and the query starts.
		if ("0".equals(result[0])) {
			edtScore.setText(result[1]);
			getIntegration execute = new getIntegration();
			execute.execute();
		} else if ("200".equals(result[0])) {
			edtScore.setText("" + MyApplication.getUserinfo().getScore());	
		} else {
			edtScore.setText(result[1]);
		}
		user_level = (LinearLayout) findViewById(R.id.layout_user_love);
		// Comma-separated codes, one icon each; "1", "2" and "3" pick a drawable and any other
		// code adds an empty ImageView. For example "1,3" adds two icons, and an empty string adds
		// one blank view.
		String levelColor = MyApplication.getUserinfo().getMacyids();
		String[] split = levelColor.split(",");
		for (int i = 0; i < split.length; i++) {
			ImageView imageview= new ImageView(this);
			if ("1".equals(split[i]+"")) {
				imageview.setImageResource(R.drawable.macyids1);
			}else if ("2".equals(split[i]+"")) {
				imageview.setImageResource(R.drawable.macyids2);
			}else if ("3".equals(split[i]+"")) {
				imageview.setImageResource(R.drawable.macyids3);
			}
			user_level.addView(imageview);
		}
		edtLevel = (EditText) findViewById(R.id.edittext_level);
		edtLevel.setText(MyApplication.getUserinfo().getLevel().toString());
		btnAction = (Button) findViewById(R.id.button_action);
		btnAction.setOnClickListener(this);
		btnLogout = (Button) findViewById(R.id.button_logout);
		btnLogout.setOnClickListener(this);
		btnModifyPasswd = (Button) findViewById(R.id.button_modify_passwd);
		btnModifyPasswd.setOnClickListener(this);
		layout_email = (RelativeLayout) findViewById(R.id.layout_email);
		// An empty email means no email is bound: the email row is hidden, the nickname row takes
		// the top-row background, and the password button is relabelled to lead to email binding.
		boolean isMbinding = "".equals(MyApplication.getUserinfo().getEmail());
		if (isMbinding) {
			layout_email.setVisibility(View.GONE);
			findViewById(R.id.layout_nickname).setBackgroundResource(R.drawable.table_bg_top);
			btnModifyPasswd.setText(R.string.userinfo_mbindinguser_text);
		} else {
			// btnVerify is looked up only in this branch, when the account has an email.
			btnVerify = (Button) findViewById(R.id.button_verify);
			// An already verified account gets a plain label with no click listener, so it cannot
			// request verification again.
			if (MyApplication.getUserinfo().getVerification() == 1) {
				btnVerify.setText(getString(R.string.userinfo_button_verified_text));
				btnVerify.setBackgroundColor(getResources().getColor(R.color.transparent));
				btnVerify.setTextColor(getResources().getColor(R.color.textcolor_orange));
			} else {
				btnVerify.setOnClickListener(this);
				btnVerify.setText(getString(R.string.userinfo_button_verify_text));
				btnVerify.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_bg_userverify));
				btnVerify.setTextColor(getResources().getColor(R.color.textcolor_readonly));
			}
		}
		// The screen always opens in read-only mode with m_bActionEdit false.
		setFieldReadOnly(true);
	}
	/**
	 * Email, score, level and the level icons stay disabled in both modes; only nickname, gender,
	 * introduction and birthday follow the flag.
	 */
	private void setFieldReadOnly(boolean bReadOnly) {
		m_bActionEdit = !bReadOnly;
		edtEmail.setEnabled(false);
		edtNickname.setEnabled(!bReadOnly);
		btnMale.setEnabled(!bReadOnly);
		btnFemale.setEnabled(!bReadOnly);
		edtIntroduction.setEnabled(!bReadOnly);
		tv_birthday.setEnabled(!bReadOnly);
		edtScore.setEnabled(false);
		user_level.setEnabled(false);
		edtLevel.setEnabled(false);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.btn_gender_male:
			m_nGender = 1;
			updateGenderUiStatus(m_nGender);
			break;
		case R.id.btn_gender_female:
			m_nGender = 2;
			updateGenderUiStatus(m_nGender);
			break;
		case R.id.textview_birthday:// 生日
			showDialog(DATE_DIALOG_ID);
			break;
		case R.id.button_logout:// 退出登录
			// Logging out replaces the app-wide profile with an empty UserInfo before the screen
			// closes.
			MyApplication.setUserinfo(new UserInfo());
			Toast.makeText(this, "已退出登录.", Toast.LENGTH_SHORT).show();
			finish();
			break;
		case R.id.button_verify:// 获取认证
			// The button is disabled while a request is in flight and stays disabled after
			// success, so repeated taps send only one request.
			if (!btnVerify.isEnabled())
				return;
			m_strEmail = edtEmail.getText().toString().trim();
			if ("".equals(m_strEmail)) {
				Toast.makeText(this, "获取认证必须提供合法的邮箱账户！", Toast.LENGTH_SHORT).show();
				return;
			}
			btnVerify.setEnabled(false);
			VerifyTask execute = new VerifyTask();
			execute.execute();
			break;
		case R.id.button_action:
			// In edit mode the click saves; otherwise it switches the label to save and unlocks
			// the fields. After a failed save the fields are locked again, so the next click
			// re-enters edit mode rather than resubmitting.
			if (m_bActionEdit) {
				btnMale.setTextColor(getResources().getColor(R.color.male_female));
				btnFemale.setTextColor(getResources().getColor(R.color.male_female));
				modifyUserInfo();
			} else {
				btnAction.setText(getString(R.string.userinfo_button_save_text));
				btnMale.setTextColor(getResources().getColor(R.color.black));
				btnFemale.setTextColor(getResources().getColor(R.color.black));
				setFieldReadOnly(false);
			}
			break;
		case R.id.button_modify_passwd:
			// Same test as in InitUI: accounts without an email go to email binding, others to the
			// password change screen.
			boolean isMbinding = "".equals(MyApplication.getUserinfo().getEmail());
			if (isMbinding) {
				Intent intent = new Intent(this, BindingEmailActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, UserModifyPasswordActivity.class);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			// The picker reports a zero-based month, so one is added for display; month index 0
			// appears as "1". The text is written back to tv_birthday and sent on save.
			return new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					tv_birthday.setText(new StringBuilder().append(year).append("-").append(monthOfYear + 1).append("-").append(dayOfMonth).toString());
				}
			}, year, monthOfYear, dayOfMonth);
		}
		// Any dialog id other than DATE_DIALOG_ID yields no dialog.
		return null;
	}

	/**
	 * Any value other than 2, including 0 for an unset gender, highlights the male button.
	 */
	private void updateGenderUiStatus(int gender) {
		if (gender == 2) {
			btnMale.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_options_normal));
			btnFemale.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_options_selected));
		} else {
			btnMale.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_options_selected));
			btnFemale.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_options_normal));
		}
	}

	// 提交昵称、性别、生日、个人介绍修改
	private void modifyUserInfo() {
		// Re-encoding the GBK bytes as ISO-8859-1 gives one char per byte, so s.length() is the
		// GBK byte count. Characters are dropped from the end until it is at most 16; ten two-byte
		// characters (20 bytes) are cut to eight. If GBK is unsupported, s stays empty and the
		// nickname is not shortened.
		String mStrNicknametemp = edtNickname.getText().toString().trim();
		String s = "";
		try {
			s = new String(mStrNicknametemp.getBytes("GBK"), "ISO8859_1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		while (s.length() > 16) {
			mStrNicknametemp = mStrNicknametemp.substring(0, mStrNicknametemp.length() - 1);
			try {
				s = new String(mStrNicknametemp.getBytes("GBK"), "ISO8859_1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		m_strNickname = mStrNicknametemp;
		m_strIntroduction = edtIntroduction.getText().toString().trim();
		m_dateofbirth = tv_birthday.getText().toString().trim();
		// An empty nickname stops the save while the form stays in edit mode.
		if ("".equals(m_strNickname)) {
			edtNickname.requestFocus();
			Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
			return;
		}
		// The button is disabled until MyHandler gets the result, which blocks a second concurrent
		// save.
		btnAction.setEnabled(false);
		setFieldReadOnly(true);// 锁定相关组件
		m_param = new HashMap<String, Object>();
		m_param.put("userid", MyApplication.getUserinfo().getUserid());
		m_param.put("nickname", m_strNickname);
		m_param.put("gender", m_nGender);
		// Location is not editable here, so the current cached value is sent back unchanged.
		m_param.put("location", MyApplication.getUserinfo().getLocation());
		m_param.put("introduction", m_strIntroduction);
		m_param.put("dateofbirth", m_dateofbirth);
		final Map<String, Object> param = m_param;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 发起请求
				m_ErrorMsg = "";
				try {
					LoginRegisterDao.userinfoUpdate(param);
					m_Handler.sendEmptyMessage(MSG_USERINFO_UPDATE_OK);
				} catch (Exception e) {
					m_ErrorMsg = e.getMessage();
					m_Handler.sendEmptyMessage(MSG_USERINFO_UPDATE_ERROR);
				}
			}
		}).start();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			switch (v.getId()) {
			case R.id.edittext_nickname:
				CheckNickName();
				break;
			}
		}
	}

	private void CheckNickName() {
		// Shortens the nickname to 16 GBK bytes the same way modifyUserInfo does and stores it in
		// m_strNickname.
		String mStrNicknametemp = edtNickname.getText().toString().trim();
		String s = "";
		try {
			s = new String(mStrNicknametemp.getBytes("GBK"), "ISO8859_1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		while (s.length() > 16) {
			mStrNicknametemp = mStrNicknametemp.substring(0, mStrNicknametemp.length() - 1);
			try {
				s = new String(mStrNicknametemp.getBytes("GBK"), "ISO8859_1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		m_strNickname = mStrNicknametemp;
		if (!m_strNickname.equals("")) {
			final Map<String, Object> param = new HashMap<String, Object>();
			param.put("nickname", m_strNickname);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 发起请求
					m_ErrorMsg = "";
					try {
						boolean available = LoginRegisterDao.checkNickname(param);
						// No message is sent when the name is available; both a taken name and a
						// failed request end in MSG_NICKNAME_EXIST, with the exception text in the
						// second case.
						if (!available) {
							m_ErrorMsg = "该用户昵称已被占用";
							m_Handler.sendEmptyMessage(MSG_NICKNAME_EXIST);
						}
					} catch (Exception e) {
						m_ErrorMsg = e.getMessage();
						m_Handler.sendEmptyMessage(MSG_NICKNAME_EXIST);
					}
				}
			}).start();
		}
	}
	
	/**
	 * Sends a verification request for m_strEmail, which onClick sets before starting the task.
	 */
	private class VerifyTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... arg0) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("userid", MyApplication.getUserinfo().getUserid());
			param.put("email", m_strEmail);
			Message msg = new Message();
			Bundle bundle = new Bundle();
			// Asks BaseActivity's handler to show its loading dialog over the home layout;
			// onPostExecute dismisses it.
			bundle.putInt("action1", DIALOG_ACTION_LOADING);
			msg.what = MESSAGE_DIALOG;
			msg.obj = getHomeLayout();
			msg.setData(bundle);
			getHandler().sendMessage(msg);
			m_ErrorMsg = "";
			try {
				LoginRegisterDao.userVerification(param);
				m_Handler.sendEmptyMessage(MSG_VERIFY_OK);
			} catch (Exception e) {
				LogUtil.d(TAG, "e.printStackTrace()" + e);
				m_ErrorMsg = e.getMessage();
				m_Handler.sendEmptyMessage(MSG_VERIFY_ERROR);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Dismisses the dialog from getPopViewDialog only if it exists and is still showing.
			if (null != getPopViewDialog() && getPopViewDialog().isShowing()) {
				getPopViewDialog().dismiss();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 查询积分
	 */
	private class getIntegration extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			// On success the returned array replaces the static result outright, so its status and
			// text come from the query.
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("userid", MyApplication.getUserinfo().getUserid());
			try {
				// If the call throws, the error text replaces the pending text in the score field.
				result = IntegrationDao.checkIntegration(param);
			} catch (Exception e) {
				LogUtil.e(TAG, "e="+e);
				result[1] = "" + e.getMessage();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void data) {
			// Same three-way choice as InitUI: "200" shows the score from UserInfo, while "0" or
			// any other status shows the text in result[1].
			if ("0".equals(result[0])) {
				edtScore.setText(result[1]);
			} else if ("200".equals(result[0])) {
				edtScore.setText(""+MyApplication.getUserinfo().getScore());
			}	else {
				edtScore.setText(result[1]);
			}
			super.onPostExecute(data);
		}
	}
	
	/**
	 * Rebuilt on each verification success: a full-screen popup with the notice, one confirm
	 * button that dismisses it, and the right-hand button area hidden.
	 */
	private void initPopViewr() {
		popContentView = getLayoutInflater().inflate(R.layout.aoisola_dialog_layout, null);
		popViewDialog = new PopupWindow(popContentView, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		popViewDialog.setOutsideTouchable(true);
		popViewDialog.setAnimationStyle(android.R.style.Animation_Dialog);
		popViewDialog.update();
		popViewDialog.setTouchable(true);
		popViewDialog.setFocusable(true);
		TextView tvContent = (TextView) popContentView.findViewById(R.id.aoisola_dialog_context);
		tvContent.setText("认证信息已发生至你的邮箱，请登录你的邮箱进行认证激活！");
		TextView tvTitile = (TextView) popContentView.findViewById(R.id.aoisola_dialog_title);
		tvTitile.setText("提示");
		Button button1 = (Button) popContentView.findViewById(R.id.aoisola_dialog_btn1);
		button1.setText("确定");
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != popViewDialog && popViewDialog.isShowing()) {
					popViewDialog.dismiss();
				}
			}
		});
		LinearLayout llright = (LinearLayout) popContentView.findViewById(R.id.aoisola_dialog_rightlayout);
		llright.setVisibility(View.GONE);
	}
	
	/**
	 * Created with the no-argument Handler constructor on the UI thread, so handleMessage runs
	 * there and may touch views. It reads the activity's private fields directly.
	 */
	static class MyHandler extends Handler {
		WeakReference<UserInfoActivity> mActivity;
		UserInfoActivity mThisActivity;
		MyHandler(UserInfoActivity activity) {
			mActivity = new WeakReference<UserInfoActivity>(activity);
			// The activity is fetched once here, so every message is handled against the activity
			// that created this handler.
			mThisActivity = mActivity.get();
		}
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_USERINFO_UPDATE_OK:
				Toast.makeText(mThisActivity, "个人资料修改成功", Toast.LENGTH_SHORT).show();
				mThisActivity.btnAction.setText(mThisActivity.getString(R.string.userinfo_button_modify_text));
				mThisActivity.btnAction.setEnabled(true);
				mThisActivity.setFieldReadOnly(true);// 锁定相关组件
				// The cached profile is updated only after the server accepts the save, so a
				// failure leaves it unchanged.
				updateUserInfo();
				break;
			case MSG_USERINFO_UPDATE_ERROR:
				Toast.makeText(mThisActivity, m_ErrorMsg, Toast.LENGTH_SHORT).show();
				// Only the button is re-enabled on failure; the fields stay locked and the typed
				// values remain on screen.
				mThisActivity.btnAction.setEnabled(true);
				break;
			case MSG_NICKNAME_EXIST:// 某用户已使用此昵称
				Toast.makeText(mThisActivity, m_ErrorMsg, Toast.LENGTH_SHORT).show();
				// Focus returns to the nickname field so the user can change a name that is taken
				// or could not be checked.
				mThisActivity.edtNickname.requestFocus();
				break;
			case MSG_VERIFY_OK:// 发送邮箱验证成功
				MyApplication.getUserinfo().setVerification(1);
				mThisActivity.btnVerify.setEnabled(false);
				
				// Since verification was just set to 1, the first branch always runs here and the
				// button shows the verified style.
				if (MyApplication.getUserinfo().getVerification() == 1) {
					mThisActivity.btnVerify.setText(mThisActivity.getString(R.string.userinfo_button_verified_text));
					mThisActivity.btnVerify.setBackgroundColor(mThisActivity.getResources().getColor(R.color.transparent));
					mThisActivity.btnVerify.setTextColor(mThisActivity.getResources().getColor(R.color.textcolor_orange));
				} else {
					mThisActivity.btnVerify.setText(mThisActivity.getString(R.string.userinfo_button_verify_text));
					mThisActivity.btnVerify.setBackgroundDrawable(mThisActivity.getResources().getDrawable(R.drawable.button_bg_userverify));
					mThisActivity.btnVerify.setTextColor(mThisActivity.getResources().getColor(R.color.textcolor_readonly));
				}
				// The popup is shown only while the activity is not finishing, since it needs a
				// live window for homeLayout.
				if (!mThisActivity.isFinishing()) {
					mThisActivity.initPopViewr();
					mThisActivity.popViewDialog.showAtLocation(mThisActivity.homeLayout, Gravity.CENTER, 0, 0);
				}
				break;
			case MSG_VERIFY_ERROR:// 发送邮箱验证失败
				Toast.makeText(mThisActivity, "出错了:"+m_ErrorMsg, Toast.LENGTH_SHORT).show();
				mThisActivity.btnVerify.setEnabled(true);
				break;
			}
			super.handleMessage(msg);
		}

		/**
		 * Copies the values captured by modifyUserInfo, not the current field contents, into the
		 * app-wide UserInfo.
		 */
		private void updateUserInfo() {
			MyApplication.getUserinfo().setNickname(mThisActivity.m_strNickname);
			MyApplication.getUserinfo().setGender(mThisActivity.m_nGender);
			MyApplication.getUserinfo().setIntroduction(mThisActivity.m_strIntroduction);
			MyApplication.getUserinfo().setBirthday(mThisActivity.m_dateofbirth);
		}
	}
}
