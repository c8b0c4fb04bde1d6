/*
 * Callback pair reporting whether signing out succeeded or failed.
 */
package com.garmeza.sdk.callbacks;

public interface ISignOutCallback {
	
	void onSignOutSuccess();
	void onSignOutFailure();
}
