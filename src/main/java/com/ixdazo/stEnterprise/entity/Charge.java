/*
 * Serializable record of a charging session, all as Strings. It holds the station and pile, order
 * number, start time and time, quantity, prices, cost and several state codes.
 */
package com.ixdazo.stEnterprise.entity;

import java.io.Serializable;

/** 充电信息 */
public class Charge implements Serializable {
	/**
	 * chargeCount and currentChargeNum are counts stored as text and are null until set.
	 */
	private String chargeCount;
	/**
	 * chargeStartTime is unparsed timestamp text; time is a separate String with no link to it
	 * here.
	 */
	private String chargeStartTime;
	/**
	 * chargeState, consumeState, payState and state are separate String codes, and nothing here
	 * ties them together or checks their values.
	 */
	private String chargeState;
	private String consumeState;
	/**
	 * consumeVal, cost, electricityPrice, servicePrice and quantity are text. Any total needs
	 * parsing, since this class does no arithmetic or rounding.
	 */
	private String consumeVal;
	private String cost;
	private String currentChargeNum;
	private String electricityPrice;
	private String orderNo;
	private String payState;
	/**
	 * pileCode and stationName use the same names as the matching fields in Pile.
	 */
	private String pileCode;
	private String quantity;
	private String servicePrice;
	private String state;
	private String stationName;
	private String time;
	public String getChargeCount() { return chargeCount; }
	public void setChargeCount(String chargeCount) { this.chargeCount = chargeCount; }
	public String getChargeStartTime() { return chargeStartTime; }
	public void setChargeStartTime(String chargeStartTime) { this.chargeStartTime = chargeStartTime; }
	public String getChargeState() { return chargeState; }
	public void setChargeState(String chargeState) { this.chargeState = chargeState; }
	public String getConsumeState() { return consumeState; }
	public void setConsumeState(String consumeState) { this.consumeState = consumeState; }
	public String getConsumeVal() { return consumeVal; }
	public void setConsumeVal(String consumeVal) { this.consumeVal = consumeVal; }
	public String getCost() { return cost; }
	public void setCost(String cost) { this.cost = cost; }
	public String getCurrentChargeNum() { return currentChargeNum; }
	public void setCurrentChargeNum(String currentChargeNum) { this.currentChargeNum = currentChargeNum; }
	public String getElectricityPrice() { return electricityPrice; }
	public void setElectricityPrice(String electricityPrice) { this.electricityPrice = electricityPrice; }
	public String getOrderNo() { return orderNo; }
	public void setOrderNo(String orderNo) { this.orderNo = orderNo; }
	public String getPayState() { return payState; }
	public void setPayState(String payState) { this.payState = payState; }
	public String getPileCode() { return pileCode; }
	public void setPileCode(String pileCode) { this.pileCode = pileCode; }
	public String getQuantity() { return quantity; }
	public void setQuantity(String quantity) { this.quantity = quantity; }
	public String getServicePrice() { return servicePrice; }
	public void setServicePrice(String servicePrice) { this.servicePrice = servicePrice; }
	public String getState() { return state; }
	public void setState(String state) { this.state = state; }
	public String getStationName() { return stationName; }
	public void setStationName(String stationName) { this.stationName = stationName; }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
}
