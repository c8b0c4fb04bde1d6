/*
 * Shows a debug-style info page. It inflates a layout, takes the engine's device record into the
 * inherited device field, and on each resume or updateFragment call refills a set of labeled
 * TextViews and a ListView of network stats. All writes go through updateEntries, which finds
 * every view again through the activity by resource name, so a missing id only logs an error while
 * the other entries still fill. The device record is read in onCreateView, so updateEntries
 * depends on that having run first. User points, app name, cache flag and stats come from static
 * DataModel fields at each update.
 */
package com.garmeza.sdk.viewcontrollers;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garmeza.sdk.lootsiehybrid.GarmezaApi;
import com.garmeza.sdk.lootsiehybrid.GarmezaEngine;
import com.garmeza.sdk.model.DataModel;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.sdk.utils.RUtil;
import com.garmeza.sdk.viewcontrollers.base.BaseVersionInfoFragment;

import java.util.ArrayList;

/**
 * Marks the class as built for Honeycomb-level framework APIs, so lint does not flag their use
 * under a lower minimum SDK level.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class VersionInfoFragment extends BaseVersionInfoFragment
{
    private static String TAG = "Garmeza VersionInfoFragment";

    /**
     * Each is looked up again on every update, so they stay on this instance's current views.
     */
    TextView rewardPoints = null;
    TextView applicationText = null;
    TextView platformText = null;
    TextView deviceText = null;
    TextView firmwareText = null;
    TextView languageText = null;
    TextView countryText = null;
    TextView locationText = null;
    TextView idfaText = null;
    TextView idfvText = null;
    TextView nativeSDKVersionText = null;
    TextView dataCachedText = null;
    TextView apiURLText = null;
    ListView versionInfoListView = null;


    /**
     * Formats and logs only when the global debug level is above zero, so the formatting cost is
     * skipped otherwise; the message itself is the format string, so a literal percent sign in it
     * would be read as a specifier.
     */
    private static void DebugLog(String s, Object... formatArgs) 
    {
        if (GarmezaGlobals.debugLevel > 0) {
            s = String.format(s, formatArgs);
            Logs.v(TAG,s);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        DebugLog("onCreateView");
        // The layout id is resolved by name at run time through RUtil instead of from a generated
        // R constant.
        int id = RUtil.getLayoutId(getActivity().getApplicationContext(), "com_garmeza_versioninfo_fragment");
        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        View v = inflater.inflate(id, container, false);
        
        //Grab all the current device specs
        device = GarmezaEngine.getInstance().getDevice();

        v.setTag("versionInfoFragment");
        
        return v;
    }

    @Override
    public void onResume() 
    {
        // Refreshes every time the fragment comes back to the front, after onCreateView has built
        // the views and read the device record.
        super.onResume();
        DebugLog("onResume");
        updateEntries();
    }

    @Override
    public void updateFragment() {
        // DataModel.user must already be set here, since its totalLp is read for the log text
        // before any refresh.
        DebugLog("updateFragment: "+DataModel.user.totalLp+" LP");
        updateEntries();
    }

    /**
     * This updates the data in the entries.
     */
    private void updateEntries()
    {
        // Without an activity the fragment is detached, and every lookup below goes through
        // getActivity, so the refresh is skipped.
        if (getActivity() == null) {
            DebugLog("updateEntries: activity is null!");
            return;
        }
        
        // Views are found through the activity's whole window, not the fragment's own root, so the
        // first view anywhere with that id is the one updated.
        rewardPoints = (TextView) getActivity().findViewById(RUtil.getId(getActivity(), "versionInfoPageUserPoints"));
        if (rewardPoints != null) {
            rewardPoints.setText(DataModel.user.totalLp +" LP");
            rewardPoints.invalidate();  // forces the view to be redrawn
        } else {
            // A missing view is only logged, so the remaining entries are still filled.
            Logs.e(TAG,"updateEntries: rewardPoints not found!");
        }


        //app name
        applicationText = (TextView) getActivity().findViewById(RUtil.getResourceId(getActivity().getApplicationContext(), "applicationText", "id", 
                                                                                                    getActivity().getPackageName()));
        // Unlike the other entries, this id is looked up with an explicit "id" type and the app's
        // package name.
        if (applicationText != null) {
            applicationText.setText("Application: " + DataModel.app.name);
        } else {
            Logs.e(TAG,"updateEntries: applicationText not found!");
        }

        //platform
        platformText = (TextView) getActivity().findViewById(RUtil.getId(getActivity(), "platformText"));
        if (platformText != null ) {
            platformText.setText("Platform: " + device.getPlatform());
        } else {
            Logs.e(TAG,"updateEntries: platformText not found!");
        }

        //device
        deviceText = (TextView) getActivity().findViewById(RUtil.getId(getActivity(), "deviceText"));
        if (deviceText != null) {
            deviceText.setText("Device: " + device.getDevice());
        } else {
            Logs.e(TAG,"updateEntries: deviceText not found!");
        }

        //firmware
        firmwareText = (TextView) getActivity().findViewById(RUtil.getId(getActivity(), "firmwareText"));
        if (firmwareText != null) {
            firmwareText.setText("Firmware: " + device.getFirmware());
        } else {
            Logs.e(TAG,"updateEntries: firmwareText not found!");
        }

        //language
        languageText = (TextView) getActivity().findViewById(RUtil.getId(getActivity(), "languageText"));
        if (languageText != null) {
            languageText.setText("Language: " + device.getLanguage());
        } else {
            Logs.e(TAG,"updateEntries: languageText not found!");
        }

        //country
        countryText = (TextView) getActivity().findViewById(RUtil.getId(getActivity(), "countryText"));
        if (countryText != null) {
            countryText.setText("Country: " + device.getCountry());
        } else {
            Logs.e(TAG,"updateEntries: countryText not found!");
        }

        //location
        locationText = (TextView) getActivity().findViewById(RUtil.getId(getActivity(), "locationText"));
        if (locationText != null) {
            // Location comes from the engine on each update rather than from the device record
            // read at creation.
            locationText.setText("Location: " + GarmezaEngine.getInstance().getLocationStr());
        } else {
            Logs.e(TAG,"updateEntries: locationText not found!");
        }

        //idfa
        idfaText = (TextView) getActivity().findViewById(RUtil.getId(getActivity(), "idfaText"));
        if (idfaText != null) {
            idfaText.setText("idfa: " + device.getIdfa());
        } else {
            Logs.e(TAG,"updateEntries: idfaText not found!");
        }

        //idfv
        idfvText = (TextView) getActivity().findViewById(RUtil.getId(getActivity(), "idfvText"));
        if (idfvText != null) {
            idfvText.setText("idfv: " + device.getIdfv());
        } else {
            Logs.e(TAG,"updateEntries: idfvText not found!");
        }

        //Native SDK Version
        nativeSDKVersionText = (TextView) getActivity().findViewById(RUtil.getId(getActivity(), "nativeSDKVersionText"));
        if (nativeSDKVersionText != null) {
            nativeSDKVersionText.setText("NativeSDKVersion: " + GarmezaGlobals.SDK_VERSION);
        } else {
            Logs.e(TAG,"updateEntries: nativeSDKVersionText not found!");
        }

        //Network data being cached?
        dataCachedText = (TextView) getActivity().findViewById(RUtil.getId(getActivity(), "dataCachedText"));
        if (dataCachedText != null) {
            // Shows the cache flag and then the engine's cache duration, for example "dataCached:
            // true : " followed by that duration.
            dataCachedText.setText("dataCached: "+ DataModel.networkCacheEnabled + " : "+ GarmezaEngine.getInstance().getCacheDuration());
        } else {
            Logs.e(TAG,"updateEntries: dataCachedText not found!");
        }

        //API URL
        apiURLText = (TextView) getActivity().findViewById(RUtil.getId(getActivity(), "apiURLText"));
        if (apiURLText != null) {
            apiURLText.setText("API URL: " + GarmezaApi.BASE_API_URL);
        } else {
            Logs.e(TAG,"updateEntries: apiURLText not found!");
        }
        
        //Network stats
        versionInfoListView = (ListView) getActivity().findViewById(RUtil.getId(getActivity(), "versionInfoListView"));
        // No error is logged when the list is absent, unlike the text entries above.
        if (versionInfoListView != null) {
            ArrayList<String> statValues = DataModel.getNetworkStats();
            // A new adapter over the freshly fetched stats replaces the old one on each update;
            // simple_list_item_1 shows each string in its text1 view.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, statValues);
            versionInfoListView.setAdapter(adapter);
        }
    }

}
