// Stand-in for the Baidu Location SDK (the fix comes from Android's LocationManager): receives fixes.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
