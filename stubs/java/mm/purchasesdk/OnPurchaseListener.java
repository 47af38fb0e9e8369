// Stand-in for the China Mobile MM in-app purchase SDK interface mm.purchasesdk.OnPurchaseListener: the
// billing SDK's reports to the app.
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
	void onBeforeApply();

	void onAfterApply();

	void onBeforeDownload();

	void onAfterDownload();

	void onInitFinish(int code);

	void onBillingFinish(int code, HashMap map);

	void onQueryFinish(int code, HashMap map);
}
