/*
 * Draws ripple circles that grow out from the view centre and fade. start() posts a step every 30
 * ms that widens each circle by 2 px, drops any past half the smaller side, adds a new circle once
 * the newest has passed a third of that limit, and redraws. Detaching from the window stops the
 * loop.
 */
package com.ixdazo.stEnterprise.util;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 水波纹扩散动画, start() 开始
 */
public class WhewView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 各圈波纹的半径 */
	private final List<Integer> radii = new ArrayList<Integer>();
	private boolean running = false;

	private final Runnable step = new Runnable() {
		public void run() {
			int max = Math.min(getWidth(), getHeight()) / 2;
			// Walking backwards means removing an entry does not skip the next one.
			for (int i = radii.size() - 1; i >= 0; i--) {
				radii.set(i, radii.get(i) + 2);
				if (radii.get(i) > max) {
					radii.remove(i);
				}
			}
			// 上一圈扩到 1/3 时再发出一圈
			if (radii.isEmpty() || radii.get(radii.size() - 1) > max / 3) {
				radii.add(0);
			}
			invalidate();
			if (running) {
				postDelayed(this, 30);
			}
		}
	};

	public WhewView(Context context) {
		super(context);
	}

	public WhewView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void start() {
		if (!running) {
			running = true;
			post(step);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int max = Math.min(getWidth(), getHeight()) / 2;
		if (max == 0) {
			return;
		}
		for (int r : radii) {
			// Alpha falls linearly with radius, e.g. with max 150 and r 75 it is 255 * 75 / 150 =
			// 127.
			paint.setColor(Color.argb(255 * (max - r) / max, 255, 255, 255));
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, r, paint);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		running = false;
		removeCallbacks(step);
		super.onDetachedFromWindow();
	}
}
