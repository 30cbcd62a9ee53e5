// Stand-in for the Baidu location SDK's LocationClient: hands on to Android's LocationManager. A
// fix is the last known location of the GPS provider (when GPS is open) and the network provider,
// in the order the priority asks for; the city and address come from Android's Geocoder when the
// address type is "all". Fixes are reported on the main thread: at once on start(), and on
// requestLocation() after the scan span (at once when the span is under a second, the one-shot
// mode). Coordinates are reported as Android gives them, not converted to coorType.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

	/** The type of a report without a fix. */
	private static final int NO_FIX = 63;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			BDLocation location = locate();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		handler.post(report);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	public boolean isStarted() {
		return started;
	}

	/** 0 when a fix will be reported, 1 when the client is not started. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		handler.postDelayed(report, option.scanSpan < 1000 ? 0 : option.scanSpan);
		return 0;
	}

	private BDLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = new ArrayList<String>();
		if (option.openGps) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		providers.add(option.priority == LocationClientOption.NetWorkFirst ? 0 : providers.size(), LocationManager.NETWORK_PROVIDER);
		BDLocation location = new BDLocation();
		location.locType = NO_FIX;
		for (String provider : providers) {
			Location last = manager.getLastKnownLocation(provider);
			if (last != null) {
				location.locType = LocationManager.GPS_PROVIDER.equals(provider) ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
				location.latitude = last.getLatitude();
				location.longitude = last.getLongitude();
				if ("all".equals(option.addrType) && Geocoder.isPresent()) {
					lookUpAddress(location);
				}
				break;
			}
		}
		return location;
	}

	private void lookUpAddress(BDLocation location) {
		try {
			List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(location.latitude, location.longitude, 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address address = addresses.get(0);
				location.city = address.getLocality();
				location.addrStr = address.getAddressLine(0);
			}
		} catch (IOException e) {
			// No geocoding service answered: the fix is reported without an address.
		}
	}
}
