/*
 * Callback pair receiving the response text of a redemption attempt.
 */
package com.garmeza.sdk.callbacks;

public interface IRedeemReward {
	
	void onRedeemSuccess(final String response);
	void onRedeemFailed(final String response);

}
