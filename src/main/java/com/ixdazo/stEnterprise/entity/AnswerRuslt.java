/*
 * Serializable result of starting a charge, with state, error, order number and start time as
 * Strings. Each is null until set.
 */
package com.ixdazo.stEnterprise.entity;

import java.io.Serializable;

/** 开启充电的结果 */
public class AnswerRuslt implements Serializable {
	private String chargeStartTime;
	private String error;
	private String orderNo;
	private String state;
	public String getChargeStartTime() { return chargeStartTime; }
	public void setChargeStartTime(String chargeStartTime) { this.chargeStartTime = chargeStartTime; }
	public String getError() { return error; }
	public void setError(String error) { this.error = error; }
	public String getOrderNo() { return orderNo; }
	public void setOrderNo(String orderNo) { this.orderNo = orderNo; }
	public String getState() { return state; }
	public void setState(String state) { this.state = state; }
}
