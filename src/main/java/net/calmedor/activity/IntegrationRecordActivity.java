/*
 * Shows a user's score history in two tabs, "all" and "buy", each with its own list view and page
 * counter, fetched one page at a time from a server. After a 50 ms delay onCreate checks the
 * network, asks the base class to show a loading dialog, and starts GetRecordListTask. On the
 * background thread the task runs getRecordList, which fetches the current tab's page into a fresh
 * list, wraps it in a new adapter and messages the handler. On the main thread the handler sets
 * the "more" footer and attaches the adapter to the visible list. Tab buttons switch m_nType
 * before refetching, and the footer asks for the next page.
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

import net.calmedor.adapter.IntegrationAllRecordListAdapter;
import net.calmedor.dao.IntegrationDao;
import net.calmedor.util.LogUtil;
import net.calmedor.util.NetworkUtil;
import net.calmedor.view.LinearLayoutC;
import net.calmedor.view.LinearLayoutForBuyRecordList;
import net.calmedor.view.MyScrollView;
import net.calmedor.vo.Integral;
import net.calmedor.vo.MyApplication;

public class IntegrationRecordActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "IntegrationRecordActivity";

	Button button_all_record, button_buy_record;
	private IntegrationAllRecordListAdapter all_record_adapter;
	private LinearLayoutForBuyRecordList recordList,recordList1;
	private TextView top_title;

	/**
	 * page serves tab 1 and page1 serves tab 2. count is the page size sent to the server, size is
	 * the number of records the last fetch returned, and m_nType is 1 for the all tab and 2 for
	 * the buy tab.
	 */
	private int page = 1, page1 = 1, count = 10, size = 0, m_nType = 1;
	/**
	 * Replaced by the list of each fetch, so it holds only the latest page.
	 */
	public List<Integral> integrals = new ArrayList<Integral>();
	/**
	 * Gates taps on the "more" footer. It is cleared when such a tap starts a load and set again
	 * once getRecordList's fetch has returned or failed.
	 */
	private boolean m_bIsComment = true;

	/**
	 * Created on the main thread in onCreate, so its callback runs there even when getRecordList
	 * sends the message from the background task.
	 */
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(homeLayout);
		layoutC = (LinearLayoutC) getLayoutInflater().inflate(R.layout.integration_record_layout, null, false);
		homeLayout.addView(layoutC);
		top_title = (TextView)layoutC.findViewById(R.id.top_title);
		top_title.setText(R.string.more_person_item_myscore_record);
		layoutC.findViewById(R.id.top_back).setOnClickListener(this);

		// Clicks on these views are handled in m_OnTouchUpCallback below, keyed on
		// m_SelectedItemID.
		layoutC.findViewById(R.id.integration_record_more).setOnTouchListener(m_OnTouchlistener);

		button_all_record = (Button) layoutC.findViewById(R.id.filter_all_record);
		button_all_record.setOnTouchListener(m_OnTouchlistener);
		button_buy_record = (Button) layoutC.findViewById(R.id.filter_buy_record);
		button_buy_record.setOnTouchListener(m_OnTouchlistener);

		recordList = (LinearLayoutForBuyRecordList) layoutC.findViewById(R.id.integration_record_list);
		recordList1 = (LinearLayoutForBuyRecordList) layoutC.findViewById(R.id.integration_record1_list);
		setScrollView((MyScrollView) layoutC.findViewById(R.id.record_scrollView));

		m_OnTouchUpCallback = new OnTouchUpCallback() {
			@Override
			public void onTouchUpToTurn(boolean bLeftOrRight) {
			}

			@Override
			public void onTouchUpToClick() {
				switch (m_SelectedItemID) {
				case R.id.filter_all_record:
					// m_nType must be set here before the task starts, because getRecordList reads
					// it to pick the endpoint, page counter and list view. The tab's page counter
					// is not reset.
					updateFilterButtonBackground(R.id.filter_all_record);
					new GetRecordListTask().execute();
					break;
				case R.id.filter_buy_record:
					updateFilterButtonBackground(R.id.filter_buy_record);
					new GetRecordListTask().execute();
					break;
				case R.id.integration_record_more:
					// While a load is running the flag is false, so repeated taps do not start
					// overlapping tasks.
					if (m_bIsComment) {
						m_bIsComment = false;
						View view = layoutC.findViewById(R.id.integration_record_more);
						// The progress bar replaces the "more" text until the handler or the error
						// path in getRecordList puts the text back.
						view.findViewById(R.id.pbloadingbar).setVisibility(View.VISIBLE);
						view.findViewById(R.id.tvmore).setVisibility(View.GONE); 
						new GetRecordListTask().execute();
					}
					break;
				}

			}
		};

		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// A full page (size 10 of count 10) may have more after it, so the "more" text is
				// shown. An empty result keeps the footer but hides its text and bar. A partial
				// page such as 4 of 10 is taken as the last page and hides the footer.
				if (size == count) {
					layoutC.findViewById(R.id.pbloadingbar).setVisibility(View.GONE);
					layoutC.findViewById(R.id.tvmore).setVisibility(View.VISIBLE);
					layoutC.findViewById(R.id.integration_record_more).setVisibility(View.VISIBLE);
				} else if (size == 0) {
					layoutC.findViewById(R.id.integration_record_more).setVisibility(View.VISIBLE);
					layoutC.findViewById(R.id.tvmore).setVisibility(View.GONE);
					layoutC.findViewById(R.id.pbloadingbar).setVisibility(View.GONE);
				} else {
					layoutC.findViewById(R.id.integration_record_more).setVisibility(View.GONE);
				}
				// The adapter is new after every fetch, so it is attached again to whichever tab's
				// list is current.
				if(m_nType == 1){
					recordList.setAdapter(all_record_adapter, false);
				}else{
					recordList1.setAdapter(all_record_adapter, false);
				}
				all_record_adapter.notifyDataSetChanged();
				
				// Returning false passes the message on to the Handler's own handleMessage, which
				// this plain Handler leaves as it is.
				return false;
			}
		});
		// The delay puts the first load after onCreate has returned. With no network only a toast
		// appears and nothing is fetched.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (NetworkUtil.checkAndSetNetwork()) {
					Message msg = new Message();
					Bundle bundle_ = new Bundle();
					// The dialog is requested through BaseActivity's shared handler.
					// GetRecordListTask.onPostExecute dismisses getPopViewDialog() if it is
					// showing.
					bundle_.putInt("action1", DIALOG_ACTION_LOADING);
					msg.what = MESSAGE_DIALOG;
					msg.obj = getHomeLayout();
					msg.setData(bundle_);
					BaseActivity.getHandler().sendMessage(msg);
					InitUI();
				} else {
					Toast.makeText(IntegrationRecordActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
				}
			}
		}, 50);

	}

	/**
	 * Runs on the AsyncTask background thread, so it changes no views directly. Results go to the
	 * main thread through handler.
	 */
	private void getRecordList() {
		try {
			Map<String, Object> param = new HashMap<String, Object>();
			// Any exception here, including one from a missing user info, ends in the catch below.
			param.put("userid", MyApplication.getUserinfo().getUserid());
			if(m_nType == 1){
				param.put("page", page);
			}else{
				param.put("page", page1);
			}
			param.put("count", count);
			// Each fetch fills a new list, so the adapter shows only the latest page,
			// not an accumulation.
			List<Integral> fetched = new ArrayList<Integral>();
			// Reset so that a call that throws does not leave the previous page's count behind.
			size = 0;
			if(m_nType == 1){
				// The return value is the number of records placed into fetched. Each tab has its
				// own endpoint.
				size = IntegrationDao.getIntegrationRecordList(param, fetched,"http://api.example/SolaService/integraldetailed");
			}else{
				size = IntegrationDao.getIntegrationRecordList(param, fetched,"http://api.example/SolaService/buyintegraldetailed");
			}
			
			// The page advances only when records arrived. If page 3 returns nothing, page stays 3
			// and the next tap asks for page 3 again.
			if (size != 0) {
				if(m_nType == 1){
					page++;
				}else{
					page1++;
				}
			}
			// Lets the footer start another load.
			m_bIsComment = true;

			integrals = fetched;
			all_record_adapter = new IntegrationAllRecordListAdapter(IntegrationRecordActivity.this,
					R.layout.listitem_integration_record, fetched);
			// The callback ignores the message code and reads size, m_nType and all_record_adapter
			// instead.
			handler.sendEmptyMessage(1);

		} catch (Exception e) {
			LogUtil.e(TAG, "initData-Error=" + e);
			m_bIsComment = true;
			// On failure the list stays as it was. Only the footer is restored, posted so that the
			// view change runs on the main thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					layoutC.findViewById(R.id.pbloadingbar).setVisibility(View.GONE);
					layoutC.findViewById(R.id.tvmore).setVisibility(View.VISIBLE);
				}
			});
		}
	}

	/**
	 * doInBackground does the fetch off the main thread. onPostExecute runs on the main thread and
	 * closes the loading dialog whether the fetch worked or not.
	 */
	private class GetRecordListTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			getRecordList();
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

	/**
	 * Sets m_nType from the pressed button, styles the two buttons, shows that tab's list and
	 * hides the other. An id other than the two filters leaves m_nType unchanged.
	 */
	private void updateFilterButtonBackground(int nFilterType) {
		switch (nFilterType) {
		case R.id.filter_all_record:
			m_nType = 1;
			button_all_record.setBackgroundResource(R.drawable.collection_left);
			button_buy_record.setBackgroundResource(R.drawable.collection_right_c);
			button_all_record.setTextColor(getResources().getColor(R.color.white));
			button_buy_record.setTextColor(getResources().getColor(R.color.black90));
			break;
		case R.id.filter_buy_record:
			m_nType = 2;
			button_all_record.setBackgroundResource(R.drawable.collection_left_c);
			button_buy_record.setBackgroundResource(R.drawable.collection_right);
			button_buy_record.setTextColor(getResources().getColor(R.color.white));
			button_all_record.setTextColor(getResources().getColor(R.color.black90));
			break;
		}
		
		if(m_nType == 1){
			recordList.setVisibility(View.VISIBLE);
			recordList1.setVisibility(View.GONE);
		}else{
			recordList1.setVisibility(View.VISIBLE);
			recordList.setVisibility(View.GONE);
		}

		// Clears the footer's text and bar. The handler sets them again once the fetch finishes.
		layoutC.findViewById(R.id.tvmore).setVisibility(View.GONE);
		layoutC.findViewById(R.id.pbloadingbar).setVisibility(View.GONE);
		
	}

	/**
	 * Starts the first fetch, for tab 1 because m_nType starts at 1.
	 */
	private void InitUI() {
		new GetRecordListTask().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.btn_coin_history:
			Intent intent = new Intent(this, PaywaySelectActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
