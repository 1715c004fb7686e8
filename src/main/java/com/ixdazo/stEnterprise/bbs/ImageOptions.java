/*
 * Builds Universal Image Loader options for avatars. The default head drawable stands in while
 * loading, for an empty URI and on failure, and images are cached in memory and on disc as RGB_565
 * bitmaps.
 */
package com.ixdazo.stEnterprise.bbs;

import android.graphics.Bitmap;

import com.ixdazo.stEnterprise.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 图片加载选项
 */
public class ImageOptions {

	/** 头像 */
	public static DisplayImageOptions getHeadOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.me_default_head)
				.showImageForEmptyUri(R.drawable.me_default_head)
				.showImageOnFail(R.drawable.me_default_head)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}
