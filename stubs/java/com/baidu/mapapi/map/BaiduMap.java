// Stand-in for the Baidu Map SDK (a renderer, not rebuilt): the map's state; each marker (and the own position when
// enabled) is an icon in the MapView, placed by its offset from the centre at the zoom level; a tap fires the listener.
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView view;
	private final List<Marker> markers = new ArrayList<Marker>();
	private LatLng center, loc;
	private float zoom = 12;
	private boolean locEnabled;
	private OnMarkerClickListener listener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMyLocationEnabled(boolean enabled) {
		locEnabled = enabled;
		show();
	}

	public void setMyLocationData(MyLocationData data) {
		loc = new LatLng(data.latitude, data.longitude);
		show();
	}

	/**
	 * This stub jumps at once, without the Baidu SDK's animation.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		if (update.status.target != null)
			center = update.status.target;
		if (update.status.zoom > 0)
			zoom = update.status.zoom;
		show();
	}

	public void clear() {
		markers.clear();
		show();
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay o = options.build();
		if (o instanceof Marker)
			markers.add((Marker) o);
		show();
		return o;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener l) {
		listener = l;
	}

	/**
	 * This stub shows only icons, with no map tiles, unlike the Baidu SDK's rendered map.
	 */
	private void show() {
		view.removeAllViews();
		LatLng c = center != null ? center : loc != null ? loc : markers.isEmpty() ? null : markers.get(0).getPosition();
		for (Marker m : markers)
			add(c, m.getPosition(), m.icon.resId, m);
		if (locEnabled && loc != null)
			add(c, loc, android.R.drawable.presence_online, null);
	}

	private void add(LatLng c, LatLng p, int icon, final Marker m) {
		ImageView v = new ImageView(view.getContext());
		v.setImageResource(icon);
		v.setContentDescription(view.getResources().getResourceEntryName(icon)); // the icon's name, for a screen dump
		// Web Mercator: 256 px per 360 degrees at zoom 0, latitude stretched by 1/cos
		double s = 256 * Math.pow(2, zoom) / 360 * view.getResources().getDisplayMetrics().density;
		v.setTranslationX((float) ((p.longitude - c.longitude) * s));
		v.setTranslationY((float) ((c.latitude - p.latitude) * s / Math.cos(Math.toRadians(c.latitude))));
		if (m != null)
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View x) {
					if (listener != null)
						listener.onMarkerClick(m);
				}
			});
		view.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}
}
