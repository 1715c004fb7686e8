/*
 * Builds, without a layout file, a title-less dialog holding a spinner and a label, padded 16 dp
 * on each side. A tap outside does not dismiss it, while the back key keeps Dialog's default
 * cancel behaviour.
 */
package com.ixdazo.stEnterprise.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 等待对话框(构造时不显示,由调用者show)
 */
public class ProgersssDialog extends Dialog {

	public ProgersssDialog(Context context) {
		super(context);
		// requestWindowFeature has to come before setContentView, or the window throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int p = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(p, p, p, p);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText("\u52a0\u8f7d\u4e2d...");
		text.setPadding(p, 0, 0, 0);
		layout.addView(text);
		setContentView(layout);
		setCanceledOnTouchOutside(false);
	}
}
