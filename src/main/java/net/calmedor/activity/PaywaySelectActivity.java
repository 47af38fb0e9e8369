/*
 * Shows the coin amount and price of a BuyIntegration passed in by the launching intent and lets
 * the user choose among three payment routes. Taps reach the base activity's touch-up callback,
 * which posts a message to a local handler, and a one-shot flag lets only the first payment choice
 * through. Two routes open their own payment activity with the propsid and close this screen. The
 * Alipay route posts a message to the base activity's handler, then requests sign data in the
 * background. When that request ends, it opens AlipayActivity only if both strings came back
 * non-empty.
 */
package net.calmedor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import net.calmedor.alipay.AlipayActivity;
import net.calmedor.dao.IntegrationDao;
import net.calmedor.view.LinearLayoutC;
import net.calmedor.vo.BuyIntegration;
import net.calmedor.vo.MyApplication;

public class PaywaySelectActivity extends BaseActivity {

	public static final int HANDLER_MSG_ONE = 0;
	public static final int HANDLER_MSG_TWO = 1;
	public static final int HANDLER_MSG_THREE = 2;
	
	/**
	 * Set by the first payment choice and never reset, so later taps on any payment item are
	 * ignored until this screen finishes.
	 */
	private boolean m_bIsRun = false;
	private BuyIntegration integration;
	private Bundle bundle_;
	private Handler handler;
	private TextView top_title;
	private TextView top_point;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(homeLayout);
		
		layoutC = (LinearLayoutC) getLayoutInflater().inflate(
				R.layout.pay_way_layout, null, false);
		homeLayout.addView(layoutC);
		
		// The launching intent must carry a "bundle" extra holding a BuyIntegration under "obj";
		// without it the lines below throw.
		bundle_ = this.getIntent().getBundleExtra("bundle");
		integration = (BuyIntegration)bundle_.getSerializable("obj");
		
		top_title = (TextView) layoutC.findViewById(R.id.top_title);
		top_title.setText(R.string.payway);
		
		top_point = (TextView) layoutC.findViewById(R.id.buy_select_totalpoint);
		top_point.setText("您正在购买"+integration.getScore()+"空空币("+integration.getPrice()+"元)，请选择支付方式!");
		
		layoutC.findViewById(R.id.top_back).setOnTouchListener(
				m_OnTouchlistener);
		layoutC.findViewById(R.id.alipay).setOnTouchListener(
				m_OnTouchlistener);
		layoutC.findViewById(R.id.shenzhoupay).setOnTouchListener(
				m_OnTouchlistener);
		layoutC.findViewById(R.id.yeepay).setOnTouchListener(
				m_OnTouchlistener);

		m_OnTouchUpCallback = new OnTouchUpCallback() {

			@Override
			public void onTouchUpToClick() {
				// The tapped view's id is read from the static BaseActivity.m_SelectedItemID
				// rather than passed in.
				switch (BaseActivity.m_SelectedItemID) {
				case R.id.top_back:
					finish();
					break;
				case R.id.alipay:
					if (!m_bIsRun) {
						m_bIsRun = true;
						handler.sendEmptyMessage(HANDLER_MSG_ONE);
					}
					break;
				case R.id.shenzhoupay:
					if (!m_bIsRun) {
						m_bIsRun = true;
						handler.sendEmptyMessage(HANDLER_MSG_TWO);
					}
					break;
				case R.id.yeepay:
					if (!m_bIsRun) {
						m_bIsRun = true;
						handler.sendEmptyMessage(HANDLER_MSG_THREE);
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onTouchUpToTurn(boolean islefttorightturn) {

			}
		};
		
		
		// Returning false lets the handler's own handleMessage run after this callback.
		handler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLER_MSG_ONE:					
					// Sends message 9001 with action 8001 and the home layout to the base
					// activity's handler before the request starts; onPostExecute later dismisses
					// the pop view dialog if it is showing.
					Message msg_ = new Message();
					Bundle tmpBundle = new Bundle();
					tmpBundle.putInt("action1", 8001);
					msg_.what = 9001;
					msg_.obj = getHomeLayout();
					msg_.setData(tmpBundle);
					getHandler().sendMessage(msg_);
					new DoTask().execute();
					break;
				case HANDLER_MSG_TWO:
					// Only the propsid is forwarded; the payment activity works from it alone.
					Intent intent = new Intent();
					intent.putExtra("propsid", integration.getPropsid());
					intent.setClass(PaywaySelectActivity.this, ShenZhouPayActivity.class);
					startActivity(intent);
					finish();
					break;
				case HANDLER_MSG_THREE:
					Intent intent_yeepay = new Intent();
					intent_yeepay.putExtra("propsid", integration.getPropsid());
					intent_yeepay.setClass(PaywaySelectActivity.this, YeePayActivity.class);
					startActivity(intent_yeepay);
					finish();
					break;
				}
				return false;
			}
		});
		
	
	}
	
	private class DoTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("userid", MyApplication.getUserinfo().getUserid());
			param.put("propsid", integration.getPropsid());
			param.put("buytype", 1);
			// Starts as two nulls, so if the request throws, the null pair is returned and
			// onPostExecute skips Alipay.
			String info[] = new String[2];
			try {
				info = IntegrationDao.sendBuyIntegrationForAlipay(param);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
		}

		@Override
		protected void onPostExecute(String[] result) {
			if (getPopViewDialog() != null && getPopViewDialog().isShowing()) {
				getPopViewDialog().dismiss();
			}
			// a failed request leaves the sign fields null
			if (result[0] != null && result[1] != null
					&& !"".equals(result[0]) && !"".equals(result[1])) {
				// Both strings must be non-empty; for example, a sign with an empty signData
				// finishes without opening AlipayActivity.
				Intent intent = new Intent();
				m_Bundle = new Bundle();
				m_Bundle.putString("sign", result[0]);
				m_Bundle.putString("signData", result[1]);
				intent.setClass(PaywaySelectActivity.this, AlipayActivity.class);

				startActivity(intent);

			}
			// Runs whether or not AlipayActivity was started, so a failed request simply closes
			// this screen.
			finish();
			super.onPostExecute(result);
		}

	}
}
