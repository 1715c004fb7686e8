/*
 * Static helpers shared by the screens: intent extras, toasts, blank-string checks, login and
 * account state read from WebServiceUtil's static fields, minute-to-hour formatting, screen size,
 * string resources and package info.
 */
package com.ixdazo.stEnterprise.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.widget.Toast;

import com.ixdazo.stEnterprise.entity.Charge;
import com.ixdazo.stEnterprise.entity.Pile;
import com.ixdazo.stEnterprise.webservice.WebServiceUtil;

/**
 * 公共工具类
 */
public class CommonUtil {

	public static String getIntentByString(Intent intent, String key) {
		return intent.getStringExtra(key);
	}

	public static Charge getIntentCharge(Intent intent) {
		return (Charge) intent.getSerializableExtra("charge");
	}

	public static Pile getIntentPile(Intent intent) {
		return (Pile) intent.getSerializableExtra("pile");
	}

	public static void setBundleString(Intent intent, String key, String value) {
		intent.putExtra(key, value);
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static boolean isEmpty(String s) {
		// A string of only whitespace also counts as empty, e.g. "  " gives true.
		return s == null || s.trim().length() == 0;
	}

	/** 已登录: phone 与 token 都不为空 */
	public static boolean isLogin() {
		// Login state comes only from these two static fields; no server check is made here.
		return !isEmpty(WebServiceUtil.phone) && !isEmpty(WebServiceUtil.token);
	}

	/** 账户的显示状态, 没有时为 "0" */
	public static String getSysShowState() {
		if (WebServiceUtil.account == null || WebServiceUtil.account.getShowState() == null) {
			return "0";
		}
		return WebServiceUtil.account.getShowState();
	}

	/** 时长(分钟)转为整数, 无效时为 0 */
	private static int minutes(String time) {
		try {
			// Fractions are truncated, and null or non-numeric input falls to 0, e.g. "125.9"
			// gives 125 and "abc" gives 0.
			return (int) Double.parseDouble(time.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getHour(String time) {
		// Example: "125" gives 125 / 60 = "2" here and 125 % 60 = "5" in getMinute, so getHMTime
		// returns "2小时5分".
		return String.valueOf(minutes(time) / 60);
	}

	public static String getMinute(String time) {
		return String.valueOf(minutes(time) % 60);
	}

	public static String getHMTime(String len) {
		return getHour(len) + "小时" + getMinute(len) + "分";
	}

	public static Point getSize(Activity activity) {
		Point point = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(point);
		return point;
	}

	public static String getRString(Context context, int id) {
		return context.getResources().getString(id);
	}

	public static String getDeviceId(Context context) {
		return Build.SERIAL;
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
