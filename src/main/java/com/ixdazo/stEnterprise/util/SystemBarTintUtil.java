/*
 * On Android 4.4 and later, makes the status bar translucent, keeps the content below it and
 * paints the given colour behind it; earlier versions are left unchanged.
 */
package com.ixdazo.stEnterprise.util;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * 沉浸式状态栏
 */
public class SystemBarTintUtil {

	public static void setSystemBarByColor(Activity activity, int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// 内容留出状态栏的高度
			activity.findViewById(android.R.id.content).setFitsSystemWindows(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(activity);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(color);
		}
	}
}
