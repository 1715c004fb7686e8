/*
 * Charging-in-progress screen that lists the station, pile, start time and order number taken from
 * the launching intent's extras. Any missing or empty extra is left out of the text.
 */
package com.ixdazo.stEnterprise.charge;

import android.content.Intent;
import android.os.Bundle;

import com.ixdazo.stEnterprise.PlainScreenActivity;

/**
 * 充电中
 */
public class Charge2Activity extends PlainScreenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		show("充电中", line("充电站", i.getStringExtra("stationName")) + line("充电桩", i.getStringExtra("pileCode"))
				+ line("开始时间", i.getStringExtra("chargeStartTime")) + line("订单号", i.getStringExtra("orderNo")));
	}
}
