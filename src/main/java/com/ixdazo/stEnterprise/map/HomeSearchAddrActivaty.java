/*
 * Collects a search keyword: the button returns the edit box's trimmed text to the caller under
 * "value" with RESULT_OK, then closes the screen.
 */
package com.ixdazo.stEnterprise.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ixdazo.stEnterprise.BaseActivity;
import com.ixdazo.stEnterprise.R;

/**
 * 搜索关键字输入, 以 RESULT_OK 返回 "value"
 */
public class HomeSearchAddrActivaty extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_addr);
		final EditText editText = (EditText) findViewById(R.id.search_addr_edit_text);
		findViewById(R.id.search_addr_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Leading and trailing spaces are removed; an empty box gives an empty string, not
				// null.
				intent.putExtra("value", editText.getText().toString().trim());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
