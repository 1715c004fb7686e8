/*
 * Calls the inherited show with the title "忘记密码" and a null body, and does nothing else.
 */
package com.ixdazo.stEnterprise.my;

import android.os.Bundle;

import com.ixdazo.stEnterprise.PlainScreenActivity;

/**
 * 忘记密码
 */
public class ForgetPhoneActivity extends PlainScreenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		show("忘记密码", null);
	}
}
