/*
 * Posts a location string to the user location endpoint on a background thread and drops the
 * result, because the task takes no callback. Only params[0] is sent. With no arguments,
 * doInBackground returns null before any request is made, and request errors are only logged.
 */
package com.garmeza.sdk.netutil;

import android.os.AsyncTask;
import android.util.Log;

import com.garmeza.sdk.lootsiehybrid.GarmezaApi;
import com.garmeza.sdk.net.RestClient;
import com.garmeza.sdk.utils.GarmezaGlobals;

/**
 * Async task to handle the API call that posts the user's location
 *
 */
public class RESTPostUserLocationTask extends AsyncTask<String, Void, RestResult> {
	 private static final String TAG = "Garmeza.RESTPostUserLocationTask";
	   
	public RESTPostUserLocationTask() {
	}
	 
	@Override
	protected RestResult doInBackground(String... params) {
		if (params == null || params.length==0) return null;
		RestResult rr = new RestResult();
		try {
			rr = RestClient.doPost(GarmezaApi.USER_LOCATION_URL.getUri(), params[0]);
			 if (GarmezaGlobals.debugLevel > 0 ) {
				 Log.v(TAG, "RESTPostUserLocationTask:" + rr.content);
			 }
		} catch (Exception e) {
			Log.e(TAG, "RESTPostUserLocationTask: processError: getMessage: " + e.getMessage());
		}
		return rr;
	}

	/**
	 * Callers get no notice of success or failure from this task.
	 */
	@Override
	protected void onPostExecute(RestResult restResult) {
	}
}
