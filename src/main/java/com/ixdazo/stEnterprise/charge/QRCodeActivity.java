/*
 * Decides where a scan request leads by first asking the server for the logged-in account's
 * current charge state. The query runs on a background thread, and the result opens the QR
 * scanner, the settlement screen, or the live charging screen on the UI thread. The launching
 * activity name read in onCreate is forwarded to the scanner. Because onStop finishes the
 * activity, it does not stay in the back stack once the next screen covers it.
 */
package com.ixdazo.stEnterprise.charge;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ixdazo.stEnterprise.entity.Charge;
import com.ixdazo.stEnterprise.util.CommonUtil;
import com.ixdazo.stEnterprise.util.CposErrorUtil;
import com.ixdazo.stEnterprise.view.ProgersssDialog;
import com.ixdazo.stEnterprise.webservice.CposWebService;
import com.ixdazo.stEnterprise.webservice.WebServiceUtil;
import com.zxing.activity.CaptureActivity;

/**
 * 二维码扫描
 */
public class QRCodeActivity extends Activity {

	private ProgersssDialog progersssDialog;

	private CposWebService cposWebService;

	/** 扫码充电 */
	private static final int REQUECT_CODE_SDCARD = 2;

	/** 充电参数信息 */
	private Charge charge;

	private String activityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The value under the "HomeActivity" key is forwarded unchanged to CaptureActivity under
		// the same key.
		activityName = CommonUtil.getIntentByString(getIntent(), "HomeActivity");
		cposWebService = new CposWebService();
		progersssDialog = new ProgersssDialog(this);
		// The network query must not block the UI thread, so it runs in ChargeStateThread.
		new Thread(new ChargeStateThread()).start();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Finishing once stopped means back from the next screen skips this routing step.
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 reacts only to the first back press, not to key repeats from holding
		// it.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 扫码结果进入界面 */
	private class ChargeStateThread implements Runnable {

		@Override
		public void run() {
			try {
				// The phone and token come from the static WebServiceUtil. The result is stored in
				// the charge field and read later by the UI-thread runnable.
				charge = cposWebService.getAccountChargeMonitor(WebServiceUtil.phone, WebServiceUtil.token);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// 判断是否在充电
						if (charge == null || charge.getState() == null || charge.getChargeCount() == null || charge.getCurrentChargeNum() == null
								|| !"0".equals(charge.getState())) {
							// A failed query, any missing field, or a state other than "0" sends
							// the user to the scanner to start a new charge.
							Bundle bundle = new Bundle();
							Intent intent = new Intent(QRCodeActivity.this, CaptureActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							bundle.putString("HomeActivity", activityName);
							intent.putExtras(bundle);
							startActivity(intent);
						} else {
							// Only state "0" with both counts present reaches this point.
							String chargeCount = charge.getChargeCount();
							String currentChargeNum = charge.getCurrentChargeNum();
							// For example, chargeCount "3" and currentChargeNum "1" give 3 > 1, so
							// the scanner opens. "1" and "1" fall through to show the existing
							// session.
							if (Integer.parseInt(chargeCount) > Integer.parseInt(currentChargeNum)) {
								Bundle bundle = new Bundle();
								Intent intent = new Intent(QRCodeActivity.this, CaptureActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								bundle.putString("HomeActivity", activityName);
								intent.putExtras(bundle);
								startActivity(intent);
							} else {
								Bundle bundle = new Bundle();
								Intent intent = null;
								// Charge state "2" with pay state "0" goes to settlement, anything
								// else (a missing state too) to the live charging screen.
								if ("2".equals(charge.getChargeState()) && "0".equals(charge.getPayState())) {// 显示消费结算页面
									intent = new Intent(QRCodeActivity.this, ChargeSettlement.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								} else {
									intent = new Intent(QRCodeActivity.this, Charge2Activity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								}
								// Both targets get the same extras, including the whole Charge
								// object under "charge".
								bundle.putString("pileCode", charge.getPileCode());
								bundle.putString("chargeStartTime", charge.getChargeStartTime());
								bundle.putSerializable("charge", charge);
								bundle.putString("orderNo", charge.getOrderNo());
								bundle.putString("stationName", charge.getStationName());
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}
					}
				});
			} catch (final Exception e) {
				// Dialogs and activity changes in CposErrorUtil need the UI thread, so the
				// exception message is handed over there.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						CposErrorUtil.MyException(QRCodeActivity.this, e.getMessage());
					}
				});

			} finally {// 最后执行完线程之后需要关闭进度条
				// The dismiss is posted after the result or error runnable, so it runs after that
				// UI work.
				runOnUiThread(new Runnable() {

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
