/*
 * Reuses CouponNowFragment, with its state field set to "1" in the constructor.
 */
package com.ixdazo.stEnterprise.coupon;

/**
 * 状态为 "1" 的优惠券列表
 */
public class CouponAlreadyFragment extends CouponNowFragment {
	public CouponAlreadyFragment() {
		state = "1";
	}
}
