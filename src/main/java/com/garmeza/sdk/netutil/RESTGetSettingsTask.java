/*
 * Fetches settings with a GET to the settings URL on a background thread, passing the first map
 * given to execute to RestClient.doGet, and hands the result to the callback on the main thread.
 * The task fills in content from the body and sets status itself.
 */
package com.garmeza.sdk.netutil;

import android.os.AsyncTask;
import android.util.Log;

import com.garmeza.sdk.callbacks.IRESTCallback;
import com.garmeza.sdk.lootsiehybrid.GarmezaApi;
import com.garmeza.sdk.net.RestClient;
import com.garmeza.sdk.utils.GarmezaGlobals;

import java.util.Map;

public class RESTGetSettingsTask  extends AsyncTask<Map<String, Object>, Void, RestResult>  {
    private static final String TAG = "Garmeza.RESTGetSettingsTask";
    IRESTCallback callback = null;

    public RESTGetSettingsTask(IRESTCallback restCallback) {
        callback = restCallback;
    }

    private RestResult processError(Exception e) {
        final RestResult response = new RestResult();

        String errorResponse = e.getMessage();
        if (errorResponse == null) {
            e.printStackTrace();
        }
        else {
            Log.e(TAG,"RESTGetSettingsTask: processError: getMessage: "+e.getMessage());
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

        final RestResult response = new RestResult();

        try {
            // Only the first map is used; any further maps passed to execute are ignored.
            Map<String, Object> map = params[0];
            response.content = RestClient.doGet(GarmezaApi.SETTINGS_URL.getUri(), map);
            // Set only after doGet returns, so when it throws the callback gets a RestResult whose
            // content and status were never assigned here.
            response.status = 200;
            if (GarmezaGlobals.debugLevel > 0) {
                Log.v(TAG,"RESTGetSettingsTask:"+response.content);
            }

        } catch (Exception e) {
            Log.e(TAG,"RESTGetSettingsTask: processError: getMessage: "+e.getMessage());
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
