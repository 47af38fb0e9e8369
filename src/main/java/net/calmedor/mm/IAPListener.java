/*
 * Receives mm.purchasesdk callbacks: init results go to the IAPHandler as message 10000 with the
 * SDK's reason text, while billing and query results become a result string printed to standard
 * output, after which the Mmbilling progress dialog is dismissed. A successful billing with an
 * extras map starts DoTask, which reports the purchase through IntegrationDao and, when the answer
 * holds two non-empty values, notifies BaseActivity's handler and finishes the Activity held as
 * context.
 */
package net.calmedor.mm;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import net.calmedor.activity.BaseActivity;
import net.calmedor.dao.IntegrationDao;
import net.calmedor.vo.MyApplication;

/**
 * The context passed in must be an Activity, because DoTask casts it to one in order to finish it.
 */
public class IAPListener implements OnPurchaseListener {
	private final String TAG = "IAPListener";
	private IAPHandler iapHandler;
	private Context context;
	private Mmbilling mmbilling;
	public IAPListener(Context context, IAPHandler iapHandler,Mmbilling mmbilling) {
		super();
		this.context = context;
		this.iapHandler = iapHandler;
		this.mmbilling = mmbilling;
	}

	@Override
	public void onAfterApply() {

	}

	@Override
	public void onAfterDownload() {

	}

	@Override
	public void onBeforeApply() {

	}

	@Override
	public void onBeforeDownload() {

	}

	@Override
	public void onInitFinish(int code) {
		Log.d(TAG, "Init finish, status code = " + code);
		// The message obj is the SDK's readable reason for the code, not the numeric code itself.
		Message message = iapHandler.obtainMessage(10000);

		String result = Purchase.getReason(code);

		message.obj = result;
		message.sendToTarget();

	}

	@Override
	public void onBillingFinish(int code, HashMap arg1) {
		Log.d(TAG, "billing finish, status code = " + code);
		String result = "订购结果：订购成功";
		iapHandler.obtainMessage(10001);

		// Only codes 102 and 104 take the success path; any other code replaces the whole text
		// with the SDK's reason for that code.
		if (code == 102 || code == 104) {

			if (arg1 != null) {

				// Each extra is appended only when it is non-null and not blank, so a map holding
				// just an OrderId adds a single part to the base text.
				String leftday = (String) arg1.get("LeftDay");

				if (leftday != null && leftday.trim().length() != 0)
					result += ",剩余时间 ： " + leftday;

				String orderId = (String) arg1.get("OrderId");
				if (orderId != null && orderId.trim().length() != 0)
					result += ",OrderID ： " + orderId;

				String paycode = (String) arg1.get("Paycode");
				if (paycode != null && paycode.trim().length() != 0)
					result += ",Paycode:" + paycode;

				String tradeID = (String) arg1.get("TradeID");
				if (tradeID != null && tradeID.trim().length() != 0)
					result += ",tradeID:" + tradeID;

				// The report starts whenever the map exists, even when paycode or tradeID was
				// blank; the app id, app key and paycode fill DoTask's productid1 to productid3 in
				// that order.
				new DoTask(Mmbilling.APPID,Mmbilling.APPKEY,paycode,tradeID,orderId).execute();
			}
			
		} else {
			result = "订购结果：" + Purchase.getReason(code);
		}
		
	      mmbilling.dismissProgressDialog();
	      System.out.println(result);
	}

	@Override
	public void onQueryFinish(int code, HashMap arg1) {
		Log.d(TAG, "license finish, status code = " + code);
		iapHandler.obtainMessage(10002);

		String result = "查询成功,该商品已购买";
		String paycode = "";
		// Only code 101 counts as already purchased; its extras are appended with the same
		// non-blank rule used for billing.
		if (code == 101) {
			// license验证成功
			String leftday = (String) arg1.get("LeftDay");
			if (leftday != null && leftday.trim().length() != 0)
				result += ",剩余时间 ： " + leftday;

			String orderId = (String) arg1.get("OrderId");
			if (orderId != null && orderId.trim().length() != 0)
				result += ",OrderID ： " + orderId;
			paycode = (String) arg1.get("Paycode");
			if (paycode != null && paycode.trim().length() != 0)
				result += ",Paycode:" + paycode;

		} else {
			result = "查询结果：" + Purchase.getReason(code);
		}
	      System.out.println(result);
	      mmbilling.dismissProgressDialog();
	      
	}

	private class DoTask extends AsyncTask<Void, Void, String[]> {
		private String tradeid,orderid,productid1,productid2,productid3;
		public DoTask(String productid1, String productid2,String productid3,String tradeid,String orderid) {
				super();
				this.productid1 = productid1;
				this.productid2 = productid2;
				this.productid3 = productid3;
				this.tradeid = tradeid;
				this.orderid = orderid;
		}
		@Override
		protected String[] doInBackground(Void... arg0) {
			Map<String, Object> param = new HashMap<String, Object>();
			// The user id is read from the application's current user info at the moment the
			// report runs.
			param.put("userid", MyApplication.getUserinfo().getUserid());
			param.put("productid1", productid1);
			param.put("productid2", productid2);
			param.put("productid3", productid3);
			param.put("tradeid", tradeid);
			param.put("orderid", orderid);
			// empty entries mark a failed request, so onPostExecute does nothing
			String[] info = new String[]{"",""};
			try {
				info = IntegrationDao.sendBuyIntegrationForMMbilling(param);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
		}
		
		@Override
		protected void onPostExecute(String[] result) {
			// Message 9000 carries only the second server value, and the Activity is finished
			// right after that message is queued.
			if(!"".equals(result[0])&&!"".equals(result[1])){
				Message msg = new Message();
				msg.what = 9000;
				msg.obj = result[1];
				BaseActivity.getHandler().sendMessage(msg);
				((Activity) context).finish();
			}
			super.onPostExecute(result);
		}
		
	}

}
