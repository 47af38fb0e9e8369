/*
 * Collects user feedback as a contact value and a message, then sends both to the server. A tap on
 * submit reaches m_OnTouchUpCallback, which calls postFeedback. postFeedback checks both fields,
 * disables the button and sends the request on a new thread. MyHandler reports the outcome on the
 * main thread: success closes the activity, failure re-enables the button. onResume fills the
 * contact field with the user's email each time.
 */
package net.calmedor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import net.calmedor.dao.MoreFeedbackDao;
import net.calmedor.view.LinearLayoutC;
import net.calmedor.vo.MyApplication;

public class MoreFeedbackActivity extends BaseActivity implements View.OnClickListener {

	private EditText editTextLink, editTextContent;
	private Button btnSend;
	/**
	 * Built on the main thread before the worker thread starts and read by that thread, with a new
	 * map on each submit.
	 */
	private Map<String, Object> m_param;
	private MyHandler m_Handler;

	/**
	 * MyHandler treats any code other than MSG_OK as a failure.
	 */
	private static final int MSG_OK = 1;
	private static final int MSG_ERROR = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(homeLayout);
		layoutC = (LinearLayoutC) getLayoutInflater().inflate(R.layout.more_feedback_layout, null, false);
		homeLayout.addView(layoutC);

		initUI();

		m_OnTouchUpCallback = new OnTouchUpCallback() {
			@Override
			public void onTouchUpToClick() {
				switch (m_SelectedItemID) {
				case R.id.feedbackBtnSubmit:
					postFeedback();
					break;
				}
			}

			@Override
			public void onTouchUpToTurn(boolean bLeftOrRight) {
			}
		};

		// Created on the main thread, so MyHandler.handleMessage runs there although the worker
		// thread sends the messages.
		m_Handler = new MyHandler(this);
	}

	private void initUI() {
		layoutC.findViewById(R.id.feedbackBtnBack).setOnClickListener(this);
		layoutC.findViewById(R.id.feedbackBtnSubmit).setOnTouchListener(m_OnTouchlistener);

		// The activity-wide lookup finds these views because layoutC was added to homeLayout, the
		// content view.
		editTextLink = (EditText) findViewById(R.id.editTextLink);
		editTextContent = (EditText) findViewById(R.id.editTextContent);
		btnSend = (Button) findViewById(R.id.feedbackBtnSubmit);
	}

	private void postFeedback() {
		String strLink = editTextLink.getText().toString().trim();
		String strContent = editTextContent.getText().toString().trim();

		// Both values are trimmed, so input made only of spaces counts as empty. The contact field
		// is checked first, so only the first empty field gets focus and a toast.
		if ("".equals(strLink)) {
			editTextLink.requestFocus();
			Toast.makeText(this, "请填写联系方式", Toast.LENGTH_SHORT).show();
		} else if ("".equals(strContent)) {
			editTextContent.requestFocus();
			Toast.makeText(this, "请填写您的宝贵意见", Toast.LENGTH_SHORT).show();
		} else {
			// Stays disabled until a failure message enables it again, which blocks duplicate
			// submissions. Success closes the activity instead.
			btnSend.setEnabled(false);
			m_param = new HashMap<String, Object>();
			m_param.put("userid", MyApplication.getUserinfo().getUserid());
			m_param.put("mobile", strLink);
			m_param.put("feedback", strContent);

			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean bFlag = MoreFeedbackDao.postFeedback(m_param);
					if (bFlag) {
						m_Handler.sendEmptyMessage(MSG_OK);
					} else {
						m_Handler.sendEmptyMessage(MSG_ERROR);
					}
				}
			}).start();
		}
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so text typed into the contact field is overwritten when the user
		// returns to the screen.
		editTextLink.setText(MyApplication.getUserinfo().getEmail().toString());
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedbackBtnBack:
			finish();
			break;
		}
	}

	/**
	 * Holds the activity only weakly, so a message still queued after the activity is gone does
	 * not keep it reachable.
	 */
	static class MyHandler extends Handler {
		WeakReference<MoreFeedbackActivity> mActivity;

		MyHandler(MoreFeedbackActivity activity) {
			mActivity = new WeakReference<MoreFeedbackActivity>(activity);
		}

		public void handleMessage(Message msg) {
			MoreFeedbackActivity theActivity = mActivity.get();
			// The activity may already have been collected
			if (theActivity == null) {
				return;
			}
			if (msg.what == MSG_OK) {
				Toast.makeText(theActivity, "感谢你的支持！", Toast.LENGTH_SHORT).show();
				theActivity.finish();
			} else {
				Toast.makeText(theActivity, "网络不太给力，请稍后再试", Toast.LENGTH_SHORT).show();
				theActivity.btnSend.setEnabled(true);
			}
			super.handleMessage(msg);
		}
	}

}
