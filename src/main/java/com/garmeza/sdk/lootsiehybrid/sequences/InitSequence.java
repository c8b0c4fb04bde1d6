/*
 * Starts the SDK's session as a chain of REST callbacks, where each step starts the next only
 * after its own answer succeeds. A failed or unreadable answer calls fail once and stops the
 * chain, with one exception: a failed resend of achievements lets the chain go on.
 * GarmezaEngine.init has to create the account manager and Device before start runs, because start
 * reads both. The static callback and account manager are shared by every step. App, settings and
 * rewards can be answered from preferences, and then the next step runs synchronously on the
 * calling thread.
 */
package com.garmeza.sdk.lootsiehybrid.sequences;

import android.content.Context;

import com.garmeza.sdk.callbacks.IInitializationCallback;
import com.garmeza.sdk.callbacks.IRESTCallback;
import com.garmeza.sdk.device.Device;
import com.garmeza.sdk.lootsiehybrid.GarmezaAccountManager;
import com.garmeza.sdk.lootsiehybrid.GarmezaEngine;
import com.garmeza.sdk.model.Achievement;
import com.garmeza.sdk.model.App;
import com.garmeza.sdk.model.DataModel;
import com.garmeza.sdk.model.User;
import com.garmeza.sdk.model.UserRewards;
import com.garmeza.sdk.netutil.RESTGetAppTask;
import com.garmeza.sdk.netutil.RESTGetSessionTask;
import com.garmeza.sdk.netutil.RESTGetSettingsTask;
import com.garmeza.sdk.netutil.RESTGetUserAccountTask;
import com.garmeza.sdk.netutil.RESTGetUserAchievementsTask;
import com.garmeza.sdk.netutil.RESTGetUserRewardTask;
import com.garmeza.sdk.netutil.RESTPostUserAchievementsTask;
import com.garmeza.sdk.netutil.RESTPostUserSessionGuestTask;
import com.garmeza.sdk.netutil.RestResult;
import com.garmeza.sdk.netutil.TrackingSessionAsyncTask;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.PreferencesHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session start steps:
 * 1) make rest service call to start the API session with the app key and the device's details
 * 2) if no user session is stored, make rest service call to sign in a new guest user
 * 3) resend the achievements that earlier failed to reach the service
 * 4) get the app, the settings, the user account, the rewards and the user's achievements;
 *    app, settings and rewards come from the network cache while it holds them
 * 5) start the session tracking and the network command queue
 */
public class InitSequence {
    private static final String TAG = "Garmeza InitSequence";

    /**
     * A later start overwrites this field, and any chain still running from an earlier start then
     * reports to the newer callback.
     */
    private static IInitializationCallback callback = null;
    private static GarmezaAccountManager garmezaAccountManager = null;

    /**
     * entry point
     */
    public static void start(final String appKey, IInitializationCallback inputCB) {
        callback = inputCB;
        // Cached here for every later step, so the engine must already hold a manager before start
        // is called.
        garmezaAccountManager = GarmezaEngine.getInstance().getGarmezaAccountManager();

        DataModel.init();
        // Null when no account is stored, which later makes GetSessionResult sign in a guest.
        DataModel.user = garmezaAccountManager.getUser();
        // Both tokens come from preferences and are null when none were saved.
        DataModel.apiSessionToken = PreferencesHandler.getString(GarmezaGlobals.KEY_API_SESSION_TOKEN, context());
        DataModel.userSessionToken = PreferencesHandler.getString(GarmezaGlobals.KEY_USER_SESSION_TOKEN, context());

        Device device = GarmezaEngine.getInstance().getDevice();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("app_key", appKey);
        map.put("sdk_version", GarmezaGlobals.SDK_VERSION);
        map.put("platform", device.getPlatform());
        map.put("device", device.getDevice());
        map.put("firmware", device.getFirmware());
        map.put("language", device.getLanguage());
        map.put("country", device.getCountry());
        map.put("idfv", device.getIdfv());

        // The device details and app key go in the session request, and its answer drives the rest
        // of the chain.
        new RESTGetSessionTask(new IRESTCallback() {
            @Override
            public void restResult(RestResult result) {
                GetSessionResult(result);
            }
        }).execute(map);
    }

    private static Context context() {
        return GarmezaEngine.getInstance().getApplicationContext();
    }

    public static void GetSessionResult(RestResult result) {
        if (!succeeded("GetSession", result)) return;
        try {
            // Saved to preferences as well as DataModel, so that the next start and signOut can
            // both find it.
            DataModel.apiSessionToken = new JSONObject(result.content).getString("api_session_token");
            PreferencesHandler.saveString(GarmezaGlobals.KEY_API_SESSION_TOKEN, DataModel.apiSessionToken, context());
        } catch (JSONException ex) {
            fail("GetSessionResult: exception: " + ex.getMessage());
            return;
        }
        // Either a missing user or a missing user session token leads to a new guest sign-in.
        if (DataModel.user == null || DataModel.userSessionToken == null) {
            new RESTPostUserSessionGuestTask(new IRESTCallback() {
                @Override
                public void restResult(RestResult result) {
                    SignInGuestResult(result);
                }
            }).execute("");
        } else {
            // A stored user with a stored token skips the guest sign-in and goes straight on.
            ResendAchievements();
        }
    }

    public static void SignInGuestResult(RestResult result) {
        if (!succeeded("SignInGuest", result)) return;
        try {
            DataModel.userSessionToken = new JSONObject(result.content).getString("user_session_token");
        } catch (JSONException ex) {
            fail("SignInGuestResult: exception: " + ex.getMessage());
            return;
        }
        // The token is saved only after it has been parsed, so an unreadable answer leaves the
        // stored token as it was.
        PreferencesHandler.saveString(GarmezaGlobals.KEY_USER_SESSION_TOKEN, DataModel.userSessionToken, context());
        User guest = new User();
        guest.isGuest = true;
        // createUser stores the account together with the token, and the user it returns becomes
        // the current user.
        DataModel.user = garmezaAccountManager.createUser(guest, DataModel.userSessionToken);
        ResendAchievements();
    }

    /**
     * Achievements kept while the service could not be reached are posted once more; they are
     * cleared once the service took them. The session goes on either way.
     */
    public static void ResendAchievements() {
        List<Achievement> toResend = garmezaAccountManager.getUserAchievementsToResend();
        // With nothing waiting to be resent, the chain goes straight on to GetApp without a
        // request.
        if (toResend.isEmpty()) {
            GetApp();
            return;
        }
        JSONArray ids = new JSONArray();
        for (Achievement a : toResend) {
            ids.put(a.id);
        }
        JSONObject body = new JSONObject();
        try {
            body.put("achievement_ids", ids);
        } catch (JSONException ex) {
            Logs.e(TAG, "ResendAchievements: exception: " + ex.getMessage());
        }
        new RESTPostUserAchievementsTask(new IRESTCallback() {
            @Override
            public void restResult(RestResult result) {
                // Only a 200 answer clears the saved ids. Any other outcome keeps them for the
                // next session start.
                if (result != null && result.status == 200) {
                    garmezaAccountManager.clearAchievementsToResend();
                } else {
                    DebugLog("ResendAchievements: not taken, kept for the next session");
                }
                // Runs after either outcome, so a failed resend never stops the session from
                // starting.
                GetApp();
            }
        }).execute(body);
    }

    public static void GetApp() {
        IRESTCallback next = new IRESTCallback() {
            @Override
            public void restResult(RestResult result) {
                if (!succeeded("GetApp", result)) return;
                try {
                    App app = new App();
                    app.parseFromJSON(new JSONObject(result.content));
                    DataModel.app = app;
                } catch (JSONException ex) {
                    fail("GetAppResult: exception: " + ex.getMessage());
                    return;
                }
                GetSettings();
            }
        };
        // When the cache answers, useCache has already run next, so no request is made.
        if (!useCache(GarmezaGlobals.KEY_APP, next)) {
            // savedUnder stores a good network answer under the same key that useCache reads on
            // the next start.
            new RESTGetAppTask(savedUnder(GarmezaGlobals.KEY_APP, next)).execute("");
        }
    }

    public static void GetSettings() {
        IRESTCallback next = new IRESTCallback() {
            @Override
            public void restResult(RestResult result) {
                if (!succeeded("GetSettings", result)) return;
                try {
                    JSONObject settings = new JSONObject(result.content);
                    // The service's network_cache_duration sets how long cached answers last, and
                    // the default applies when the field is absent.
                    GarmezaEngine.getInstance().setCacheDuration(settings.optInt("network_cache_duration", GarmezaGlobals.NETWORK_CACHE_TIME_SECONDS));
                } catch (JSONException ex) {
                    fail("GetSettingsResult: exception: " + ex.getMessage());
                    return;
                }
                GetUserAccount();
            }
        };
        // The settings request carries the SDK version.
        if (!useCache(GarmezaGlobals.KEY_SETTINGS, next)) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("sdk_version", GarmezaGlobals.SDK_VERSION);
            new RESTGetSettingsTask(savedUnder(GarmezaGlobals.KEY_SETTINGS, next)).execute(map);
        }
    }

    public static void GetUserAccount() {
        new RESTGetUserAccountTask(new IRESTCallback() {
            @Override
            public void restResult(RestResult result) {
                if (!succeeded("GetUserAccount", result)) return;
                try {
                    // DataModel.user is non-null here, because it was set either from the stored
                    // account or by the guest sign-in.
                    DataModel.user.parseFromJSONUserAccountInfo(new JSONObject(result.content));
                    garmezaAccountManager.saveUserInfo(DataModel.user);
                } catch (JSONException ex) {
                    fail("GetUserAccountResult: exception: " + ex.getMessage());
                    return;
                }
                GetUserRewards();
            }
        }).execute("");
    }

    public static void GetUserRewards() {
        IRESTCallback next = new IRESTCallback() {
            @Override
            public void restResult(RestResult result) {
                if (!succeeded("GetUserRewards", result)) return;
                try {
                    UserRewards userRewards = new UserRewards();
                    userRewards.parseFromJSON(new JSONObject(result.content));
                    DataModel.userRewards = userRewards;
                } catch (JSONException ex) {
                    fail("GetUserRewardsResult: exception: " + ex.getMessage());
                    return;
                }
                GetUserAchievements();
            }
        };
        if (!useCache(GarmezaGlobals.KEY_USER_REWARDS, next)) {
            new RESTGetUserRewardTask(savedUnder(GarmezaGlobals.KEY_USER_REWARDS, next)).execute("");
        }
    }

    public static void GetUserAchievements() {
        new RESTGetUserAchievementsTask(new IRESTCallback() {
            @Override
            public void restResult(RestResult result) {
                // saveUserAchievements checks the status and the user itself, so any failure it
                // finds ends the chain here.
                if (!saveUserAchievements(result)) {
                    fail("GetUserAchievements failed");
                    return;
                }
                // Tracking and the command queue start only after every earlier step has
                // succeeded.
                new TrackingSessionAsyncTask().execute("startSession");
                // The engine's achievementReached only adds commands to a list, so achievements
                // reported before this point wait there until the queue starts.
                GarmezaEngine.getInstance().startNetworkCommandQueue();
                // onInitSuccess is called at this single point, at the very end of the chain.
                if (callback != null) callback.onInitSuccess();
            }
        }).execute("");
    }

    /**
     * Puts the user's achievements from the service's answer into DataModel.user and the stored
     * account.
     *
     * @return false when the answer is missing or unreadable
     */
    public static boolean saveUserAchievements(RestResult result) {
        // Also returns false when no user is signed in, as after signOut sets DataModel.user to
        // null.
        if (result == null || result.status != 200 || DataModel.user == null) return false;
        try {
            // Replaces the user's whole achievement list with the service's list rather than
            // merging the two.
            DataModel.user.achievements = App.parseAchievements(new JSONObject(result.content).getJSONArray("achievements"));
        } catch (JSONException ex) {
            Logs.e(TAG, "saveUserAchievements: exception: " + ex.getMessage());
            return false;
        }
        // The whole replaced list is written to the stored account, not just the entries that
        // changed.
        GarmezaEngine.getInstance().getGarmezaAccountManager().saveAchievements(DataModel.user.achievements);
        return true;
    }

    /**
     * Hands the answer saved under key to next when the network cache still holds it.
     *
     * @return false when the call has to go to the network
     */
    private static boolean useCache(String key, IRESTCallback next) {
        String saved = PreferencesHandler.getString(key, context());
        // The call goes to the network when DataModel.updateNetwork(key) is true or nothing has
        // been saved under key.
        if (DataModel.updateNetwork(key) || saved == null) {
            return false;
        }
        DebugLog("InitSequence: %s from the network cache", key);
        // A made-up 200 result sends the cached text through the same parsing path as a live
        // answer. Since it bypasses savedUnder, the cached text is not saved again.
        RestResult result = new RestResult();
        result.status = 200;
        result.content = saved;
        // next runs synchronously on this thread, so the following step starts before useCache
        // returns.
        next.restResult(result);
        return true;
    }

    /**
     * Saves a successful answer under key for the network cache, then hands it to next.
     */
    private static IRESTCallback savedUnder(final String key, final IRESTCallback next) {
        return new IRESTCallback() {
            @Override
            public void restResult(RestResult result) {
                // Only 200 answers are saved, so a failed answer never replaces a good cached one.
                if (result != null && result.status == 200) {
                    PreferencesHandler.saveString(key, result.content, context());
                }
                // next still gets a failed result, and its own succeeded check is what reports the
                // failure.
                next.restResult(result);
            }
        };
    }

    /**
     * On success, the answer is also logged at debug level together with the step's name.
     */
    private static boolean succeeded(String step, RestResult result) {
        if (result != null && result.status == 200) {
            DebugLog("InitSequence: %s: %s", step, result.content);
            return true;
        }
        // A 500 from GetApp, for example, gives a message like "GetApp failed[500]: " followed by
        // the body.
        fail(step + " failed[" + (result == null ? "no result" : result.status + "]: " + result.content));
        return false;
    }

    private static void fail(String message) {
        Logs.e(TAG, "InitSequence: " + message);
        // Each failing step calls this once and then returns, so a single failure produces a
        // single onInitFailure.
        if (callback != null) callback.onInitFailure();
    }

    private static void DebugLog(String msg, Object... args) {
        if (GarmezaGlobals.debugLevel > 0) {
            Logs.v(TAG, String.format(msg, args));
        }
    }
}
