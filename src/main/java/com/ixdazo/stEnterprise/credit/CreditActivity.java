/*
 * Plain screen whose single line comes from the "credit" intent extra. The body is blank when that
 * extra is missing or empty.
 */
package com.ixdazo.stEnterprise.credit;

import android.os.Bundle;

import com.ixdazo.stEnterprise.PlainScreenActivity;

/**
 * 积分
 */
public class CreditActivity extends PlainScreenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		show("积分", line("积分", getIntent().getStringExtra("credit")));
	}
}
