/*
 * Callback pair reporting whether SDK initialization succeeded or failed.
 */
package com.garmeza.sdk.callbacks;

public interface IInitializationCallback {
	
	void onInitSuccess();
	void onInitFailure();
}
