/*
 * Draws its text by hand at a horizontal offset. After startScroll, that offset moves left by one
 * density unit per frame and loops back to the right edge once the whole text has passed. init
 * must run first to start the text at the view or screen width; before that the offset is 0.
 */
package com.ixdazo.stEnterprise.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 横向滚动的公告文字(跑马灯)
 */
public class AutoScrollTextView extends TextView {

	private float viewWidth;
	private float offset;
	private boolean isStarting;

	public AutoScrollTextView(Context context) {
		super(context);
	}

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 取得宽度,文字从右边开始 */
	public void init(WindowManager windowManager) {
		viewWidth = getWidth() > 0 ? getWidth() : windowManager.getDefaultDisplay().getWidth();
		offset = viewWidth;
	}

	public void startScroll() {
		isStarting = true;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		String text = getText().toString();
		// The baseline (height − ascent − descent) / 2 centres the glyphs vertically, since ascent
		// is negative.
		canvas.drawText(text, offset, (getHeight() - paint.ascent() - paint.descent()) / 2, paint);
		if (!isStarting) {
			return;
		}
		offset -= getResources().getDisplayMetrics().density;
		// At density 2 the text moves 2 px per frame and restarts once its right end (offset plus
		// text width) is left of 0.
		if (offset < -paint.measureText(text)) {
			offset = getWidth() > 0 ? getWidth() : viewWidth;
		}
		postInvalidate();
	}
}
