/*
 * Shows the user's score balance and a list of score packages to buy. onCreate resets the static
 * result pair to its pending state; after 50 ms, if online, it shows a loading dialog and starts
 * GetBuyCodeListTask. That task fills integrations and messages the handler, which attaches the
 * adapter and the click listener. Tapping a package opens PaywaySelectActivity with it and closes
 * this screen. onResume chooses the balance text from result, and while result is still pending it
 * starts getIntegration to query the balance.
 */
package net.calmedor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calmedor.adapter.BuyIntegrationListAdapter;
import net.calmedor.dao.IntegrationDao;
import net.calmedor.util.LogUtil;
import net.calmedor.util.NetworkUtil;
import net.calmedor.view.LinearLayoutC;
import net.calmedor.view.LinearLayoutForBuyCodeList;
import net.calmedor.vo.BuyIntegration;
import net.calmedor.vo.MyApplication;

public class MyIntegrationActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "MyIntegrationActivity";

	/**
	 * Static, so it is shared by all instances and outlives them. result[0] is a status: "0" means
	 * pending or failed, "200" means the score can be read from the user info, and any other value
	 * shows result[1].
	 */
	public static String[] result = { "0", "正在查询..." };
	private TextView tvCoinCount, top_title;
	private LinearLayoutForBuyCodeList buyCodeList;
	private BuyIntegrationListAdapter adapter;
	private Button btnCoinHistory;

	/**
	 * Filled in place by IntegrationDao and cleared in onDestroy. The clicked item's tag indexes
	 * into it.
	 */
	public List<BuyIntegration> integrations = new ArrayList<BuyIntegration>();

	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(homeLayout);
		layoutC = (LinearLayoutC) getLayoutInflater().inflate(R.layout.my_integration_layout, null, false);
		homeLayout.addView(layoutC);
		top_title = (TextView)layoutC.findViewById(R.id.top_title);
		top_title.setText(R.string.more_person_item_myscore);
		tvCoinCount = (TextView) findViewById(R.id.tv_coin_count);
		layoutC.findViewById(R.id.top_back).setOnClickListener(this);
		layoutC.findViewById(R.id.free_gold).setOnClickListener(this);
		buyCodeList = (LinearLayoutForBuyCodeList) layoutC.findViewById(R.id.buy_code_list);
		// Runs before onResume, so result is back at "0" on every creation and onResume starts a
		// fresh balance query.
		InitUI();
		
		m_OnTouchUpCallback = new OnTouchUpCallback() {
			@Override
			public void onTouchUpToTurn(boolean bLeftOrRight) {
			}
			@Override
			public void onTouchUpToClick() {
			}
		};

		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Sets the listener again each time a message arrives, replacing the previous one.
				addLinearListener();
				buyCodeList.setAdapter(adapter, false);
				adapter.notifyDataSetChanged();
				return false;
			}
		});
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (NetworkUtil.checkAndSetNetwork()) {
					Message msg = new Message();
					Bundle bundle_ = new Bundle();
					bundle_.putInt("action1", DIALOG_ACTION_LOADING);
					msg.what = MESSAGE_DIALOG;
					msg.obj = getHomeLayout();
					msg.setData(bundle_);
					BaseActivity.getHandler().sendMessage(msg);
					new GetBuyCodeListTask().execute();
				} else {
					Toast.makeText(MyIntegrationActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
				}
			}
		}, 50);

	}

	private void getBuyCodeList() {
		try {
			Map<String, Object> param = new HashMap<String, Object>();
			// Sends an empty parameter map, and the DAO fills integrations in place.
			IntegrationDao.getBuyIntegrationList(param, integrations);
			adapter = new BuyIntegrationListAdapter(MyIntegrationActivity.this, R.layout.listitem_coin_sale_layout,
					integrations);
			// Sent from the background thread. The callback runs on the main thread, where the
			// adapter is attached.
			handler.sendEmptyMessage(1);

		} catch (Exception e) {
			LogUtil.e(TAG, "initData-Error=" + e);
		}
	}

	private void addLinearListener() {
		buyCodeList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				m_Bundle = new Bundle();
				// The clicked view's tag must be an Integer index into integrations. A null tag
				// would fail when unboxed.
				m_Bundle.putSerializable("obj", integrations.get((Integer) v.getTag()));
				intent.putExtra("bundle", m_Bundle);
				intent.setClass(MyIntegrationActivity.this, PaywaySelectActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	private class GetBuyCodeListTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			getBuyCodeList();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (getPopViewDialog() != null && getPopViewDialog().isShowing()) {
				getPopViewDialog().dismiss();
			}
			super.onPostExecute(result);
		}
	}

	private void InitUI() {
		result[0] = "0";
		result[1] = "正在查询...";
		btnCoinHistory = (Button) findViewById(R.id.btn_coin_history);
		btnCoinHistory.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Pending ("0") shows the waiting text and starts the query. After a successful query
		// ("200") the score is shown, and any other status shows its message.
		if ("0".equals(result[0])) {
			tvCoinCount.setText(result[1]);
			new getIntegration().execute();
		} else if ("200".equals(result[0])) {
			tvCoinCount.setText(MyApplication.getUserinfo().getScore() + "");
		} else {
			tvCoinCount.setText(result[1]);
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.btn_coin_history:
			Intent intent = new Intent(this, IntegrationRecordActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Empties the list of packages held in place for this screen.
		integrations.clear();
		super.onDestroy();
	}

	private class getIntegration extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("userid", MyApplication.getUserinfo().getUserid());
			try {
				// If the call throws, the error text replaces the pending text.
				result = IntegrationDao.checkIntegration(param);
			} catch (Exception e) {
				LogUtil.e(TAG, "e=" + e);
				// result[0] is left unchanged, normally "0", so onPostExecute shows the message
				// through the "0" branch and the next onResume queries again.
				result[1] = "" + e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void data) {
			// Runs on the main thread and applies the same three cases as onResume to whatever
			// result now holds.
			if ("0".equals(result[0])) {
				tvCoinCount.setText(result[1]);
			} else if ("200".equals(result[0])) {
				tvCoinCount.setText(MyApplication.getUserinfo().getScore() + "");
			} else {
				tvCoinCount.setText(result[1]);
			}

			super.onPostExecute(data);
		}

	}
}
