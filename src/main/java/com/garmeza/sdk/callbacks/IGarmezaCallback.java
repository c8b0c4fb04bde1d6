/*
 * Told when one of the SDK's screens closes.
 */
package com.garmeza.sdk.callbacks;

public interface IGarmezaCallback {
	
	void onGarmezaBarClosed();
}
