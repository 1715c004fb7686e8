/*
 * Builds an alert dialog wholly in code: a rounded white card with an optional bold title, a
 * message and one or two buttons. builder() must run first, since it creates every view and the
 * Dialog that the setters use. The setters only record what was set, and show() turns those flags
 * into visibility and spacing; a button runs its listener and then dismisses the dialog.
 */
package com.ixdazo.stEnterprise.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 仿 iOS 风格的提示框(代码布局)
 */
public class MyAlertDialog {

	private Context context;
	private Dialog dialog;
	private TextView txtTitle, txtMsg, btnNeg, btnPos;
	private View btnLine;
	/**
	 * The flags start false, so any part that is never set stays hidden when show runs.
	 */
	private boolean showTitle, showMsg, showPos, showNeg;
	/**
	 * Pixels per dp, used by dp() for padding, corner radius and button height.
	 */
	private float density;

	public MyAlertDialog(Context context) {
		this.context = context;
		density = context.getResources().getDisplayMetrics().density;
	}

	public MyAlertDialog builder() {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		// A radius of 10 dp, which is 20 px at density 2.
		bg.setCornerRadius(10 * density);
		root.setBackgroundDrawable(bg);
		txtTitle = newText(18, Color.BLACK);
		txtTitle.setTypeface(Typeface.DEFAULT_BOLD);
		txtMsg = newText(16, Color.DKGRAY);
		root.addView(txtTitle);
		root.addView(txtMsg);
		// A one-pixel divider between the text and the button row.
		root.addView(newLine(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
		LinearLayout buttons = new LinearLayout(context);
		btnNeg = newText(17, 0xff037bff);
		btnPos = newText(17, 0xff037bff);
		btnPos.setTypeface(Typeface.DEFAULT_BOLD);
		btnLine = newLine();
		// Both buttons have zero width and weight 1, so they split the row evenly; when one is
		// GONE, the other fills the row.
		buttons.addView(btnNeg, new LinearLayout.LayoutParams(0, dp(45), 1));
		buttons.addView(btnLine, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
		buttons.addView(btnPos, new LinearLayout.LayoutParams(0, dp(45), 1));
		root.addView(buttons);

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		// A transparent window background lets the rounded card corners show instead of the
		// default frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The dialog takes 85% of the screen width, e.g. 918 px on a screen 1080 px wide.
		dialog.getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85), LinearLayout.LayoutParams.WRAP_CONTENT);
		return this;
	}

	private int dp(int value) {
		// The result is truncated, e.g. 45 dp at density 2.75 is 123.75, giving 123 px.
		return (int) (value * density);
	}

	private TextView newText(int sp, int color) {
		TextView textView = new TextView(context);
		textView.setTextSize(sp);
		textView.setTextColor(color);
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(dp(15), dp(12), dp(15), 0);
		return textView;
	}

	private View newLine() {
		View line = new View(context);
		line.setBackgroundColor(0xffc9c9c9);
		return line;
	}

	public MyAlertDialog setTitle(String title) {
		showTitle = true;
		txtTitle.setText(title);
		return this;
	}

	public MyAlertDialog setMsg(String msg) {
		showMsg = true;
		txtMsg.setText(msg);
		return this;
	}

	public MyAlertDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public MyAlertDialog setPositiveButton(String text, OnClickListener listener) {
		showPos = true;
		setButton(btnPos, text, listener);
		return this;
	}

	public MyAlertDialog setNegativeButton(String text, OnClickListener listener) {
		showNeg = true;
		setButton(btnNeg, text, listener);
		return this;
	}

	/** 按钮先执行监听, 再关闭对话框 */
	private void setButton(TextView button, String text, final OnClickListener listener) {
		button.setText(text);
		// Clears the padding set by newText so the label is centred in the 45 dp button.
		button.setPadding(0, 0, 0, 0);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
	}

	public void show() {
		// With no button set, a positive "确定" button is added that only dismisses, so the user
		// still has a way to close the dialog.
		if (!showPos && !showNeg) {
			setPositiveButton("确定", null);
		}
		txtTitle.setVisibility(showTitle ? View.VISIBLE : View.GONE);
		txtMsg.setVisibility(showMsg ? View.VISIBLE : View.GONE);
		// 按钮上方的最后一行文字留出底部间距
		(showMsg ? txtMsg : txtTitle).setPadding(dp(15), dp(12), dp(15), dp(12));
		btnPos.setVisibility(showPos ? View.VISIBLE : View.GONE);
		btnNeg.setVisibility(showNeg ? View.VISIBLE : View.GONE);
		// The divider between the buttons shows only when both buttons are present.
		btnLine.setVisibility(showPos && showNeg ? View.VISIBLE : View.GONE);
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
