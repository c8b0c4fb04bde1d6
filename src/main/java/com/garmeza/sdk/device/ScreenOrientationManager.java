/*
 * Keeps one requested orientation code, automatic by default, and applies it to an activity only
 * when renderScreenWith is called. Names sent by the web app are mapped case-insensitively to the
 * codes 1, 2 and 4. Rendering turns portrait and landscape into the matching fixed ActivityInfo
 * orientation and anything else into sensor-driven rotation. A caller must render again after
 * setting a value for the change to show.
 */
package com.garmeza.sdk.device;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;

/**
 * Handle the requested screen orientation and display the screen accordingly. 
 * currently available supported orientation are Landscape, Portrait and automatic
 *
 */

public class ScreenOrientationManager {
	
	private static final String TAG = "GarmezaScreenOrientation";
	//webapp supported orientation
	
	public static int SCREEN_PORTRAIT = 1;
	public static int SCREEN_LANDSCAPE = 2;
	public static int SCREEN_AUTO = 4;
	
	private String WEBAPP_SCREEN_PORTRAIT  = "portrait";
	private String WEBAPP_SCREEN_LANDSCAPE = "landscape";
	private String WEBAPP_SCREEN_AUTO 	   = "automatic";

	//Current requested screen rendering
	private int reqScreenOrientation =SCREEN_AUTO;

	
	public int getOrientationState() {
		return reqScreenOrientation;
	}
	
	public void setRequestedScreenOrientation(int reqOrientationState)
	{
		DebugLog("GarmezaScreenOrientation: Orientation requested set to %d", reqOrientationState);
		reqScreenOrientation = reqOrientationState;
	}

	public void  setRequestedScreenOrientation(String requestedState){
		DebugLog("GarmezaScreenOrientation: Webapp requested Orientation : %s" , requestedState);
		int reqOrientationState = SCREEN_AUTO;
		// A null name throws NullPointerException here; any unrecognised name, such as "upside",
		// falls back to automatic.
		if(requestedState.equalsIgnoreCase(WEBAPP_SCREEN_PORTRAIT))
			reqOrientationState = SCREEN_PORTRAIT;
		else if(requestedState.equalsIgnoreCase(WEBAPP_SCREEN_LANDSCAPE))
			reqOrientationState = SCREEN_LANDSCAPE;
		else if(requestedState.equalsIgnoreCase(WEBAPP_SCREEN_AUTO))
			reqOrientationState = SCREEN_AUTO;
		else reqOrientationState = SCREEN_AUTO;

		setRequestedScreenOrientation(reqOrientationState);
	}
	
	public void renderScreenWith(Activity act) {
		
		
		if(act==null){
			Logs.e(TAG, "Activity context null , No further action is required for rendering");
			return;
		}
		// A stored 4, or an unlisted code such as 3, reaches the last branch and selects
		// SCREEN_ORIENTATION_SENSOR.
		if(reqScreenOrientation==SCREEN_PORTRAIT){
			act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else if(reqScreenOrientation==SCREEN_LANDSCAPE)
			act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
	/**
	 * The message is formatted only when debugLevel is above zero.
	 */
	private void DebugLog(final String msg, Object... args) {
		if (GarmezaGlobals.debugLevel >0) 
			Logs.v(TAG, String.format(msg,args));		
	}
	
}
