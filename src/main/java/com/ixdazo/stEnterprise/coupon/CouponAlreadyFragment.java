package com.ixdazo.stEnterprise.coupon;

/**
 * 已使用的优惠券
 */
public class CouponAlreadyFragment extends CouponNowFragment {
	public CouponAlreadyFragment() {
		state = "1";
	}
}
