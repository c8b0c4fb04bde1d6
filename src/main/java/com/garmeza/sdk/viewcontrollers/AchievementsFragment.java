/*
 * Fragment form of the achievements list: onCreateView inflates its layout by name and sets an
 * adapter when the base class's getModel has entries. The app-name and points TextViews are in the
 * host activity's layout, so updateEntries finds them through getActivity and caches them.
 * onResume and updateFragment both call updateEntries, and updateFragment also builds or refills
 * the adapter from a fresh model.
 */
package com.garmeza.sdk.viewcontrollers;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmeza.sdk.model.AchievementListEntryModel;
import com.garmeza.sdk.model.DataModel;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.sdk.utils.RUtil;
import com.garmeza.sdk.viewcontrollers.base.AchievementArrayAdapter;
import com.garmeza.sdk.viewcontrollers.base.BaseAchievementsFragment;

import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AchievementsFragment extends BaseAchievementsFragment {
	private static String TAG = "Garmeza AchievementsFragment";

    private TextView appTitle = null;
    private TextView userPoints = null;
    /**
     * Stays null until some model has entries; after that it is kept and refilled.
     */
    private AchievementArrayAdapter adapter = null;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DebugLog("onCreateView");

		View view = inflater.inflate(RUtil.getLayoutId(this.getActivity().getApplicationContext(), "com_garmeza_achievements_fragment"), container, false);

		// Get the array of values
		List<AchievementListEntryModel> list = getModel();

		if (list.size() > 0) {
			adapter = new AchievementArrayAdapter(this.getActivity(), list);
			setListAdapter(adapter);
		}
		
		view.setTag("achievementsFragment");

		return view;
	}

    @Override
    public void onResume() {
        super.onResume();
        DebugLog("onResume");

        updateEntries();
    }

    private void updateEntries() {
        if (appTitle == null) {
            // Looked up in the activity, not in this fragment's view, and only while still null,
            // so a miss is retried on the next call.
            appTitle = (TextView) getActivity().findViewById(RUtil.getId(getActivity(), "achievementsPageAppTitle"));
        }
        if (appTitle != null) {
        	appTitle.setText(DataModel.app.name);
        }

        if (userPoints == null) {
            userPoints = (TextView) getActivity().findViewById(RUtil.getId(getActivity(), "achievementsPageUserPoints"));
        }
        if (userPoints != null) {
            // The user's achievedLp over the app's achievable_lp: 30 and 90 give "30 / 90 LP".
            String userPointsStr = DataModel.user.achievedLp + " / " + DataModel.app.achievable_lp + " LP";
            // The text goes in as an argument, not as the pattern, so String.format leaves any '%'
            // in it alone.
            DebugLog("userPointsStr: %s", userPointsStr);
            userPoints.setText(userPointsStr);
        } else {
            Logs.e(TAG, "updateEntries: userPoints not found!");
        }
    }

    @Override
    public void updateFragment() {
        DebugLog("updateFragment");

        // Get the array of values
        List<AchievementListEntryModel> list = getModel();

        // Once there is an adapter it takes every list, an empty one included.
        if (list.size() > 0 || adapter != null) {
            // The adapter is only created once there are entries
            if (adapter == null) {
                adapter = new AchievementArrayAdapter(this.getActivity(), list);
                setListAdapter(adapter);
            } else {
                adapter.updateModel(list);
            }
        }
        if (adapter != null) {
            // Notified whether the adapter was just built or refilled.
            adapter.notifyDataSetChanged();
        }

        updateEntries();
    }

	/**
	 * Formats msg on every call, so a literal '%' in msg must be doubled.
	 */
	private static void DebugLog(String msg, Object... args) {
		if (GarmezaGlobals.debugLevel > 0) {
			Logs.v(TAG, String.format(msg, args));
		}
	}
}
