/*
 * Calls the inherited show with the title "运营流水" and a null body only.
 */
package com.ixdazo.stEnterprise.my;

import android.os.Bundle;

import com.ixdazo.stEnterprise.PlainScreenActivity;

/**
 * 运营流水
 */
public class FlowActivity extends PlainScreenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		show("运营流水", null);
	}
}
