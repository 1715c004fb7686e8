/*
 * Serializable update descriptor with description, upgrade state, url, version and version code,
 * all as Strings.
 */
package com.ixdazo.stEnterprise.entity;

import java.io.Serializable;

/** 版本更新信息 */
public class UpdataInfo implements Serializable {
	private String description;
	/**
	 * The underscore in upgrade_state carries into the accessor names getUpgrade_state and
	 * setUpgrade_state.
	 */
	private String upgrade_state;
	private String url;
	private String version;
	/**
	 * versioncode is a String, so comparing it with an int code needs parsing, and comparing it as
	 * text ranks "10" below "9".
	 */
	private String versioncode;
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getUpgrade_state() { return upgrade_state; }
	public void setUpgrade_state(String upgrade_state) { this.upgrade_state = upgrade_state; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getVersion() { return version; }
	public void setVersion(String version) { this.version = version; }
	public String getVersioncode() { return versioncode; }
	public void setVersioncode(String versioncode) { this.versioncode = versioncode; }
}
