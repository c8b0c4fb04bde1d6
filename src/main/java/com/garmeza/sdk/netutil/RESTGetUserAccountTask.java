/*
 * Fetches the user account with a parameterless GET to the user-account URL on a background thread
 * and passes the result to the callback on the main thread. Because doGet yields only the body,
 * the task sets content and status itself.
 */
package com.garmeza.sdk.netutil;

import android.os.AsyncTask;
import android.util.Log;

import com.garmeza.sdk.callbacks.IRESTCallback;
import com.garmeza.sdk.lootsiehybrid.GarmezaApi;
import com.garmeza.sdk.net.RestClient;
import com.garmeza.sdk.utils.GarmezaGlobals;

public class RESTGetUserAccountTask extends AsyncTask<String, Void, RestResult> {
    private static final String TAG = "Garmeza.RESTGetUserAccountTask";
    IRESTCallback callback = null;

    public RESTGetUserAccountTask(IRESTCallback restCallback) {
        callback = restCallback;
    }

    private RestResult processError(Exception e) {
        final RestResult response = new RestResult();

        String errorResponse = e.getMessage();
        if (errorResponse == null) {
            e.printStackTrace();
        }
        else {
            Log.e(TAG,"RESTGetUserAccountTask: processError: getMessage: "+e.getMessage());
        }
        return response;
    }

    @Override
    protected RestResult doInBackground(String... params) {
        final RestResult response = new RestResult();

        try {
            response.content = RestClient.doGet(GarmezaApi.USER_ACCOUNT_URL.getUri(), null);
            // Set only after doGet returns, so when it throws the callback gets a RestResult whose
            // content and status were never assigned here.
            response.status = 200;
            if (GarmezaGlobals.debugLevel > 0) {
                Log.v(TAG,"RESTGetUserAccountTask:"+response.content);
            }

        } catch (Exception e) {
            Log.e(TAG,"RESTGetUserAccountTask: processError: getMessage: "+e.getMessage());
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
