// Stand-in for the Baidu Location SDK (a device, not rebuilt): the fix is Android's last known location (gps, network,
// then passive), the city comes from Android's Geocoder; fixes reach the listeners on the main thread, every scan span
// until stop(); no fix, nothing is delivered.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable locate = new Runnable() {
		@Override
		public void run() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					final BDLocation location = locate();
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (!started)
								return;
							// Without a fix this stub calls no listener; the Baidu SDK still
							// delivers a location whose type holds an error code.
							if (location != null)
								for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
									l.onReceiveLocation(location);
							if (started && option.scanSpan >= 1000)
								handler.postDelayed(locate, option.scanSpan);
						}
					});
				}
			}).start();
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		if (started)
			return;
		started = true;
		handler.post(locate);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(locate);
	}

	private BDLocation locate() {
		Location fix = null;
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			List<String> providers = lm.getProviders(false);
			for (String p : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
					LocationManager.PASSIVE_PROVIDER })
				if (fix == null && providers.contains(p) && (option.openGps || !p.equals(LocationManager.GPS_PROVIDER)))
					fix = lm.getLastKnownLocation(p);
		} catch (SecurityException e) {
			return null; // no location permission
		}
		if (fix == null)
			return null;
		String city = null;
		if (option.needAddress)
			try {
				List<Address> a = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
				if (a != null && !a.isEmpty())
					city = a.get(0).getLocality();
			} catch (Exception e) {
				// no geocoder service: no city
			}
		return new BDLocation(fix, city);
	}
}
