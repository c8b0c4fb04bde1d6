/*
 * Stores strings and longs in one private preferences file of the host app. Each call looks the
 * file up again from the given context. Missing keys read as null or 0L, and saves use commit,
 * which writes to disk before returning.
 */
package com.garmeza.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key/value store in the host app's SharedPreferences.
 */
public class PreferencesHandler {

    private static final String PREFS_NAME = "com.garmeza.sdk";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, Context context) {
        return prefs(context).getString(key, null);
    }

    public static void saveString(String key, String value, Context context) {
        // commit is synchronous, so it blocks the calling thread. A null value removes the key.
        prefs(context).edit().putString(key, value).commit();
    }

    public static long getLong(String key, Context context) {
        return prefs(context).getLong(key, 0L);
    }

    public static void saveLong(String key, long value, Context context) {
        prefs(context).edit().putLong(key, value).commit();
    }
}
