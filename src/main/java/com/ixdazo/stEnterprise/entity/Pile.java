/*
 * Serializable charging-pile record holding state, prices, power, current, code, type and station
 * name as Strings.
 */
package com.ixdazo.stEnterprise.entity;

import java.io.Serializable;

/** 充电桩 */
public class Pile implements Serializable {
	/**
	 * chargeState is a raw code; this class gives its values no meaning.
	 */
	private String chargeState;
	/**
	 * electricityPrice and servicePrice are text, as in Charge, so combining them into a total
	 * requires parsing both.
	 */
	private String electricityPrice;
	/**
	 * maxPower and outCurrent are unparsed strings that carry no unit here.
	 */
	private String maxPower;
	private String outCurrent;
	private String pileCode;
	private String pileType;
	private String servicePrice;
	private String stationName;
	public String getChargeState() { return chargeState; }
	public void setChargeState(String chargeState) { this.chargeState = chargeState; }
	public String getElectricityPrice() { return electricityPrice; }
	public void setElectricityPrice(String electricityPrice) { this.electricityPrice = electricityPrice; }
	public String getMaxPower() { return maxPower; }
	public void setMaxPower(String maxPower) { this.maxPower = maxPower; }
	public String getOutCurrent() { return outCurrent; }
	public void setOutCurrent(String outCurrent) { this.outCurrent = outCurrent; }
	public String getPileCode() { return pileCode; }
	public void setPileCode(String pileCode) { this.pileCode = pileCode; }
	public String getPileType() { return pileType; }
	public void setPileType(String pileType) { this.pileType = pileType; }
	public String getServicePrice() { return servicePrice; }
	public void setServicePrice(String servicePrice) { this.servicePrice = servicePrice; }
	public String getStationName() { return stationName; }
	public void setStationName(String stationName) { this.stationName = stationName; }
}
