/*
 * Calls the inherited show with the title "我的收藏" and a null body, and does nothing else.
 */
package com.ixdazo.stEnterprise.my;

import android.os.Bundle;

import com.ixdazo.stEnterprise.PlainScreenActivity;

/**
 * 我的收藏
 */
public class MyCollectActivity extends PlainScreenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		show("我的收藏", null);
	}
}
