// Stand-in for the China Mobile MM in-app purchase SDK class mm.purchasesdk.Purchase (billing). A billing
// stand-in: it answers UNPAID. init reports back through onInitFinish; every order ends in onBillingFinish
// with ORDER_NOT_PAID and no order details. Reports come on the main thread.
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Purchase {
	public static final int INIT_OK = 100;
	public static final int ORDER_NOT_PAID = 401;

	private static Purchase s_Instance;

	private Purchase() {
	}

	public static synchronized Purchase getInstance() {
		if (s_Instance == null) {
			s_Instance = new Purchase();
		}
		return s_Instance;
	}

	public void init(Context context, final OnPurchaseListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onInitFinish(INIT_OK);
			}
		});
	}

	public void order(Context context, String paycode, final OnPurchaseListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onBillingFinish(ORDER_NOT_PAID, null);
			}
		});
	}

	public static String getReason(int code) {
		switch (code) {
		case INIT_OK:
			return "初始化成功";
		case ORDER_NOT_PAID:
			return "订购未完成，未付费";
		default:
			return "未知错误(" + code + ")";
		}
	}
}
