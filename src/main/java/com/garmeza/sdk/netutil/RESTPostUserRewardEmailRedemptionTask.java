/*
 * Sends the first string argument as the body of a POST to the reward email redemption endpoint on
 * a background thread. RestClient's result then goes to the callback on the UI thread, if one was
 * supplied. With no arguments, no request is made and the callback gets null. If the request
 * throws, the callback gets an empty RestResult with status 0.
 */
package com.garmeza.sdk.netutil;

import android.os.AsyncTask;
import android.util.Log;

import com.garmeza.sdk.callbacks.IRESTCallback;
import com.garmeza.sdk.lootsiehybrid.GarmezaApi;
import com.garmeza.sdk.net.RestClient;
import com.garmeza.sdk.utils.GarmezaGlobals;

/**
 * Async task to handle the API call that posts a reward email redemption
 *
 */
public class RESTPostUserRewardEmailRedemptionTask extends AsyncTask<String, Void, RestResult> {
	 private static final String TAG = "Garmeza.RESTPostUserRewardEmailRedemptionTask";
	   
	 IRESTCallback callback = null;
	  
	public RESTPostUserRewardEmailRedemptionTask(IRESTCallback callback) {
		this.callback = callback;
	}
	 
	@Override
	protected RestResult doInBackground(String... params) {
		if (params == null || params.length==0) return null;
		RestResult rr = new RestResult();
		try {
			// Extra arguments beyond the first are not sent.
			rr = RestClient.doPost(GarmezaApi.USER_REWARD_EMAIL_REDEMPTION_URL.getUri(), params[0]);
			 if (GarmezaGlobals.debugLevel > 0 ) {
				 Log.v(TAG, "RESTPostUserRewardEmailRedemptionTask:" + rr.content);
			 }
		} catch (Exception e) {
			Log.e(TAG, "RESTPostUserRewardEmailRedemptionTask: processError: getMessage: " + e.getMessage());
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
