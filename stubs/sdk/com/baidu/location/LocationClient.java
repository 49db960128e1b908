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

/**
 * Stand-in for the Baidu location SDK (not the real library): hands on the device's own fix. On
 * start() and then every scan span, on the main looper, it reads LocationManager's last known
 * location (GPS, else network, else passive) and gives it to the registered listeners as a
 * BDLocation, its place named by Android's Geocoder when the option asks for the address. No fix,
 * no callback; nothing after stop().
 */
public class LocationClient {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
			LocationManager.PASSIVE_PROVIDER };

	private static Geocoder geocoder;
	private static Context geocoderContext;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			deliver();
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * Stand-in only: the Geocoder that names the places of the fixes, one for the application (tests
	 * give it its answers through Robolectric's ShadowGeocoder).
	 */
	public static synchronized Geocoder geocoder(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (geocoder == null || geocoderContext != app) {
			geocoder = new Geocoder(app);
			geocoderContext = app;
		}
		return geocoder;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(scan);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}

	private void deliver() {
		Location fix = lastKnownLocation();
		if (fix == null) {
			return;
		}
		BDLocation location = new BDLocation(fix);
		if (option.needAddress) {
			Address a = address(fix);
			if (a != null) {
				location.setAddress(a);
			}
		}
		for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
			if (started) {
				l.onReceiveLocation(location);
			}
		}
	}

	private Location lastKnownLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		for (String provider : PROVIDERS) {
			try {
				Location l = manager.getLastKnownLocation(provider);
				if (l != null) {
					return l;
				}
			} catch (SecurityException | IllegalArgumentException e) {
				// no permission for, or no such, provider: try the next
			}
		}
		return null;
	}

	@SuppressWarnings("deprecation")
	private Address address(Location fix) {
		if (!Geocoder.isPresent()) {
			return null;
		}
		try {
			List<Address> found = geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			return found == null || found.isEmpty() ? null : found.get(0);
		} catch (IOException | IllegalArgumentException e) {
			return null;
		}
	}
}
