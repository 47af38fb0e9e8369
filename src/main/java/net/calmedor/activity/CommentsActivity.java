/*
 * Collects a text comment of up to 140 characters and a 1 to 5 star rating for a photo or video
 * whose id arrives in the "bundle" intent extra, and sends it in the background through
 * CommentDao. Touch callbacks handle the send button and the stars; star taps pass through a
 * Handler that repaints the star images. Sending shows a loading dialog and runs SendCommentsTask.
 * If the first result is "200", the text and rating go back to the caller with result code 1 and
 * the activity finishes; any other outcome shows a failure toast and allows another send.
 */
package net.calmedor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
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

public class CommentsActivity extends BaseActivity {
	private String TAG = "CommentsActivity";

	private EditText comments_content;
	private TextView comments_content_size;
	/**
	 * Id of the commented item: albid for photos, videoid for videos, or 0 when the type matches
	 * neither.
	 */
	private int resid = 0;
	/**
	 * Values the caller puts under "type"; any other value leaves resid at 0 and makes addComment
	 * send nothing and return null, so the send ends in a failure toast.
	 */
	public static int TYPE_PHOTOCOMMENT = 1;
	public static int TYPE_VIDEOCOMMENT = 2;
	private int m_typecomment = 0;

	/**
	 * A user who never taps a star sends a rating of 5.
	 */
	private int star = 5;
	private ImageView res[] = new ImageView[5];
	private String m_strcommentsContent;

	/**
	 * Both flags are cleared when a send starts and set again in onPostExecute or when the send is
	 * abandoned, so taps on send while a request is in flight are ignored.
	 */
	private boolean is_send = true;
	private boolean m_lock = true;
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(homeLayout);
		// Requires the "bundle" extra; Bundle.getInt returns 0 for a missing "type".
		m_Bundle = getIntent().getBundleExtra("bundle");
		m_typecomment = m_Bundle.getInt("type");
		if (m_typecomment == TYPE_PHOTOCOMMENT) {
			resid = m_Bundle.getInt("albid");
		} else if (m_typecomment == TYPE_VIDEOCOMMENT) {
			resid = m_Bundle.getInt("videoid");
		}
		layoutC = (LinearLayoutC) getLayoutInflater().inflate(
				R.layout.comments_layout, null, false);
		homeLayout.addView(layoutC);

		layoutC.findViewById(R.id.comments_top_back).setOnTouchListener(
				m_OnTouchlistener);
		layoutC.findViewById(R.id.comments_top_send).setOnTouchListener(
				m_OnTouchlistener);
		res[0] = (ImageView) layoutC.findViewById(R.id.comments_star1);
		res[0].setOnTouchListener(m_OnTouchlistener);
		res[1] = (ImageView) layoutC.findViewById(R.id.comments_star2);
		res[1].setOnTouchListener(m_OnTouchlistener);
		res[2] = (ImageView) layoutC.findViewById(R.id.comments_star3);
		res[2].setOnTouchListener(m_OnTouchlistener);
		res[3] = (ImageView) layoutC.findViewById(R.id.comments_star4);
		res[3].setOnTouchListener(m_OnTouchlistener);
		res[4] = (ImageView) layoutC.findViewById(R.id.comments_star5);
		res[4].setOnTouchListener(m_OnTouchlistener);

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
				// limit the comment to 140 characters and show how many remain
				int num = s.toString().length();
				// Text over 140 characters is cut back to the first 140 and the cursor moves to
				// the end. The remaining-count label is written only in the else branch; for
				// example, 100 characters shows 40.
				if (num > 140) {
					s.delete(140, s.toString().length());
					comments_content.setText(s);
					comments_content.setSelection(comments_content.getText()
							.length());
				} else {
					comments_content_size.setText("" + (140 - num));
				}

			}
		});
		m_OnTouchUpCallback = new OnTouchUpCallback() {
			@Override
			public void onTouchUpToTurn(boolean left) {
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
							// Only the exact empty string is rejected; whitespace-only text is
							// sent as typed.
							if ("".equals(m_strcommentsContent)) {
								m_lock = true;
								Toast.makeText(CommentsActivity.this, "请输入评论信息",
										Toast.LENGTH_SHORT).show();
							} else {
								if (is_send) {
									is_send = false;
									if (NetworkUtil.checkAndSetNetwork()) {
										// Asks the base activity's handler to show the loading
										// dialog over the home layout before the task starts;
										// onPostExecute dismisses it.
										Message msg = new Message();
										Bundle bundle_ = new Bundle();
										bundle_.putInt("action1", DIALOG_ACTION_LOADING);
										msg.what = MESSAGE_DIALOG;
										msg.obj = getHomeLayout();
										msg.setData(bundle_);
										getHandler().sendMessage(msg);
										new SendCommentsTask().execute();
									} else {
										// Without a network, both flags are reset so the user can
										// try again.
										is_send = true;
										m_lock = true;
										Toast.makeText(CommentsActivity.this,
												"网络连接错误", Toast.LENGTH_SHORT)
												.show();
									}
								}
							}
						}
						break;
					case R.id.comments_star1:
						star = 1;
						// The star level doubles as the message code, so the handler reads it
						// directly from msg.what.
						handler.sendEmptyMessage(star);
						break;
					case R.id.comments_star2:
						star = 2;
						handler.sendEmptyMessage(star);
						break;
					case R.id.comments_star3:
						star = 3;
						handler.sendEmptyMessage(star);
						break;
					case R.id.comments_star4:
						star = 4;
						handler.sendEmptyMessage(star);
						break;
					case R.id.comments_star5:
						star = 5;
						handler.sendEmptyMessage(star);
						break;
				}
			}
		};

		// Created after the callback is assigned, but the callback uses it only when a star is
		// tapped, after onCreate has returned.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				updateStar(msg.what);
				return false;
			}
		});
	}

	protected void updateStar(int starLevel) {
		for (int i = 0; i < res.length; i++) {
			// Fills the first starLevel images and empties the rest; for example, starLevel 3
			// fills indices 0 to 2 and empties 3 and 4.
			if (i + 1 <= starLevel) {
				res[i].setImageResource(R.drawable.comments_level_star);
			} else {

				res[i].setImageResource(R.drawable.comments_level_star_null);
			}
		}
	}

	private List<String> addComment() {
		List<String> list = null;
		try {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("userid", MyApplication.getUserinfo().getUserid());
			param.put("comments", m_strcommentsContent);
			param.put("fatherids", "");
			param.put("star", star);
			if (m_typecomment == TYPE_PHOTOCOMMENT) {
				param.put("albid", resid);
				list = CommentDao.addPhotoComment(param);
			} else if (m_typecomment == TYPE_VIDEOCOMMENT) {
				param.put("videoid", resid);
				list = CommentDao.addVideoComment(param);
			}
			LogUtil.i(TAG, "list=" + list);
		} catch (Exception ex) {
			// Any exception turns into a null result, which onPostExecute reports as a failed
			// comment.
			LogUtil.e(TAG, "initData-Error=" + ex);
			return null;
		}
		return list;
	}

	private class SendCommentsTask extends AsyncTask<Void, Void, List<String>> {
		@Override
		protected List<String> doInBackground(Void... params) {
			return addComment();
		}

		protected void onPostExecute(List<String> result) {

			// Flags are reset before checking the result, so every outcome, success or failure,
			// allows sending again.
			is_send = true;
			m_lock = true;
			if (getPopViewDialog() != null && getPopViewDialog().isShowing()) {
				getPopViewDialog().dismiss();
			}
			if (result != null) {
				if (result.size() > 0) {
					String code = result.get(0);
					// The first list entry is read as a status code; only "200" counts as success,
					// and a null list, an empty list or any other code shows the same failure
					// toast.
					if ("200".equals(code)) {
						Toast.makeText(CommentsActivity.this, "评论成功",
								Toast.LENGTH_SHORT).show();
						Intent _intent = new Intent();
						_intent.putExtra("m_strcommentsContent",
								m_strcommentsContent);
						_intent.putExtra("star", star);
						// Result code 1 carries the comment text and star count back to the
						// activity that started this one.
						setResult(1, _intent);
						finish();
					} else {
						Toast.makeText(CommentsActivity.this, "评论失败", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(CommentsActivity.this, "评论失败", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(CommentsActivity.this, "评论失败", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
}
