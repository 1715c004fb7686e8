// Stand-in for the Baidu Map SDK (a renderer, not rebuilt): makes marker icons.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId);
	}
}
