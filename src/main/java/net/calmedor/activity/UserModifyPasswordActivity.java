/*
 * Lets a signed-in user change their password. updatePassword checks both entries on the UI
 * thread, then a worker thread sends the user ID with MD5 hashes of the old and new password
 * through LoginRegisterDao. On success the new hash replaces the password in the in-memory user
 * info and under the userPWD key of the private preferences. MyHandler then shows the result on
 * the main thread and either closes the screen or re-enables the OK button.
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

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import net.calmedor.dao.LoginRegisterDao;
import net.calmedor.util.PublicFunc;
import net.calmedor.view.LinearLayoutC;
import net.calmedor.vo.MyApplication;

public class UserModifyPasswordActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnKeyListener {

	private Button btnOK, btnCancel;

	private TextView tvTopTitle;
	private EditText edtOldPasswd, edtNewPasswd;
	private CheckBox chbShowPwd;

	/**
	 * Static, so all instances share these; written on the UI thread in updatePassword and read by
	 * the worker thread. m_strNewPasswd holds plain text only until it is replaced by its hash,
	 * before the thread starts.
	 */
	private static String m_strOldPasswd, m_strNewPasswd;// 原密码,新密码
	private static final int MSG_OK = 100;
	private static final int MSG_ERR = 101;
	/**
	 * Reset to empty by the worker at the start of each attempt, set to the exception message on
	 * failure, and shown by MyHandler on MSG_ERR.
	 */
	private static String m_ErrorMsg;// 错误信息

	private MyHandler m_Handler;
	private Map<String, Object> m_param;// 需要传递的参数

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated layout is added inside homeLayout, which is the content view, so the
		// findViewById calls in InitUI find its views.
		setContentView(homeLayout);

		layoutC = (LinearLayoutC) getLayoutInflater().inflate(
				R.layout.user_modify_password_layout, null, false);
		homeLayout.addView(layoutC);

		layoutC.findViewById(R.id.top_back).setOnTouchListener(m_OnTouchlistener);
		
		// Only onTouchUpToClick acts, and only when the selected item is the back arrow;
		// onTouchUpToTurn does nothing here.
		m_OnTouchUpCallback = new net.calmedor.activity.BaseActivity.OnTouchUpCallback() {

			public void onTouchUpToTurn(boolean next) {
			}

			@Override
			public void onTouchUpToClick() {
				switch (m_SelectedItemID) {
				case R.id.top_back:
					UserModifyPasswordActivity.this.finish();
					break;
				default:
					break;
				}
			}

		};

		// Created on the main thread in onCreate, so handleMessage runs there and may touch views
		// for results posted by worker threads.
		m_Handler = new MyHandler(this);
		InitUI();
	}
	 
	private void InitUI() {// 初始化UI
		tvTopTitle = (TextView) findViewById(R.id.top_title);
		tvTopTitle.setText(R.string.userinfo_modify_password_text);

		edtOldPasswd = (EditText) findViewById(R.id.edittext_oldpassword);
		edtNewPasswd = (EditText) findViewById(R.id.edittext_newpassword);
		edtNewPasswd.setOnKeyListener(this);
		chbShowPwd = (CheckBox) findViewById(R.id.checkbox_showPassword);
		chbShowPwd.setOnCheckedChangeListener(this);
		btnOK = (Button) findViewById(R.id.ButtonOK);
		btnOK.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.ButtonCancel);
		btnCancel.setOnClickListener(this);

	}

	/**
	 * Only the new-password field is toggled between visible and hidden text; the old-password
	 * field keeps its input type.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.checkbox_showPassword:// 显示或不显示密码
			if (chbShowPwd.isChecked()) {
				edtNewPasswd
						.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);// 显示密码
			} else {
				edtNewPasswd
						.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);// 不显示密码
			}
			break;
		default:
			break;
		}
	}

	public void onClick(View v) {// 点击事件
		switch (v.getId()) {
		case R.id.ButtonOK:
			updatePassword();
			break;
		case R.id.ButtonCancel:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order and stop at the first failure, which focuses the offending field.
	 * Example: old "abc123", new "abc" passes the first three checks and fails on length 3 < 6.
	 * Because input is trimmed, a field of only spaces counts as empty.
	 */
	private void updatePassword() {// 修改密码
		m_strOldPasswd = edtOldPasswd.getText().toString().trim();
		m_strNewPasswd = edtNewPasswd.getText().toString().trim();

		if ("".equals(m_strOldPasswd)) {// 当原密码框为空时
			edtOldPasswd.requestFocus();
			Toast.makeText(UserModifyPasswordActivity.this, "请输入旧密码",
					Toast.LENGTH_SHORT).show();// 土司提示信息
		} else if (!PublicFunc.isNuberandEng(m_strOldPasswd)) {// 当密码不是数字和字母的组合时
			edtOldPasswd.requestFocus();
			Toast.makeText(UserModifyPasswordActivity.this,
					"请输入正确的密码(字母和数字)", Toast.LENGTH_SHORT).show();// 土司提示信息
		} else if ("".equals(m_strNewPasswd)) {// 当密码框输入密码为空时
			edtNewPasswd.requestFocus();
			Toast.makeText(UserModifyPasswordActivity.this, "请输入密码",
					Toast.LENGTH_SHORT).show();
		} else if (6 > m_strNewPasswd.length()) {// 当密码少于6位时
			edtNewPasswd.requestFocus();
			Toast.makeText(UserModifyPasswordActivity.this, "密码至少6位",
					Toast.LENGTH_SHORT).show();
		} else if (!PublicFunc.isNuberandEng(m_strNewPasswd)) {// 当密码框密码不是字母和数字的组合时
			edtNewPasswd.requestFocus();
			Toast.makeText(UserModifyPasswordActivity.this,
					"请输入正确的密码(字母和数字)", Toast.LENGTH_SHORT).show();
		} else {
			// Blocks a second submit thread; only MSG_ERR enables the button again, while MSG_OK
			// finishes the screen.
			this.btnOK.setEnabled(false);// 提交期间确定按钮不可用
			m_param = new HashMap<String, Object>();
			m_param.put("userid", MyApplication.getUserinfo().getUserid());// 用户ID
			m_param.put("password", PublicFunc.md5Encrypt(m_strOldPasswd));// 服务器上注册用的原密码

			// From here m_strNewPasswd holds the hash, so the value saved locally on success
			// equals the updatecode sent to the server.
			m_strNewPasswd = PublicFunc.md5Encrypt(m_strNewPasswd);// 根据MD5加密密码
			m_param.put("updatecode", m_strNewPasswd);// 服务器上存的更新密码,为MD5加密后获得的

			new Thread(new Runnable() {// 开辟线程,进入Dao层,实现网络连接
				public void run() {
					m_ErrorMsg = "";
					try {
						// A false result and any exception thrown by the call both end in MSG_ERR;
						// only the exception path fills m_ErrorMsg.
						if (LoginRegisterDao.userPasswdUpdate(m_param)) {// 验证成功返回true，否则为false
							MyApplication.getUserinfo().setPassword(m_strNewPasswd);// 本地用户信息中更新密码
							SharedPreferences.Editor mEditor = getSharedPreferences("AoisolaRMS", MODE_PRIVATE).edit();// 将用户登录信息存入SharedPreferences
							mEditor.remove("userPWD");// 移除本地存储中的之前的用户密码
							
							mEditor.putString("userPWD",m_strNewPasswd);//重新存入自己计算的更新密码
							mEditor.commit();// 提交修改
							UserModifyPasswordActivity.this.m_Handler
									.sendEmptyMessage(MSG_OK);// 发送消息,用于Handler更新UI
						} else {
							UserModifyPasswordActivity.this.m_Handler
									.sendEmptyMessage(MSG_ERR);
						}
					} catch (Exception e) {
						m_ErrorMsg = e.getMessage();
						UserModifyPasswordActivity.this.m_Handler
								.sendEmptyMessage(MSG_ERR);// 修改失败传回后台错误信息和弹窗提示
						
					}
				}
			}).start();
		}
	}

	/**
	 * Enter released in the new-password field presses OK, so it takes the same validation path.
	 * Returning true consumes that key; all other keys return false and reach the field normally.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		if ((event.getAction() == KeyEvent.ACTION_UP)
				&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
			btnOK.performClick();// 判断若输入按钮被点击,则btnOK被单击
			return true;
		} else {
			return false;
		}

	}

	static class MyHandler extends Handler {
		WeakReference<UserModifyPasswordActivity> mActivity;

		MyHandler(UserModifyPasswordActivity activity) {
			mActivity = new WeakReference<UserModifyPasswordActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
            
			UserModifyPasswordActivity theActivity = mActivity.get();// 获得当前弱引用的用户修改密码的Activity对象
			// The activity may already have been collected
			if (theActivity == null) {
				return;
			}

			switch (msg.what) {
			case MSG_OK:
				Toast.makeText(theActivity, "密码已修改", Toast.LENGTH_SHORT).show();
				theActivity.finish();
				break;
			case MSG_ERR:
				Toast.makeText(theActivity, m_ErrorMsg, Toast.LENGTH_SHORT)
						.show();
				theActivity.btnOK.setEnabled(true);
				break;

			}
			super.handleMessage(msg);
		}
	}

}
