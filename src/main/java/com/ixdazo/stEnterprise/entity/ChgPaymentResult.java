/*
 * Serializable payment result holding charge length and quantity, consume state and value, coupon
 * and credit amounts, and unit prices, all as Strings.
 */
package com.ixdazo.stEnterprise.entity;

import java.io.Serializable;

/** 支付结果 */
public class ChgPaymentResult implements Serializable {
	/**
	 * chgLength and chgQuantity are text, so any arithmetic on them needs parsing, which fails on
	 * null.
	 */
	private String chgLength;
	private String chgQuantity;
	private String consumeState;
	private String consumeVal;
	/**
	 * couponMoney matches PaymentTotal.couponMoney by name, but the credit amount is creditMoney
	 * here and greditMoney there, so copying between them goes field by field.
	 */
	private String couponMoney;
	private String creditMoney;
	private String electricityPrice;
	private String servicePrice;
	public String getChgLength() { return chgLength; }
	public void setChgLength(String chgLength) { this.chgLength = chgLength; }
	public String getChgQuantity() { return chgQuantity; }
	public void setChgQuantity(String chgQuantity) { this.chgQuantity = chgQuantity; }
	public String getConsumeState() { return consumeState; }
	public void setConsumeState(String consumeState) { this.consumeState = consumeState; }
	public String getConsumeVal() { return consumeVal; }
	public void setConsumeVal(String consumeVal) { this.consumeVal = consumeVal; }
	public String getCouponMoney() { return couponMoney; }
	public void setCouponMoney(String couponMoney) { this.couponMoney = couponMoney; }
	public String getCreditMoney() { return creditMoney; }
	public void setCreditMoney(String creditMoney) { this.creditMoney = creditMoney; }
	public String getElectricityPrice() { return electricityPrice; }
	public void setElectricityPrice(String electricityPrice) { this.electricityPrice = electricityPrice; }
	public String getServicePrice() { return servicePrice; }
	public void setServicePrice(String servicePrice) { this.servicePrice = servicePrice; }
}
