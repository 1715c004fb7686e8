package com.ixdazo.stEnterprise.host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Host fix: Android's Geocoder asks a system service Robolectric lacks, and Robolectric's own Geocoder shadow answers
 * only what is set on each instance; the app makes a new Geocoder each time. This one answers the city the host set
 * (Launcher sets it with the position), none when unset. Registered in robolectric.properties.
 */
@Implements(Geocoder.class)
public class HostGeocoder {
	/**
	 * static, as the app makes a new Geocoder each time; null gives no address
	 */
	public static String locality;

	@Implementation
	protected static boolean isPresent() {
		// true, so the app takes its Geocoder path
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		List<Address> list = new ArrayList<Address>();
		// at most one address; maxResults 0 or less gives an empty list
		if (locality != null && maxResults > 0) {
			Address a = new Address(Locale.getDefault());
			a.setLatitude(latitude);
			a.setLongitude(longitude);
			a.setLocality(locality);
			list.add(a);
		}
		return list;
	}
}
