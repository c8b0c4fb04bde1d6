/*
 * Fetches the user's rewards with a GET on a background thread and delivers the outcome to an
 * optional callback on the UI thread. A RestResult gets status 200 only after RestClient.doGet
 * returns normally. If the request throws, the error is logged and the callback gets a result
 * whose status is still 0.
 */
package com.garmeza.sdk.netutil;

import android.os.AsyncTask;
import android.util.Log;

import com.garmeza.sdk.callbacks.IRESTCallback;
import com.garmeza.sdk.lootsiehybrid.GarmezaApi;
import com.garmeza.sdk.net.RestClient;
import com.garmeza.sdk.utils.GarmezaGlobals;

/**
 * Async task to handle the API call that gets the user's rewards
 *
 */
public class RESTGetUserRewardTask extends AsyncTask<String, Void, RestResult> {
	 private static final String TAG = "Garmeza.RESTGetUserRewardTask";
	   
	 IRESTCallback callback = null;
	  
	public RESTGetUserRewardTask(IRESTCallback callback) {
		this.callback = callback;
	}
	 
	/**
	 * Returns an empty RestResult with status 0 after logging the message, or the stack trace when
	 * there is no message.
	 */
	private RestResult processError(Exception e) {
		RestResult rr = new RestResult();
		 
		String msg = e.getMessage();
		
		if (msg == null) {
			e.printStackTrace();
		}
		else {
			Log.e(TAG, "RESTGetUserRewardTask: processError: getMessage: " + e.getMessage()); 
		}
		
		return rr;
	}
	 
	@Override
	protected RestResult doInBackground(String... args) {
		RestResult rr = new RestResult();
		try {
			 // Arguments to execute are ignored; REWARD_URL fixes the endpoint.
			 rr.content = RestClient.doGet(GarmezaApi.REWARD_URL.getUri(), null);	
			 rr.status = 200;
			 if (GarmezaGlobals.debugLevel > 0 ) {
				 Log.v(TAG, "RESTGetUserRewardTask:" + rr.content); 
			 }
			 return rr;
		} catch (Exception e) {
			Log.e(TAG, "RESTGetUserRewardTask: processError: getMessage: " + e.getMessage());
		}
		// Only reached after an exception in the try block.
		return rr;
	}

	@Override
	protected void onPostExecute(RestResult restResult) {
		if (callback != null ) {
			callback.restResult(restResult);
		}
	}
}
