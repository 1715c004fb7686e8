/*
 * Message dialog built in code rather than from a layout. Builder collects a message and up to two
 * button labels with listeners. create() makes a title-less dialog with centered text above a row
 * of equal-width buttons, positive first. A button appears only if its label was set, and clicking
 * it calls its listener with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE. The buttons do not
 * dismiss the dialog themselves.
 */
package com.ixdazo.stEnterprise.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示对话框
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String message, positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			CustomDialog dialog = new CustomDialog(context);
			// requestWindowFeature must come before setContentView below, or Android throws when
			// the feature is requested after content is added.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Converts 20dp of padding to pixels, for example 40 px at density 2.0.
			int p = (int) (20 * context.getResources().getDisplayMetrics().density);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			TextView text = new TextView(context);
			text.setText(message);
			text.setGravity(Gravity.CENTER);
			text.setPadding(p, p, p, p);
			layout.addView(text);
			LinearLayout buttons = new LinearLayout(context);
			addButton(dialog, buttons, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			addButton(dialog, buttons, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			layout.addView(buttons);
			dialog.setContentView(layout);
			return dialog;
		}

		private void addButton(final CustomDialog dialog, LinearLayout row, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A null label skips the button entirely, so a builder given neither label yields a
			// dialog with an empty button row.
			if (text == null) {
				return;
			}
			Button button = new Button(context);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
			// Width 0 with weight 1 splits the row evenly: one button fills it, and two take half
			// each.
			row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
