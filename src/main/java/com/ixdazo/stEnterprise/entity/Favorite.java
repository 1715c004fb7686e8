/*
 * Serializable result of a favorite action that carries only a state String, null until set.
 */
package com.ixdazo.stEnterprise.entity;

import java.io.Serializable;

/** 收藏结果 */
public class Favorite implements Serializable {
	private String state;
	public String getState() { return state; }
	public void setState(String state) { this.state = state; }
}
