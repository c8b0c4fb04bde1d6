/*
 * Holds one achievement and converts it from and to JSON. Only id is required when parsing.
 * Equality and hash use id alone, so list lookups such as the user's achievements.contains match
 * entries parsed from different responses.
 */
package com.garmeza.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One of the app's achievements. Two achievements are equal when their ids are.
 */
public class Achievement {
    public String id;
    public String name;
    public String description;
    public int lp;

    public void parseFromJSON(JSONObject json) throws JSONException {
        // getString throws JSONException when id is absent, which aborts the parse. The other
        // fields fall back to null or 0.
        id = json.getString("id");
        name = json.optString("name", null);
        description = json.optString("description", null);
        lp = json.optInt("lp");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("name", name);
        json.put("description", description);
        json.put("lp", lp);
        return json;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Achievement && id != null && id.equals(((Achievement) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
