/*
 * Shows the coupon screen as an activity whose FragmentTabHost holds three tabs, one per fragment
 * class in mFragmentArray, each labelled with the string at the same index of mTextArray. onCreate
 * loads the layout, locks portrait and tints the status bar, then initView builds the tabs. On
 * each tab change a listener calls updateTabBackground, which gives the current tab the selected
 * background and every other tab the normal one.
 */
package com.ixdazo.stEnterprise.coupon;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.ixdazo.stEnterprise.R;
import com.ixdazo.stEnterprise.util.SystemBarTintUtil;

/**
 * 
 * 
 * 优惠券Fragment
 * 
 * 
 */
public class CouponFragment extends FragmentActivity {

	/**
	 * Set in initView; the change listener reads it, and it is registered only after the host is
	 * set up, so it is never null there.
	 */
	private FragmentTabHost mTabHost;

	private LayoutInflater mLayoutInflater;

	// Fragment数组界面

	private Class mFragmentArray[] = { CouponNowFragment.class,

	CouponAlreadyFragment.class, CouponBeforeFragment.class };

	// 存放底部标题文字

	private String mTextArray[] = { "\u672a\u4f7f\u7528", "\u5df2\u4f7f\u7528", "\u5df2\u8fc7\u671f" };

	// 存放对应数用图片

	private int mImageArray[] = { R.drawable.set, R.drawable.set,
			R.drawable.set };

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Must come before initView, whose findViewById for the tab host needs this layout in
		// place.
		setContentView(R.layout.coupon);
		// 强制竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 设置状态栏颜色
		SystemBarTintUtil.setSystemBarByColor(this,
				getResources().getColor(R.color.top_blue));
		initView();

	}

	private void initView() {

		mLayoutInflater = LayoutInflater.from(this);

		// 实例化TabHost对象，得到TabHost

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);

		// setup has to run before any addTab; each tab's fragment is shown in the
		// R.id.realtabcontent container.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		int count = mFragmentArray.length;

		// The arrays are read in parallel by index, so the label array needs at least as many
		// entries as the fragment array; each label also serves as its tab's tag.
		for (int i = 0; i < count; i++) {

			// 为每一个Tab按钮设置图标、文字和内容

			TabSpec tabSpec = mTabHost.newTabSpec(
					mTextArray[i]).setIndicator(getTabItemView(i));

			// 将Tab按钮添加进Tab选项卡中

			mTabHost.addTab(tabSpec, mFragmentArray[i], null);

		}

		mTabHost.setOnTabChangedListener(changeListener);
		// The listener fires only on a change, so the first current tab (index 0) gets its
		// background here.
		updateTabBackground(mTabHost);

	}

	private TabHost.OnTabChangeListener changeListener = new TabHost.OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabId) {
			updateTabBackground(mTabHost);
		}

	};

	private void updateTabBackground(TabHost tabHost) {

		int count = mFragmentArray.length;

		for (int i = 0; i < count; i++) {
			View tabView = tabHost.getTabWidget().getChildAt(i);
			if (tabHost.getCurrentTab() == i) {
				tabView.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.tabhost_select));
			} else {
				tabView.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.tabhost));
			}
		}
	}

	/**
	 * 
	 * 给Tab按钮设置文字
	 * 
	 */
	@SuppressLint("NewApi")
	private View getTabItemView(int index) {

		// A fresh indicator view per tab; inflated without a parent, the host attaches it when the
		// tab is added.
		View view = mLayoutInflater.inflate(R.layout.coupon_tab_item, null);
		
		TextView textView = (TextView) view.findViewById(R.id.coupon_tab_item_textview);
		textView.setText(mTextArray[index]);
		textView.setGravity(Gravity.CENTER);
		// setTextSize(float) takes scaled pixels, so 15 follows the user's font size setting; the
		// padding is 10 raw pixels per side.
		textView.setTextSize(15);
		textView.setPadding(10, 10, 10, 10);
		textView.setTypeface(Typeface.DEFAULT,Typeface.NORMAL);
		TextPaint tp = textView.getPaint();
		tp.setAntiAlias(true);		
		tp.setStrokeWidth(0.1f);
		return view;

	}
	
	/**
	 * 后退按钮
	 * @param v
	 */
	public void back_click(View v) {
		// Closes this activity, returning to the screen below it.
		this.finish();
	}

}
