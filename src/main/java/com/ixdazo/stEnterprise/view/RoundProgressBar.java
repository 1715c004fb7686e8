/*
 * Draws a 6 dp ring: a light-grey full circle and a blue arc that starts at the top and runs
 * clockwise over progress/max of a turn. setMax, setProgress and onDraw share the object's lock,
 * and both setters redraw through postInvalidate.
 */
package com.ixdazo.stEnterprise.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条
 */
public class RoundProgressBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int max = 100;
	private int progress;

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public synchronized void setMax(int max) {
		this.max = max;
		postInvalidate();
	}

	/** 可在子线程调用 */
	public synchronized void setProgress(int progress) {
		// Progress is clamped to 0..max, e.g. 150 with max 100 stores 100; lowering max later does
		// not clamp the stored value again.
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = 6 * getResources().getDisplayMetrics().density;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// The radius is inset by half the stroke width so the ring stays inside the view.
		float radius = Math.min(cx, cy) - width / 2;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(width);
		paint.setColor(0xFFDDDDDD);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(0xFF1E88E5);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// Example: 25 of 100 sweeps 90°. A max of 0 or less draws no arc instead of dividing.
		canvas.drawArc(oval, -90, max > 0 ? 360f * progress / max : 0, false, paint);
	}
}
