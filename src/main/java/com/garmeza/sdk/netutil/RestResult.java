/*
 * Holds one request outcome: status stays 0 unless set, and content is null until filled.
 */
package com.garmeza.sdk.netutil;

/**
 * Rest Result
 *
 */
public class RestResult {
	
	public int status = 0;
	public String content;
}
