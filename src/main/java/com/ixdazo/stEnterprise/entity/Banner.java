/*
 * Serializable carousel entry with image source, link and title Strings. MainFrameInfo holds a
 * list of these.
 */
package com.ixdazo.stEnterprise.entity;

import java.io.Serializable;

/** 首页轮播图 */
public class Banner implements Serializable {
	private String imgSrc;
	private String link;
	private String title;
	public String getImgSrc() { return imgSrc; }
	public void setImgSrc(String imgSrc) { this.imgSrc = imgSrc; }
	public String getLink() { return link; }
	public void setLink(String link) { this.link = link; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
}
