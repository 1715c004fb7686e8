/*
 * Handles a service error message: "401" clears the stored session and opens the login screen,
 * null gives a general network-failure toast, and any other text is shown as it is.
 */
package com.ixdazo.stEnterprise.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixdazo.stEnterprise.my.LoginActivity;
import com.ixdazo.stEnterprise.webservice.WebServiceUtil;

/**
 * 服务调用异常处理
 */
public class CposErrorUtil {

	public static void MyException(Context context, String message) {
		if ("401".equals(message)) {
			// 登录失效: 清除会话, 重新登录
			WebServiceUtil.phone = null;
			WebServiceUtil.token = null;
			// Also removes both keys from the "cpos" preferences so the cleared session does not
			// stay in that file; commit writes it at once.
			SharedPreferences.Editor editor = context.getSharedPreferences("cpos", Context.MODE_PRIVATE).edit();
			editor.remove("phone");
			editor.remove("token");
			editor.commit();
			ToastUtil.showMessage(context, "登录已失效，请重新登录");
			Intent intent = new Intent(context, LoginActivity.class);
			// Starting an activity from a context that is not an Activity needs
			// FLAG_ACTIVITY_NEW_TASK.
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		} else if (message == null) {
			ToastUtil.showMessage(context, "服务器网络通信发生故障,请联系工作人员");
		} else {
			ToastUtil.showMessage(context, message);
		}
	}
}
