/*
 * getCurrentLocation registers one listener with each enabled provider, network and then GPS,
 * delivering on the main looper. The first fix stores its coordinates in static fields, posts them
 * as a small JSON object and unregisters the listener from every provider. The locationSent flag
 * stops a fix that arrives after that from posting again. The flag belongs to one instance, but
 * the coordinates are shared by all, so getLocation on any instance gives the last fix, or
 * "0.0,0.0" before one arrives.
 */
package com.garmeza.sdk.device;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.garmeza.sdk.netutil.RESTPostUserLocationTask;
import com.garmeza.sdk.utils.Logs;

/**
 * Asks the enabled providers for a fix, posts the first one to the service once and then stops
 * listening.
 */
public class LocationUpdates {
		
	/**
	 * Two minutes in milliseconds (2*60*1000 = 120000), passed as the minimum time between
	 * updates.
	 */
	public static final int LOCATION_REQUEST_MS=2*60*1000;
	private static final String TAG = "Garmeza LocationUpdates";
	private static double latitude=0.0d, longitude=0.0d;

	private boolean locationSent;

	private final LocationManager locationManager;
	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			sendLocation();
			removeUpdates();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationUpdates(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}
	
	public void getCurrentLocation()	{
		for (String provider : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
			if (locationManager.isProviderEnabled(provider)) {
				getLocationFixes(provider);
			}
		}
	}
	
	private void sendLocation() {
		if (!locationSent) {
			locationSent = true;
			new RESTPostUserLocationTask().execute("{\"latitude\": " + latitude + ", \"longitude\": " + longitude + "}");
		}
	}
	
	void getLocationFixes(String provider) {
		try {
			// A minimum distance of 0 lets any movement count. Without location permission the
			// request is logged and skipped rather than thrown.
			locationManager.requestLocationUpdates(provider, LOCATION_REQUEST_MS, 0, listener, Looper.getMainLooper());
		} catch (SecurityException e) {
			Logs.w(TAG, "getLocationFixes: no location permission: " + e.getMessage());
		}
	}
	
	private void removeUpdates(){
		locationManager.removeUpdates(listener);
	}

	public String getLocation() {
		return latitude + "," + longitude;
	}

}
