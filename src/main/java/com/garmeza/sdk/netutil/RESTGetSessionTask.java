/*
 * Opens an API session by POSTing the first map given to execute to the init-session URL on a
 * background thread, then passes the RestResult from RestClient to the callback on the main
 * thread. Status and content come straight from doPost.
 */
package com.garmeza.sdk.netutil;

import android.os.AsyncTask;
import android.util.Log;

import com.garmeza.sdk.callbacks.IRESTCallback;
import com.garmeza.sdk.lootsiehybrid.GarmezaApi;
import com.garmeza.sdk.net.RestClient;
import com.garmeza.sdk.utils.GarmezaGlobals;

import java.util.Map;

public class RESTGetSessionTask extends AsyncTask<Map<String, Object>, Void, RestResult> {
    private static final String TAG = "Garmeza.RESTGetSessionTask";
    IRESTCallback callback = null;

    public RESTGetSessionTask(IRESTCallback restCallback) {
       callback = restCallback;
    }

    private RestResult processError(Exception e) {
        final RestResult response = new RestResult();

        String errorResponse = e.getMessage();
        if (errorResponse == null) {
            e.printStackTrace();
        }
        else {
            Log.e(TAG,"RESTGetSessionTask: processError: getMessage: "+e.getMessage());
        }
        return response;
    }

    @Override
    protected RestResult doInBackground(Map<String, Object>... params) {

        // With no map given, the task returns null, and onPostExecute passes that null to the
        // callback.
        if (params == null || params.length == 0) {
            return null;
        }

        RestResult response = new RestResult();

        try {
            // Only the first map is sent; any further maps passed to execute are ignored.
            Map<String, Object> map = params[0];
            response = RestClient.doPost(GarmezaApi.INIT_API_SESSION_URL.getUri(), map);
            if (GarmezaGlobals.debugLevel > 0) {
                Log.v(TAG,"RESTGetSessionTask:"+response.content);
            }

        } catch (Exception e) {
            // On an exception the fresh RestResult created above is what the callback receives.
            Log.e(TAG,"RESTGetSessionTask: processError: getMessage: "+e.getMessage());
        }
        return response;
    }

    @Override
    protected void onPostExecute(RestResult restResult) {
        if (callback != null) {
            callback.restResult(restResult);
        }
    }
}
