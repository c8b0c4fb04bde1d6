/*
 * Sends a DELETE to the sign-out URL on a background thread and hands the RestResult to the
 * callback on the main thread. Any exception is logged and the result passed on is a fresh
 * RestResult.
 */
package com.garmeza.sdk.netutil;

import android.os.AsyncTask;
import android.util.Log;

import com.garmeza.sdk.callbacks.IRESTCallback;
import com.garmeza.sdk.lootsiehybrid.GarmezaApi;
import com.garmeza.sdk.net.RestClient;
import com.garmeza.sdk.utils.GarmezaGlobals;

public class RESTDeleteUserSessionTask extends AsyncTask<String, Void, RestResult> {
    private static final String TAG = "Garmeza.RESTDeleteUserSessionTask";
    IRESTCallback callback = null;

    public RESTDeleteUserSessionTask(IRESTCallback restCallback) {
        callback = restCallback;
    }

    @Override
    protected RestResult doInBackground(String... params) {
        // Returned unchanged if doDelete throws, so the callback always receives a non-null
        // result.
        RestResult response = new RestResult();

        try {
            response = RestClient.doDelete(GarmezaApi.SIGN_OUT_URL.getUri(), "");
            if (GarmezaGlobals.debugLevel > 0) {
                Log.v(TAG,"RESTDeleteUserSessionTask:"+response.content);
            }

        } catch (Exception e) {
            Log.e(TAG,"RESTDeleteUserSessionTask: processError: getMessage: "+e.getMessage());
        }
        return response;
    }

    @Override
    protected void onPostExecute(RestResult restResult) {
        // With no callback the result is dropped.
        if (callback != null) {
            callback.restResult(restResult);
        }
    }
}
