/*
 * Colours each non-overlapping occurrence of key, e.g. key "aa" in "aaaa" marks 0–2 and 2–4; a
 * null or empty key returns the text without any style.
 */
package com.ixdazo.stEnterprise.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class TextViewUtil {

	/** 文字中每处 key 以 color 显示 */
	public static SpannableString Highlight(String text, String key, int color) {
		SpannableString span = new SpannableString(text);
		if (key == null || key.length() == 0) {
			return span;
		}
		for (int i = text.indexOf(key); i != -1; i = text.indexOf(key, i + key.length())) {
			span.setSpan(new ForegroundColorSpan(color), i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}
}
