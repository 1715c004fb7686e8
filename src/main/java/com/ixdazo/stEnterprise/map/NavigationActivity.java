/*
 * Calls the inherited show with the title "导航" and a null body, and does nothing else.
 */
package com.ixdazo.stEnterprise.map;

import android.os.Bundle;

import com.ixdazo.stEnterprise.PlainScreenActivity;

/**
 * 导航
 */
public class NavigationActivity extends PlainScreenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		show("导航", null);
	}
}
