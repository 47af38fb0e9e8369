/*
 * Checks the device's network through the connectivity service, either as a plain check, as a
 * check that shows a short toast on the base activity, or as the active network's type.
 */
package net.calmedor.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import net.calmedor.activity.BaseActivity;

public class NetworkUtil {
  //检测是否联网
	public static boolean checkAndSetNetwork() {
		// Uses BaseActivity's static activity reference for both the check and the toast.
		if (!checkNetwork(BaseActivity.BASE_ACTIVITY)) {
			Toast.makeText(
                    BaseActivity.BASE_ACTIVITY,
							"\u8bf7\u5148\u8054\u7f51",
							Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	/**
	 * Check Network
	 */
	public static boolean checkNetwork( Context mActivity) {

		ConnectivityManager cm = (ConnectivityManager) mActivity
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] ni = cm.getAllNetworkInfo();
			if (ni != null) {
				// Any connected network counts, of whatever type.
				for (int i = 0; i < ni.length; i++) {
					if (ni[i].isConnected()) {
						return true;

					}
				}

			}

		}

		return false;
	}
	/**
	 * Get Network type
	 */
	public int getNetWorkType(Activity mActivity) {
		ConnectivityManager connect = (ConnectivityManager) mActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Stays -1 when there is no service or no active network.
		int mNetWorkType = -1;
		if (connect != null) {
			NetworkInfo info = connect.getActiveNetworkInfo();
			if (info != null) {
				mNetWorkType = info.getType();

			}

		}
		return mNetWorkType;
	}
}
