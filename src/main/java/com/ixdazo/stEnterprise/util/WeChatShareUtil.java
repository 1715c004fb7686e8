/*
 * Shares a link as plain text by sending an ACTION_SEND intent straight to a named WeChat
 * activity, with no WeChat SDK. One instance holds the application context. Each share first
 * checks that the WeChat package is installed and then reports whether the intent was started.
 */
package com.ixdazo.stEnterprise.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * 通过 Intent 把链接交给微信分享(不用微信 SDK)
 */
public class WeChatShareUtil {

	private static final String WX_PACKAGE = "com.tencent.mm";
	private static WeChatShareUtil instance;
	private final Context context;

	private WeChatShareUtil(Context context) {
		// Holding the application context keeps the singleton from keeping an activity alive.
		this.context = context.getApplicationContext();
	}

	public static synchronized WeChatShareUtil getInstance(Context context) {
		if (instance == null) {
			instance = new WeChatShareUtil(context);
		}
		return instance;
	}

	/** 是否安装了微信 */
	public boolean isSupportWX() {
		try {
			context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** 分享链接, scene 0 好友, 1 朋友圈; 文字分享不带图片 */
	public boolean shareUrl(String url, String title, Bitmap bitmap, String description, int scene) {
		if (!isSupportWX()) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		// Scene 1 targets the timeline screen; any other value, 0 included, targets the chat share
		// screen.
		intent.setComponent(new ComponentName(WX_PACKAGE, scene == 1
				? "com.tencent.mm.ui.tools.ShareToTimeLineUI" : "com.tencent.mm.ui.tools.ShareImgUI"));
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + description + "\n" + url);
		// Needed because the application context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
