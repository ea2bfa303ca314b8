/*
 * Classifies the current network connection as NONE, WIFI or MOBILE and holds an activity set
 * through SetActivity.
 */
package kr.co.lorsanix.ysu;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

public class Util {
	static final public int NONE = 0;
	static final public int WIFI = 1;
	static final public int MOBILE = 2;

	static Activity activity = null;

	public static void SetActivity(Activity act) {
		activity = act;
	}

	/**
	 * 인터넷 연결상태 확인하는 부분
	 */
	public static int CheckInternet(Activity activity) {

		// The parameter shadows the static field, so the passed activity is used. Wi-Fi is tested
		// first, so when both are connected the result is WIFI; any exception is printed and
		// leaves NONE.
		int iReturn = NONE;

		try {
			final ConnectivityManager connectivityManager = (ConnectivityManager) activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).isConnected()) {
				iReturn = WIFI;
			} else if (connectivityManager.getNetworkInfo(
					ConnectivityManager.TYPE_MOBILE).isConnected()) {
				iReturn = MOBILE;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return iReturn;
	}
}
