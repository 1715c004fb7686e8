// Stand-in for the Baidu Location SDK (the fix comes from Android's LocationManager): one fix, coordinates as the device
// gives them, the city from Android's Geocoder (null when unknown).
package com.baidu.location;

import android.location.Location;

public class BDLocation {
	private final Location fix;
	private final String city;

	BDLocation(Location fix, String city) {
		this.fix = fix;
		this.city = city;
	}

	/**
	 * Raw device coordinates, unlike the Baidu SDK's converted ones.
	 */
	public double getLatitude() {
		return fix.getLatitude();
	}

	public double getLongitude() {
		return fix.getLongitude();
	}

	public float getRadius() {
		return fix.getAccuracy();
	}

	public String getCity() {
		return city;
	}
}
