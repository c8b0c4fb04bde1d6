/*
 * Parses the game's profile and the achievements it offers. parseAchievements builds Achievement
 * objects from a JSON array, and User reuses it for the player's achievements.
 */
package com.garmeza.sdk.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host game as the rewards service knows it, with the achievements it offers.
 */
public class App {
    public String id;
    public String name;
    public int achievable_lp;
    public int total_lp_earned;
    public List<Achievement> achievements = new ArrayList<Achievement>();

    public void parseFromJSON(JSONObject json) throws JSONException {
        id = json.optString("id", null);
        name = json.optString("name", null);
        achievable_lp = json.optInt("achievable_lp");
        total_lp_earned = json.optInt("total_lp_earned");
        // The list is replaced as a whole. A missing or non-array achievements value yields an
        // empty list, not an error.
        achievements = parseAchievements(json.optJSONArray("achievements"));
    }

    public static List<Achievement> parseAchievements(JSONArray array) throws JSONException {
        List<Achievement> list = new ArrayList<Achievement>();
        // The null check is part of the loop condition, so a null array returns an empty list. One
        // malformed element throws and discards the partial list.
        for (int i = 0; array != null && i < array.length(); i++) {
            Achievement a = new Achievement();
            a.parseFromJSON(array.getJSONObject(i));
            list.add(a);
        }
        return list;
    }
}
