/*
 * Classifies the active network: -1 when there is none or it is not connected, 0 for a mobile
 * connection, and 1 for any other type, such as wifi.
 */
package com.ixdazo.stEnterprise.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

	/** -1 无网络, 0 移动网络, 1 wifi(及其它非移动的连接) */
	public static int getNetWorkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? 0 : 1;
	}
}
