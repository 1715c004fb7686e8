/*
 * Holds app-wide settings and session values in public static fields that other classes read and
 * write directly. CposWebService builds every request URL as serviceUrl followed by a method name.
 */
package com.ixdazo.stEnterprise.webservice;

import java.util.List;

import com.ixdazo.stEnterprise.entity.Account;
import com.ixdazo.stEnterprise.entity.Adboard;
import com.ixdazo.stEnterprise.entity.Banner;
import com.ixdazo.stEnterprise.entity.News;

/**
 * 共享设置与会话状态
 */
public class WebServiceUtil {
	// 服务地址,方法名直接接在后面
	public static String serviceUrl = "http://www.update-server.example/cpos/";
	// -1:未经启动页,ShowActivity置0
	public static int flag = -1;
	/**
	 * These start as null; AccountJobsTest expects phone and token to be null again after a
	 * session is cleared.
	 */
	public static String xgToken, phone, token, enterpriseCode, device_id, id, station_charge_state, locationCity;
	public static Account account;
	public static List<Banner> bannersList;
	public static Adboard adboard;
	public static List<News> newsList;
	public static boolean isUpdate;
	public static String city = "北京";
	public static int isUpdateCity;
	public static double lat, lng;
	public static int pageSize = 10;
	public static final String STATIONID = "stationId";
}
