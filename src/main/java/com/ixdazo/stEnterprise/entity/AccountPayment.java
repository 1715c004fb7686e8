/*
 * Serializable holder for credit, deductMoney and isCredit. isCredit is a flag kept as text rather
 * than a boolean, so callers compare its string value.
 */
package com.ixdazo.stEnterprise.entity;

import java.io.Serializable;

/** 订单支付信息 */
public class AccountPayment implements Serializable {
	private String credit;
	private String deductMoney;
	private String isCredit;
	public String getCredit() { return credit; }
	public void setCredit(String credit) { this.credit = credit; }
	public String getDeductMoney() { return deductMoney; }
	public void setDeductMoney(String deductMoney) { this.deductMoney = deductMoney; }
	public String getIsCredit() { return isCredit; }
	public void setIsCredit(String isCredit) { this.isCredit = isCredit; }
}
