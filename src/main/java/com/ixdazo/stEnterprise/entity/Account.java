/*
 * Serializable holder for account data in which every field is a String with a plain getter and
 * setter. Nothing is validated, and each field is null until set.
 */
package com.ixdazo.stEnterprise.entity;

import java.io.Serializable;

/** 账户信息 */
public class Account implements Serializable {
	/**
	 * Values such as consume, coupon and credit are Strings, so callers must parse them before
	 * arithmetic. A null or non-numeric value fails only at that point.
	 */
	private String consume;
	private String coupon;
	private String credit;
	private String deviceId;
	private String enterpriseCode;
	private String enterpriseName;
	private String error;
	private String headImgUrl;
	private String id;
	/**
	 * loginState, showState and state are raw Strings; this class gives their values no meaning.
	 */
	private String loginState;
	private String showState;
	private String state;
	/**
	 * token is an ordinary non-transient field, so it is written out whenever the object is
	 * serialized.
	 */
	private String token;
	private String uid;
	public String getConsume() { return consume; }
	public void setConsume(String consume) { this.consume = consume; }
	public String getCoupon() { return coupon; }
	public void setCoupon(String coupon) { this.coupon = coupon; }
	public String getCredit() { return credit; }
	public void setCredit(String credit) { this.credit = credit; }
	public String getDeviceId() { return deviceId; }
	public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
	public String getEnterpriseCode() { return enterpriseCode; }
	public void setEnterpriseCode(String enterpriseCode) { this.enterpriseCode = enterpriseCode; }
	public String getEnterpriseName() { return enterpriseName; }
	public void setEnterpriseName(String enterpriseName) { this.enterpriseName = enterpriseName; }
	public String getError() { return error; }
	public void setError(String error) { this.error = error; }
	public String getHeadImgUrl() { return headImgUrl; }
	public void setHeadImgUrl(String headImgUrl) { this.headImgUrl = headImgUrl; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getLoginState() { return loginState; }
	public void setLoginState(String loginState) { this.loginState = loginState; }
	public String getShowState() { return showState; }
	public void setShowState(String showState) { this.showState = showState; }
	public String getState() { return state; }
	public void setState(String state) { this.state = state; }
	public String getToken() { return token; }
	public void setToken(String token) { this.token = token; }
	public String getUid() { return uid; }
	public void setUid(String uid) { this.uid = uid; }
}
