/*
 * Opens a guest session by POSTing to the guest sign-in endpoint with no body parameters and
 * passes the outcome to an optional callback on the UI thread. Arguments to execute are ignored.
 * When the request throws, doInBackground logs the message inline and returns the empty RestResult
 * it created up front, so the callback sees status 0.
 */
package com.garmeza.sdk.netutil;

import android.os.AsyncTask;
import android.util.Log;

import com.garmeza.sdk.callbacks.IRESTCallback;
import com.garmeza.sdk.lootsiehybrid.GarmezaApi;
import com.garmeza.sdk.net.RestClient;
import com.garmeza.sdk.utils.GarmezaGlobals;

import java.util.Map;

/**
 * Async task to handle the API call that posts a guest user session
 *
 */
public class RESTPostUserSessionGuestTask extends AsyncTask<String, Void, RestResult> {
	 private static final String TAG = "Garmeza.RESTPostUserSessionGuestTask";
	   
	 IRESTCallback callback = null;
	  
	public RESTPostUserSessionGuestTask(IRESTCallback callback) {
		this.callback = callback;
	}
	 
	/**
	 * Logs the message, or the stack trace when the message is null, and returns a new empty
	 * RestResult.
	 */
	private RestResult processError(Exception e)
	 {
		  RestResult rr = new RestResult();
		 
		String msg = e.getMessage();
		
		if (msg == null) {
			e.printStackTrace();
		}
		else {
			Log.e(TAG, "RESTPostUserSessionGuestTask: processError: getMessage: " + e.getMessage()); 
		}
		
		return rr;
	}
	 
	@Override
	protected RestResult doInBackground(String... params) {
		RestResult rr = new RestResult();
		try {
			// A null map is handed to doPost, so the request is built with no parameters from this
			// task.
			Map<String, Object> map = null; 
			rr = RestClient.doPost(GarmezaApi.SIGN_IN_GUEST_URL.getUri(), map);
			 if (GarmezaGlobals.debugLevel > 0 ) {
				 Log.v(TAG, "RESTPostUserSessionGuestTask:" + rr.content);
			 }
		} catch (Exception e) {
			Log.e(TAG, "RESTPostUserSessionGuestTask: processError: getMessage: " + e.getMessage());
		}
		// Either doPost's result or, after an exception, the initial empty result.
		return rr;
	}

	@Override
	protected void onPostExecute(RestResult restResult) {
		if (callback != null ) {
			callback.restResult(restResult);
		}
	}
}
