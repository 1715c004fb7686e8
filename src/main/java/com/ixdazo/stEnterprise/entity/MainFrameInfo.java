/*
 * Serializable home-page payload grouping a banner list, one ad and a news list. Serializing it
 * also writes the contained Banner, Adboard and News objects.
 */
package com.ixdazo.stEnterprise.entity;

import java.io.Serializable;
import java.util.List;

/** 首页信息 */
public class MainFrameInfo implements Serializable {
	/**
	 * The lists are stored by reference and the getters return the same instances, so changes made
	 * through a getter alter this object.
	 */
	private List<Banner> bannersList;
	private Adboard adboard;
	private List<News> newsList;
	public List<Banner> getBannersList() { return bannersList; }
	public void setBannersList(List<Banner> bannersList) { this.bannersList = bannersList; }
	public Adboard getAdboard() { return adboard; }
	public void setAdboard(Adboard adboard) { this.adboard = adboard; }
	public List<News> getNewsList() { return newsList; }
	public void setNewsList(List<News> newsList) { this.newsList = newsList; }
}
