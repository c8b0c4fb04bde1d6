/*
 * Pushes edits from a User object to the account service, registering the email first when that
 * user is a guest, and gives feedback only through toasts. start keeps the user and account
 * manager in static fields. A guest with a non-empty email goes through registerUser and
 * PostUserSessionEmailOnlyResult, which accepts 200, 204 or 409, before updateUserAccount sends
 * the PUT. PutUserAccountResult then calls GetUserAccount, and GetUserAccountResult parses the
 * reply into DataModel.user, stores it through the manager and refreshes the screens. The PUT body
 * comes from the static user while registration writes DataModel.user, so the two may be different
 * instances.
 */
package com.garmeza.sdk.lootsiehybrid.sequences;

import android.widget.Toast;

import com.garmeza.sdk.callbacks.IRESTCallback;
import com.garmeza.sdk.lootsiehybrid.GarmezaAccountManager;
import com.garmeza.sdk.lootsiehybrid.GarmezaEngine;
import com.garmeza.sdk.model.DataModel;
import com.garmeza.sdk.model.User;
import com.garmeza.sdk.netutil.RESTGetUserAccountTask;
import com.garmeza.sdk.netutil.RESTPostUserSessionEmailOnlyTask;
import com.garmeza.sdk.netutil.RESTPutUserAccountTask;
import com.garmeza.sdk.netutil.RestResult;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Update User Account steps:
 * 1) if guest, convert to user:
 *          validate the email address is a valid format
 *          make rest service call to register user's email to internal
 * 2) make rest service call to update the user's account
 * 3) make rest service call to get updated user info from internal
 *
 */

public class UpdateUserAccountSequence {
    private static final String TAG = "Garmeza UpdateUserAccountSequence";

    /**
     * Captured in start and used by GetUserAccountResult, so start must run before any account
     * response is handled.
     */
    private static GarmezaAccountManager garmezaAccountManager = null;
    /**
     * The source of every field in the PUT body; set by start and read by updateUserAccount after
     * any registration step.
     */
    private static User user = null;
    /**
     * entry point
     *
     */
    public static void start(User inputUser) {
        user = inputUser;
        DebugLog("UpdateUserAccountSequence: start - email: " + user.email);

        garmezaAccountManager = GarmezaEngine.getInstance().getGarmezaAccountManager();
        if (user.isGuest) {
            // A guest with a null or empty email gets an error toast and no request is sent.
            if (user.email != null && user.email.length() > 0) {
                registerUser(user.email);
            } else {
                Toast.makeText(GarmezaEngine.getInstance().getActivityContext(), "Error: Need an email address to register guests!", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Registered users skip registration and go straight to the PUT.
            updateUserAccount();
        }
    }

    public static void registerUser(final String emailStr) {
        if (isEmailValid(emailStr)) {
            // The new email goes on DataModel.user; the static user already carries it, because
            // start passed user.email in.
            DataModel.user.email = emailStr;
            // The pattern admits no quote or backslash, so this concatenated body is well-formed
            // JSON.
            String jsonStr = "{\"email\": \"" + emailStr + "\"}";
            IRESTCallback restCallback = new IRESTCallback() {
                @Override
                public void restResult(RestResult result) {
                    PostUserSessionEmailOnlyResult(result);
                }
            };
            new RESTPostUserSessionEmailOnlyTask(restCallback).execute(jsonStr);
        } else {
            // An invalid email ends the sequence with a toast only; this class has no caller
            // callback.
            Toast.makeText(GarmezaEngine.getInstance().getActivityContext(), "Invalid Email Address", Toast.LENGTH_SHORT).show();
        }

    }

    public static void PostUserSessionEmailOnlyResult(RestResult result) {
        // A 409 is accepted along with 200 and 204, so the account update still runs when the
        // service reports a conflict on the email.
        if (result.status != 200 && result.status != 204 && result.status != 409) {
            if (result.content != null) {
                DebugLog("UpdateUserAccountSequence: PostUserSessionEmailOnlyResult[" + result.status + "]: " + result.content);
                Toast.makeText(GarmezaEngine.getInstance().getActivityContext(), "Register Email Failure" + result.content, Toast.LENGTH_SHORT).show();
            }
            else {
                DebugLog("UpdateUserAccountSequence: PostUserSessionEmailOnlyResult[" + result.status + "]: null response");
                Toast.makeText(GarmezaEngine.getInstance().getActivityContext(), "Register Email Failure", Toast.LENGTH_SHORT).show();
            }
        }
        else {
            if (result.content != null) {
                DebugLog("UpdateUserAccountSequence: PostUserSessionEmailOnlyResult: " + result.content);
            } else {
                DebugLog("UpdateUserAccountSequence: PostUserSessionEmailOnlyResult: null response");
            }
            // The update is sent only after registration has returned.
            updateUserAccount();
        }
    }


    static Pattern emailPattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
    private static boolean isEmailValid(String email) {
        return emailPattern.matcher(email).matches();
    }

    /**
     * Builds the PUT body from the static user. A null field is left out, so the service keeps
     * its value. zipcode is written as a number, so 94105 becomes "zipcode":94105.
     */
    public static void updateUserAccount() {
        // JSONObject quotes and escapes the values so user input cannot break the JSON
        JSONObject json = new JSONObject();
        try {
            json.put("first_name", user.firstName).put("last_name", user.lastName).put("email", user.email)
                    .put("city", user.city).put("zipcode", user.zipcode);
        } catch (JSONException ex) {
            Logs.e(TAG, "updateUserAccount: exception: " + ex.getMessage());
        }
        String jsonStr = json.toString();

        IRESTCallback restCallback = new IRESTCallback() {
            @Override
            public void restResult(RestResult result) {
                PutUserAccountResult(result);
            }
        };
        // The reply is handled in PutUserAccountResult.
        new RESTPutUserAccountTask(restCallback).execute(jsonStr);
    }

    public static void PutUserAccountResult(RestResult result) {
        // Only 200 and 204 count as success: a 409 updated nothing. Any success triggers a fresh
        // account fetch.
        if (result.status != 200 && result.status != 204) {
            if (result.content != null) {
                DebugLog("UpdateUserAccountSequence: PutUserAccountResult[" + result.status + "]: " + result.content);
                Toast.makeText(GarmezaEngine.getInstance().getActivityContext(), "PutUserAccount Failure" + result.content, Toast.LENGTH_SHORT).show();
            }
            else {
                DebugLog("UpdateUserAccountSequence: PutUserAccountResult[" + result.status + "]: null response");
                Toast.makeText(GarmezaEngine.getInstance().getActivityContext(), "PutUserAccount Failure", Toast.LENGTH_SHORT).show();
            }
        }
        else {
            if (result.content != null) {
                DebugLog("UpdateUserAccountSequence: PutUserAccountResult: " + result.content);
            } else {
                DebugLog("UpdateUserAccountSequence: PutUserAccountResult: null response");
            }
            GetUserAccount();
        }
    }

    public static void GetUserAccount() {
        DebugLog("UpdateUserAccountSequence: GetUserAccount");

        IRESTCallback restCallback = new IRESTCallback() {
            @Override
            public void restResult(RestResult result) {
                GetUserAccountResult(result);
            }
        };
        new RESTGetUserAccountTask(restCallback).execute("test");
    }

    public static void GetUserAccountResult(RestResult result) {
        // Any other status ends the sequence without a toast or log.
        if (result.status == 200) {
            try {
                JSONObject json = new JSONObject(result.content);
                // A missing user is replaced with a new User so the parse below has a target.
                if (DataModel.user == null) {
                    DataModel.user = new User();
                }
                DataModel.user.parseFromJSONUserAccountInfo(json);
                DebugLog("UserAccount: %s", DataModel.user.getDisplayName());
                // Stores the refreshed user with the current session token through the manager
                // captured in start.
                garmezaAccountManager.createUser(DataModel.user, DataModel.userSessionToken);

                if (GarmezaGlobals.debugLevel > 0) {
                    DataModel.user.print();
                }
                // Success is shown only after parsing and storing, unlike MergePointsSequence,
                // which reports before parsing.
                Toast.makeText(GarmezaEngine.getInstance().getActivityContext(), "Update User Account Success", Toast.LENGTH_SHORT).show();
                GarmezaEngine.getInstance().updateCurrentActivitiesAndFragments();
            }
            catch (JSONException ex) {
                // A parse failure is only logged; no toast is shown, so the user sees neither
                // success nor failure.
                Logs.e(TAG, "GetUserAccountResult: exception: " + ex.getMessage());
            }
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
