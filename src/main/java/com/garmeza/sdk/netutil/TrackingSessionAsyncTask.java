/*
 * Reports session start, end and duration to the user activity endpoint on a background thread;
 * the first argument to execute is a lifecycle token that picks which. A start stores its begin
 * time in preferences, and a later pause or destroy reads it back to work out the duration. Each
 * report posts a metric name, a value of "1" and a time in Unix seconds. Failures are only logged,
 * so one failed report does not stop the next.
 */
package com.garmeza.sdk.netutil;

import android.os.AsyncTask;
import android.util.Log;

import com.garmeza.sdk.lootsiehybrid.GarmezaApi;
import com.garmeza.sdk.lootsiehybrid.GarmezaEngine;
import com.garmeza.sdk.model.DataModel;
import com.garmeza.sdk.net.RestClient;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.sdk.utils.PreferencesHandler;

import java.util.HashMap;
import java.util.Map;

public class TrackingSessionAsyncTask extends AsyncTask<String, Void, Void> {
	private static String TAG = "Garmeza TrackingSessionAsyncTask";

	/**
	 * Posts the current time in seconds as the SessionEndTime metric.
	 */
	private void markSessionEnd() {
		
		long sessionEnd = System.currentTimeMillis()/1000;
		RestResult restResult = null;
		try {
			Map<String, Object> queryParams = new HashMap<String, Object>();
			queryParams.put("metric", "SessionEndTime");
			queryParams.put("value",	"1");
			queryParams.put("time", String.valueOf(sessionEnd));
			
			DataModel.updateNetworkForced(GarmezaApi.USER_ACTIVITY_URL+":SessionEndTime");
			restResult = RestClient.doPost(GarmezaApi.USER_ACTIVITY_URL.getUri(), queryParams);
			
			if(GarmezaGlobals.debugLevel > 1) {
				Log.v(TAG, "TrackingSessionAsyncTask: onPause: PostUserActivity: response: " + restResult.content );
			}
		}
		catch(Exception e) {
			Log.v(TAG, "TrackingSessionAsyncTask: onPause: PostUserActivity: ResponseException:" + e.getMessage());
		}
	}
	
	/**
	 * Sends the elapsed seconds since the stored begin time. For example, begin 1000 and now 1300
	 * sends time "300".
	 */
	private void markSessionDuration()
	{
		long sessionBegin = PreferencesHandler.getLong(GarmezaGlobals.KEY_GARMEZA_SESSION_BEGIN_TIMESTAMP, GarmezaEngine.getInstance().getApplicationContext());
		long sessionEnd = System.currentTimeMillis()/1000;
		RestResult restResult = null;
		// A stored begin time of 0 skips the report entirely.
		if(sessionBegin != 0){
			
			long sessionDuration =  sessionEnd - sessionBegin ;
			try {
				Map<String, Object> queryParams = new HashMap<String, Object>();
				queryParams.put("metric", "SessionDuration");
				queryParams.put("value",	"1");
				// For this metric the "time" field carries a duration, not a timestamp.
				queryParams.put("time", String.valueOf(sessionDuration));
				
				DataModel.updateNetworkForced(GarmezaApi.USER_ACTIVITY_URL+":SessionDuration");
				restResult = RestClient.doPost(GarmezaApi.USER_ACTIVITY_URL.getUri(), queryParams);
				
				if(GarmezaGlobals.debugLevel > 1) {
					Log.v(TAG, "TrackingSessionAsyncTask: onPause: PostUserActivity: response: " + restResult.content );
				}
			}
			catch(Exception e) {
				Log.v(TAG, "TrackingSessionAsyncTask: onPause: PostUserActivity: ResponseException:" + e.getMessage());
			}
		}
	}
	
	/**
	 * Records and posts the session begin time in seconds.
	 */
	private void markSessionStart() {
		
		RestResult restResult = null;
		long sessionBegin = System.currentTimeMillis()/1000;
		// Saved before the request, so a later pause can still report a duration even if this post
		// fails.
		PreferencesHandler.saveLong(GarmezaGlobals.KEY_GARMEZA_SESSION_BEGIN_TIMESTAMP, sessionBegin, GarmezaEngine.getInstance().getApplicationContext());
		
		try {
			Map<String, Object> queryParams = new HashMap<String, Object>();
			queryParams.put("metric", "SessionStartTime");
			queryParams.put("value",	"1");
			queryParams.put("time", String.valueOf(sessionBegin));
			
			DataModel.updateNetworkForced(GarmezaApi.USER_ACTIVITY_URL+":SessionStartTime");
			restResult = RestClient.doPost(GarmezaApi.USER_ACTIVITY_URL.getUri(), queryParams);
			
			if(GarmezaGlobals.debugLevel > 1) {
				Log.v(TAG, "TrackingSessionAsyncTask: onResume: PostUserActivity: response: " + restResult.content );
			}
		}
		catch(Exception e) {
			Log.v(TAG, "TrackingSessionAsyncTask: onResume: PostUserActivity: ResponseException:" + e.getMessage());
		}
	}
	

	@Override
	protected Void doInBackground(String... strings) {
		if(GarmezaGlobals.debugLevel > 1) {
			Log.v(TAG, "SDK_TrackingSessionAsyncTask: token: " + strings[0]);
		}
		
		// At least one non-null argument is required; an empty array or null token throws here or
		// on the next comparison.
		String token = strings[0];
		
		// Tokens match without regard to case, and an unrecognised token posts nothing.
		if (token.equalsIgnoreCase("onPause" )) {
			// End is posted before duration, and each reads the clock itself. The duration's end
			// time can therefore be later than the reported end by the time the first request
			// took.
			markSessionEnd();
			markSessionDuration();
		}
		else if (token.equalsIgnoreCase( "onResume" )) {
			markSessionStart();
		}
		else if (token.equalsIgnoreCase("onDestroy")){
			// On destroy, network stats are saved before either request is sent.
			DataModel.saveNetworkStats();
			markSessionEnd();
			markSessionDuration();
		}
		else if (token.equalsIgnoreCase("startSession")){
			// Behaves the same as onResume.
			markSessionStart();
		}
		
		return null;
	}
	
    @Override
    protected void onPostExecute(Void v) {
    	if(GarmezaGlobals.debugLevel > 1) {
			Log.v(TAG, "SDK_TrackingSessionAsyncTask: finish");
		}
    }
}
