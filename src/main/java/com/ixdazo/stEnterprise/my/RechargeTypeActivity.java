/*
 * Calls the inherited show with the title "充值" and a null body, and does nothing else.
 */
package com.ixdazo.stEnterprise.my;

import android.os.Bundle;

import com.ixdazo.stEnterprise.PlainScreenActivity;

/**
 * 充值
 */
public class RechargeTypeActivity extends PlainScreenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		show("充值", null);
	}
}
