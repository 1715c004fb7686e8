/*
 * Calls the inherited show with the title "意见与建议" and a null body, and does nothing else.
 */
package com.ixdazo.stEnterprise.my;

import android.os.Bundle;

import com.ixdazo.stEnterprise.PlainScreenActivity;

/**
 * 意见与建议
 */
public class MyTickingActivity extends PlainScreenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		show("意见与建议", null);
	}
}
