package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

/**
 * STAND-IN for Google Play services' advertising id client, which no registry here serves. It
 * answers as a device without Play services does: no advertising id. A host app that has Play
 * services leaves this file out of its build and links the real library instead.
 */
public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("Google Play services are not available");
    }

    public static class Info {
        public String getId() {
            return null;
        }
    }
}
