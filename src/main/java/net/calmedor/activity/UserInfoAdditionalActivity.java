/*
 * Collects the remaining sign-up details for an account whose third-party fields (weiboid, source,
 * access_token, expires_in, distinguish) arrive in the Intent's "bundle" extra. It validates the
 * form and registers through LoginRegisterDao on a background thread. Losing focus on the email or
 * nickname field starts a background availability check that sets m_nemail or m_nnick.
 * finishUserRegister will not submit until the email check has succeeded. Worker threads report
 * back through MyHandler, which runs on the UI thread, shows toasts and closes the page on
 * success. finish is overridden so leaving asks for confirmation unless m_bExit is already true.
 */
package net.calmedor.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import net.calmedor.dao.LoginRegisterDao;
import net.calmedor.util.PublicFunc;
import net.calmedor.view.LinearLayoutC;
import net.calmedor.vo.MyApplication;
import net.calmedor.vo.UserInfo;

/**
 * User additional information to setup or remind user fill the information
 * 
 */
public class UserInfoAdditionalActivity extends BaseActivity implements
		View.OnClickListener, View.OnFocusChangeListener {

	private EditText edtEmail;
	private EditText edtNickname;
	private EditText edtPassword;
	private Button btnMale;
	private Button btnFemale;
	private EditText edtLocation;
	private TextView txtBirthday;
	private Button btnFinish;

	/**
	 * Gender code sent to the server: 1 for male, 2 for female, and 0 when the bundle value was
	 * neither "m" nor "f" and no button has been tapped yet.
	 */
	private int m_nGender;

	private String m_strNickname;
	private String m_strLoaction;
	private String m_strBirthday;
	private String m_strDistinguish;
	private String m_strWeiboid;
	private String m_strSource;
	private String m_strAccess_token;
	private String m_strExpires_in;
	private String m_strIntroduction;
	private String m_strEmail;
	private String m_strPasswd;

	private Map<String, Object> m_param;

	/**
	 * Static and shared by every worker thread: each thread writes it before posting a message,
	 * and handleMessage reads it on the UI thread, so the latest writer's text is what gets shown.
	 */
	private static String m_ErrorMsg;
	private static final int MSG_REGISTER_OK = 101;
	private static final int MSG_REGISTER_ERROR = 102;
	private static final int MSG_NICKNAME_EXIST = 103;
	private static final int MSG_EMAIL_EXIST = 104;

	/**
	 * Email availability state: 0 means not checked yet (it also stays 0 when a check throws), 1
	 * means already registered, and 2 means free. It is written from worker threads.
	 */
	private int m_nemail = 0;

	/**
	 * Nickname availability state with the same codes as m_nemail, but only the value 1 blocks
	 * submission.
	 */
	private int m_nnick = 0;

	private MyHandler m_Handler;
	/**
	 * While false, finish() shows the cancel-confirmation popup instead of closing the activity.
	 */
	private boolean m_bExit = false;

	private View popContentView;
	private PopupWindow popViewDialog;

	/**
	 * The picker's initial date, set to today in onCreate; monthOfYear is zero-based like
	 * Calendar.MONTH.
	 */
	private static final int DATE_DIALOG_ID = 1;
	private int year;
	private int monthOfYear;
	private int dayOfMonth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The intent must carry a Bundle extra named "bundle"; if it is null, the first getString
		// call throws.
		Bundle bundle = UserInfoAdditionalActivity.this.getIntent()
				.getBundleExtra("bundle");

		System.out.println("bundle=" + bundle);

		m_strNickname = bundle.getString("nickname");
		m_strLoaction = bundle.getString("location");
		String gender = bundle.getString("gender");
		// The literal is the receiver, so a missing (null) gender falls through to 0. For example
		// "m" gives 1, "f" gives 2, and "x" or null gives 0.
		if ("m".equals(gender)) {
			m_nGender = 1;
		} else if ("f".equals(gender)) {
			m_nGender = 2;
		} else {
			m_nGender = 0;
		}
		m_strIntroduction = bundle.getString("introduction");
		m_strDistinguish = bundle.getString("distinguish");
		m_strWeiboid = bundle.getString("weiboid");
		m_strSource = bundle.getString("source");
		m_strAccess_token = bundle.getString("access_token");
		m_strExpires_in = bundle.getString("expires_in");

		setContentView(homeLayout);

		layoutC = (LinearLayoutC) getLayoutInflater().inflate(
				R.layout.user_info_additional_layout, null, false);
		homeLayout.addView(layoutC);

		// Touches on the back control go to the inherited m_OnTouchlistener; the callback below
		// acts when m_SelectedItemID is R.id.top_back.
		layoutC.findViewById(R.id.top_back).setOnTouchListener(
				m_OnTouchlistener);
		// we disable back action gesture for this page going back
		setSupportDownGesture(false);

		InitUI();

		m_OnTouchUpCallback = new OnTouchUpCallback() {
			@Override
			public void onTouchUpToTurn(boolean left) {

			}

			@Override
			public void onTouchUpToClick() {
				switch (m_SelectedItemID) {
				case R.id.top_back:
					// This goes through the overridden finish(), so the user sees the confirmation
					// popup rather than the page closing at once.
					finish();
					break;
				default:
					break;
				}
			}
		};

		m_Handler = new MyHandler(this);

		// Seeds the birthday picker with today's date; onCreateDialog reads these fields.
		final Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		monthOfYear = calendar.get(Calendar.MONTH);
		dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
	}

	private void InitUI() {
		edtEmail = (EditText) findViewById(R.id.edittext_email);
		edtEmail.setOnFocusChangeListener(this);
		edtPassword = (EditText) findViewById(R.id.edittext_password);
		edtNickname = (EditText) findViewById(R.id.edittext_nickname);
		edtNickname.setText(m_strNickname);
		edtNickname.setOnFocusChangeListener(this);
		btnMale = (Button) findViewById(R.id.btn_gender_male);
		btnMale.setOnClickListener(this);
		btnFemale = (Button) findViewById(R.id.btn_gender_female);
		btnFemale.setOnClickListener(this);
		// Gender 0 is drawn with male highlighted, even though m_nGender stays 0 until a button is
		// tapped.
		updateGenderUiStatus(m_nGender);

		edtLocation = (EditText) findViewById(R.id.edittext_localtion);
		edtLocation.setText(m_strLoaction);

		txtBirthday = (TextView) findViewById(R.id.textview_birthday);
		// The initial birthday comes from the global MyApplication user info, not from the bundle.
		txtBirthday.setText(MyApplication.getUserinfo().getBirthday());
		txtBirthday.setOnClickListener(this);

		btnFinish = (Button) findViewById(R.id.button_finish);
		btnFinish.setOnClickListener(this);

		setFieldReadOnly(false);
	}

	/**
	 * Only 2 highlights the female button; every other value, including 0, highlights male.
	 */
	private void updateGenderUiStatus(int sex) {
		if (sex == 2) {
			btnMale.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.radio_options_normal));
			btnFemale.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.radio_options_selected));
		} else {
			btnMale.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.radio_options_selected));
			btnFemale.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.radio_options_normal));
		}
	}

	/**
	 * btnFinish is not touched here; the submit flow and the handler enable and disable it
	 * separately.
	 */
	private void setFieldReadOnly(boolean bReadOnly) {
		edtEmail.setEnabled(!bReadOnly);
		edtPassword.setEnabled(!bReadOnly);
		edtNickname.setEnabled(!bReadOnly);
		btnMale.setEnabled(!bReadOnly);
		btnFemale.setEnabled(!bReadOnly);
		edtLocation.setEnabled(!bReadOnly);
		txtBirthday.setEnabled(!bReadOnly);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_finish:
			finishUserRegister();
			break;
		case R.id.btn_gender_male:
			m_nGender = 1;
			updateGenderUiStatus(m_nGender);
			break;
		case R.id.btn_gender_female:
			m_nGender = 2;
			updateGenderUiStatus(m_nGender);
			break;
		case R.id.textview_birthday:
			// With managed dialogs, onCreateDialog runs only on the first request and the dialog
			// is reused, so later openings keep the picker's last state instead of today's date.
			showDialog(DATE_DIALOG_ID);
			break;
		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					// DatePicker months are zero-based, hence the +1, and there is no zero
					// padding: year 1990, month 0, day 5 becomes "1990-1-5". The parameters shadow
					// the fields, so the fields are not updated.
					txtBirthday.setText(new StringBuilder().append(year)
							.append("-").append(monthOfYear + 1).append("-")
							.append(dayOfMonth));
				}
			}, year, monthOfYear, dayOfMonth);
			break;
		}

		return dialog;
	}

	/**
	 * Validates in order nickname, email, password and then the availability states. Any failure
	 * shows a toast and returns while btnFinish stays enabled. Only after every check passes does
	 * it build m_param and start the register thread.
	 */
	private void finishUserRegister() {
		m_strNickname = edtNickname.getText().toString().trim();
		m_strLoaction = edtLocation.getText().toString().trim();
		m_strBirthday = txtBirthday.getText().toString().trim();
		m_strEmail = edtEmail.getText().toString().trim();
		m_strPasswd = edtPassword.getText().toString().trim();

		if ("".equals(m_strNickname)) {
			Toast.makeText(UserInfoAdditionalActivity.this, "请输入用户昵称",
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			if (1 > m_strNickname.length()) {
				Toast.makeText(UserInfoAdditionalActivity.this, "呢称至少4位",
						Toast.LENGTH_SHORT).show();
				return;
			}
		}

		if ("".equals(m_strEmail)) {
			Toast.makeText(UserInfoAdditionalActivity.this, "请输入邮箱地址",
					Toast.LENGTH_SHORT).show();
			return;
		} else if (!PublicFunc.isEmail(m_strEmail)) {
			Toast.makeText(UserInfoAdditionalActivity.this, "请输入正确的邮箱地址.",
					Toast.LENGTH_SHORT).show();
			return;
		}

		if ("".equals(m_strPasswd)) {
			Toast.makeText(UserInfoAdditionalActivity.this, "请输入密码",
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			// The password is trimmed, must be at least 6 characters and must pass
			// PublicFunc.isNuberandEng; "abc12" fails on length alone.
			if (6 > m_strPasswd.length()) {
				Toast.makeText(UserInfoAdditionalActivity.this, "密码至少6位",
						Toast.LENGTH_SHORT).show();
				return;
			} else if (!PublicFunc.isNuberandEng(m_strPasswd)) {
				Toast.makeText(UserInfoAdditionalActivity.this,
						"请输入正确的密码(字母和数字)", Toast.LENGTH_SHORT).show();
				return;
			}
		}

		// A state of 0 starts a check and asks the user to try again, and 1 re-checks the current
		// field and refuses. Only 2 continues, so a first tap before any check has finished never
		// submits.
		if (m_nemail != 0) {
			if (m_nemail == 1) {
				CheckEmailAccount();
				Toast.makeText(UserInfoAdditionalActivity.this,
						"该账号已注册，请直接登录或更换其他邮箱注册", Toast.LENGTH_SHORT)
						.show();
				return;
			}
		} else {
			// email account not checked yet
			CheckEmailAccount();
			Toast.makeText(UserInfoAdditionalActivity.this, "正在校验邮箱，请稍后再试",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// A nickname state of 0 (unchecked or failed) or 2 lets submission continue; only a
		// confirmed 1 stops it.
		if (m_nnick != 0) {
			if (m_nnick == 1) {
				CheckNickName();
				Toast.makeText(UserInfoAdditionalActivity.this, "该用户昵称已被占用",
						Toast.LENGTH_SHORT).show();
				return;
			}
		}

		// Disabling the button stops duplicate submissions while the thread runs; MyHandler
		// enables it again on either result.
		btnFinish.setEnabled(false);

		m_param = new HashMap<String, Object>();

		m_param.put("nickname", m_strNickname);
		m_param.put("gender", m_nGender);
		m_param.put("location", m_strLoaction);
		m_param.put("introduction", m_strIntroduction);
		m_param.put("dateofbirth", m_strBirthday);
		// The coordinates are read from MyApplication at submit time, not when the page opens.
		m_param.put("longitude", MyApplication.getLongitude());
		m_param.put("latitude", MyApplication.getLatitude());
		m_param.put("distinguish", m_strDistinguish);
		m_param.put("weiboid", m_strWeiboid);
		m_param.put("source", m_strSource);
		m_param.put("access_token", m_strAccess_token);
		m_param.put("expires_in", m_strExpires_in);
		m_param.put("email", m_strEmail);
		// From here on m_strPasswd holds the output of PublicFunc.md5Encrypt, and that is the
		// value sent under "password".
		m_strPasswd = PublicFunc.md5Encrypt(m_strPasswd);
		m_param.put("password", m_strPasswd);

		new Thread(new Runnable() {

			@Override
			public void run() {
				m_ErrorMsg = "";
				UserInfo userinfo = null;
				try {
					// notify the base activity's handler before registering
					Message msg = new Message();
					Bundle actionBundle = new Bundle();
					actionBundle.putInt("action1", DIALOG_ACTION_LOADING);
					msg.what = MESSAGE_DIALOG;
					msg.obj = getHomeLayout();
					msg.setData(actionBundle);
					BaseActivity.getHandler().sendMessage(msg);
					 
					// This is a blocking network call, which is why it runs off the UI thread. An
					// exception here, in setUserinfo or in AutoLoginDataSave lands in the catch
					// block, and e.getMessage() may be null.
					userinfo = LoginRegisterDao.userWeiboRegister(m_param);
					MyApplication.setUserinfo(userinfo);
					// Preferences are written on this worker thread before MSG_REGISTER_OK is
					// posted, so they are saved before the page closes.
					AutoLoginDataSave();
					
					m_Handler.sendEmptyMessage(MSG_REGISTER_OK);

				} catch (Exception e) {
					m_ErrorMsg = e.getMessage();
					m_Handler.sendEmptyMessage(MSG_REGISTER_ERROR);
				}
			}
		}).start();
	}

	/**
	 * Stores the registered user's email, password and id, plus AutoSave and AutoLogin set to
	 * "TRUE", in private preferences. In each remove/put pair on the same editor, the later put is
	 * the value that gets stored. commit() writes synchronously.
	 */
	private void AutoLoginDataSave() {
		SharedPreferences prefs = UserInfoAdditionalActivity.this
				.getSharedPreferences("AoisolaRMS", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("userEmail");
		editor.putString("userEmail", MyApplication.getUserinfo().getEmail());
		editor.remove("userPWD");
		editor.putString("userPWD", MyApplication.getUserinfo().getPassword());
		editor.remove("AutoSave");
		editor.putString("AutoSave", "TRUE");
		editor.remove("AutoLogin");
		editor.putString("AutoLogin", "TRUE");
		editor.remove("USERID");
		// The id is turned into text by string concatenation; userid 42 is stored as "42".
		editor.putString("USERID", "" + MyApplication.getUserinfo().getUserid());
		editor.commit();

	}

	/**
	 * It is created on the UI thread in onCreate, so handleMessage runs there. As an inner class
	 * it reaches the activity's fields directly, and mThisActivity keeps the referent taken at
	 * construction for use as the toast context.
	 */
	class MyHandler extends Handler {
		WeakReference<UserInfoAdditionalActivity> mActivity;

		UserInfoAdditionalActivity mThisActivity;

		MyHandler(UserInfoAdditionalActivity activity) {
			mActivity = new WeakReference<UserInfoAdditionalActivity>(activity);
			mThisActivity = mActivity.get();
		}

		@Override
		public void handleMessage(Message msg) {

			// Every incoming message first closes whatever popup getPopViewDialog returns, if it
			// is showing.
			if (getPopViewDialog() != null && getPopViewDialog().isShowing()) {
				getPopViewDialog().dismiss();
			}
			
			switch (msg.what) {
			case MSG_NICKNAME_EXIST:
				Toast.makeText(mThisActivity,m_ErrorMsg,
						Toast.LENGTH_SHORT).show();
				edtNickname.requestFocus();
				break;
			case MSG_EMAIL_EXIST:
				Toast.makeText(mThisActivity,m_ErrorMsg,
						Toast.LENGTH_SHORT).show();
				edtEmail.requestFocus();
				break;
			case MSG_REGISTER_OK:
				Toast.makeText(mThisActivity,
						getString(R.string.register_success_welcome_hint),
						Toast.LENGTH_SHORT).show();
				btnFinish.setEnabled(true);
				
				setFieldReadOnly(true);
				// m_bExit is set before finish() so the override closes straight away without the
				// confirmation popup.
				m_bExit = true;
				finish();
				break;
			case MSG_REGISTER_ERROR:
				Toast.makeText(mThisActivity,m_ErrorMsg,
						Toast.LENGTH_SHORT).show();
				// Re-enabling the button lets the user retry after a failed registration.
				btnFinish.setEnabled(true);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Checks run only when a field loses focus; gaining focus is ignored.
		if (!hasFocus) {
			switch (v.getId()) {
			case R.id.edittext_email:
				CheckEmailAccount();
				break;
			case R.id.edittext_nickname:
				CheckNickName();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * An empty nickname starts no check. Otherwise a worker calls checkNickname: false sets
	 * m_nnick to 1 and posts MSG_NICKNAME_EXIST, and true sets it to 2. An exception posts the
	 * same message with its text and leaves m_nnick unchanged.
	 */
	private void CheckNickName() {
		m_strNickname = edtNickname.getText().toString().trim();

		// not empty
		if (!m_strNickname.equals("")) {
			// go to check the nickname
			final Map<String, Object> param = new HashMap<String, Object>();
			param.put("nickname", m_strNickname);
			new Thread(new Runnable() {
				public void run() {
					m_ErrorMsg = "";
					try {
						boolean m_bRet = LoginRegisterDao
								.checkNickname(param);
						if (!m_bRet) {
							// ask user input other nickName to register
							m_ErrorMsg = "该用户昵称已被占用";
							m_Handler.sendEmptyMessage(MSG_NICKNAME_EXIST);
							m_nnick = 1;
						} else {
							m_nnick = 2;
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
	 * Same pattern as CheckNickName for the email. A badly formed address only shows a toast, with
	 * no network call, and m_nemail keeps its previous value.
	 */
	private void CheckEmailAccount() {
		m_strEmail = edtEmail.getText().toString().trim();
		if (!m_strEmail.equals("")) {
			if (!PublicFunc.isEmail(m_strEmail)) {
				Toast.makeText(UserInfoAdditionalActivity.this, "请输入正确的邮箱地址.",
						Toast.LENGTH_SHORT).show();
			} else {
				// go to check the email account
				final Map<String, Object> param = new HashMap<String, Object>();
				param.put("email", m_strEmail);
				new Thread(new Runnable() {
					public void run() {
						m_ErrorMsg = "";
						try {
							boolean m_bRet = LoginRegisterDao
									.checkEmail(param);
							if (!m_bRet) {
								// ask user input other email account to
								// register
								m_ErrorMsg = "该账号已注册，请直接登录或更换其他邮箱注册。";
								m_Handler.sendEmptyMessage(MSG_EMAIL_EXIST);
								m_nemail = 1;
							} else {
								m_nemail = 2;
							}
						} catch (Exception e) {
							m_ErrorMsg = e.getMessage();
							m_Handler.sendEmptyMessage(MSG_EMAIL_EXIST);
						}
					}
				}).start();
			}
		}
	}

	/**
	 * The first call shows the popup. Its confirm button sets m_bExit and calls finish() again,
	 * which then reaches super.finish().
	 */
	@Override
	public void finish() {
		if (!m_bExit) {
			initPopViewr();
			popViewDialog.showAtLocation(homeLayout, Gravity.CENTER, 0, 0);
		} else {
			super.finish();
		}

	}

	/**
	 * A new full-screen, focusable PopupWindow is built on every call, so its two buttons receive
	 * the input.
	 */
	private void initPopViewr() {
		popContentView = UserInfoAdditionalActivity.this.getLayoutInflater()
				.inflate(R.layout.aoisola_dialog_layout, null);
		popViewDialog = new PopupWindow(popContentView,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		popViewDialog.setOutsideTouchable(true);
		popViewDialog.setAnimationStyle(android.R.style.Animation_Dialog);
		popViewDialog.update();

		popViewDialog.setTouchable(true);
		popViewDialog.setFocusable(true);
		TextView txt01 = (TextView) popContentView
				.findViewById(R.id.aoisola_dialog_context);
		txt01.setText("就差一步了，您确定要取消注册吗？");

		TextView aoisola_dialog_title = (TextView) popContentView
				.findViewById(R.id.aoisola_dialog_title);
		aoisola_dialog_title.setText("提示");

		Button btn01 = (Button) popContentView
				.findViewById(R.id.aoisola_dialog_btn1);
		btn01.setText("否");
		btn01.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popViewDialog != null && popViewDialog.isShowing()) {
					popViewDialog.dismiss();
				}
				// Resetting m_bExit to false means the next finish() asks again.
				m_bExit = false;
			}
		});
		Button btn02 = (Button) popContentView
				.findViewById(R.id.aoisola_dialog_btn2);
		btn02.setText("是");
		btn02.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popViewDialog != null && popViewDialog.isShowing()) {
					popViewDialog.dismiss();
				}
				m_bExit = true;
				finish();
			}
		});
	}

}
