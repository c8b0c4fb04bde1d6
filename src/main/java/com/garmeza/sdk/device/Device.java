/*
 * Gathers the details the SDK reports about the device: platform, maker and model, OS release,
 * locale language and country, and two ids. The ANDROID_ID is read in the constructor, while the
 * advertising id is fetched on a background thread. InitSequence sends most of these values in its
 * session request.
 */
package com.garmeza.sdk.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.garmeza.sdk.utils.Logs;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Locale;

/**
 * The details of the device that the SDK reports and the version info screen shows.
 */
public class Device {
    private static final String TAG = "Garmeza Device";

    private final String idfv;
    /**
     * Volatile because the background thread writes it while other threads read it. It stays empty
     * until the lookup finishes, and for good if the lookup fails.
     */
    private volatile String idfa = "";

    public Device(final Context context) {
        // Read synchronously, so getIdfv has its value as soon as the constructor returns.
        idfv = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The advertising id may not be read on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs off the main thread, since this lookup may not be made there. Any
                    // failure is logged and leaves idfa empty.
                    idfa = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                } catch (Exception e) {
                    Logs.w(TAG, "Device: no advertising id: " + e.getMessage());
                }
            }
        }).start();
    }

    public String getPlatform() {
        return "Android";
    }

    public String getDevice() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getFirmware() {
        return Build.VERSION.RELEASE;
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public String getIdfa() {
        return idfa;
    }

    public String getIdfv() {
        return idfv;
    }
}
