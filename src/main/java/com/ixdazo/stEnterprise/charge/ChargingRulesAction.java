/*
 * Shows the electricity and service prices of a pile passed in the launching Intent and closes
 * when the back image is tapped. The prices are filled only when a pile can be read from the
 * Intent; otherwise both views keep their layout text.
 */
package com.ixdazo.stEnterprise.charge;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdazo.stEnterprise.BaseActivity;
import com.ixdazo.stEnterprise.R;
import com.ixdazo.stEnterprise.entity.Pile;
import com.ixdazo.stEnterprise.util.CommonUtil;

/** 收费标准 
 * 
 */
public class ChargingRulesAction extends BaseActivity{
	
	/** 充电桩 */
	private Pile pile;
	/** 电费金额 */
	private TextView electricityPriceTextView;
	/** 服务费金额 */
	private TextView servicePriceTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_charging_rules);
		electricityPriceTextView = (TextView) findViewById(R.id.charge_elec_value_text_view);
		servicePriceTextView = (TextView) findViewById(R.id.charge_service_value_text_view);
		// backImageView is not declared in this class, so it comes from BaseActivity.
		backImageView = (ImageView) findViewById(R.id.charge_charging_rules_back_image_view);
		pile  = CommonUtil.getIntentPile(getIntent());
		// Without a pile in the Intent, setText is skipped rather than dereferencing null.
		if(pile != null){
			electricityPriceTextView.setText(pile.getElectricityPrice());
			servicePriceTextView.setText(pile.getServicePrice());
		}
		backImageView.setOnClickListener(new BackOnClick());
	}
	
	/** 返回 */
	private class BackOnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// finish() removes this screen, so the screen that started it, such as
			// QRCodePileActivity, shows again.
			finish();
		}
		
	}
	
}
