/*
 * Handles connectivity-change broadcasts by reading the current state through NetUtil and passing
 * it to the single static listener held in BaseActivity. Other actions, or no listener set, are
 * ignored.
 */
package com.ixdazo.stEnterprise.br;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ixdazo.stEnterprise.BaseActivity;
import com.ixdazo.stEnterprise.util.NetUtil;

/**
 * 网络变化广播,通知当前界面
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && BaseActivity.listener != null) {
			BaseActivity.listener.onChangeListener(NetUtil.getNetWorkState(context));
		}
	}

	public interface NetChangeListener {
		/**
		 * netMobile is the value returned by NetUtil.getNetWorkState, passed on unchanged.
		 */
		void onChangeListener(int netMobile);
	}
}
