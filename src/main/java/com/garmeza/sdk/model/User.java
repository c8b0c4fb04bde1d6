/*
 * Parses the player's account info into plain fields and the reached achievements, and formats a
 * display name and a log line from them. getDisplayName prefers the name parts and falls back to
 * email, and print uses it.
 */
package com.garmeza.sdk.model;

import android.text.TextUtils;

import com.garmeza.sdk.utils.Logs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's account with the rewards service.
 */
public class User {
    private static final String TAG = "Garmeza User";

    public String firstName;
    public String lastName;
    public String email;
    public String city;
    public int zipcode;
    public int totalLp;
    public int achievedLp;
    public int oldLp;
    public boolean isGuest;
    public String userimg;
    public List<Achievement> achievements = new ArrayList<Achievement>();

    /**
     * First and last name where there are any, else the email.
     */
    public String getDisplayName() {
        // Missing parts count as empty before trimming. For example, "Ann" with no last name gives
        // "Ann ", which trims to "Ann". Both missing gives " ", which trims to "", so the email is
        // returned, even when it is null.
        String name = ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
        return TextUtils.isEmpty(name) ? email : name;
    }

    public void parseFromJSONUserAccountInfo(JSONObject json) throws JSONException {
        firstName = json.optString("first_name", null);
        lastName = json.optString("last_name", null);
        email = json.optString("email", null);
        city = json.optString("city", null);
        // Absent numeric fields become 0 and an absent is_guest becomes false, so 0 cannot be told
        // apart from missing.
        zipcode = json.optInt("zipcode");
        totalLp = json.optInt("total_lp");
        achievedLp = json.optInt("achieved_lp");
        isGuest = json.optBoolean("is_guest");
        userimg = json.optString("photo_url", null);
        // Delegates to the same parser as App, so an absent array leaves an empty list rather than
        // null.
        achievements = App.parseAchievements(json.optJSONArray("achievements"));
    }

    public void print() {
        Logs.v(TAG, "User: " + getDisplayName() + " email: " + email + " guest: " + isGuest + " city: " + city
                + " zipcode: " + zipcode + " totalLp: " + totalLp + " achievedLp: " + achievedLp
                + " achievements: " + achievements.size());
    }
}
