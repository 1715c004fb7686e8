/*
 * ListView that calls a listener to refresh or to load more rows. Releasing a downward drag of
 * more than 80 pixels while the first row is visible fires onRefresh. Stopping the scroll on the
 * last row, or tapping the footer text, fires onLoadMore. The refreshing and loading flags block
 * repeat callbacks until the caller invokes stopRefresh or stopLoadMore. setAdapter adds the
 * footer once, and load-more fires only after setPullLoadEnable(true).
 */
package com.ixdazo.stEnterprise.bbs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView
 */
public class XListView extends ListView {

	private IXListViewListener listener;
	private LinearLayout footer;// 底部容器,在setAdapter前加入
	private TextView footerText;
	/**
	 * The loading and refreshing flags are set when a callback fires and cleared only by
	 * stopLoadMore or stopRefresh. pullLoad gates every load-more trigger.
	 */
	private boolean footerAdded, pullLoad, loading, refreshing;
	private float downY;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Converts 12dp of padding to pixels, for example 36 px at density 3.0.
		int p = (int) (12 * context.getResources().getDisplayMetrics().density);
		footer = new LinearLayout(context);
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setPadding(p, p, p, p);
		footerText.setText("查看更多");
		footerText.setVisibility(View.GONE);
		footerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(footerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the footer row, so with 10 items plus the footer the count is
				// 11 and this matches when position 10 (the footer) is visible.
				if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
					startLoadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer must be added before super.setAdapter so the list wraps it in. footerAdded
		// stops a second copy when setAdapter is called again.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void stopRefresh() {
		refreshing = false;
	}

	public void stopLoadMore() {
		loading = false;
		footerText.setText("查看更多");
	}

	private void startLoadMore() {
		if (pullLoad && !loading && listener != null) {
			loading = true;
			// Setting loading first keeps a second scroll or tap from starting an overlapping
			// load. The footer label stays changed until stopLoadMore restores it.
			footerText.setText("\u52a0\u8f7d\u4e2d...");
			listener.onLoadMore();
		}
	}

	// 在dispatchTouchEvent里记录,行自己处理点击时也能收到按下事件
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && getFirstVisiblePosition() == 0
				&& ev.getY() - downY > 80 && !refreshing && listener != null) {
			refreshing = true;
			listener.onRefresh();
		}
		return super.dispatchTouchEvent(ev);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
