package com.ixdazo.stEnterprise.map;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;
import com.ixdazo.stEnterprise.util.CommonUtil;

/**
 * 导航: 把路线交给百度地图app
 */
public class MapNavigation {

	private static final String BAIDU_MAP = "com.baidu.BaiduMap";
	private Activity activity;

	public MapNavigation(Activity activity) {
		this.activity = activity;
	}

	public void routeplanToNavi(LatLng from, LatLng to) {
		// Each point goes in as latitude then longitude, so an origin of (31.2, 121.4) becomes
		// "origin=latlng:31.2,121.4"; mode=driving asks for a car route.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?origin=latlng:"
				+ from.latitude + "," + from.longitude + "|name:我的位置&destination=latlng:"
				+ to.latitude + "," + to.longitude + "|name:终点&mode=driving"));
		intent.setPackage(BAIDU_MAP);
		try {
			// The package lookup throws NameNotFoundException before any launch when the app is
			// absent; ActivityNotFoundException covers an installed app that has no handler for
			// the URI.
			activity.getPackageManager().getPackageInfo(BAIDU_MAP, 0);
			activity.startActivity(intent);
		} catch (PackageManager.NameNotFoundException e) {
			CommonUtil.showToast(activity, "您尚未安装百度地图app或app版本过低");
		} catch (ActivityNotFoundException e) {
			CommonUtil.showToast(activity, "您尚未安装百度地图app或app版本过低");
		}
	}
}
