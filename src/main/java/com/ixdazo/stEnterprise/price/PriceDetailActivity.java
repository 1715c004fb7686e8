/*
 * Shows the "价格详情" screen with one line holding the station id read from the intent under the
 * WebServiceUtil.STATIONID key.
 */
package com.ixdazo.stEnterprise.price;

import android.os.Bundle;

import com.ixdazo.stEnterprise.PlainScreenActivity;
import com.ixdazo.stEnterprise.webservice.WebServiceUtil;

/**
 * 价格详情
 */
public class PriceDetailActivity extends PlainScreenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		show("价格详情", line("充电站编号", getIntent().getStringExtra(WebServiceUtil.STATIONID)));
	}
}
