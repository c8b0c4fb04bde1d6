package com.garmeza.sdk.viewcontrollers.base;

import android.app.ListFragment;

import com.garmeza.sdk.model.RewardListEntryModel;

import java.util.List;

/**
 * List fragment showing the rewards in a host's activity.
 */
public abstract class BaseRewardsFragment extends ListFragment {

    public List<RewardListEntryModel> getModel() {
        return RewardListEntryModel.fromDataModel();
    }

    public abstract void updateFragment();
}
