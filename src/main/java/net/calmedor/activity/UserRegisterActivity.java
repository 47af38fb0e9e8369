/*
 * Registers a new account. The nickname and e-mail are each checked against the server on its own
 * thread as soon as its field loses focus, and the results are kept in m_nnick and m_nemail.
 * UserRegister validates every field and waits until both checks have a result. It then sends the
 * nickname, e-mail, MD5-hashed password and invitation code through LoginRegisterDao.userRegister
 * on a worker thread. A successful reply becomes the application's current user, whose e-mail and
 * password are saved with auto-login flags in the private preferences. MyHandler turns worker
 * results into toasts on the main thread.
 */
package net.calmedor.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import net.calmedor.dao.LoginRegisterDao;
import net.calmedor.util.PublicFunc;
import net.calmedor.view.LinearLayoutC;
import net.calmedor.vo.MyApplication;
import net.calmedor.vo.UserInfo;

public class UserRegisterActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnFocusChangeListener,
		View.OnKeyListener {/*
		 * implements(实现) OnClickListener(按钮监听), OnCheckedChangeListener(复选框的状态改变监听),
		 * OnFocusChangeListener(控件的焦点变化监听对象)
		 * ,OnKeyListener（硬键盘或虚拟键盘事件发生时会调用此方法）
		 */
	private static SharedPreferences mSettings;
	/**
	 * mSettings is assigned in onCreate and must be set before AutoLoginDataSave runs; mEditor is
	 * taken fresh from it on each save.
	 */
	private static SharedPreferences.Editor mEditor;
	private TextView textviewTopTitle;
	private EditText edtNickname, edtEmail, edtPasswd, edtCode;
	private CheckBox chbShowPwd;
	private Button btnRegister;

	/**
	 * Shared by all instances and read by worker threads; m_strPasswd is replaced by its MD5 hash
	 * just before the register thread starts.
	 */
	private static String m_strNickname, m_strEmail, m_strPasswd;
	private static final int MSG_REG_OK = 100;
	private static final int MSG_REG_ERR = 101;
	private static final int MSG_NICKNAME_EXIST = 102;
	private static final int MSG_EMAIL_EXIST = 103;
	/**
	 * E-mail check state: 0 means not checked or reset, 1 means already registered, 2 means free.
	 * It is written by the CheckEmailAccount worker, and an exception there leaves it unchanged.
	 */
	private int m_nemail = 0;
	/**
	 * Nickname check state with the same meaning as m_nemail, written by the CheckNickName worker.
	 */
	private int m_nnick = 0;
	private static String m_ErrorMsg;
	private MyHandler m_Handler;

	/**
	 * Points to the map of the latest request. Each thread captures its own final map, so a later
	 * request replacing m_param does not change what an earlier thread sends.
	 */
	private Map<String, Object> m_param;//Map中可以存任意类型的数据例如int,char,object等

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(homeLayout);

		layoutC = (LinearLayoutC) getLayoutInflater().inflate(
				R.layout.user_register_layout, null, false);
		homeLayout.addView(layoutC);

		layoutC.findViewById(R.id.top_back).setOnTouchListener(
				m_OnTouchlistener);

		m_OnTouchUpCallback = new net.calmedor.activity.BaseActivity.OnTouchUpCallback() {

			public void onTouchUpToTurn(boolean next) {
			}

			@Override
			public void onTouchUpToClick() {
				switch (m_SelectedItemID) {
				case R.id.top_back:
					UserRegisterActivity.this.finish();
					break;
				default:
					break;
				}
			}

		};

		mSettings = getSharedPreferences("AoisolaRMS", MODE_PRIVATE);

		m_Handler = new MyHandler(this);

		InitUI();
	}

	private void InitUI() {
		textviewTopTitle = (TextView) findViewById(R.id.top_title);
		textviewTopTitle.setText(R.string.user_login_register_text);

		edtNickname = (EditText) findViewById(R.id.edittext_nickname);
		edtNickname.setOnFocusChangeListener(this);
		edtEmail = (EditText) findViewById(R.id.edittext_email);
		edtEmail.setOnFocusChangeListener(this);
		edtPasswd = (EditText) findViewById(R.id.edittext_password);
		edtPasswd.setOnKeyListener(this);
		chbShowPwd = (CheckBox) findViewById(R.id.checkbox_showPassword);

		chbShowPwd.setOnCheckedChangeListener(this);

		btnRegister = (Button) findViewById(R.id.button_register);

		btnRegister.setOnClickListener(this);

		edtCode = (EditText) findViewById(R.id.edittext_code);
	}

	/**
	 * Enter pressed down in the password field runs the register button's click path; other keys
	 * return false so typing works.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
			btnRegister.performClick();// 代码方式执行了按钮点击监听事件
			return true;
		} else {
			return false;
		}
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.checkbox_showPassword:// 密码框可见
			if (chbShowPwd.isChecked()) {
				edtPasswd
						.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				edtPasswd
						.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			break;
		default:
			break;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_register:
			UserRegister();
			break;
		default:
			break;
		}
	}

	//java语言中，把控件的点击事件、长按事件、焦点改变事件，称之为控件的事件监听。从该段的意思可以看出点击事件,长按事件和焦点改变事件属于三种不同的事件监听
	public void onFocusChange(View v, boolean hasFocus) {
		System.out.println("hasFocus="+hasFocus);
		// Checks run only when a field loses focus, so each check uses the text as it was left.
		if (!hasFocus) {
			switch (v.getId()) {
			case R.id.edittext_email:
				CheckEmailAccount();
				break;
			case R.id.edittext_nickname:
				CheckNickName();
				break;
			}
		}
	}

	/**
	 * Trims the nickname to at most 16 GBK bytes, then checks it with the server on a new thread.
	 */
	private void CheckNickName() {
		String nickname = edtNickname.getText().toString().trim();
		String nochinesenickname = "";
		try {
			// Decoding GBK bytes as ISO8859_1 yields one char per byte, so this length equals the
			// GBK byte count: 1 per ASCII letter, 2 per Chinese character.
			nochinesenickname = new String(nickname.getBytes("GBK"),
					"ISO8859_1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Drops the last character until the byte count fits. Example: 10 Chinese characters are
		// 20 bytes, so two are dropped, leaving 8 characters and 16 bytes. If the first encoding
		// throws, the string stays empty and nothing is trimmed.
		while (nochinesenickname.length() > 16) {
			nickname = nickname.substring(0, nickname.length() - 1);
			try {
				nochinesenickname = new String(nickname.getBytes("GBK"),
						"ISO8859_1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// The trimmed nickname is what gets checked and sent; the text in the field itself is not
		// changed.
		m_strNickname = nickname;
		if (!m_strNickname.equals("")) {
			final Map<String, Object> param = new HashMap<String, Object>();
			m_param = param;
			m_param.put("nickname", m_strNickname);

			new Thread(new Runnable() {
				public void run() {
					m_ErrorMsg = "";
					try {
						// A false reply means the nickname is taken: the state becomes 1 and the
						// error is shown. A true reply sets 2.
						if (!LoginRegisterDao.checkNickname(param)) {
							m_ErrorMsg = "该用户昵称已被占用";
							m_Handler.sendEmptyMessage(MSG_NICKNAME_EXIST);
							m_nnick = 1;
						} else {
							m_nnick = 2;
						}

					} catch (Exception e) {
						m_ErrorMsg = e.getMessage();
						// A failed request reuses MSG_NICKNAME_EXIST to show the exception text
						// and refocus the field, leaving m_nnick as it was.
						m_Handler.sendEmptyMessage(MSG_NICKNAME_EXIST);
					}
				}
			}).start();

		}
	}

	/**
	 * An empty e-mail skips the check, and a malformed one only shows a toast, so m_nemail stays
	 * unchanged in both cases.
	 */
	private void CheckEmailAccount() {
		m_strEmail = edtEmail.getText().toString().trim();// 去除首尾空白字符

		if (!m_strEmail.equals("")) {
			if (!PublicFunc.isEmail(m_strEmail)) {
				Toast.makeText(UserRegisterActivity.this, "请输入正确的邮箱地址.",
						Toast.LENGTH_SHORT).show();// 土司提示信息
			} else {
				final Map<String, Object> param = new HashMap<String, Object>();
				m_param = param;
				m_param.put("email", m_strEmail);
				new Thread(new Runnable() {
					public void run() {
						m_ErrorMsg = "";
						try {
							if (!LoginRegisterDao.checkEmail(param)) {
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
	 * Repeats the nickname trimming from CheckNickName so the submitted nickname matches the one
	 * that was checked.
	 */
	private void UserRegister() {

		String nickname = edtNickname.getText().toString().trim();
		String nochinesenickname = "";
		try {
			nochinesenickname = new String(nickname.getBytes("GBK"),
					"ISO8859_1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		while (nochinesenickname.length() > 16) {
			nickname = nickname.substring(0, nickname.length() - 1);
			try {
				nochinesenickname = new String(nickname.getBytes("GBK"),
						"ISO8859_1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		m_strNickname = nickname;
		m_strEmail = edtEmail.getText().toString().trim();
		m_strPasswd = edtPasswd.getText().toString().trim();

		// Field checks come first and the first failure shows its toast. The server-check states
		// are consulted only after every field passes.
		if ("".equals(m_strEmail)) {
			Toast.makeText(UserRegisterActivity.this, "请输入邮箱地址",
					Toast.LENGTH_SHORT).show();
		} else if (!PublicFunc.isEmail(m_strEmail)) {

			Toast.makeText(UserRegisterActivity.this, "请输入正确的邮箱地址.",
					Toast.LENGTH_SHORT).show();
		} else if ("".equals(m_strNickname)) {
			Toast.makeText(UserRegisterActivity.this, "请输入用户昵称",
					Toast.LENGTH_SHORT).show();
		} else if (1 > m_strNickname.length()) {
			Toast.makeText(UserRegisterActivity.this, "呢称至少4位",
					Toast.LENGTH_SHORT).show();
		} else if ("".equals(m_strPasswd)) {
			Toast.makeText(UserRegisterActivity.this, "请输入密码",
					Toast.LENGTH_SHORT).show();
		} else if (6 > m_strPasswd.length()) {
			Toast.makeText(UserRegisterActivity.this, "密码至少6位",
					Toast.LENGTH_SHORT).show();
		} else if (!PublicFunc.isNuberandEng(m_strPasswd)) {
			Toast.makeText(UserRegisterActivity.this, "请输入正确的密码(字母和数字)",
					Toast.LENGTH_SHORT).show();
		} else if (m_nemail == 0 || m_nnick == 0) {
			// 邮箱或昵称尚未校验完成时不提交
			if (m_nemail == 0) {
				// Only the check still at 0 is started again. Its result lands in the flag later,
				// so a later press can go ahead.
				CheckEmailAccount();
			}
			if (m_nnick == 0) {
				CheckNickName();
			}
			Toast.makeText(UserRegisterActivity.this, "正在校验邮箱和昵称，请稍后再试",
					Toast.LENGTH_SHORT).show();
		} else if (m_nemail == 1) {
			// Resetting to 0 makes the next press run the e-mail check again instead of reusing
			// the old result.
			m_nemail = 0;
			Toast.makeText(UserRegisterActivity.this, "该账号已注册，请直接登录或更换其他邮箱注册",
					Toast.LENGTH_SHORT).show();
		} else if (m_nnick == 1) {
			// Same reset for the nickname, so an edited nickname is checked again on the next
			// press.
			m_nnick = 0;
			Toast.makeText(UserRegisterActivity.this, "该用户昵称已被占用",
					Toast.LENGTH_SHORT).show();
		} else {
			// Disabled while the request runs; only MSG_REG_ERR enables it again, while MSG_REG_OK
			// finishes the screen.
			this.btnRegister.setEnabled(false);
			final Map<String, Object> param = new HashMap<String, Object>();
			m_param = param;
			m_param.put("nickname", m_strNickname);
			m_param.put("email", m_strEmail);
			m_strPasswd = PublicFunc.md5Encrypt(m_strPasswd);// 注册密码根据MD5加密后保存到服务器
			m_param.put("password", m_strPasswd);
			m_param.put("invitationcode", edtCode.getText().toString().trim());

			System.out.println("(edtCode.getText()="+edtCode.getText().toString().trim());
			
			new Thread(new Runnable() {

				public void run() {
					m_ErrorMsg = "";
					try {
						UserInfo userinfo = LoginRegisterDao
								.userRegister(param);
						// Must come before AutoLoginDataSave, which reads the e-mail and password
						// from this user info.
						MyApplication.setUserinfo(userinfo);

						// Saved before MSG_REG_OK is sent, so the stored credentials are in place
						// before the screen finishes.
						AutoLoginDataSave();
						m_Handler.sendEmptyMessage(MSG_REG_OK);

					} catch (Exception e) {

						m_ErrorMsg = e.getMessage();
						m_Handler.sendEmptyMessage(MSG_REG_ERR);

					}

				}
			}).start();
		}
	}

	/**
	 * Runs on the register worker thread. It saves the e-mail and password from the current user
	 * info and sets AutoSave and AutoLogin to "TRUE"; commit writes them at once.
	 */
	private void AutoLoginDataSave() {/* 本地存储位置-Sharedpreference */

		mEditor = mSettings.edit();/* 拿到编辑器编辑,持久存储数据 */
		mEditor.remove("userEmail");/* 从选项中移除键 */
		mEditor.putString("userEmail", MyApplication.getUserinfo().getEmail());
		mEditor.remove("userPWD");
		mEditor.putString("userPWD", MyApplication.getUserinfo().getPassword());
		mEditor.remove("AutoSave");
		mEditor.putString("AutoSave", "TRUE");
		mEditor.remove("AutoLogin");
		mEditor.putString("AutoLogin", "TRUE");
		mEditor.commit();/* 提交修改 */

	}

	static class MyHandler extends Handler {// 新增加MyHandler类,用于处理收到的消息
		WeakReference<UserRegisterActivity> mActivity;

		MyHandler(UserRegisterActivity activity) {
			mActivity = new WeakReference<UserRegisterActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			UserRegisterActivity theActivity = mActivity.get();
			// The activity may already have been collected
			if (theActivity == null) {
				return;
			}

			// The two check-failure cases also return focus to the field concerned so the user can
			// correct it.
			switch (msg.what) {
			case MSG_REG_OK:
				Toast.makeText(theActivity, "注册成功", Toast.LENGTH_SHORT).show();
				theActivity.finish();
				break;
			case MSG_REG_ERR:

				Toast.makeText(theActivity, m_ErrorMsg, Toast.LENGTH_SHORT)
						.show();
				theActivity.btnRegister.setEnabled(true);
				break;
			case MSG_NICKNAME_EXIST:

				System.out.println("m_ErrorMsgff=" + m_ErrorMsg);
				Toast.makeText(theActivity, m_ErrorMsg, Toast.LENGTH_SHORT)
						.show();
				theActivity.edtNickname.requestFocus();
				break;
			case MSG_EMAIL_EXIST:

				System.out.println("m_ErrorMsgdd=" + m_ErrorMsg);
				Toast.makeText(theActivity, m_ErrorMsg, Toast.LENGTH_SHORT)
						.show();
				theActivity.edtEmail.requestFocus();
				break;

			}
			super.handleMessage(msg);

		}
	}

}
