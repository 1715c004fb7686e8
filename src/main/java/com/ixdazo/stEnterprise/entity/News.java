/*
 * Serializable news item with id, creation time, image, title, website and remark, all as Strings.
 */
package com.ixdazo.stEnterprise.entity;

import java.io.Serializable;

/** 新闻公告 */
public class News implements Serializable {
	/**
	 * newsId is a String, unlike the Integer id in Adboard, so comparing ids is textual and "10"
	 * sorts before "9".
	 */
	private String newsId;
	private String createTime;
	private String newsImage;
	private String newsTitle;
	private String website;
	private String remark;
	public String getNewsId() { return newsId; }
	public void setNewsId(String newsId) { this.newsId = newsId; }
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public String getNewsImage() { return newsImage; }
	public void setNewsImage(String newsImage) { this.newsImage = newsImage; }
	public String getNewsTitle() { return newsTitle; }
	public void setNewsTitle(String newsTitle) { this.newsTitle = newsTitle; }
	public String getWebsite() { return website; }
	public void setWebsite(String website) { this.website = website; }
	public String getRemark() { return remark; }
	public void setRemark(String remark) { this.remark = remark; }
}
