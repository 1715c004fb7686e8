// Stand-in for the Tencent XG push SDK (a push service): the device token (null before registerPush).
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
	public static String getToken(Context context) {
		return context.getSharedPreferences("xg_stub", Context.MODE_PRIVATE).getString("token", null);
	}
}
