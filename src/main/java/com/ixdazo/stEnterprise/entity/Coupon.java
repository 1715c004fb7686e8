/*
 * Serializable coupon with code, money, validity times, scopes and usage rule as Strings. Being
 * Serializable lets ChargeFinishCouponActivity return one as an Intent extra.
 */
package com.ixdazo.stEnterprise.entity;

import java.io.Serializable;

/** 优惠券 */
public class Coupon implements Serializable {
	private String code;
	private String couponScope;
	/**
	 * startTime and endTime are unparsed text, so validity must be checked by the caller.
	 */
	private String endTime;
	/**
	 * money is text, so a caller comparing or summing amounts must parse it and handle null.
	 */
	private String money;
	private String startTime;
	private String useRule;
	private String userScope;
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getCouponScope() { return couponScope; }
	public void setCouponScope(String couponScope) { this.couponScope = couponScope; }
	public String getEndTime() { return endTime; }
	public void setEndTime(String endTime) { this.endTime = endTime; }
	public String getMoney() { return money; }
	public void setMoney(String money) { this.money = money; }
	public String getStartTime() { return startTime; }
	public void setStartTime(String startTime) { this.startTime = startTime; }
	public String getUseRule() { return useRule; }
	public void setUseRule(String useRule) { this.useRule = useRule; }
	public String getUserScope() { return userScope; }
	public void setUserScope(String userScope) { this.userScope = userScope; }
}
