/*
 * Callback pair reporting a points merge outcome with a message.
 */
package com.garmeza.sdk.callbacks;

public interface IMergePointsCallback {
	
	void onMergePointsSuccess(String message);
	void onMergePointsFailure(String message);

}
