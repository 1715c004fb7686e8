/*
 * Plays a GIF from a raw resource with android.graphics.Movie. When measured, the view takes the
 * movie's pixel size; when drawn, it scales the movie to fit and centres it. Each onDraw picks the
 * frame from the time elapsed since the first drawn frame, modulo the duration, and then
 * invalidates, so the view redraws continuously while shown.
 */
package com.ixdazo.stEnterprise.view;

import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 播放gif动图的控件
 */
public class GifView extends View {

	private Movie movie;
	private long movieStart;

	public GifView(Context context) {
		this(context, null);
	}

	public GifView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayerType(LAYER_TYPE_SOFTWARE, null);// Movie不支持硬件加速
	}

	public void setMovieResource(int id) {
		InputStream is = getResources().openRawResource(id);
		movie = Movie.decodeStream(is);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Resetting the start time makes a new movie begin at its first frame on the next draw,
		// and requestLayout lets onMeasure pick up its size.
		movieStart = 0;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		// A duration of 0 falls back to 1000 ms so that the modulo never divides by zero.
		int duration = movie.duration() > 0 ? movie.duration() : 1000;
		movie.setTime((int) ((now - movieStart) % duration));
		// 等比缩放并居中
		float scale = Math.min(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
		canvas.save();
		canvas.translate((getWidth() - movie.width() * scale) / 2, (getHeight() - movie.height() * scale) / 2);
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		invalidate();
	}
}
