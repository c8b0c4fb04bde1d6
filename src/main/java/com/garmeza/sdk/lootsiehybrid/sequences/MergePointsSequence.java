/*
 * Registers an email for a guest user and then reloads the account, reporting the outcome through
 * an IMergePointsCallback. start refuses users who are already registered. registerUser checks the
 * email against emailPattern, stores it on DataModel.user and posts it.
 * PostUserSessionEmailOnlyResult either restores the old email and reports the service's error, or
 * saves the user and calls GetUserAccount. GetUserAccountResult reports success, parses the
 * account JSON into DataModel.user and hands it to the account manager. The callback, account
 * manager and previous email live in static fields, so a second start before the first finishes
 * replaces the state the pending responses will read.
 */
package com.garmeza.sdk.lootsiehybrid.sequences;

import com.garmeza.sdk.callbacks.IMergePointsCallback;
import com.garmeza.sdk.callbacks.IRESTCallback;
import com.garmeza.sdk.lootsiehybrid.GarmezaAccountManager;
import com.garmeza.sdk.lootsiehybrid.GarmezaEngine;
import com.garmeza.sdk.model.DataModel;
import com.garmeza.sdk.model.User;
import com.garmeza.sdk.netutil.RESTGetUserAccountTask;
import com.garmeza.sdk.netutil.RESTPostUserSessionEmailOnlyTask;
import com.garmeza.sdk.netutil.RestResult;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Register email steps:
 * 1) validate the email address is a valid format
 * 2) make rest service call to register user's email to internal
 * 3) make rest service call to get updated user info from internal
 *
 */

public class MergePointsSequence {
    private static final String TAG = "Garmeza MergePointsSequence";

    /**
     * Captured in start and read later by GetUserAccountResult, so start must run before any
     * account response is handled.
     */
    private static GarmezaAccountManager garmezaAccountManager = null;
    /**
     * Set by start and read by every result handler; each report checks it for null, so a null
     * callback just silences the outcome.
     */
    private static IMergePointsCallback callback = null;
    /** The user's email before registerUser set the new one; put back when the service refuses it. */
    private static String previousEmail = null;
    /**
     * entry point
     * @param emailStr
     */
    public static void start(final String emailStr, IMergePointsCallback inputCB) {
        DebugLog("MergePointsSequence: start - email: " + emailStr);
        callback = inputCB;

        garmezaAccountManager = GarmezaEngine.getInstance().getGarmezaAccountManager();
        // Only a non-guest with an email counts as registered; a guest with an email, or a
        // non-guest without one, still goes on to registration.
        if (!DataModel.user.isGuest && DataModel.user.email != null) {
            // Fails at once without sending any request.
            if (callback != null) callback.onMergePointsFailure("User is already registered.");
        } else {
            registerUser(emailStr);
        }
    }

    public static void registerUser(final String emailStr) {
        if (isEmailValid(emailStr)) {
            // The email is stored on DataModel.user before the request is sent, so saveUserInfo
            // after a successful response persists it. A refusal puts the previous one back.
            previousEmail = DataModel.user.email;
            DataModel.user.email = emailStr;
            String jsonStr = "{\"email\": \"" + emailStr + "\"}";
            IRESTCallback restCallback = new IRESTCallback() {
                @Override
                public void restResult(RestResult result) {
                    PostUserSessionEmailOnlyResult(result);
                }
            };
            new RESTPostUserSessionEmailOnlyTask(restCallback).execute(jsonStr);
        } else {
            if (callback != null) callback.onMergePointsFailure("Invalid Email Address");
        }

    }

    public static void PostUserSessionEmailOnlyResult(RestResult result) {
        // Only 200 and 204 count as success here; a 409, which the redemption and update sequences
        // accept, is reported as a failure.
        if (result.status != 200 && result.status != 204) {
            DataModel.user.email = previousEmail;
            if (result.content != null) {
                DebugLog("MergePointsSequence: PostUserSessionEmailOnlyResult[" + result.status + "]: " + result.content);

                try {
                    if (result.content != null) {
                        JSONObject jobj = new JSONObject(result.content);
                        // The body is read as {"errors":[{"message":...}]} and only the first
                        // message is used; a missing key, an empty array or non-JSON content
                        // throws JSONException and the raw content is reported instead.
                        JSONArray errorsArr = jobj.getJSONArray("errors");
                        JSONObject errObj = errorsArr.getJSONObject(0);
                        String mesg = errObj.getString("message");
                        // The service message is matched case-insensitively and swapped for a
                        // friendlier text; any other message is passed on after a prefix.
                        if (mesg.equalsIgnoreCase("LP maxed")) {
                            mesg = "Sorry; you have reached the periodic limit. Come back tomorrow!";
                            if (callback != null) callback.onMergePointsFailure(mesg);
                        } else {
                            if (callback != null) callback.onMergePointsFailure("Register Email Failure: \n" + mesg);
                        }
                    } else {
                        if (callback != null) callback.onMergePointsFailure("Register Email Failure");
                    }
                } catch (JSONException ex) {
                    Logs.e(TAG, "MergePointsSequence: PostUserSessionEmailOnlyResult: jsonexception: " + ex.getMessage());
                    if (callback != null) callback.onMergePointsFailure("Register Email Failure: \n" + result.content);
                }
            } else {
                DebugLog("MergePointsSequence: PostUserSessionEmailOnlyResult[" + result.status + "]: null response");
                if (callback != null) callback.onMergePointsFailure("Register Email Failure");
            }
        }
        else {
            if (result.content != null) {
                DebugLog("MergePointsSequence: PostUserSessionEmailOnlyResult: " + result.content);
            } else {
                DebugLog("MergePointsSequence: PostUserSessionEmailOnlyResult: null response");
            }
            // The user, now carrying the new email, is saved before the account fetch, so the
            // email is kept even if that fetch fails.
            GarmezaEngine.getInstance().getGarmezaAccountManager().saveUserInfo(DataModel.user);
            GetUserAccount();
        }
    }


    /**
     * Dot-joined segments before the @; after it, dot-separated labels of letters and digits only,
     * ending in a label of two or more letters, so ann@my-host.com is rejected.
     */
    static Pattern emailPattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
    private static boolean isEmailValid(String email) {
        return emailPattern.matcher(email).matches();
    }

    public static void GetUserAccount() {
        DebugLog("MergePointsSequence: GetUserAccount");

        IRESTCallback restCallback = new IRESTCallback() {
            @Override
            public void restResult(RestResult result) {
                GetUserAccountResult(result);
            }
        };
        new RESTGetUserAccountTask(restCallback).execute("test");
    }

    public static void GetUserAccountResult(RestResult result) {
        if (result.status == 200) {
            // Success is reported before the body is parsed, so a JSONException below is only
            // logged and the caller has already seen success.
            if (callback != null) callback.onMergePointsSuccess("Register Email Success");
            try {
                JSONObject json = new JSONObject(result.content);
                // A missing user is replaced with a new User so the parse below has a target.
                if (DataModel.user == null) {
                    DataModel.user = new User();
                }
                DataModel.user.parseFromJSONUserAccountInfo(json);
                DebugLog("UserAccount: %s", DataModel.user.getDisplayName());
                // Stores the refreshed user together with the current session token through the
                // manager captured in start.
                garmezaAccountManager.createUser(DataModel.user, DataModel.userSessionToken);

                if (GarmezaGlobals.debugLevel > 0) {
                    DataModel.user.print();
                }
                GarmezaEngine.getInstance().updateCurrentActivitiesAndFragments();
            }
            catch (JSONException ex) {
                Logs.e(TAG, "GetUserAccountResult: exception: " + ex.getMessage());
            }
        }
        else {
            // The email was registered by now; only the follow-up account fetch failed, which is
            // what this message tells the caller.
            if (callback != null) callback.onMergePointsFailure("Register success: \nError getting account data.\n Please try again later.");
        }
    }

    /**
     * Formatting happens only when debugLevel is above zero, and only when there are args: msg is
     * then a format string whose %s placeholders take them, else it is logged as it is.
     */
    private static void DebugLog(String msg, Object... args) {
        if (GarmezaGlobals.debugLevel > 0) {
            Logs.v(TAG, args.length == 0 ? msg : String.format(msg, args));
        }
    }
}
