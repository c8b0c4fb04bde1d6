package com.garmeza.sdk.viewcontrollers.base;

import android.app.ListActivity;
import android.os.Bundle;

import com.garmeza.sdk.lootsiehybrid.GarmezaEngine;
import com.garmeza.sdk.model.AchievementListEntryModel;

import java.util.List;

/**
 * List activity for the achievements screen; the engine calls updateActivity when the user's data
 * changes while it is on screen.
 */
public abstract class BaseAchievementsActivity extends ListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GarmezaEngine.getInstance().getScreenOrientationManager().renderScreenWith(this);
    }

    public List<AchievementListEntryModel> getModel() {
        return AchievementListEntryModel.fromDataModel();
    }

    public abstract void updateActivity();
}
