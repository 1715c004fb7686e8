/*
 * Draws one bitmap over a mutable ARGB_8888 copy of another, so neither input bitmap is drawn on.
 */
package com.ixdazo.stEnterprise.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class BitmapUtils {

	/** 把前景画在背景副本的 (left, top) 处 */
	public static Bitmap combineBitmap(Bitmap background, Bitmap foreground, float left, float top) {
		// A null background gives null; a null foreground returns just the copy.
		if (background == null) {
			return null;
		}
		Bitmap bitmap = background.copy(Bitmap.Config.ARGB_8888, true);
		if (foreground != null) {
			new Canvas(bitmap).drawBitmap(foreground, left, top, null);
		}
		return bitmap;
	}
}
