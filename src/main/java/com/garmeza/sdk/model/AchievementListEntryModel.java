package com.garmeza.sdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the achievements list: the app's achievement and whether the user has reached it.
 */
public class AchievementListEntryModel {
    public final Achievement achievement;
    public final boolean reached;

    public AchievementListEntryModel(Achievement achievement, boolean reached) {
        this.achievement = achievement;
        this.reached = reached;
    }

    /**
     * One entry for each of DataModel.app's achievements, marked where DataModel.user has it.
     */
    public static List<AchievementListEntryModel> fromDataModel() {
        List<AchievementListEntryModel> list = new ArrayList<AchievementListEntryModel>();
        if (DataModel.app != null) {
            for (Achievement a : DataModel.app.achievements) {
                list.add(new AchievementListEntryModel(a, DataModel.user != null && DataModel.user.achievements.contains(a)));
            }
        }
        return list;
    }
}
