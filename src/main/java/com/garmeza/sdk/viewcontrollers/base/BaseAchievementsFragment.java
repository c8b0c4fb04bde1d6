package com.garmeza.sdk.viewcontrollers.base;

import android.app.ListFragment;

import com.garmeza.sdk.model.AchievementListEntryModel;

import java.util.List;

/**
 * List fragment showing the achievements in a host's activity.
 */
public abstract class BaseAchievementsFragment extends ListFragment {

    public List<AchievementListEntryModel> getModel() {
        return AchievementListEntryModel.fromDataModel();
    }

    public abstract void updateFragment();
}
