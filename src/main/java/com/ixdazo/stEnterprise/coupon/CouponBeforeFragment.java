/*
 * Reuses CouponNowFragment, with its state field set to "2" in the constructor.
 */
package com.ixdazo.stEnterprise.coupon;

/**
 * 状态为 "2" 的优惠券列表
 */
public class CouponBeforeFragment extends CouponNowFragment {
	public CouponBeforeFragment() {
		state = "2";
	}
}
