/*
 * Fragment form of the rewards list: onCreateView inflates its layout by name and sets a
 * RewardArrayAdapter only when getModel has entries. Both onResume and updateFragment call
 * updateEntries, which finds the points TextView in the host activity and writes the user's
 * totalLp to it. updateFragment leaves the list itself as it is, unlike the AchievementsFragment
 * version.
 */
package com.garmeza.sdk.viewcontrollers;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmeza.sdk.model.DataModel;
import com.garmeza.sdk.model.RewardListEntryModel;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.sdk.utils.RUtil;
import com.garmeza.sdk.viewcontrollers.base.BaseRewardsFragment;
import com.garmeza.sdk.viewcontrollers.base.RewardArrayAdapter;

import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class RewardsFragment extends BaseRewardsFragment {
	private static String TAG = "Garmeza RewardsFragment";

    private TextView rewardPoints = null;
    /**
     * Set in onCreateView only when there are entries; nothing here refills it.
     */
    private RewardArrayAdapter adapter = null;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (GarmezaGlobals.debugLevel > 0) {
			Logs.d(TAG, "onCreateView");
		}

		View view = inflater.inflate(RUtil.getLayoutId(this.getActivity().getApplicationContext(), "com_garmeza_rewards_fragment"), container, false);

		// Get the array of values
		List<RewardListEntryModel> list = getModel();

		if (list.size() > 0) {
			adapter = new RewardArrayAdapter(this.getActivity(), list);
			setListAdapter(adapter);
		}
		
		view.setTag("rewardsFragment");

		return view;
	}

    @Override
    public void onResume() {
        super.onResume();
        if (GarmezaGlobals.debugLevel > 0) {
            Logs.d(TAG, "onResume");
        }

        updateEntries();
    }

    @Override
    public void updateFragment() {
        if (GarmezaGlobals.debugLevel > 0) {
            Logs.d(TAG, "updateFragment: " + DataModel.user.totalLp + " LP");
        }

        updateEntries();
    }

    private void updateEntries() {
        if (rewardPoints == null) {
            // Searched in the activity's views, not this fragment's, and retried on each call
            // until found.
            rewardPoints = (TextView) getActivity().findViewById(RUtil.getId(getActivity(), "rewardPageUserPoints"));
        }
        if (rewardPoints != null) {
            // For example, 75 gives "75 LP".
            rewardPoints.setText(DataModel.user.totalLp + " LP");
            rewardPoints.invalidate();
        } else {
            Logs.e(TAG, "updateEntries: rewardPoints not found!");
        }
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
