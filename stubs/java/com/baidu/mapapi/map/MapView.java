// Stand-in for the Baidu Map SDK (a renderer, not rebuilt): the map view; BaiduMap puts the markers into it as tappable icons.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	// no render engine to resume, pause or free
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
