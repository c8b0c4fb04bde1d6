package com.garmeza.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reward that the user can redeem for lp points.
 */
public class Reward {
    public String id;
    public String name;
    public String description;
    public int lp;
    public String tos_text;
    public Icon icon = new Icon();

    /**
     * The reward's icon URLs; M is the medium size that the rewards list shows.
     */
    public static class Icon {
        public String M;
    }

    public void parseFromJSON(JSONObject json) throws JSONException {
        id = json.getString("id");
        name = json.optString("name", "");
        description = json.optString("description", "");
        lp = json.optInt("lp");
        tos_text = json.optString("tos_text", "");
        JSONObject iconJson = json.optJSONObject("icon");
        icon.M = iconJson == null ? null : iconJson.optString("M", null);
    }
}
