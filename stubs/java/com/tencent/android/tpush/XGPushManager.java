// Stand-in for the Tencent XG push SDK (a push service): registration gives the device a token, made once and kept in the
// "xg_stub" preferences; an activity counts as opened from a notification when its Intent carries EXTRA_PUSH_CLICKED.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class XGPushManager {
	/** Intent extra of a clicked notification; its value is the custom content. */
	public static final String EXTRA_PUSH_CLICKED = "xg_stub_clicked";

	public static void registerPush(Context context) {
		registerPush(context, null);
	}

	public static void registerPush(Context context, final XGIOperateCallback callback) {
		SharedPreferences sp = context.getSharedPreferences("xg_stub", Context.MODE_PRIVATE);
		String token = sp.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("token", token).commit();
		}
		final String t = token;
		// This stub always succeeds with a local token, where the XG SDK may call onFail.
		if (callback != null)
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess(t, 0);
				}
			});
	}

	public static XGPushClickedResult onActivityStarted(Activity activity) {
		Intent intent = activity.getIntent();
		String content = intent == null ? null : intent.getStringExtra(EXTRA_PUSH_CLICKED);
		if (content == null)
			return null;
		intent.removeExtra(EXTRA_PUSH_CLICKED); // a click is reported once
		return new XGPushClickedResult(content);
	}
}
