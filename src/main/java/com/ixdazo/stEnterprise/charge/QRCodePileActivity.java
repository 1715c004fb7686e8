/*
 * Shows the details of a scanned pile and the user's balance, and starts charging on it. onCreate
 * fills the views from the Pile in the Intent and the static WebServiceUtil account, and copies
 * the pile's charge state into WebServiceUtil.station_charge_state. Tapping start sends users who
 * are not logged in to login and blocks a balance of zero or less unless that state is "0".
 * Otherwise it runs OpenPileThread, which opens CountDownActivity as a waiting screen, asks the
 * server to start charging, and moves on to the charging screen or the charge info screen.
 * Failures close the countdown directly or through EventManager.
 */
package com.ixdazo.stEnterprise.charge;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdazo.stEnterprise.BaseActivity;
import com.ixdazo.stEnterprise.R;
import com.ixdazo.stEnterprise.dialog.CustomDialog;
import com.ixdazo.stEnterprise.entity.Account;
import com.ixdazo.stEnterprise.entity.AnswerRuslt;
import com.ixdazo.stEnterprise.entity.Pile;
import com.ixdazo.stEnterprise.my.ChargeInfoActivity;
import com.ixdazo.stEnterprise.my.LoginActivity;
import com.ixdazo.stEnterprise.util.CommonUtil;
import com.ixdazo.stEnterprise.util.CposErrorUtil;
import com.ixdazo.stEnterprise.util.EventManager;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.ixdazo.stEnterprise.util.WhewView;
import com.ixdazo.stEnterprise.view.ProgersssDialog;
import com.ixdazo.stEnterprise.webservice.CposWebService;
import com.ixdazo.stEnterprise.webservice.WebServiceUtil;

import java.math.BigDecimal;

/**
 * 扫码充电 // 再次扫描的界面
 */
public class QRCodePileActivity extends BaseActivity {

	/** 电桩参数 */
	private Pile pile;
	/** 我的余额所占框 */
	private TextView myConsume;
	/** 充电规则 */
	private TextView chargingRules;
	/** 开始充电 */
	private ImageView chargeStartImageView;
	/** 自定义正在充电中 */
	private WhewView whewView;

	/** 充电流水 */
	private String orderNo;

	/** 充电开始的时间 */
	private String chargeStartTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_qrcode_pile);
		// 沉浸式 // 每个activity只需要设置颜色就可以
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);// 沉浸效果
			tintManager.setStatusBarTintResource(R.color.charge_qrcode);
		}

		TextView chargePileCodeTv = (TextView) findViewById(R.id.charge_pile_code_text_view);
		TextView chargeStationNameTv = (TextView) findViewById(R.id.charge_station_name_text_view);
		TextView maxPowerTextView = (TextView) findViewById(R.id.charge_max_power_text_view);
		TextView outCurrentTextView = (TextView) findViewById(R.id.charge_out_current_text_view);
		TextView pileTypeTextView = (TextView) findViewById(R.id.charge_pile_type_text_view);
		myConsume = (TextView) findViewById(R.id.charge_my_consume_text_view);
		backImageView = (ImageView) findViewById(R.id.charge_qrcode_pile_back_image_view);
		chargeStartImageView = (ImageView) findViewById(R.id.charge_start_iv);
		chargingRules = (TextView) findViewById(R.id.charge_charging_rules_text_view);
		chargingRules.setOnClickListener(new ChargingRulesOnClick());// 充电收费标准
		chargeStartImageView.setOnClickListener(new ChargeStartOnClick());// 开始充电
		backImageView.setOnClickListener(new BackOnClick());// 返回
		// With no loaded account (not logged in) the balance field stays unchanged.
		Account account = WebServiceUtil.account;

		// showState "0" shows the balance in yuan (元) and "1" in kWh (度). Any other value, or no
		// loaded account, leaves the field as laid out.
		if (account != null && account.getShowState() != null) {
			if (account.getShowState().equals("0")) {
				myConsume.setText(account.getConsume() + " 元");
			} else if (account.getShowState().equals("1")) {
				myConsume.setText(account.getConsume() + " 度");
			}
		}

		pile = CommonUtil.getIntentPile(getIntent());
		// The pile's charge state is kept in a static so ChargeStartOnClick can decide whether to
		// check the balance.
		WebServiceUtil.station_charge_state = pile.getChargeState();
		// Only type "1" replaces the type text with a string resource; other types keep the layout
		// text.
		if ("1".equals(pile.getPileType())) // 判断电桩类型
			pileTypeTextView.setText(R.string.charge_pile_zl);
		// Units are appended to the raw values: kW for power and A for current.
		maxPowerTextView.setText(pile.getMaxPower() + "Kw");
		outCurrentTextView.setText(pile.getOutCurrent() + "A");
		chargePileCodeTv.setText(pile.getPileCode());
		chargeStationNameTv.setText(pile.getStationName());
		cposWebService = new CposWebService();
		whewView = (WhewView) findViewById(R.id.wv);
		whewView.start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Whenever this screen is destroyed, including after a successful start, a countdown still
		// showing is closed with it.
		if (CountDownActivity.getObj() != null) {// 关闭倒计时窗口
			CountDownActivity.getObj().finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 结束此窗口 */
	private class BackOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}

	}

	/** 充电规则 */
	private class ChargingRulesOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The pile goes along as a serializable extra so the rules screen can show its prices.
			Intent intent = new Intent(QRCodePileActivity.this, ChargingRulesAction.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle bundle = new Bundle();
			bundle.putSerializable("pile", pile);
			intent.putExtras(bundle);
			startActivity(intent);

		}

	}

	/** 充电打开充电桩 */
	private class ChargeStartOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent;// 当用户没有登录的时候，进入登录页面
			// An empty WebServiceUtil.phone is treated as not logged in, and login opens for a
			// result with request code 0.
			if (CommonUtil.isEmpty(WebServiceUtil.phone)) {
				intent = new Intent(QRCodePileActivity.this, LoginActivity.class);
				startActivityForResult(intent, 0);
			} else {
				// With no account or no balance loaded, the tap does nothing.
				if (WebServiceUtil.account != null && WebServiceUtil.account.getConsume() != null) {
					// A station charge state of "0" skips the balance check entirely.
					if (!"0".equals(WebServiceUtil.station_charge_state)) {// 状态不为0时检查余额
						// 余额小于或等于零时提示充值
						BigDecimal consume = new BigDecimal(WebServiceUtil.account.getConsume());
						BigDecimal consumeDecimal = new BigDecimal("0.00");
						if (consume.compareTo(consumeDecimal) == -1 || consume.compareTo(consumeDecimal) == 0) {
							CustomDialog.Builder builder = new CustomDialog.Builder(QRCodePileActivity.this);
							builder.setMessage("剩余金额不足，请联系管理员充值!");
							builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.create().show();
							// Returning here keeps OpenPileThread from starting, so no countdown
							// opens.
							return;
						}
					}
					// The OpenPileThread constructor runs here on the UI thread and opens the
					// countdown before the network call starts.
					new Thread(new OpenPileThread()).start();
				}
			}
		}
	}

	/**
	 * 开启充电桩
	 */
	class OpenPileThread implements Runnable {
		/**
		 * The constructor runs on the UI thread of the caller, so it can create the dialog and
		 * start CountDownActivity. progersssDialog and cposWebService are not declared in this
		 * class.
		 */
		public OpenPileThread() {
			progersssDialog = new ProgersssDialog(QRCodePileActivity.this);
			Intent intent = new Intent(QRCodePileActivity.this, CountDownActivity.class);
			intent.putExtra("title", "正在开启安全充电中\n请耐心等待");
			startActivity(intent);
		}

		@Override
		public void run() {
			try {
				// This is a blocking server call, which is why it runs on the background thread.
				final AnswerRuslt answerRuslt = cposWebService.getStartCharge(WebServiceUtil.phone, pile.getPileCode(), WebServiceUtil.token);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (answerRuslt != null) {
							// On state "0", Charge2Activity opens with the new order number and
							// start time. finish() then destroys this screen, and onDestroy closes
							// the countdown.
							if ("0".equals(answerRuslt.getState())) {// 0：开启成功
								Intent intent = new Intent(QRCodePileActivity.this, Charge2Activity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								Bundle bundle = new Bundle();
								bundle.putString("pileCode", pile.getPileCode());
								bundle.putString("chargeStartTime", answerRuslt.getChargeStartTime());
								bundle.putString("orderNo", answerRuslt.getOrderNo());
								bundle.putString("stationName", pile.getStationName());

								intent.putExtras(bundle);
								startActivity(intent);
								finish();

							} else if ("2".equals(answerRuslt.getState())) {// 充电中的不能在次充电
								// 显示充电界面
								if (answerRuslt.getError() != null)
									CommonUtil.showToast(QRCodePileActivity.this.getApplication(), answerRuslt.getError());
								// State "2" means the account is already charging, so the charge
								// info screen opens instead.
								Intent intent = new Intent(QRCodePileActivity.this, ChargeInfoActivity.class);
								startActivity(intent);
								finish();
							} else {
								// For any other state, an error toast appears and the countdown
								// closes, but this screen stays so the user can try again.
								if (answerRuslt.getError() != null)
									CommonUtil.showToast(QRCodePileActivity.this.getApplication(), answerRuslt.getError());
								else
									CommonUtil.showToast(QRCodePileActivity.this.getApplication(), "服务器网络通信发生故障,请联系工作人员");
								if (CountDownActivity.getObj() != null) {// 关闭倒计时窗口
									CountDownActivity.getObj().finish();
								}
							}
						} else {
							// A null answer is treated like a communication failure.
							CommonUtil.showToast(QRCodePileActivity.this.getApplication(), "服务器网络通信发生故障,请联系工作人员");
							if (CountDownActivity.getObj() != null) {// 关闭倒计时窗口
								CountDownActivity.getObj().finish();
							}
						}
					}
				});

			} catch (final Exception e) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// A "401" message goes to CposErrorUtil. Any other message is raised
						// through EventManager to the listener that CountDownActivity registered,
						// which shows the text and closes three seconds later.
						if ("401".equals(e.getMessage())) {
							CposErrorUtil.MyException(QRCodePileActivity.this, e.getMessage());
						} else {
							EventManager.raiseEvent(e.getMessage());
						}
					}
				});

			} finally {// 最后执行完线程之后需要关闭进度条
				// Posted last, so the dismiss runs after the result or error runnable on the UI
				// thread.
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
