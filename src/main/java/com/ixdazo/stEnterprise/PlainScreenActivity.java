/*
 * Base screen for pages that show only a back title bar and one block of text. Subclasses call
 * super.onCreate to inflate the layout, then pass a title and a body built from line() pieces to
 * show().
 */
package com.ixdazo.stEnterprise;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 只有标题栏(返回)和一段文字的简单页面,各子页面调用show()
 */
public class PlainScreenActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plain_screen);
	}

	/**
	 * Must run after onCreate has set the layout, or findViewById returns null here. A null body
	 * is shown as empty text.
	 */
	public void show(String title, String body) {
		((TextView) findViewById(R.id.plain_title)).setText(title);
		((TextView) findViewById(R.id.plain_body)).setText(body == null ? "" : body);
	}

	/** 一行"名称：值",值为空时为空串 */
	public static String line(String label, String value) {
		// For example, line("Order", "A1") gives "Order：A1\n", while a null or "" value gives "",
		// so missing fields drop out of a concatenated body.
		return value == null || value.length() == 0 ? "" : label + "：" + value + "\n";
	}
}
