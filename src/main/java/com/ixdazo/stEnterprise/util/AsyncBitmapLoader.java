/*
 * Loads network images behind a cache of soft references keyed by URL and shared by the whole
 * process. A cache hit returns the bitmap at once. A miss returns null and starts a new thread,
 * which downloads and decodes the image, caches it and posts the callback to the main thread.
 */
package com.ixdazo.stEnterprise.util;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * 异步加载网络图片, 内存缓存为静态的, 各实例共用
 */
public class AsyncBitmapLoader {

	/**
	 * The map is static and wrapped by synchronizedMap because download threads write to it while
	 * callers read it. Soft references let the collector reclaim bitmaps, so a hit also needs
	 * get() to be non-null.
	 */
	private static final Map<String, SoftReference<Bitmap>> imageCache =
			Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	private static final Handler handler = new Handler(Looper.getMainLooper());

	/** 有缓存时返回图片, 否则返回 null 并在后台加载, 完成后在主线程回调 */
	public Bitmap loadBitmap(final ImageView imageView, final String imageURL, final ImageCallBack imageCallBack) {
		SoftReference<Bitmap> reference = imageCache.get(imageURL);
		if (reference != null && reference.get() != null) {
			return reference.get();
		}
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(imageURL).openConnection();
					InputStream in = conn.getInputStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					conn.disconnect();
					// A stream that does not decode gives null; then the cache is left alone and
					// no callback is made.
					if (bitmap == null) {
						return;
					}
					imageCache.put(imageURL, new SoftReference<Bitmap>(bitmap));
					// Posting to the main looper lets the callback update the ImageView directly.
					handler.post(new Runnable() {
						public void run() {
							imageCallBack.imageLoad(imageView, bitmap);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		return null;
	}

	public interface ImageCallBack {
		void imageLoad(ImageView imageView, Bitmap bitmap);
	}
}
