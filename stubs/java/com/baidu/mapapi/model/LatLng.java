// Stand-in for the Baidu Map SDK (a renderer, not rebuilt): a geographic position.
package com.baidu.mapapi.model;

public class LatLng {
	public final double latitude, longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
