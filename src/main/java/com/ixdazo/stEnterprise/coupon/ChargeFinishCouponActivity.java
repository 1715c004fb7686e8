/*
 * Coupon picker used at checkout. onCreate binds an empty list to the adapter. A background thread
 * then fetches the coupons for status "0" with the static phone and token and appends them on the
 * UI thread; failures are reported through CposErrorUtil. Tapping a row, or the none button,
 * returns result code 1 with the chosen Coupon (or null) under "coupon" and finishes.
 */
package com.ixdazo.stEnterprise.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixdazo.stEnterprise.BaseActivity;
import com.ixdazo.stEnterprise.R;
import com.ixdazo.stEnterprise.entity.Coupon;
import com.ixdazo.stEnterprise.util.CposErrorUtil;
import com.ixdazo.stEnterprise.webservice.CposWebService;
import com.ixdazo.stEnterprise.webservice.WebServiceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 结算时选择优惠券: 列出状态为 "0" 的优惠券, 以结果码1返回所选 "coupon"(不使用时为空)
 */
public class ChargeFinishCouponActivity extends BaseActivity {

	/**
	 * The adapter and the fetch callback share this list. It changes only on the UI thread, right
	 * before notifyDataSetChanged, so the adapter never sees it change unannounced.
	 */
	private List<Coupon> couponList = new ArrayList<Coupon>();
	private listViewAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_picker);
		ListView listView = (ListView) findViewById(R.id.coupon_picker_list);
		adapter = new listViewAdapter(this, couponList, "0");
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				select(couponList.get(position));
			}
		});
		findViewById(R.id.coupon_picker_none).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select(null);
			}
		});
		// The web service call runs off the main thread. Results and errors come back through
		// runOnUiThread because views may only be touched there.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final List<Coupon> list = new CposWebService().getMyCoupon(WebServiceUtil.phone, "0", "1", WebServiceUtil.token);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A null result leaves the list empty instead of failing.
							if (list != null) {
								couponList.addAll(list);
								adapter.notifyDataSetChanged();
							}
						}
					});
				} catch (final Exception e) {
					// e is final so this UI runnable can read its message after the worker thread
					// moves on.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							CposErrorUtil.MyException(ChargeFinishCouponActivity.this, e.getMessage());
						}
					});
				}
			}
		}).start();
	}

	private void select(Coupon coupon) {
		Intent intent = new Intent();
		// Coupon is Serializable, so this uses the Serializable overload of putExtra. A null
		// coupon stores an extra whose value getSerializableExtra returns as null.
		intent.putExtra("coupon", coupon);
		setResult(1, intent);
		finish();
	}
}
