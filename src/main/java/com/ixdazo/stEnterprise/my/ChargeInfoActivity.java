/*
 * Calls the inherited show with the title "充电记录" and a null body, and does nothing else.
 */
package com.ixdazo.stEnterprise.my;

import android.os.Bundle;

import com.ixdazo.stEnterprise.PlainScreenActivity;

/**
 * 充电记录
 */
public class ChargeInfoActivity extends PlainScreenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		show("充电记录", null);
	}
}
