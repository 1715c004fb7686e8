/*
 * Lists the user's coupons of one state, fetched a page at a time. onCreateView builds the list
 * with an empty view and a loading footer, then starts a LoadDataThread for page 1. When the list
 * comes to rest with its last row shown, onScrollStateChanged starts the next load if none is
 * running. Each load works out its page number from how many coupons are already held, calls the
 * web service on its own thread, then on the UI thread appends the page and either rearms the
 * scroll listener or ends paging. couponList is shared by the adapter and the loader.
 */
package com.ixdazo.stEnterprise.coupon;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ixdazo.stEnterprise.R;
import com.ixdazo.stEnterprise.entity.Coupon;
import com.ixdazo.stEnterprise.util.CposErrorUtil;
import com.ixdazo.stEnterprise.view.ListViewUtil;
import com.ixdazo.stEnterprise.webservice.CposWebService;
import com.ixdazo.stEnterprise.webservice.WebServiceUtil;

import java.util.ArrayList;
import java.util.List;

public class CouponNowFragment extends Fragment implements OnScrollListener {

	private Context mContext;	
	/**
	 * The latest load thread; checked so that at most one page load runs at a time.
	 */
	private Thread mThread;
	private ProgressBar progressBar; // 进度条

	private List<Coupon> couponList = null;

	private ListView listView; // listView
	private listViewAdapter adapter; // listView的adapter
	private ListViewUtil listViewUtil;// listView的工具类
	private CposWebService cposWebService;
	/**
	 * Page size: it turns the held count into a page number, and a page shorter than this ends
	 * paging.
	 */
	private int pageCount = 10;// 每页的记录数据
	// 优惠券状态: "0", 子类设为 "1" / "2"
	protected String state = "0";
	@Override
	public void onAttach(Activity activity) {
		mContext = activity;
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		cposWebService = new CposWebService();
		View view = inflater.inflate(R.layout.coupon_now, null);
		// A new list per created view; the adapter holds this same instance, so coupons the loader
		// adds show after notifyDataSetChanged.
		couponList = new ArrayList<Coupon>();		
		adapter = new listViewAdapter(mContext,couponList,state);
		listView = (ListView) view.findViewById(R.id.coupon_now_list_view);
		listViewUtil = new ListViewUtil(getActivity());
		View emptyView = listViewUtil.getEmptyView();
		((ViewGroup) listView.getParent()).addView(emptyView);
		listView.setEmptyView(emptyView);
		// The footer is added before setAdapter; the loader calls setFootTitle again with false
		// once no more pages remain.
		listView.addFooterView(listViewUtil.setFootTitle("\u52a0\u8f7d\u4e2d...", true));
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		mThread = new Thread(new LoadDataThread());
		mThread.start();
		

		return view;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer, so with 10 coupons the count is 11 and the load fires when
		// position 10, the footer, is the last visible one.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == (view.getCount() - 1)) {
			if (mThread == null || !mThread.isAlive()) {
				// Detached so further scrolling cannot queue loads; the loader reattaches it only
				// after a full page.
				listView.setOnScrollListener(null);
				mThread = new Thread(new LoadDataThread());
				mThread.start();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}
	

	// 分页加载数据
	class LoadDataThread implements Runnable{

		@Override
		public void run() {
			// The list this load is for. A view made anew (the tab left and shown again) has a new
			// list and its own load, so the result of this one is dropped then.
			final List<Coupon> loadList = couponList;
			try {		
				// With 0 coupons held this asks for page 1, with 10 page 2, with 20 page 3.
				int currentPage = loadList.size()/pageCount+1;
				final List<Coupon> list = cposWebService.getMyCoupon(
						WebServiceUtil.phone,state, String.valueOf(currentPage),WebServiceUtil.token);
				// The user may have left the screen during the request; then there is nothing to show.
				final Activity activity = getActivity();
				if (activity == null) return;
				// The adapter's list and the views are touched only on the UI thread, so the list
				// never changes under the adapter.
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (loadList != couponList) return;
						if (list != null) {
							couponList.addAll(list);
							// A short page, say 7 items, is the last: the footer switches and the
							// listener stays off. A full page of 10 rearms it; if the next page
							// then comes back empty, 0 < 10 ends paging.
							if (list.size() < pageCount) {
								adapter.notifyDataSetChanged();
								listView.setOnScrollListener(null);
								listViewUtil.setFootTitle("\u6ca1\u6709\u66f4\u591a\u6570\u636e",false);
							} else {
								adapter.notifyDataSetChanged();
								listView.setOnScrollListener(CouponNowFragment.this);
							}
						} else {
							// A null result is handled like a last page.
							adapter.notifyDataSetChanged();
							listView.setOnScrollListener(null);
							listViewUtil.setFootTitle("\u6ca1\u6709\u66f4\u591a\u6570\u636e",false);
						}
					}
				});
			} catch (final Exception e) {
				// A failed load also ends paging and shows the exception's message through
				// CposErrorUtil.
				e.printStackTrace();
				final Activity activity = getActivity();
				if (activity == null) return;
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (loadList != couponList) return;
						adapter.notifyDataSetChanged();
						listView.setOnScrollListener(null);
						listViewUtil.setFootTitle("\u6ca1\u6709\u66f4\u591a\u6570\u636e",false);
						CposErrorUtil.MyException(activity, e.getMessage());
					}
				});					
			}		
		}
		
	}

		
}
