package com.garmeza.sdk.viewcontrollers.base;

import android.app.ListActivity;
import android.os.Bundle;

import com.garmeza.sdk.lootsiehybrid.GarmezaEngine;
import com.garmeza.sdk.model.RewardListEntryModel;

import java.util.List;

/**
 * List activity for the rewards screen; the engine calls updateActivity when the user's data
 * changes while it is on screen.
 */
public abstract class BaseRewardsActivity extends ListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GarmezaEngine.getInstance().getScreenOrientationManager().renderScreenWith(this);
    }

    public List<RewardListEntryModel> getModel() {
        return RewardListEntryModel.fromDataModel();
    }

    public abstract void updateActivity();
}
