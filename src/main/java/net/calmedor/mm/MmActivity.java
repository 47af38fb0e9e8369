/*
 * Shows the user's score and a list of purchasable items, and starts an mm purchase when an item
 * is clicked. onCreate builds the view and launches GetBuyCodeListTask, which fills the
 * integrations list off the UI thread, builds the adapter and posts message 1; the handler then
 * binds the adapter, attaches the click listener and creates one Mmbilling from the first item's
 * productid1 and productid2. Each later click orders the clicked item's productid3 through that
 * single Mmbilling.
 */
package net.calmedor.mm;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calmedor.activity.BaseActivity;
import net.calmedor.activity.IntegrationRecordActivity;
import net.calmedor.activity.R;
import net.calmedor.adapter.BuyIntegrationListAdapter;
import net.calmedor.dao.IntegrationDao;
import net.calmedor.util.LogUtil;
import net.calmedor.view.LinearLayoutC;
import net.calmedor.view.LinearLayoutForBuyCodeList;
import net.calmedor.vo.BuyIntegration;
import net.calmedor.vo.MyApplication;

public class MmActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "MyIntegrationActivity";
	private Handler handler;
	private TextView top_title, tvCoinCount;
	private Button btnCoinHistory;
	private LinearLayoutForBuyCodeList buyCodeList;
	private BuyIntegrationListAdapter adapter;
	private Mmbilling mmbilling = null;
	/**
	 * 商品列表数据集
	 */
	public List<BuyIntegration> integrations = new ArrayList<BuyIntegration>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(homeLayout);

		layoutC = (LinearLayoutC) getLayoutInflater().inflate(R.layout.my_integration_layout, null, false);
		homeLayout.addView(layoutC);

		top_title = (TextView) layoutC.findViewById(R.id.top_title);
		top_title.setText(R.string.more_person_item_myscore);
		tvCoinCount = (TextView) findViewById(R.id.tv_coin_count);

		layoutC.findViewById(R.id.top_back).setOnTouchListener(m_OnTouchlistener);

		buyCodeList = (LinearLayoutForBuyCodeList) layoutC.findViewById(R.id.buy_code_list);
		InitUI();

		m_OnTouchUpCallback = new OnTouchUpCallback() {

			@Override
			public void onTouchUpToClick() {

				switch (m_SelectedItemID) {
				case R.id.top_back:

					finish();
					break;
				default:
					break;
				}
			}

			@Override
			public void onTouchUpToTurn(boolean isTurnRight) {

			}
		};

		// Created without a Looper on the thread running onCreate, so its callback runs on the UI
		// thread, where changing the list views is allowed.
		handler = new Handler(new Handler.Callback() {

			// 列表
			@Override
			public boolean handleMessage(Message msg) {

				addLinearListener();
				buyCodeList.setAdapter(adapter, false);
				adapter.notifyDataSetChanged();
				// Mmbilling is created here at most once and only when at least one item has
				// loaded; later messages reuse the existing instance.
				if (integrations.size() > 0 && mmbilling == null) {
					mmbilling = new Mmbilling(MmActivity.this,integrations.get(0).getProductid1(),integrations.get(0).getProductid2());
				}

				// Returning false lets the Handler's own handleMessage run as well after this
				// callback.
				return false;
			}

		});

	}

	
	private void getBuyCodeList() {
		try{
			Map<String, Object> param = new HashMap<String, Object>();

        	// The list is handed to the DAO and then to the adapter; if anything throws, the error
        	// is only logged and no message is posted, so the list is never bound.
        	IntegrationDao.getBuyIntegrationList(param, integrations);
			adapter = new BuyIntegrationListAdapter(this, R.layout.listitem_coin_sale_layout, integrations);
				
			// 使用handler发送一个通知消息,告诉程序,数据已经加载完成,发出此消息,通知Handler去处理消息
			handler.sendEmptyMessage(1);

		}catch (Exception e) {
			LogUtil.e(TAG, "initData-Error=" + e);
		}

	}
	

	private void addLinearListener() {
		buyCodeList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mmbilling != null) {
					// Each clicked view's tag must be an Integer index into integrations; a tag of
					// 2 orders the third item's productid3.
					mmbilling.order(integrations.get((Integer) v.getTag()).getProductid3());
				} else {
					// If the load message has not created Mmbilling yet, it is built here from the
					// first item, so the list must not be empty at click time.
					mmbilling = new Mmbilling(MmActivity.this,integrations.get(0).getProductid1(),integrations.get(0).getProductid2());
					mmbilling.order(integrations.get((Integer) v.getTag()).getProductid3());
				}

			}
		});
	}

	/**
	 * 初始化UI控件
	 */
	private void InitUI() {
		btnCoinHistory = (Button) findViewById(R.id.btn_coin_history);
		btnCoinHistory.setOnClickListener(this);

		new GetBuyCodeListTask().execute();
	}

	@Override
	protected void onResume() {
		// The score is reloaded from the user info on every resume, so a value changed on another
		// screen shows on return.
		tvCoinCount.setText(MyApplication.getUserinfo().getScore().toString());
		super.onResume();
	}

	private class GetBuyCodeListTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			getBuyCodeList();
			return null;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_coin_history: {
			Intent intent = new Intent(this, IntegrationRecordActivity.class);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		integrations.clear();
		super.onDestroy();
	}

}
