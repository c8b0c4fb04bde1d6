/*
 * Adapts achievement entries to list rows inflated from a layout that RUtil looks up by name in
 * the host package. getView reuses convertView when one is given and fills four text views from
 * the entry. updateModel swaps the contents with change notification turned off, so the caller has
 * to call notifyDataSetChanged to redraw. That call also turns notification back on.
 */
package com.garmeza.sdk.viewcontrollers.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garmeza.sdk.model.AchievementListEntryModel;
import com.garmeza.sdk.utils.RUtil;

import java.util.List;

/**
 * Shows each achievement's name, description, LP and whether the user has reached it.
 */
public class AchievementArrayAdapter extends ArrayAdapter<AchievementListEntryModel> {

    private final Context context;

    public AchievementArrayAdapter(Context context, List<AchievementListEntryModel> values) {
        super(context, RUtil.getLayoutId(context, "com_garmeza_achievement_rowlayout"), values);
        this.context = context;
    }

    public void updateModel(List<AchievementListEntryModel> values) {
        // Without this, clear and addAll would each notify and redraw the list in a half-updated
        // state.
        setNotifyOnChange(false);
        clear();
        addAll(values);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            // attachToRoot is false because the ListView adds the returned row itself.
            rowView = LayoutInflater.from(context).inflate(RUtil.getLayoutId(context, "com_garmeza_achievement_rowlayout"), parent, false);
        }
        // Every field is set on each call, so a reused row never keeps the previous entry's text.
        // For example, lp 50 that has been reached shows "50 LP" and "Reached".
        AchievementListEntryModel entry = getItem(position);
        ((TextView) rowView.findViewById(RUtil.getId(context, "achievementName"))).setText(entry.achievement.name);
        ((TextView) rowView.findViewById(RUtil.getId(context, "achievementDescription"))).setText(entry.achievement.description);
        ((TextView) rowView.findViewById(RUtil.getId(context, "achievementPoints"))).setText(entry.achievement.lp + " LP");
        ((TextView) rowView.findViewById(RUtil.getId(context, "achievementReached"))).setText(entry.reached ? "Reached" : "Not reached");
        return rowView;
    }
}
