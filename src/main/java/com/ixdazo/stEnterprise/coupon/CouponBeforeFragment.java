package com.ixdazo.stEnterprise.coupon;

/**
 * 已过期的优惠券
 */
public class CouponBeforeFragment extends CouponNowFragment {
	public CouponBeforeFragment() {
		state = "2";
	}
}
