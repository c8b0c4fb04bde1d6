/*
 * Receives the outcome of one REST call as a RestResult.
 */
package com.garmeza.sdk.callbacks;

import com.garmeza.sdk.netutil.RestResult;

public interface IRESTCallback {
	
	void restResult(RestResult result);
}
