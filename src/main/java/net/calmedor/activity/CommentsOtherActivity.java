/*
 * Screen for writing a comment of up to 140 characters on either a trip or a news item, then
 * posting it in the background. onCreate reads the comment type and target id from the "bundle"
 * extra, builds the layout, caps the text length and wires the back and send taps. Send checks two
 * flags, asks the base handler to show a loading dialog and starts SendCommentsTask. That task
 * calls addComment off the UI thread, then resets the flags, dismisses the dialog and, on status
 * "200", returns the text with result code 1 and finishes.
 */
package net.calmedor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calmedor.dao.CommentDao;
import net.calmedor.util.LogUtil;
import net.calmedor.util.NetworkUtil;
import net.calmedor.view.LinearLayoutC;
import net.calmedor.vo.MyApplication;

/**
 * 编辑评论信息
 */

public class CommentsOtherActivity extends BaseActivity {
	private String TAG = "CommentsOtherActivity";

	/**
	 * These values are compared with the bundle's "type" int; any other value leaves resid at 0,
	 * and addComment then returns a null list, which shows the failure toast.
	 */
	public static int TYPE_TRIPCOMMENT = 1;// 评论类型 旅程评论
	public static int TYPE_INFORMATIONCOMMENT = 2;// 评论类型 资讯评论

	private EditText comments_content;// 评论内容
	private TextView comments_content_size;// 评论内容剩余字数

	private String m_strcommentsContent;// 评论内容

	private int resid = 0;// 资源id

	private int m_typecomment = 0;// 评论类型

	/**
	 * Both flags are cleared when a send starts and restored on empty text, on no network, or in
	 * onPostExecute, so taps while a request is running do nothing.
	 */
	private boolean is_send = true;
	private boolean m_lock = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(homeLayout);

		// 获取前活动传递过来的参数
		m_Bundle = getIntent().getBundleExtra("bundle");
		m_typecomment = m_Bundle.getInt("type");
		if (m_typecomment == TYPE_TRIPCOMMENT) {
			resid = m_Bundle.getInt("tripid");
		} else if (m_typecomment == TYPE_INFORMATIONCOMMENT) {
			resid = m_Bundle.getInt("newsid");
		}

		layoutC = (LinearLayoutC) getLayoutInflater().inflate(
				R.layout.commentsother_layout, null, false);
		homeLayout.addView(layoutC);

		// 添加对各个组件事件绑定
		layoutC.findViewById(R.id.comments_top_back).setOnTouchListener(
				m_OnTouchlistener);
		layoutC.findViewById(R.id.comments_top_send).setOnTouchListener(
				m_OnTouchlistener);

		comments_content = (EditText) layoutC
				.findViewById(R.id.comments_content);
		comments_content_size = (TextView) layoutC
				.findViewById(R.id.comments_content_size);

		comments_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int num = s.toString().length();
				// Pasting 150 characters deletes 140..150; the edit re-enters this watcher with
				// 140 characters, which takes the else branch and shows 0.
				if (num > 140) {
					s.delete(140, s.toString().length());
					comments_content.setText(s);
					comments_content.setSelection(comments_content.getText()
							.length());
				} else {
					// Remaining count, e.g. 25 typed characters shows "115".
					comments_content_size.setText(140 - num + "");
				}
			}
		});
		m_OnTouchUpCallback = new OnTouchUpCallback() {

			@Override
			public void onTouchUpToTurn(boolean isnext) {

			}

			@Override
			public void onTouchUpToClick() {
				switch (m_SelectedItemID) {
				case R.id.comments_top_back:
					finish();
					break;
				case R.id.comments_top_send:
					if (m_lock) {
						m_lock = false;
						m_strcommentsContent = comments_content.getText()
								.toString();
						// Only the empty string is rejected; whitespace-only text is sent.
						if ("".equals(m_strcommentsContent)) {
							m_lock = true;
							Toast.makeText(CommentsOtherActivity.this,
									"请输入评论信息", Toast.LENGTH_SHORT).show();
						} else {
							if (is_send) {
								is_send = false;
								if (NetworkUtil.checkAndSetNetwork()) {
									Message msg = new Message();
									Bundle bundle = new Bundle();
									// Asks the base handler to show a loading dialog over the home
									// layout; onPostExecute dismisses it.
									bundle.putInt("action1", DIALOG_ACTION_LOADING);
									msg.what = MESSAGE_DIALOG;
									msg.obj = getHomeLayout();
									msg.setData(bundle);
									getHandler().sendMessage(msg);
									new SendCommentsTask().execute();
								} else {
									// Restores both flags so the user can tap send again.
									is_send = true;
									m_lock = true;
									Toast.makeText(CommentsOtherActivity.this,
											"网络连接错误", Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
					break;
				default:
					break;
				}
			}
		};

	}

	/**
	 * 添加评论到网络
	 */
	private List<String> addComment() {
		// Runs on the task's background thread; any exception is logged and null is returned,
		// which onPostExecute treats as failure.
		try {
			List<String> list = null;
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("userid", MyApplication.getUserinfo().getUserid());
			param.put("replycontext", m_strcommentsContent);
			param.put("fatherids", "");

			if (m_typecomment == TYPE_TRIPCOMMENT) {
				param.put("tripid", resid);
				// The first element of the returned list is read as a status code in
				// onPostExecute.
				list = CommentDao.addTripComment(param);
			} else if (m_typecomment == TYPE_INFORMATIONCOMMENT) {
				param.put("newsid", resid);
				list = CommentDao.addInformationComment(param);
			}

			LogUtil.i(TAG, "list=" + list);
			return list;
		} catch (Exception e) {
			LogUtil.e(TAG, "initData-Error=" + e);
		}
		return null;

	}

	/**
	 * 发送评论
	 */
	private class SendCommentsTask extends
			AsyncTask<Void, Void, List<String>> {

		@Override
		protected List<String> doInBackground(Void... params) {

			return addComment();
		}

		@Override
		protected void onPostExecute(List<String> result) {
			// Flags are reset before the result is checked, so every outcome allows another send.
			is_send = true;
			m_lock = true;
			if (getPopViewDialog() != null && getPopViewDialog().isShowing()) {
				getPopViewDialog().dismiss();
			}

			if (result != null) {
				if (result.size() > 0) {
					String state = result.get(0);
					// Only "200" counts as success; a null list, an empty list or any other code
					// gives the same failure toast.
					if ("200".equals(state)) {
						Toast.makeText(CommentsOtherActivity.this, "评论成功",
								Toast.LENGTH_SHORT).show();

						Intent i = new Intent();
						i.putExtra("m_strcommentsContent", m_strcommentsContent);
						// Result code 1 and this extra carry the posted text back to the calling
						// activity.
						setResult(1, i);

						finish();
					} else {
						Toast.makeText(CommentsOtherActivity.this, "评论失败",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(CommentsOtherActivity.this, "评论失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(CommentsOtherActivity.this, "评论失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
