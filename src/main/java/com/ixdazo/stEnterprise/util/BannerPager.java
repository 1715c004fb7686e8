/*
 * A ViewPager that shows banner images, loaded from URLs through the image loader or from local
 * drawable ids, and turns the page every 4 seconds. Each setter rebuilds the list of ImageViews,
 * installs a new adapter over it and restarts the timer, which steps forward and wraps to the
 * first page; detaching from the window stops the timer.
 */
package com.ixdazo.stEnterprise.util;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixdazo.stEnterprise.entity.Banner;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 广告轮播, 每 4 秒翻一页
 */
public class BannerPager extends ViewPager {

	private final List<ImageView> imageViews = new ArrayList<ImageView>();

	private final Runnable nextPage = new Runnable() {
		public void run() {
			// With zero or one page nothing turns, yet the timer keeps rescheduling itself.
			// Example: with 3 pages, on page 2 the next item is (2 + 1) % 3 = 0, the first page.
			if (imageViews.size() > 1) {
				setCurrentItem((getCurrentItem() + 1) % imageViews.size());
			}
			postDelayed(this, 4000);
		}
	};

	public BannerPager(Context context) {
		super(context);
	}

	public BannerPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 显示网络图片 */
	public void setBitMap(List<Banner> banners) {
		imageViews.clear();
		for (Banner banner : banners) {
			// newImageView adds the view to the list before its image arrives, so the page order
			// follows the banner order.
			ImageLoader.getInstance().displayImage(banner.getImgSrc(), newImageView());
		}
		showImages();
	}

	/** 显示本地图片资源 */
	public void setImage(List<Integer> images) {
		imageViews.clear();
		for (Integer id : images) {
			newImageView().setImageResource(id);
		}
		showImages();
	}

	private ImageView newImageView() {
		ImageView imageView = new ImageView(getContext());
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageViews.add(imageView);
		return imageView;
	}

	private void showImages() {
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imageViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page is a fixed ImageView from the list, and the same object is returned as
				// the page key; isViewFromObject matches them by identity.
				container.addView(imageViews.get(position));
				return imageViews.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Removing the pending callback first keeps repeated setter calls from running several
		// timers at once.
		removeCallbacks(nextPage);
		postDelayed(nextPage, 4000);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(nextPage);
		super.onDetachedFromWindow();
	}
}
