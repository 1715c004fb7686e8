/*
 * Serializable amounts due, with couponMoney, greditMoney, payMoney and useGredit all as Strings.
 */
package com.ixdazo.stEnterprise.entity;

import java.io.Serializable;

/** 应付金额 */
public class PaymentTotal implements Serializable {
	private String couponMoney;
	/**
	 * The credit fields are spelled greditMoney and useGredit, and their getters and setters keep
	 * that spelling, as in getGreditMoney.
	 */
	private String greditMoney;
	private String payMoney;
	private String useGredit;
	public String getCouponMoney() { return couponMoney; }
	public void setCouponMoney(String couponMoney) { this.couponMoney = couponMoney; }
	public String getGreditMoney() { return greditMoney; }
	public void setGreditMoney(String greditMoney) { this.greditMoney = greditMoney; }
	public String getPayMoney() { return payMoney; }
	public void setPayMoney(String payMoney) { this.payMoney = payMoney; }
	public String getUseGredit() { return useGredit; }
	public void setUseGredit(String useGredit) { this.useGredit = useGredit; }
}
