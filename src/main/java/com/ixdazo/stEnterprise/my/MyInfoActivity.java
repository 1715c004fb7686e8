/*
 * Shows the account from the "account" extra as two lines built by the inherited line, one for the
 * uid and one for the enterprise name; with no account the body is null.
 */
package com.ixdazo.stEnterprise.my;

import android.os.Bundle;

import com.ixdazo.stEnterprise.PlainScreenActivity;
import com.ixdazo.stEnterprise.entity.Account;

/**
 * 我的信息
 */
public class MyInfoActivity extends PlainScreenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Account a = (Account) getIntent().getSerializableExtra("account");
		show("我的信息", a == null ? null : line("账号", a.getUid()) + line("企业", a.getEnterpriseName()));
	}
}
