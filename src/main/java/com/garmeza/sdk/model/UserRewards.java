/*
 * Parses the response's rewards array into Reward objects, replacing the previous list.
 */
package com.garmeza.sdk.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rewards offered to the user.
 */
public class UserRewards {
    public List<Reward> rewards = new ArrayList<Reward>();

    public void parseFromJSON(JSONObject json) throws JSONException {
        // Resetting first means a missing rewards array throws while rewards is already empty.
        rewards = new ArrayList<Reward>();
        JSONArray array = json.getJSONArray("rewards");
        for (int i = 0; i < array.length(); i++) {
            Reward reward = new Reward();
            reward.parseFromJSON(array.getJSONObject(i));
            rewards.add(reward);
        }
    }
}
