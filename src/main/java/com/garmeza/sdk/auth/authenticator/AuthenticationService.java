/*
 * Android bound service that gives the system the binder of an Authenticator, so account requests
 * made through the platform reach that authenticator. The Authenticator is built in onCreate and
 * onBind returns its binder, which relies on the Service lifecycle running onCreate before any
 * bind. Start, stop and bind are logged when the tag allows verbose logging or the SDK debug level
 * is above zero.
 */
package com.garmeza.sdk.auth.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.garmeza.sdk.utils.GarmezaGlobals;

public class AuthenticationService extends Service {
	private static final String TAG = "AuthenticationService";
	private Authenticator mAuthenticator;

	/**
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		if (Log.isLoggable(TAG, Log.VERBOSE) || GarmezaGlobals.debugLevel > 0) {
			Log.v(TAG, "SampleSyncAdapter Authentication Service started.");
		}
		// Built once per service instance, so every bind for the service's lifetime is answered by
		// the same Authenticator.
		mAuthenticator = new Authenticator(this);
	}

	/**
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		if (Log.isLoggable(TAG, Log.VERBOSE) || GarmezaGlobals.debugLevel > 0) {
			Log.v(TAG, "SampleSyncAdapter Authentication Service stopped.");
		}
	}

	/**
	 * When the system binds to this Service to make the RPC call
	 * return the authenticator's IBinder.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		if (Log.isLoggable(TAG, Log.VERBOSE) || GarmezaGlobals.debugLevel > 0) {
			Log.v(TAG, "getBinder()...  returning the AccountAuthenticator binder for intent " + intent);
		}
		return mAuthenticator.getIBinder();
	}
}
