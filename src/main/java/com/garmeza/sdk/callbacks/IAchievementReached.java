/*
 * Reports whether a reported achievement was taken, with a message for display.
 */
package com.garmeza.sdk.callbacks;

public interface IAchievementReached {
	
	void onAchievementReachedSuccess(String message);
	void onAchievementReachedFailure(String message);

}
