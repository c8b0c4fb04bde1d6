/*
 * Posts one achievement id for the current user and applies the service's answer. With no answer,
 * the id is saved for resending and the callback hears a failure. A non-200 answer passes on the
 * service's first error message. A 200 answer updates the points and the new achievements in
 * DataModel and in the stored account, then refreshes the visible SDK screens. When a callback is
 * given, each answer ends in exactly one callback call.
 */
package com.garmeza.sdk.lootsiehybrid.sequences;

import com.garmeza.sdk.callbacks.IAchievementReached;
import com.garmeza.sdk.callbacks.IRESTCallback;
import com.garmeza.sdk.lootsiehybrid.GarmezaAccountManager;
import com.garmeza.sdk.lootsiehybrid.GarmezaEngine;
import com.garmeza.sdk.model.Achievement;
import com.garmeza.sdk.model.App;
import com.garmeza.sdk.model.DataModel;
import com.garmeza.sdk.netutil.RESTPostUserAchievementsTask;
import com.garmeza.sdk.netutil.RestResult;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.sdk.utils.Logs;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Achievement reached steps:
 * 1) make rest service call to post the achievement for the user
 * 2) on success update the user's points and achievements, in DataModel and the stored account
 * 3) when no answer came, keep the achievement to resend at the next session start
 */
public class AchievementReachedSequence {
    private static final String TAG = "Garmeza AchievementReachedSequence";

    /**
     * entry point; the id and callback travel with the request, so several can be under way.
     */
    public static void start(final String achievementId, final IAchievementReached callback) {
        DebugLog("AchievementReachedSequence: start - id: %s", achievementId);
        JSONObject body = new JSONObject();
        try {
            // The body is shaped like {"achievement_ids":["first_level"]}, with a single id in the
            // array.
            body.put("achievement_ids", new JSONArray().put(achievementId));
        } catch (JSONException ex) {
            Logs.e(TAG, "start: exception: " + ex.getMessage());
        }
        new RESTPostUserAchievementsTask(new IRESTCallback() {
            @Override
            public void restResult(RestResult result) {
                // The id and callback are captured per request rather than kept in static fields,
                // so overlapping requests cannot mix up their outcomes.
                PostUserAchievementsResult(result, achievementId, callback);
            }
        }).execute(body);
    }

    public static void PostUserAchievementsResult(RestResult result, String achievementId, IAchievementReached callback) {
        GarmezaAccountManager garmezaAccountManager = GarmezaEngine.getInstance().getGarmezaAccountManager();
        // A status of 0, like a null result, is taken to mean the service could not be reached at
        // all.
        if (result == null || result.status == 0) {
            // No answer: the achievement is kept and sent again when the next session starts.
            Achievement achievement = new Achievement();
            achievement.id = achievementId;
            garmezaAccountManager.saveAchievementsToResend(Collections.singletonList(achievement));
            if (callback != null) callback.onAchievementReachedFailure("Achievement " + achievementId + " will be sent when the service can be reached.");
            return;
        }
        try {
            JSONObject json = new JSONObject(result.content);
            if (result.status != 200) {
                // The error body is expected to look like {"errors":[{"message":"..."}]}. Any
                // other shape throws JSONException and ends in the generic failure below.
                String mesg = json.getJSONArray("errors").getJSONObject(0).getString("message");
                if (callback != null) callback.onAchievementReachedFailure(mesg);
                return;
            }
            int totalLp = json.getInt("total_lp");
            // Called while DataModel still holds the old total, so the account manager receives
            // both the new and the previous value.
            garmezaAccountManager.updateUsersLp(totalLp, DataModel.user.totalLp);
            // Keeps the previous total, so going from 40 to 55 LP leaves oldLp at 40 and totalLp
            // at 55.
            DataModel.user.oldLp = DataModel.user.totalLp;
            DataModel.user.totalLp = totalLp;
            DataModel.user.achievedLp = json.getInt("achieved_lp");
            // The app's earned total mirrors the user's achieved LP from this answer.
            DataModel.app.total_lp_earned = DataModel.user.achievedLp;

            List<Achievement> reached = App.parseAchievements(json.getJSONArray("achievements"));
            // Drops the ids the user already holds, as judged by Achievement's equals, so only new
            // achievements are added and saved.
            reached.removeAll(DataModel.user.achievements);
            DataModel.user.achievements.addAll(reached);
            garmezaAccountManager.saveAchievements(reached);

            GarmezaEngine.getInstance().updateCurrentActivitiesAndFragments();
            // optInt gives 0 when the answer has no lp field, so the message then reads 0 LP.
            if (callback != null) callback.onAchievementReachedSuccess("Achievement reached: " + json.optInt("lp") + " LP");
        } catch (JSONException ex) {
            Logs.e(TAG, "PostUserAchievementsResult: exception: " + ex.getMessage());
            // The raw answer goes to the callback on its own line, after the newline in the
            // message.
            if (callback != null) callback.onAchievementReachedFailure("Achievement Failure: \n" + result.content);
        }
    }

    private static void DebugLog(String msg, Object... args) {
        if (GarmezaGlobals.debugLevel > 0) {
            Logs.v(TAG, String.format(msg, args));
        }
    }
}
