package net.calmedor.mm;

import android.app.Activity;
import android.app.ProgressDialog;

import mm.purchasesdk.Purchase;

/**
 * Orders through the MM purchase SDK. The constructor keeps the app id and key for IAPListener and starts the
 * SDK; order shows a progress dialog that IAPListener closes when the SDK reports back.
 */
public class Mmbilling {
	public static String APPID;
	public static String APPKEY;

	private Activity context;
	private Purchase purchase;
	private IAPListener mListener;
	private ProgressDialog mProgressDialog;

	public Mmbilling(Activity context, String appid, String appkey) {
		this.context = context;
		APPID = appid;
		APPKEY = appkey;
		IAPHandler iapHandler = new IAPHandler(context);
		mListener = new IAPListener(context, iapHandler, this);
		purchase = Purchase.getInstance();
		purchase.init(context, mListener);
	}

	public void order(String paycode) {
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage("请求中,请稍等...");
		mProgressDialog.show();
		purchase.order(context, paycode, mListener);
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
