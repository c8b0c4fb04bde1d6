package com.garmeza.sdk.device;

public class LocationUpdates {
		
	public static final int LOCATION_REQUEST_MS=2*60*1000;
	private static final String TAG = "Garmeza LocationUpdates";
	private static double latitude=0.0d, longitude=0.0d;

	private boolean locationSent;
	
	void getCurrentLocation()	{
	}
	
	private void sendLocation() {
	}
	
	void getLocationFixes(String provider) {
	}
	
	private void removeUpdates(){
	}

	public String getLocation() {
		return null;
	}

}
