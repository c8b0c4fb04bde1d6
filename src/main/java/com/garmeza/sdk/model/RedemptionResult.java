package com.garmeza.sdk.model;

import com.garmeza.sdk.utils.Logs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service's answer to a redemption: the reward's cost and the points left.
 */
public class RedemptionResult {
    private static final String TAG = "Garmeza RedemptionResult";

    public int lp;
    public int totalLp;

    public void parseFromJSON(JSONObject json) throws JSONException {
        lp = json.getInt("lp");
        totalLp = json.getInt("total_lp");
    }

    public void print() {
        Logs.v(TAG, "RedemptionResult: lp: " + lp + " totalLp: " + totalLp);
    }
}
