/*
 * Collects a prepaid card's serial number, password, face value and card type, sends them through
 * IntegrationDao on a background task, then polls for the payment result. onCreate builds the
 * form; the submit listener validates the fields, posts what 9001 to BASE_ACTIVITY's handler, sets
 * m_bIsRun and sends message 0 to the local handler, which starts DoTask. DoTask's onPostExecute
 * dismisses the popup dialog, passes a pay id to CheckThread or posts what 9000, and then finishes
 * the activity. CheckThread queries checkIntegrationinfo after a 2 s wait, and on code 201 a
 * second thread re-queries up to five times, one second apart.
 */
package net.calmedor.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import net.calmedor.dao.IntegrationDao;
import net.calmedor.util.LogUtil;
import net.calmedor.view.LinearLayoutC;
import net.calmedor.view.MyScrollView;
import net.calmedor.vo.MyApplication;

public class YeePayActivity extends BaseActivity {

	/**
	 * Created at the end of onCreate; the submit listener can use it because clicks are only
	 * delivered after onCreate has returned.
	 */
	private Handler handler;

	private TextView top_title;
	private Spinner yeepay_denomination;
	private EditText yeepay_account;
	private EditText yeepay_password;
	private EditText yeepay_cardmoney;
	ArrayAdapter<String> adapter;// 数据源

	private final String TAG = "ShenZhouPayActivity";
	/**
	 * Card-type code from column 0 of res for the selected spinner row; it stays empty until
	 * onItemSelected first fires, and submit refuses an empty value.
	 */
	private String frpid = "";

	/**
	 * Read from the launching intent and sent unchanged as "propsid"; it is -100 when the extra is
	 * absent.
	 */
	private int propsid;

	/**
	 * Set true on the first valid submit and never reset in this class, so later taps are ignored
	 * until the activity finishes.
	 */
	private boolean m_bIsRun = false;
	
	// yeepay_denomination
	private String res[][] = {
			{ "JUNNET", "骏网一卡通" }, 
			{ "SNDACARD", "盛大卡" },
			{ "SZX", "神州行" }, 
			{ "ZHENGTU", "征途卡" },
			{ "QQCARD", "Q币卡" },
			{ "UNICOM", "联通卡" }, 
			{ "JIUYOU", "久游卡" },
			{ "YPCARD", "易宝e卡通" }, 
			{ "NETEASE", "网易卡" }, 
			{ "WANMEI", "完美卡" },
			{ "SOHU", "搜狐卡" }, 
			{ "TELECOM", "电信卡" }, 
			{ "ZONGYOU", "纵游一卡通" },
			{ "TIANXIA", "天下一卡通" }, 
			{ "TIANHONG", "天宏一卡通" } };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(homeLayout);
		layoutC = (LinearLayoutC) getLayoutInflater().inflate(
				R.layout.yeepay_layout, null, false);
		homeLayout.addView(layoutC);
		setScrollView((MyScrollView) layoutC
				.findViewById(R.id.yeepay_scrollview));

		propsid = getIntent().getIntExtra("propsid", -100);

		top_title = (TextView) layoutC.findViewById(R.id.top_title);
		top_title.setText(R.string.payway_yeepay);
		layoutC.findViewById(R.id.top_back).setOnTouchListener(
				m_OnTouchlistener);

		yeepay_account = (EditText) layoutC.findViewById(R.id.yeepay_account);
		yeepay_account.setOnTouchListener(m_OnTouchlistener);

		yeepay_password = (EditText) layoutC.findViewById(R.id.yeepay_password);
		yeepay_password.setOnTouchListener(m_OnTouchlistener);

		yeepay_cardmoney = (EditText) layoutC
				.findViewById(R.id.yeepay_cardmoney);
		yeepay_cardmoney.setOnTouchListener(m_OnTouchlistener);

		yeepay_denomination = (Spinner) layoutC
				.findViewById(R.id.yeepay_denomination);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // 下拉菜单的样式
		initAdapter();

		yeepay_denomination.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// ArrayAdapter returns the position as the row id, and initAdapter adds labels in
				// res order, so arg3 indexes res directly; picking the third row gives id 2 and
				// frpid res[2][0].
				frpid = res[(int) arg3][0];
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		layoutC.findViewById(R.id.yeepay_submit).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Stops a second tap from starting another DoTask while a request is
						// already under way.
						if (m_bIsRun) {
							return;
						}
						// Fields are checked in the order serial, password, face value, type; the
						// first failure shows its toast and returns, and text that is only spaces
						// counts as empty because of trim().
						if ("".equals(yeepay_account.getText().toString()
								.trim())) {
							Toast.makeText(YeePayActivity.this, "请输入序列号", 0)
									.show();
							return;
						}
						if ("".equals(yeepay_password.getText().toString()
								.trim())) {
							Toast.makeText(YeePayActivity.this, "请输入密码", 0)
									.show();
							return;
						}
						if ("".equals(yeepay_cardmoney.getText().toString()
								.trim())) {
							Toast.makeText(YeePayActivity.this, "请输入充值卡面额",
									0).show();
							return;
						}
						if ("".equals(frpid)) {
							Toast.makeText(YeePayActivity.this, "请输入充值卡类型",
									0).show();
							return;
						}
						// 显示弹出诧
						Message msg = new Message();
						Bundle bundle_ = new Bundle();
						bundle_.putInt("action1", 8001);
						msg.what = 9001;
						msg.obj = getHomeLayout();
						msg.setData(bundle_);
						// Posted before the request starts; onPostExecute later dismisses
						// getPopViewDialog() if it is showing.
						BASE_ACTIVITY.getHandler().sendMessage(msg);
						// 显示弹出诧
						m_bIsRun = true;
						// The request is started through the handler, so DoTask is executed on a
						// later pass of the main looper rather than inside the click callback.
						handler.sendEmptyMessage(0);
					}
				});

		// Only a touch-up on top_back does anything: it finishes the activity.
		m_OnTouchUpCallback = new OnTouchUpCallback() {

			@Override
			public void onTouchUpToTurn(boolean isShowLeftPage) {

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

		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					new DoTask().execute();
					break;
				}
				return false;
			}
		});

	}
	/**
	 * Clearing first keeps a repeated call from duplicating entries; spinner row i shows the label
	 * res[i][1].
	 */
	private void initAdapter() {

		adapter.clear();
		for (int i = 0; i < res.length; i++) {
			adapter.add(res[i][1]);
		}
		yeepay_denomination.setAdapter(adapter);

	}

	/**
	 * 验证方法
	 */
	private class CheckThread extends Thread {
		String payid = "";

		public CheckThread(String payid) {
			this.payid = payid;
			LogUtil.d(TAG, "payid=" + payid);
		}

		@Override
		public void run() {
			try {
				// Waits 2 s before the first query; an interrupt only prints the trace and the
				// query still runs.
				Thread.sleep(2000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("userid", MyApplication.getUserinfo().getUserid());
			param.put("payid", payid);
			param.put("buytype", 3);
			try {
				String result[] = IntegrationDao
						.checkIntegrationinfo(param);
				// An empty status code posts nothing, so the user gets no result message.
				if (!"".equals(result[0])) {
					// Code 201 hands the polling to a new thread and CheckThread itself ends.
					if ("201".equals(result[0])) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								// Up to five re-queries, each after a 1 s sleep; if all five
								// return 201, nothing is posted, and an interrupt or any exception
								// ends the loop silently.
								for (int i = 0; i < 5; i++) {
									try {
										Thread.sleep(1000);
										Map<String, Object> param = new HashMap<String, Object>();
										param.put("userid", MyApplication
												.getUserinfo().getUserid());
										param.put("payid", payid);
										param.put("buytype", 3);
										String result[] = IntegrationDao
												.checkIntegrationinfo(param);
										if ("201".equals(result[0])) {

										} else {
											// The first code other than 201 posts result[1] as
											// what 9000 and stops polling.
											Message msg = new Message();
											msg.what = 9000;
											msg.obj = result[1];
											BASE_ACTIVITY.getHandler()
													.sendMessage(msg);
											return;
										}
									} catch (InterruptedException e) {
										break;
									} catch (Exception e) {
										break;
									}
								}
							}
						}).start();
					} else {
						Message msg = new Message();
						msg.what = 9000;
						msg.obj = result[1];
						BASE_ACTIVITY.getHandler().sendMessage(msg);
					}
				}
			} catch (Exception e) {
				// Any exception from the first query posts a fixed failure text as what 9000
				// instead of a server message.
				LogUtil.e(TAG, "e=" + e);
				Message msg = new Message();
				msg.what = 9000;
				msg.obj = "支付结果查询失败";
				BASE_ACTIVITY.getHandler().sendMessage(msg);
			}
		}
	}

	// Do the long-running work in here
	private class DoTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("userid", MyApplication.getUserinfo().getUserid());
			param.put("propsid", propsid);
			// The card fields are put into the map as the Editable objects returned by getText(),
			// not as trimmed Strings.
			param.put("cardsn", yeepay_account.getText());
			param.put("cardpwd", yeepay_password.getText());
			param.put("cardmoney",	yeepay_cardmoney.getText());
			param.put("frpid", frpid);
			
			// Starts as three nulls; if the DAO throws, onPostExecute receives them and the null
			// check on result[0] shows the failure toast.
			String[] info = new String[3];
			try {
				info = IntegrationDao.sendBuyIntegrationForYeePay(param);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
		}
		// This is called when doInBackground() is finished
		@Override
		protected void onPostExecute(String[] result) {
			if (getPopViewDialog().isShowing()) {
				getPopViewDialog().dismiss();
			}
			// result[0] is the status code and result[1] the pay id; a missing or empty code shows
			// a failure toast, an empty pay id posts nothing. Code 200 hands the pay id to
			// CheckThread; any other code posts result[2] as what 9000.
			if (result[0] != null && !"".equals(result[0])) {
				if (!"".equals(result[1])) {
					if (Integer.valueOf(result[0]) == 200) {
						CheckThread thread = new CheckThread(result[1]);
						thread.start();
					} else {
						Message msg = new Message();
						msg.what = 9000;
						msg.obj = result[2];
						BASE_ACTIVITY.getHandler().sendMessage(msg);
					}
				}
			} else {
				Toast.makeText(YeePayActivity.this, "支付请求失败", Toast.LENGTH_SHORT).show();
			}
			// Runs on every path, so the activity closes while CheckThread may still be polling;
			// its results go to BASE_ACTIVITY's handler, not to this activity.
			finish();
			super.onPostExecute(result);
		}	}


}
