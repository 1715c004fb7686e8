/*
 * Serializable wrapper for one station picture URL String, null until set.
 */
package com.ixdazo.stEnterprise.entity;

import java.io.Serializable;

/** 充电站图片 */
public class StationPics implements Serializable {
	private String url;
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
}
