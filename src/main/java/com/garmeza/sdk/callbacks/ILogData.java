/*
 * Receives log output, one message string per event.
 */
package com.garmeza.sdk.callbacks;

public interface ILogData {
	
	void onLogEvent(String message);
}
