// Stand-in for the Baidu Map SDK's marker-clustering utility (clusterutil, as changed for this app): a clusterable item.
package com.baidu.mapapi.clusterutil.clustering;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.model.LatLng;
import com.ixdazo.stEnterprise.entity.Overlay;

public interface ClusterItem {
	LatLng getPosition();

	Overlay getOverlay();

	BitmapDescriptor getBitmapDescriptor();

	BitmapDescriptor getUrlClusterIconBitmapDescriptor();

	BitmapDescriptor getUrlMarkerIconBitmapDescriptor(boolean paramBoolean);

	String getUrlLocalMarkerIconPath();

	String getUrlClusterIconPath();
}
