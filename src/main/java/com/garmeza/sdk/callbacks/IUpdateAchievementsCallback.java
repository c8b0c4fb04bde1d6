/*
 * Callback pair reporting whether updating achievements succeeded or failed.
 */
package com.garmeza.sdk.callbacks;

public interface IUpdateAchievementsCallback {
	
	void onUpdateAchievementsSuccess();
	void onUpdateAchievementsFailure();

}
