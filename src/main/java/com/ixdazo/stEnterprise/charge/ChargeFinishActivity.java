/*
 * Shows the payment result of a settled charge, taken from the Serializable extra "result" that
 * ChargeSettlement puts in the intent after a successful payment. Duration, quantity in 度, and the
 * coupon and credit deductions are shown whenever a result is present. The consumed amount, its
 * unit, the fee rows and the received amount depend on consumeState: "0" shows a money amount with
 * electricity and service fees, and "1" shows a 度 amount with the fees blanked. Navigation matches
 * the older finish screen: the button sends activityFlag "1", the back key sends "2", and onStop
 * finishes the activity.
 */
package com.ixdazo.stEnterprise.charge;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixdazo.stEnterprise.BaseActivity;
import com.ixdazo.stEnterprise.MainActivity;
import com.ixdazo.stEnterprise.R;
import com.ixdazo.stEnterprise.entity.ChgPaymentResult;
import com.ixdazo.stEnterprise.util.CommonUtil;
import com.ixdazo.stEnterprise.util.NumberUtil;

public class ChargeFinishActivity extends BaseActivity{
	
	/**
	 * Holds the consumed value; its unit (元 or 度) is written separately into unitTextView.
	 */
	private TextView moneyTextView;//消费
	private TextView unitTextView;
	private TextView realMoneyTextView;
	
	private Button button;
	
	/**
	 * Result of the payment call; null when the "result" extra is absent.
	 */
	private ChgPaymentResult result;
	
	private TextView cdscTextView;//充电时长
	private TextView cddlTextView;//充电电量
	private TextView dfTextView;//电费
	private TextView fwfTextView;//服务费
	private TextView yhqTextView;//优惠券
	private TextView jfTextView;//积分
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.charge_finish_new);
		
		// getSerializableExtra returns null for a missing key, and the null check below then
		// leaves every view at its layout default.
		result = (ChgPaymentResult) getIntent().getSerializableExtra("result");
		
		moneyTextView = (TextView) findViewById(R.id.charge_finish_new_money_text_view);
		cdscTextView = (TextView) findViewById(R.id.charge_finish_new_cdsc_text_view);
		cddlTextView = (TextView) findViewById(R.id.charge_finish_new_cddl_text_view);
		dfTextView = (TextView) findViewById(R.id.charge_finish_new_df_text_view);
		fwfTextView = (TextView) findViewById(R.id.charge_finish_new_fwf_text_view);
		yhqTextView = (TextView) findViewById(R.id.charge_finish_new_yhq_text_view);
		jfTextView = (TextView) findViewById(R.id.charge_finish_new_jf_text_view);
		unitTextView = (TextView) findViewById(R.id.charge_finish_unit_money_text_view);

		realMoneyTextView = (TextView) findViewById(R.id.charge_finish_new_realmoney_text_view);
		button = (Button) findViewById(R.id.charge_finish_new_button);
		
		// The listener is attached before the null check, so the button works even when no result
		// arrived.
		button.setOnClickListener(new ChargeFinishOnClick());
		
		if(result != null){
			cddlTextView.setText(result.getChgQuantity() + "度");
			// Coupon and credit amounts pass through NumberUtil.StrToDoubleStr before the ￥
			// prefix; their display does not depend on consumeState.
			yhqTextView.setText("￥" + NumberUtil.StrToDoubleStr(result.getCouponMoney()));
			jfTextView.setText("￥" + NumberUtil.StrToDoubleStr(result.getCreditMoney()));
			cdscTextView.setText(CommonUtil.getHMTime(result.getChgLength()));
			
			// Only "0" and "1" are handled; a null or other consumeState leaves the amount, unit,
			// fee and received-amount views untouched.
			if(result.getConsumeState() != null && result.getConsumeState().equals("0") ){
				unitTextView.setText("元");
				moneyTextView.setText(result.getConsumeVal());
				dfTextView.setText("￥"+ result.getElectricityPrice());
				fwfTextView.setText("￥" + result.getServicePrice());
				realMoneyTextView.setText("实收款：" + result.getConsumeVal() + "元"); 
			}else if(result.getConsumeState()!= null && result.getConsumeState().equals("1")){
				moneyTextView.setText(result.getConsumeVal());
				unitTextView.setText("度");
				dfTextView.setText("￥----" );
				fwfTextView.setText("￥----" );
				realMoneyTextView.setText("实收款：" + result.getConsumeVal() + "度");	
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Finishing on stop keeps this screen from being returned to once MainActivity covers it.
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press restarts MainActivity with activityFlag "2"; repeated events from a
		// held key go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK &&
				event.getRepeatCount() == 0) {
			
			Intent intent = new Intent(this, MainActivity.class).setFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			CommonUtil.setBundleString(intent, "activityFlag", "2");
			startActivity(intent);
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	private class BackOnClick implements Button.OnClickListener {

		@Override
		public void onClick(View v) {
			ChargeFinishActivity.this.finish();
			
			Intent intent = new Intent(ChargeFinishActivity.this, MainActivity.class).setFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			CommonUtil.setBundleString(intent, "activityFlag", "2");
			startActivity(intent);
		}
	}
	
	private class ChargeFinishOnClick implements Button.OnClickListener {

		@Override
		public void onClick(View v) {
			// The finish button clears the stack down to MainActivity and passes activityFlag "1".
			Intent intent = new Intent(ChargeFinishActivity.this, MainActivity.class).setFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			Bundle b = new Bundle();
			b.putString("activityFlag", "1");
			intent.putExtras(b);
			
			startActivity(intent);
		}
	}
}
