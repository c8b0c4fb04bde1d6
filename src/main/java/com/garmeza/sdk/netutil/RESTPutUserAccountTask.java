/*
 * Sends the first string argument in a PUT to the user account endpoint on a background thread and
 * hands RestClient's result to an optional callback on the UI thread. With no arguments, the task
 * returns null without a request, and the callback receives null. A failed request is logged, and
 * the callback gets the empty RestResult with status 0.
 */
package com.garmeza.sdk.netutil;

import android.os.AsyncTask;
import android.util.Log;

import com.garmeza.sdk.callbacks.IRESTCallback;
import com.garmeza.sdk.lootsiehybrid.GarmezaApi;
import com.garmeza.sdk.net.RestClient;
import com.garmeza.sdk.utils.GarmezaGlobals;

/**
 * Async task to handle the API call that puts the user's account
 *
 */

public class RESTPutUserAccountTask extends AsyncTask<String, Void, RestResult> {
	 private static final String TAG = "Garmeza.RESTPutUserAccountTask";
	   
	 IRESTCallback callback = null;
	  
	public RESTPutUserAccountTask(IRESTCallback callback) {
		this.callback = callback;
	}
	 
	@Override
	protected RestResult doInBackground(String... params) {
		if (params == null || params.length==0) return null;
		RestResult rr = new RestResult();
		try {
			// Only params[0] is used as the request data.
			rr = RestClient.doPut(GarmezaApi.USER_ACCOUNT_URL.getUri(), params[0]);
			 if (GarmezaGlobals.debugLevel > 0 ) {
				 Log.v(TAG, "RESTPutUserAccountTask:" + rr.content);
			 }
		} catch (Exception e) {
			Log.e(TAG, "RESTPutUserAccountTask: processError: getMessage: " + e.getMessage());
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
