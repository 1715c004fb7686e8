/*
 * Serializable charging-station record. Name, address, distance, fast and slow counts, price, and
 * ownership and model flags are Strings; latitude and longitude are doubles.
 */
package com.ixdazo.stEnterprise.entity;

import java.io.Serializable;

/** 充电站 */
public class Overlay implements Serializable {
	private String businessModel;
	private String csAddress;
	private String csName;
	/**
	 * distance is text, so a plain string sort puts "10" before "9"; numeric ordering needs
	 * parsing.
	 */
	private String distance;
	private String fastFree;
	/**
	 * fastFree, fastTotal, slowFree and slowTotal are counts kept as text. Arithmetic on values
	 * like "8" and "3" needs Integer.parseInt, which throws on null or non-numeric input.
	 */
	private String fastTotal;
	/**
	 * isBusinessModel, isCharge, isParkingModel and isPrivate are stored as text, not booleans, so
	 * checks compare string values.
	 */
	private String isBusinessModel;
	private String isCharge;
	private String isParkingModel;
	private String isPrivate;
	private String parkingCharge;
	private String slowFree;
	private String slowTotal;
	/**
	 * equals and hashCode are not overridden, so two instances with the same stationId are still
	 * distinct objects in collections.
	 */
	private String stationId;
	private String totalPrice;
	/**
	 * Coordinates are primitive doubles, so an unset position reads as 0.0, 0.0 rather than null,
	 * and a missing value cannot be told apart from a real zero.
	 */
	private double latitude;
	private double longitude;
	public String getBusinessModel() { return businessModel; }
	public void setBusinessModel(String businessModel) { this.businessModel = businessModel; }
	public String getCsAddress() { return csAddress; }
	public void setCsAddress(String csAddress) { this.csAddress = csAddress; }
	public String getCsName() { return csName; }
	public void setCsName(String csName) { this.csName = csName; }
	public String getDistance() { return distance; }
	public void setDistance(String distance) { this.distance = distance; }
	public String getFastFree() { return fastFree; }
	public void setFastFree(String fastFree) { this.fastFree = fastFree; }
	public String getFastTotal() { return fastTotal; }
	public void setFastTotal(String fastTotal) { this.fastTotal = fastTotal; }
	public String getIsBusinessModel() { return isBusinessModel; }
	public void setIsBusinessModel(String isBusinessModel) { this.isBusinessModel = isBusinessModel; }
	public String getIsCharge() { return isCharge; }
	public void setIsCharge(String isCharge) { this.isCharge = isCharge; }
	public String getIsParkingModel() { return isParkingModel; }
	public void setIsParkingModel(String isParkingModel) { this.isParkingModel = isParkingModel; }
	public String getIsPrivate() { return isPrivate; }
	public void setIsPrivate(String isPrivate) { this.isPrivate = isPrivate; }
	public String getParkingCharge() { return parkingCharge; }
	public void setParkingCharge(String parkingCharge) { this.parkingCharge = parkingCharge; }
	public String getSlowFree() { return slowFree; }
	public void setSlowFree(String slowFree) { this.slowFree = slowFree; }
	public String getSlowTotal() { return slowTotal; }
	public void setSlowTotal(String slowTotal) { this.slowTotal = slowTotal; }
	public String getStationId() { return stationId; }
	public void setStationId(String stationId) { this.stationId = stationId; }
	public String getTotalPrice() { return totalPrice; }
	public void setTotalPrice(String totalPrice) { this.totalPrice = totalPrice; }
	public double getLatitude() { return latitude; }
	public void setLatitude(double latitude) { this.latitude = latitude; }
	public double getLongitude() { return longitude; }
	public void setLongitude(double longitude) { this.longitude = longitude; }
}
