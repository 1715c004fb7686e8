/*
 * Checks on a background thread whether the saved session still belongs to this device, and clears
 * the shared login state in WebServiceUtil when it does not. onStart creates the progress dialog
 * and starts LoadAccountThread, which loads the account using the phone, enterprise code and token
 * held in WebServiceUtil and stores the result back in WebServiceUtil.account. The result is then
 * handled on the UI thread. A normal account tied to this device and marked logged in refreshes
 * phone, device_id and token; any other result empties phone and token.
 */
package com.ixdazo.stEnterprise;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixdazo.stEnterprise.dialog.CustomDialog;
import com.ixdazo.stEnterprise.entity.Account;
import com.ixdazo.stEnterprise.my.LoginActivity;
import com.ixdazo.stEnterprise.util.CposErrorUtil;
import com.ixdazo.stEnterprise.view.ProgersssDialog;
import com.ixdazo.stEnterprise.webservice.CposWebService;
import com.ixdazo.stEnterprise.webservice.WebServiceUtil;

/**
 * 重复登录检验
 *
 */
public class RepeatLoginedAction extends Activity {

	public ImageView backImageView;
	public ProgressBar progressBar;

	public CposWebService cposWebService;
	public ProgersssDialog progersssDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate, which runs before onStart, so LoadAccountThread finds it set.
		cposWebService = new CposWebService();
	}

	@Override
	protected void onStart() {
		super.onStart();

		progersssDialog = new ProgersssDialog(RepeatLoginedAction.this);
		new Thread(new LoadAccountThread()).start();
	}

	class LoadAccountThread implements Runnable {
		@Override
		public void run() {
			try {
				// 设备序列号
				String deviceId = Build.SERIAL;
				// 查询账户信息
				WebServiceUtil.account = cposWebService.loadAccount(WebServiceUtil.phone, WebServiceUtil.enterpriseCode,
						WebServiceUtil.token);
				// Copied into a final local so the UI-thread runnable sees this load's result even
				// if WebServiceUtil.account is replaced in the meantime.
				final Account account = WebServiceUtil.account;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// 正常
						if (account != null && account.getState() != null && "0".equals(account.getState())) {

							// Both checks must pass; for example, a state "0" account whose
							// deviceId differs from this serial goes to the else branch and shows
							// the prompt to log in again.
							if (deviceId.equals(account.getDeviceId()) && "1".equals(account.getLoginState())) {
								WebServiceUtil.phone = account.getUid();
								WebServiceUtil.device_id = deviceId;
								WebServiceUtil.token = account.getToken();
							} else {
								// 重新登录
								WebServiceUtil.phone = "";
								WebServiceUtil.token = "";
								CustomDialog.Builder builder = new CustomDialog.Builder(RepeatLoginedAction.this);
								builder.setMessage("您的账号在另一台设备登录，请重新登录!");
								builder.setPositiveButton("取消", new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();

									}
								});
								builder.setNegativeButton("确定", new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										Intent intent = new Intent(RepeatLoginedAction.this, LoginActivity.class);
										startActivity(intent);
									}
								});
								builder.create().show();
							}
						} else {
							// A null account, a null state or any state other than "0" clears the
							// session without a dialog.
							WebServiceUtil.phone = "";
							WebServiceUtil.token = "";
						}
					}
				});

			} catch (final Exception e) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						CposErrorUtil.MyException(RepeatLoginedAction.this, e.getMessage());
					}
				});
			} finally {

				// Posted from finally, so the progress dialog is dismissed whether the load
				// succeeded or threw.
				RepeatLoginedAction.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (progersssDialog != null) {
							progersssDialog.dismiss();
						}
					}
				});
			}

		}
	}

}
