/*
 * Keeps the SDK's shared static state and a per-key record that decides whether a network call
 * should go out or be served from cache. updateNetwork compares the seconds since a key's last
 * allowed call with GarmezaEngine's cache duration. It counts allowed calls and cache hits in
 * NetworkUseEntry objects held in one static map. saveNetworkStats writes that map to preferences
 * as one JSON object keyed by call key, and restoreNetworkStats reads it back. init, or the first
 * updateNetwork call, creates the map and reloads it.
 */
package com.garmeza.sdk.model;

import com.garmeza.sdk.lootsiehybrid.GarmezaEngine;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.sdk.utils.PreferencesHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 Holds data that may be needed for operations like building API calls, etc.
 */

public class DataModel
{
    /**
     * Per-key usage record: counter counts calls let through, timestamp is the Unix time in
     * seconds of the last one let through, and cacheHits counts calls answered from cache.
     */
    static class NetworkUseEntry {
        public int counter = 0;
        public Long timestamp = 0L;
        public int cacheHits = 0;

        /**
         * Uses the same three key names that extractDataFromJsonObj reads, so renaming one here
         * makes stored stats fail to restore.
         */
        public JSONObject toJSONObj() throws JSONException {
            JSONObject networkUseJsonObj = new JSONObject();
            networkUseJsonObj.put("timestamp", this.timestamp);
            networkUseJsonObj.put("counter", this.counter);
            networkUseJsonObj.put("cacheHits", this.cacheHits);
            return networkUseJsonObj;
        }

        /**
         * getLong and getInt throw JSONException when a key is missing or not numeric;
         * restoreNetworkStats catches it and stops restoring at that entry.
         */
        public void extractDataFromJsonObj(JSONObject networkUseJsonObj) throws JSONException {
            this.timestamp = networkUseJsonObj.getLong("timestamp");
            this.counter = networkUseJsonObj.getInt("counter");
            this.cacheHits = networkUseJsonObj.getInt("cacheHits");
        }

    }

    public static String apiSessionToken = null;
    public static String userSessionToken = null;
    public static App app = null;
    public static User user = null;
    public static UserRewards userRewards= null;
    private static String TAG = "Garmeza DataModel";

    /**
     * Null until init, restoreNetworkStats or updateNetwork creates it; saveNetworkStats and
     * getNetworkStats iterate it without a null check, so one of those must run first.
     */
    private static HashMap<String,NetworkUseEntry> networkStats = null;
    /**
     * When false, every unforced call is let through and counted, and no cache hits are recorded.
     */
    public static boolean networkCacheEnabled = true;

    private static DataModel dataModelInstance = null;

    /**
     * Keeps the first DataModel instance but always replaces networkStats with a new map and
     * reloads it from preferences, so counts not yet saved are dropped on each call.
     */
    public static void init()
    {
        if (dataModelInstance == null) {
            dataModelInstance = new DataModel();
        }
        networkStats = new HashMap<String,NetworkUseEntry>();
        restoreNetworkStats();
    }

    /**
     * Returns true when the caller should make the network call for this key, and false when the
     * key's last allowed call is still within the cache duration.
     */
    public static boolean updateNetwork(String networkCallKey) {
        return updateNetwork(networkCallKey, false);
    }
    /**
     * Always returns true, and still bumps the counter and timestamp, which restarts the cache
     * window for the key.
     */
    public static boolean updateNetworkForced(String networkCallKey) {
        return updateNetwork(networkCallKey, true);
    }
    private static boolean updateNetwork(String networkCallKey, boolean forced) {
        // Covers callers that skip init: the map is created and filled from preferences before the
        // first check.
        if (networkStats == null) {
            DebugLog("updateNetwork: networkStats is null!");
            networkStats = new HashMap<String,NetworkUseEntry>();
            restoreNetworkStats();
        }
        // Seconds, the unit stored in NetworkUseEntry.timestamp and compared with the cache
        // duration.
        long currentTimeSec = System.currentTimeMillis() / 1000L;
        if (forced) {
            NetworkUseEntry currentUpdate = null;
            if (!networkStats.containsKey(networkCallKey)) {
                currentUpdate = new NetworkUseEntry();
            }
            else {
                currentUpdate = networkStats.get(networkCallKey);
            }
            currentUpdate.counter++;
            currentUpdate.timestamp = currentTimeSec;
            networkStats.put(networkCallKey, currentUpdate);
            DebugLog("updateNetwork: "+networkCallKey+" true bc forced (count="+currentUpdate.counter+")");
            return true;
        }
        else {
            // The cache applies only when the key has a record and caching is on; otherwise the
            // last branch lets the call through.
            if (networkStats.containsKey(networkCallKey) && networkCacheEnabled) {
                NetworkUseEntry lastUpdate = networkStats.get(networkCallKey);
                long lastUpdateTimeSec = lastUpdate.timestamp;
                long elapsedTime = currentTimeSec - lastUpdateTimeSec;
                // Example: cache duration 300, stored timestamp 1000. At 1200 elapsed is 200, not
                // above 300, so it is a cache hit; at 1301 elapsed is 301, the call goes out and
                // the timestamp becomes 1301. Elapsed exactly equal to the duration still counts
                // as cached.
                if (elapsedTime > GarmezaEngine.getInstance().getCacheDuration()) {
                    lastUpdate.counter++;
                    lastUpdate.timestamp = currentTimeSec;
                    networkStats.put(networkCallKey, lastUpdate);
                    DebugLog("updateNetwork: "+networkCallKey+" true bc elapsedTime: "+elapsedTime);
                    return true;
                }
                else {
                    // The timestamp is left unchanged on a hit, so the window runs from the last
                    // call let through, not from the last request.
                    lastUpdate.cacheHits++;
                    networkStats.put(networkCallKey, lastUpdate);
                    DebugLog("updateNetwork: "+networkCallKey+" false");
                    return false;
                }
            }
            else {
                NetworkUseEntry currentUpdate = null;
                if (!networkStats.containsKey(networkCallKey)) {
                    currentUpdate = new NetworkUseEntry();
                }
                else {
                    currentUpdate = networkStats.get(networkCallKey);
                }
                currentUpdate.counter++;
                currentUpdate.timestamp = currentTimeSec;
                networkStats.put(networkCallKey, currentUpdate);
                if (!networkCacheEnabled) {
                    DebugLog("updateNetwork: "+networkCallKey+" true bc network cache is disabled (count="+currentUpdate.counter+")");
                }
                else {
                    DebugLog("updateNetwork: "+networkCallKey+" true bc key missing (count="+currentUpdate.counter+")");
                }
                return true;
            }
        }
    }

    /**
     * Serializes every entry into one JSON object keyed by call key and stores its string form
     * under KEY_NETWORK_STATS. If a JSONException occurs, the initial empty string is what gets
     * stored.
     */
    public static void saveNetworkStats() {
        String networkStatsJsonStr = "";
        JSONObject jsonObj = new JSONObject();
        try {
            for (Map.Entry<String, NetworkUseEntry> entry : networkStats.entrySet()) {
                NetworkUseEntry networkEntry = entry.getValue();
                DebugLog("saveNetworkStats: Key = " + entry.getKey() + " timestamp: "+networkEntry.timestamp+" counter: "+networkEntry.counter+" cacheHits: "+networkEntry.cacheHits);
                JSONObject networkUseJsonObj = networkEntry.toJSONObj();
                jsonObj.put(entry.getKey(), networkUseJsonObj);
            }
            networkStatsJsonStr = jsonObj.toString();
        } catch (JSONException ex) {
            Logs.e(TAG,"saveNetworkStats: exception: "+ex.getMessage());
        }

        PreferencesHandler.saveString(GarmezaGlobals.KEY_NETWORK_STATS, networkStatsJsonStr, GarmezaEngine.getInstance().getApplicationContext());

    }

    /**
     * Builds one readable line per key; for key "k" with counter 3 and cacheHits 7 the line is "k
     * counter: 3 cacheHits: 7". Line order follows HashMap iteration and is not fixed.
     */
    public static  ArrayList<String> getNetworkStats() {
        ArrayList<String> netStatList = new ArrayList<String>();

        for (Map.Entry<String, NetworkUseEntry> entry : networkStats.entrySet())
        {
            NetworkUseEntry networkEntry = entry.getValue();
            String tempStr = entry.getKey()+" counter: "+ networkEntry.counter +" cacheHits: "+ networkEntry.cacheHits;
            DebugLog("getNetworkStats: "+tempStr);
            netStatList.add(tempStr);
        }
        return netStatList;
    }

    /**
     * Merges saved entries into the current map: a saved key replaces the entry with the same key,
     * and other entries stay.
     */
    public static void restoreNetworkStats()
    {
        if (networkStats == null) {
            DebugLog("restoreNetworkStats: networkStats is null!");
            networkStats = new HashMap<String,NetworkUseEntry>();
        }

        DebugLog("restoreNetworkStats:");

        // populate networkStats from the network stats preferences key, stored as a JSON string.

        String networkStatsJsonStr = PreferencesHandler.getString(GarmezaGlobals.KEY_NETWORK_STATS, GarmezaEngine.getInstance().getApplicationContext());
        if (networkStatsJsonStr != null) {
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(networkStatsJsonStr);
                // names() returns null for an object with no keys, which ends the loop at once. An
                // entry that fails to parse ends the loop, keeping the entries already put.
                for(int i =0; jsonObj.names() != null && i < jsonObj.names().length(); i++)
                {
                    String name = jsonObj.names().getString(i);
                    JSONObject networkUseJsonObj = jsonObj.getJSONObject(name);
                    NetworkUseEntry networkUseEntry = new NetworkUseEntry();
                    networkUseEntry.extractDataFromJsonObj(networkUseJsonObj);
                    DebugLog("restoreNetworkStats: key = " + name + " timestamp: "+networkUseEntry.timestamp+" counter: "+networkUseEntry.counter+" cacheHits: "+networkUseEntry.cacheHits);
                    networkStats.put(name, networkUseEntry);
                }
            } catch (JSONException ex) {
                Logs.e(TAG,"restoreNetworkStats: exception: "+ex.getMessage());
            }
        }
        else {
            // the preferences key is missing so the networkStats will just be empty
            Logs.e(TAG,"restoreNetworkStats: error key is missing from PreferencesHandler!");
        }
    }

    /**
     * Logs at verbose level only when debugNetworkLevel is above zero; msg is the String.format
     * pattern and args fill it.
     */
    private static void DebugLog(String msg, Object... args) {
        if (GarmezaGlobals.debugNetworkLevel > 0) {
            Logs.v(TAG, String.format(msg, args));
        }
    }

}
