/*
 * Fetches the app record with a parameterless GET to the init-app URL on a background thread and
 * passes the result to the callback on the main thread. Because doGet yields only the body, the
 * task fills in content and status itself.
 */
package com.garmeza.sdk.netutil;

import android.os.AsyncTask;
import android.util.Log;

import com.garmeza.sdk.callbacks.IRESTCallback;
import com.garmeza.sdk.lootsiehybrid.GarmezaApi;
import com.garmeza.sdk.net.RestClient;
import com.garmeza.sdk.utils.GarmezaGlobals;

public class RESTGetAppTask extends AsyncTask<String, Void, RestResult> {
    private static final String TAG = "Garmeza.RESTGetAppTask";
    IRESTCallback callback = null;

    public RESTGetAppTask(IRESTCallback restCallback) {
        callback = restCallback;
    }

    private RestResult processError(Exception e) {
        final RestResult response = new RestResult();

        String errorResponse = e.getMessage();
        if (errorResponse == null) {
            e.printStackTrace();
        }
        else {
            Log.e(TAG,"RESTGetAppTask: processError: getMessage: "+e.getMessage());
        }
        return response;
    }

    @Override
    protected RestResult doInBackground(String... params) {
        final RestResult response = new RestResult();

        try {
            response.content = RestClient.doGet(GarmezaApi.INIT_APP_URL.getUri(), null);
            // Set only after doGet returns, so when it throws the callback gets a RestResult whose
            // content and status were never assigned here.
            response.status = 200;
            if (GarmezaGlobals.debugLevel > 0) {
                Log.v(TAG,"RESTGetAppTask:"+response.content);
            }

        } catch (Exception e) {
            Log.e(TAG,"RESTGetAppTask: processError: getMessage: "+e.getMessage());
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
