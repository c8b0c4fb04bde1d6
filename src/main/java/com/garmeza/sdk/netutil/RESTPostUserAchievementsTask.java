/*
 * Posts the first JSONObject given to execute to the user achievements endpoint on a background
 * thread. It delivers RestClient.doPost's result to an optional callback on the UI thread. With no
 * argument, doInBackground returns null, so the callback receives null instead of a RestResult.
 */
package com.garmeza.sdk.netutil;

import android.os.AsyncTask;
import android.util.Log;

import com.garmeza.sdk.callbacks.IRESTCallback;
import com.garmeza.sdk.lootsiehybrid.GarmezaApi;
import com.garmeza.sdk.net.RestClient;
import com.garmeza.sdk.utils.GarmezaGlobals;

import org.json.JSONObject;

/**
 * Async task to handle the API call that posts the user's achievements
 *
 */
public class RESTPostUserAchievementsTask extends AsyncTask<JSONObject, Void, RestResult> {
	 private static final String TAG = "Garmeza.RESTPostUserAchievementsTask";
	   
	 IRESTCallback callback = null;
	  
	public RESTPostUserAchievementsTask(IRESTCallback callback) {
		this.callback = callback;
	}
	  
	@Override
	protected RestResult doInBackground(JSONObject... jsonObject) {
		if (jsonObject == null || jsonObject.length==0) return null;
		// Kept when doPost throws, so the callback then gets status 0 and null content.
		RestResult rr = new RestResult();
		try {
			// Only the first object is sent; any further arguments are ignored.
			rr = RestClient.doPost(GarmezaApi.USER_ACHIEVEMENTS_URL.getUri(), jsonObject[0]);
			 if (GarmezaGlobals.debugLevel > 0 ) {
				 Log.v(TAG, "RESTPostUserAchievementsTask:" + rr.content);
			 }
		} catch (Exception e) {
			Log.e(TAG, "RESTPostUserAchievementsTask: processError: getMessage: " + e.getMessage());
		}
		return rr;
	}

	@Override
	protected void onPostExecute(RestResult restResult) {
		if (callback != null ) {
			callback.restResult(restResult);
		}
	}
}
