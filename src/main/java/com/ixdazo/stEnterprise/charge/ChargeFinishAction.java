/*
 * Shows the summary of a finished charge and sends the user back to MainActivity. The Charge comes
 * from CommonUtil.getIntentCharge on the launching intent, and its quantity, duration and cost
 * fill three text views. The finish button and the back key both restart MainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP. They differ only in the "activityFlag" extra: "1" for the button and
 * "2" for back. onStop finishes the activity, so once it is covered it cannot be returned to.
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
import com.ixdazo.stEnterprise.entity.Charge;
import com.ixdazo.stEnterprise.util.CommonUtil;

public class ChargeFinishAction extends BaseActivity {

	private TextView chargeFinishQuantity;
	private TextView chargeFinishTime;
	private TextView chargeFinishMoney;
	private Button chargeFinishBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_finish);
		
		chargeFinishQuantity = (TextView) findViewById(R.id.charge_finish_quantity_text_view);
		chargeFinishTime = (TextView) findViewById(R.id.charge_finish_time_text_view);
		chargeFinishMoney = (TextView) findViewById(R.id.charge_finish_money_text_view);
		chargeFinishBtn = (Button) findViewById(R.id.charge_finish_button);
		
		Charge charge = CommonUtil.getIntentCharge(getIntent());
		
		// With no charge in the intent the text views keep their layout text, but the button is
		// still wired below.
		if (charge != null) {
			chargeFinishQuantity.setText(charge.getQuantity());
			// The duration is split by CommonUtil into hours and minutes, joined with the 小时 and 分
			// labels.
			chargeFinishTime.setText(CommonUtil.getHour(charge.getTime()) + "小时" + 
					CommonUtil.getMinute(charge.getTime()) + "分");
			chargeFinishMoney.setText(charge.getCost());
		}
		
		chargeFinishBtn.setOnClickListener(new ChargeFinishOnClick());
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Finishing here means that when MainActivity, or any other activity, covers this one, it
		// is destroyed and leaves the back stack.
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is taken; auto-repeated events from a held key fall
		// through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK &&
				event.getRepeatCount() == 0) {
			
			Intent intent = new Intent(this, MainActivity.class).setFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// "2" marks a back-key exit, while the finish button sends "1", so MainActivity
			// receives which way the user left.
			CommonUtil.setBundleString(intent, "activityFlag", "2");
			startActivity(intent);
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	private class BackOnClick implements Button.OnClickListener {

		@Override
		public void onClick(View v) {
			ChargeFinishAction.this.finish();
			
			Intent intent = new Intent(ChargeFinishAction.this, MainActivity.class).setFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			CommonUtil.setBundleString(intent, "activityFlag", "2");
			startActivity(intent);
		}
	}
	
	private class ChargeFinishOnClick implements Button.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ChargeFinishAction.this, MainActivity.class).setFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			// The flag is set through a hand-built Bundle instead of CommonUtil.setBundleString,
			// but it uses the same "activityFlag" key.
			Bundle b = new Bundle();
			b.putString("activityFlag", "1");
			intent.putExtras(b);
			
			startActivity(intent);
		}
	}
}
