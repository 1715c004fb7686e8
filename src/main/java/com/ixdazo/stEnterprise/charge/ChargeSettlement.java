/*
 * Settles payment for a finished charge. On every start a worker fetches payment info for the
 * intent's Charge, and its UI callback then asks the server for the payable total under the
 * current coupon and credit choices. Picking a coupon in ChargeFinishCouponActivity or toggling
 * the credit checkbox recomputes that total. The pay button has the server recompute the total
 * with the same choices, submits the payment, and on success opens ChargeFinishActivity with the
 * result and finishes. Each worker writes a shared field (accountPayment, paymentTotal or result),
 * posts its UI work through runOnUiThread, and in its finally posts a dismissal of whatever
 * progress dialog the field holds.
 */
package com.ixdazo.stEnterprise.charge;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdazo.stEnterprise.BaseActivity;
import com.ixdazo.stEnterprise.R;
import com.ixdazo.stEnterprise.coupon.ChargeFinishCouponActivity;
import com.ixdazo.stEnterprise.entity.AccountPayment;
import com.ixdazo.stEnterprise.entity.Charge;
import com.ixdazo.stEnterprise.entity.ChgPaymentResult;
import com.ixdazo.stEnterprise.entity.Coupon;
import com.ixdazo.stEnterprise.entity.PaymentTotal;
import com.ixdazo.stEnterprise.util.CommonUtil;
import com.ixdazo.stEnterprise.util.CposErrorUtil;
import com.ixdazo.stEnterprise.util.NumberUtil;
import com.ixdazo.stEnterprise.view.ProgersssDialog;
import com.ixdazo.stEnterprise.webservice.CposWebService;
import com.ixdazo.stEnterprise.webservice.WebServiceUtil;

/**
 * 充电结算
 */
public class ChargeSettlement extends BaseActivity {

	/**
	 * Request code used when starting the coupon picker for a result.
	 */
	public static final int CHARGE_SETTLEMENT_COUPON = 1;
	/**
	 * Copied from WebServiceUtil.phone in onCreate and used only as the phone argument of
	 * accountChgPayment; the other calls read WebServiceUtil.phone directly.
	 */
	private String phone;
	private Charge charge;		// 充电记录详情
	private AccountPayment accountPayment; // 充电支付
	/**
	 * Null means no coupon is applied. The field is cleared each time the picker opens and set
	 * again only from the picker's result.
	 */
	private Coupon coupon;		// 选中的优惠券
	private ChgPaymentResult result; // 充电支付结果
	private PaymentTotal paymentTotal; // 支付金额总计
	
	private LinearLayout couponLayout;
	private TextView moneyTextView;
	private TextView unitTextView;
	private TextView couponTextView;
	private TextView jifenTextView;
	private CheckBox yuerCheckBox;
	private CheckBox jifenCheckBox;
	private TextView priceTextView;
	private TextView dfTextView;
	private TextView fwfTextView;
	private TextView yhqTextView;
	private TextView jfTextView;
	private Button payButton;
	
	private ProgersssDialog progersssDialog;
	
	// 优惠券
	private View.OnClickListener couponClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clearing first means that if the picker returns without resultCode 1, the next total
			// and the payment both go out without a coupon.
			coupon = null;
			Intent intent = new Intent(ChargeSettlement.this, ChargeFinishCouponActivity.class);
			intent.putExtra("charge", charge);
			intent.putExtra("accountPayment", accountPayment);
			startActivityForResult(intent, CHARGE_SETTLEMENT_COUPON);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		phone = WebServiceUtil.phone;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_settlement);
		
		couponLayout = (LinearLayout) findViewById(R.id.charge_settlement_coupon_linear);
		couponLayout.setOnClickListener(couponClickListener);
		moneyTextView = (TextView) findViewById(R.id.charge_settlement_money_text_view);
		unitTextView = (TextView) findViewById(R.id.charge_settlement_unit_text_view);
		couponTextView = (TextView) findViewById(R.id.charge_settlement_coupon_text_view);
		jifenTextView = (TextView) findViewById(R.id.charge_settlement_jifen_text_view);
		yuerCheckBox = (CheckBox) findViewById(R.id.charge_settlement_yuer_check);
		jifenCheckBox = (CheckBox) findViewById(R.id.charge_settlement_jifen_check);
		priceTextView = (TextView) findViewById(R.id.charge_settlement_price_text_view);
		dfTextView = (TextView) findViewById(R.id.charge_settlement_df_text_view);
		fwfTextView = (TextView) findViewById(R.id.charge_settlement_fwf_text_view);
		yhqTextView = (TextView) findViewById(R.id.charge_settlement_yhq_text_view);
		jfTextView = (TextView) findViewById(R.id.charge_settlement_jf_text_view);
		payButton = (Button) findViewById(R.id.charge_settlement_pay_button);
		
		jifenTextView.setFocusable(false);
		
		cposWebService = new CposWebService();
		
		// Later code calls charge.getOrderNo() without a null check (the pay button,
		// getAccountPaymentTotal and the worker field initializers), so this screen needs a charge
		// in its intent.
		charge = CommonUtil.getIntentCharge(getIntent());
		
		if (charge != null) {
			// consumeState "0" shows a money amount with fees, and "1" shows a 度 amount with the
			// fee rows blanked; any other value leaves these views unchanged.
			if (charge.getConsumeState() != null && charge.getConsumeState().equals("0")) {
				unitTextView.setText("元");
				moneyTextView.setText(charge.getConsumeVal());
				priceTextView.setText(charge.getConsumeVal() + "元");
				dfTextView.setText("￥" + charge.getElectricityPrice());
				fwfTextView.setText("￥" + charge.getServicePrice());
			} else if (charge.getConsumeState() != null && charge.getConsumeState().equals("1")) {
				moneyTextView.setText(charge.getConsumeVal());
				unitTextView.setText("度");
				priceTextView.setText(charge.getConsumeVal() + "度");
				dfTextView.setText("￥----");
				fwfTextView.setText("￥----");
			}
			
		}
		
		// Credit stays unavailable until GetAccountPaymentThread gets payment info whose isCredit
		// is "0".
		jifenCheckBox.setEnabled(false);
		jifenCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each toggle sends the new checked state to the server and refreshes the
				// deductions and the payable text.
				getAccountPaymentTotal();
			}
		});
		
		payButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					
				// The parameters are built exactly as in getAccountPaymentTotal, so the server
				// prices the payment with the same choices that were on screen.
				String orderNo = charge.getOrderNo();
				String isCoupon = "0";
				String isCredit = "0";
				String couponNo = "";
				String credit = "0";
				String creditMoney = "0";
				// 是否使用积分
				if (jifenCheckBox.isChecked()) {
					isCredit = "1";
					credit = accountPayment.getCredit();
					creditMoney = accountPayment.getDeductMoney();
				}
				// 是否使用优惠券
				if (coupon != null) {
					isCoupon = "1";
					couponNo = coupon.getCode();
				}
				
				// A new dialog is assigned here; the finally block of each worker dismisses
				// whatever instance this field then holds.
				progersssDialog = new ProgersssDialog(ChargeSettlement.this);
				new Thread(new AccountChgPayment(
						orderNo, isCoupon, isCredit, couponNo, credit, creditMoney)).start();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// This runs on every start, including the return from the coupon picker, so the payment
		// info and total are fetched again each time.
		getPayment();
	}
	
	/**
	 * 获取支付数据
	 */
	private void getPayment() {
		new Thread(new GetAccountPaymentThread()).start();
	}
	
	/**
	 * 获取账户消费支付金额总计
	 */
	private void getAccountPaymentTotal() {
		// Defaults mean "not used": isCoupon and isCredit "0", couponNo "", credit and creditMoney
		// "0". For example, with credit checked and a coupon chosen, the call sends isCredit "1",
		// the account's credit and deduction, isCoupon "1" and the coupon code.
		String orderNo = charge.getOrderNo();
		String isCoupon = "0";
		String isCredit = "0";
		String couponNo = "";
		String credit = "0";
		String creditMoney = "0";
		// 是否使用积分
		if (jifenCheckBox.isChecked()) {
			isCredit = "1";
			credit = accountPayment.getCredit();
			creditMoney = accountPayment.getDeductMoney();
		}
		// 是否使用优惠券
		if (coupon != null) {
			isCoupon = "1";
			couponNo = coupon.getCode();
		}
		new Thread(new GetAccountPaymentTotalThread(
				orderNo, isCoupon, isCredit, couponNo, credit, creditMoney)).start();
	}
	
	/**
	 * 获取充电支付信息
	 */
	class GetAccountPaymentThread implements Runnable {

		@Override
		public void run() {
			try {

				// A blocking web call on the worker thread; the result is stored in the shared
				// field and read later on the UI thread.
				accountPayment = cposWebService.getChargePayInfo(WebServiceUtil.phone,
						charge.getOrderNo(), WebServiceUtil.token);

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (accountPayment != null) {
							// 计算支付金额总计
							getAccountPaymentTotal();
							// 显示积分使用
							jifenTextView.setText("可以使用" + accountPayment.getCredit()
									+ "积分抵用" + accountPayment.getDeductMoney() + "元");
							// 积分是否可用
							if (accountPayment.getIsCredit().equals("0")) {
								jifenCheckBox.setEnabled(true);
							} else {
								jifenCheckBox.setEnabled(false);
								jifenTextView.setTextColor(Color.rgb(128, 128, 128));
							}
						} else {
							CommonUtil.showToast(getApplication(),"服务器网络通信发生故障,请联系工作人员");
						}
					}
				});
			} catch (final Exception e) {
				// The exception is declared final so the posted runnable can capture it and hand
				// its message to CposErrorUtil on the UI thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// 自定义异常提示
						CposErrorUtil.MyException(ChargeSettlement.this, e.getMessage());
					}
				});
				
			} finally {
				// Runs after success or failure alike, so a pending progress dialog is always
				// dismissed.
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
	
	class GetAccountPaymentTotalThread implements Runnable {

		/**
		 * These initializers run before the constructor overwrites every field; the order-number
		 * initializer still calls charge.getOrderNo(), so charge must already be set.
		 */
		String orderNo = charge.getOrderNo();
		String isCoupon = "0";
		String isCredit = "0";
		String couponNo = "";
		String credit = "";
		String creditMoney = "";

		public GetAccountPaymentTotalThread(String orderNo, String isCoupon, String isCredit,
				String couponNo, String credit, String creditMoney) {
			this.orderNo = orderNo;
			this.isCoupon = isCoupon;
			this.isCredit = isCredit;
			this.couponNo = couponNo;
			this.credit = credit;
			this.creditMoney = creditMoney;
		}

		@Override
		public void run() {
			try {
				// Shares the paymentTotal field with AccountChgPayment, and whichever call
				// finishes last leaves its value there.
				paymentTotal = cposWebService.getChargePayableTotal(
						WebServiceUtil.phone, orderNo, isCoupon, isCredit, 
						couponNo, credit, creditMoney, WebServiceUtil.token);

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (paymentTotal != null) {
							// 优惠券
							yhqTextView.setText("-￥" + NumberUtil.StrToDoubleStr(
									paymentTotal.getCouponMoney()));
							// 积分
							jfTextView.setText("-￥" + NumberUtil.StrToDoubleStr(
									paymentTotal.getGreditMoney()));
							// 应付款
							if (CommonUtil.getSysShowState().equals("1")) {
								priceTextView.setText("应付款：" + NumberUtil.StrToDoubleStr(paymentTotal.getPayMoney()) + "度");
							} else {
								priceTextView.setText("应付款：" + NumberUtil.StrToDoubleStr(paymentTotal.getPayMoney()) + "元");
							}
						} else {
							CommonUtil.showToast(getApplication(), "计算有误！");
						}
					}
				});
			} catch (final Exception e) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// 自定义异常提示
						CposErrorUtil.MyException(ChargeSettlement.this, e.getMessage());
					}
				});
				
			} finally {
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

	class AccountChgPayment implements Runnable {

		String orderNo = charge.getOrderNo();
		String isCoupon = "0";
		String isCredit = "0";
		String couponNo = "";
		String credit = "";
		String creditMoney = "";
		
		public AccountChgPayment(String orderNo, String isCoupon, String isCredit,
				String couponNo, String credit, String creditMoney) {
			this.orderNo = orderNo;
			this.isCoupon = isCoupon;
			this.isCredit = isCredit;
			this.couponNo = couponNo;
			this.credit = credit;
			this.creditMoney = creditMoney;
		}
		
		@Override
		public void run() {
			try {
				// The server computes the total again right before paying, and the payment sends
				// the coupon money, used credit and credit money from this fresh total rather than
				// from the displayed one.
				paymentTotal = cposWebService.getChargePayableTotal(
						WebServiceUtil.phone, orderNo, isCoupon, isCredit, 
						couponNo, credit, creditMoney, WebServiceUtil.token);
				
				// A null total skips the payment, and result keeps its earlier value (null on a
				// first attempt), which leads to the 支付失败 toast.
				if (paymentTotal != null) {
					result = cposWebService.accountChgPayment(
							phone, orderNo, isCoupon, couponNo, 
							paymentTotal.getCouponMoney(), isCredit, 
							paymentTotal.getUseGredit(), paymentTotal.getGreditMoney(), WebServiceUtil.token);
				}

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (result != null) {
							// The "result" key matches the extra that ChargeFinishActivity reads;
							// finishing afterwards removes this settlement screen from the stack.
							Intent intent = new Intent(ChargeSettlement.this, ChargeFinishActivity.class);
							intent.putExtra("result", result);
							startActivity(intent);
							// 返回
							finish();
						} else {
							CommonUtil.showToast(getApplication(), "支付失败");
						}
					}
				});
			} catch (final Exception e) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// 自定义异常提示
						CposErrorUtil.MyException(ChargeSettlement.this, e.getMessage());
					}
				});
				
			} finally {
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
	
	/***
	 * 已选优惠券
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode 1 is handled. Any other code leaves coupon null (it was cleared when the
		// picker opened), does not recompute the total, and keeps the old label.
		if (resultCode == 1) {
			coupon = (Coupon)data.getSerializableExtra("coupon");
			if (coupon != null) {
				// Scope "0" is a general voucher, "1" a service-fee voucher and "2" an electricity
				// voucher; any other scope leaves the label unchanged, though the coupon is still
				// applied.
				if (coupon.getCouponScope().equals("0")) {
					couponTextView.setText("优惠券(全部抵用券)" + coupon.getMoney() + "元");
				} else if (coupon.getCouponScope().equals("1")) {
					couponTextView.setText("优惠券(服务费抵用券)" + coupon.getMoney() + "元");
				} else if (coupon.getCouponScope().equals("2")) {
					couponTextView.setText("优惠券(电费抵用券)" + coupon.getMoney() + "元");
				}
			} else {
				couponTextView.setText("优惠券");
			}
			// The total is recomputed with the newly chosen coupon, or without one when the picker
			// returned null.
			getAccountPaymentTotal();
		}
		
	}
}
