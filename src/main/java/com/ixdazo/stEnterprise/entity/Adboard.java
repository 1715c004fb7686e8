/*
 * Serializable home-page ad with an Integer id and String fields for image source, link, title,
 * remark and times.
 */
package com.ixdazo.stEnterprise.entity;

import java.io.Serializable;

/** 首页广告 */
public class Adboard implements Serializable {
	/**
	 * id is a boxed Integer and may be null, and unboxing a null into an int throws
	 * NullPointerException.
	 */
	private Integer id;
	/**
	 * createTime, startTime and endTime are unparsed text, so any ordering or range check needs
	 * parsing by the caller.
	 */
	private String createTime;
	private String endTime;
	private String imgSrc;
	private String link;
	private String remark;
	private String startTime;
	private String title;
	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public String getEndTime() { return endTime; }
	public void setEndTime(String endTime) { this.endTime = endTime; }
	public String getImgSrc() { return imgSrc; }
	public void setImgSrc(String imgSrc) { this.imgSrc = imgSrc; }
	public String getLink() { return link; }
	public void setLink(String link) { this.link = link; }
	public String getRemark() { return remark; }
	public void setRemark(String remark) { this.remark = remark; }
	public String getStartTime() { return startTime; }
	public void setStartTime(String startTime) { this.startTime = startTime; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
}
