package net.calmedor.alipay;

import android.os.Bundle;
import android.widget.Toast;

import local.alipay.AlipayClient;

import net.calmedor.activity.BaseActivity;
import net.calmedor.activity.R;
import net.calmedor.util.LogUtil;

/**
 * Hands the signed order (sign, signData from the "bundle" extra) to the Alipay client. Points are credited by
 * the server only after a completed payment; on any other outcome the user is told and the screen closes.
 */
public class AlipayActivity extends BaseActivity {
	private final String TAG = "AlipayActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alipay);

		Bundle bundle = getIntent().getBundleExtra("bundle");
		final String sign = bundle.getString("sign");
		final String signData = bundle.getString("signData");

		new Thread(new Runnable() {
			@Override
			public void run() {
				final int result = AlipayClient.pay(signData, sign);
				LogUtil.d(TAG, "pay result=" + result);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result == AlipayClient.RESULT_UNPAID) {
							Toast.makeText(AlipayActivity.this, "支付未完成", Toast.LENGTH_SHORT).show();
						}
						finish();
					}
				});
			}
		}).start();
	}
}
