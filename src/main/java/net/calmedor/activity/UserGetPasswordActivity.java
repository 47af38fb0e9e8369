/*
 * Shows a password-recovery screen where the user enters an email address and submits it. A valid
 * address disables the submit button and calls LoginRegisterDao.userGetPassword on a background
 * thread. The worker reports back through MyHandler: success shows a toast and closes the screen,
 * while failure shows the caught exception's message and re-enables the button. The error text
 * travels in the static m_ErrorMsg field, which the worker sets before sending the message that
 * the handler then reads.
 */
package net.calmedor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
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

/**
 * 找回密码
 */
public class UserGetPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Success code for the handler; failures are sent as 0, and any value other than this one is
	 * treated as an error.
	 */
	private static final int MSG_OK = 1;
	private TextView textviewTopTitle;
	private EditText edTextUserAccount;
	private Button btnSubmit;
	private Map<String, Object> m_param;
	private MyHandler m_Handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 添加该Activity到Activity集合
		MyApplication.addActivity(this);
		setContentView(homeLayout);
		layoutC = (LinearLayoutC) getLayoutInflater().inflate(
				R.layout.user_get_password_layout, null, false);
		homeLayout.addView(layoutC);
		// 注册监听器
		layoutC.findViewById(R.id.top_back).setOnTouchListener(
				m_OnTouchlistener);

		// Turn gestures are ignored; only a click on the top back bar does something, and it
		// closes the screen.
		m_OnTouchUpCallback = new OnTouchUpCallback() {
			@Override
			public void onTouchUpToTurn(boolean isLeft) {
			}

			@Override
			public void onTouchUpToClick() {
				switch (m_SelectedItemID) {
				case R.id.top_back:
					finish();
					break;
				}
			}
		};
		// Created on the UI thread, so the Handler binds to its looper and handleMessage can touch
		// views.
		m_Handler = new MyHandler(this);
		// InitUI
		InitUI();
	}

	/**
	 * UI相关初始化
	 */
	private void InitUI() {
		textviewTopTitle = (TextView) findViewById(R.id.top_title);
		textviewTopTitle.setText(R.string.user_get_password);

		edTextUserAccount = (EditText) findViewById(R.id.edittext_email);

		btnSubmit = (Button) findViewById(R.id.button_user_getpassword_layout_submit);
		btnSubmit.setOnClickListener(this);
	}

	/**
	 * 点击侦听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_user_getpassword_layout_submit:
			getPassword();
			break;
		}
	}

	/**
	 * Static, so the worker thread and the static MyHandler can both reach these without an
	 * activity reference.
	 */
	private static String strUserAccount;
	private static String m_ErrorMsg;

	/**
	 * 获取密码
	 */
	private void getPassword() {
		// Trimmed, so input made only of spaces counts as empty.
		strUserAccount = edTextUserAccount.getText().toString().trim();
		if ("".equals(strUserAccount)) {
			edTextUserAccount.requestFocus();
			Toast.makeText(this, "请输入你注册的邮箱地址.", Toast.LENGTH_SHORT).show();
		} else if (!PublicFunc.isEmail(strUserAccount)) {
			edTextUserAccount.requestFocus();
			Toast.makeText(this, "请输入正确的邮箱地址.", Toast.LENGTH_SHORT).show();
		} else {
			// Kept disabled to block duplicate requests until a failure re-enables it or success
			// finishes the activity.
			btnSubmit.setEnabled(false);
			m_param = new HashMap<String, Object>();
			m_param.put("email", strUserAccount);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 重置错误信息
					m_ErrorMsg = "";
					try {
						LoginRegisterDao.userGetPassword(m_param);
						m_Handler.sendEmptyMessage(MSG_OK);
					} catch (Exception e) {
						m_ErrorMsg = e.getMessage();
						m_Handler.sendEmptyMessage(0);
					}
				}
			}).start();
		}
	}

	/**
	 * Holds the activity weakly so queued messages do not keep a closed screen alive.
	 */
	static class MyHandler extends Handler {
		WeakReference<UserGetPasswordActivity> mActivity;

		MyHandler(UserGetPasswordActivity activity) {
			mActivity = new WeakReference<UserGetPasswordActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			UserGetPasswordActivity theActivity = mActivity.get();
			// The activity may already have been collected
			if (theActivity == null) {
				return;
			}
			if (msg.what == MSG_OK) {
				Toast.makeText(theActivity, "密码已发送至你的注册邮箱", Toast.LENGTH_SHORT)
						.show();
				theActivity.finish();
			} else {
				// 弹出错误提示信息
				Toast.makeText(theActivity, m_ErrorMsg, Toast.LENGTH_SHORT)
						.show();
				theActivity.btnSubmit.setEnabled(true);
			}
			super.handleMessage(msg);
		}
	}
}
