/*
 * Redeems one reward by email, registering the email first when the user has no usable one, and
 * reports through an IRedeemReward callback plus a toast. start stores the reward and callback in
 * static fields. A guest, or a user whose email is missing or fails emailPattern, goes through
 * registerUser and PostUserSessionEmailOnlyResult before emailReward; otherwise emailReward runs
 * at once. PostUserRewardEmailRedemptionResult parses the redemption result, moves the user's old
 * total into oldLp, stores the new total and refreshes the screens. Unlike MergePointsSequence,
 * the callback is never null-checked and a 409 on registration counts as success.
 */
package com.garmeza.sdk.lootsiehybrid.sequences;

import android.widget.Toast;

import com.garmeza.sdk.callbacks.IRESTCallback;
import com.garmeza.sdk.callbacks.IRedeemReward;
import com.garmeza.sdk.lootsiehybrid.GarmezaEngine;
import com.garmeza.sdk.model.DataModel;
import com.garmeza.sdk.model.RedemptionResult;
import com.garmeza.sdk.model.Reward;
import com.garmeza.sdk.netutil.RESTPostUserRewardEmailRedemptionTask;
import com.garmeza.sdk.netutil.RESTPostUserSessionEmailOnlyTask;
import com.garmeza.sdk.netutil.RestResult;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Redeems a reward by email.
 *
 * The steps:
 * 1) if the user has no valid registered email, make rest service call to register the user's email
 * 2) make rest service call to internal with users email and the reward id
 *
 */
public class RedemptionSequence {
    private static final String TAG = "Garmeza RedemptionSequence";

    /**
     * Read by emailReward to build the request body, so start must have set it first.
     */
    private static Reward reward = null;
    /**
     * Called without null checks, so start needs a non-null callback.
     */
    private static IRedeemReward callback = null;
    /** The user's email before registerUser set the new one; put back when the service refuses it. */
    private static String previousEmail = null;
    /**
     * entry point
     * @param emailStr
     */
    public static void start(final String emailStr, Reward inputReward,  IRedeemReward inputCB) {
        reward = inputReward;
        callback = inputCB;
        // inputReward must be non-null, since its id is read here.
        DebugLog("RedemptionSequence: start: email: " + emailStr + " rewardId: " + reward.id);
        // When the stored email is already usable, emailStr is ignored and the redemption goes to
        // the stored address.
        if (DataModel.user.isGuest || DataModel.user.email == null || !isEmailValid(DataModel.user.email)) {
            registerUser(emailStr);
        } else {
            emailReward();
        }
    }

    public static void registerUser(final String emailStr) {
        if (isEmailValid(emailStr)) {
            previousEmail = DataModel.user.email;
            // Set before the request so that saveUserInfo and emailReward pick up the new address
            // on success.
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
            callback.onRedeemFailed("Invalid Email Address");
            // The toast appears only when an activity context exists; the callback fires either
            // way.
            SafeToastMakeText("Invalid Email Address", Toast.LENGTH_SHORT);
        }

    }

    static Pattern emailPattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
    private static boolean isEmailValid(String email) {
        return emailPattern.matcher(email).matches();
    }

    public static void PostUserSessionEmailOnlyResult(RestResult result) {
        // A 409 is treated like 200 and 204, so the flow continues to redemption with the new
        // email in place.
        if (result.status != 200 && result.status != 204 && result.status != 409) {
            // Any other status puts back the email held before registerUser changed it.
            DataModel.user.email = previousEmail;
            if (result.content != null) {
                DebugLog("RedemptionSequence: PostUserSessionEmailOnlyResult[" + result.status + "]: " + result.content);
                callback.onRedeemFailed("Redeem Register Email Failure");
                SafeToastMakeText("Redeem Register Email Failure" + result.content, Toast.LENGTH_SHORT);
            } else {
                DebugLog("RedemptionSequence: PostUserSessionEmailOnlyResult[" + result.status + "]: null response");
                callback.onRedeemFailed("Redeem Register Email Failure");
                SafeToastMakeText("Redeem Register Email Failure", Toast.LENGTH_SHORT);
            }
        }
        else {
            if (result.content != null) {
                DebugLog("RedemptionSequence: PostUserSessionEmailOnlyResult: " + result.content);
            } else {
                DebugLog("RedemptionSequence: PostUserSessionEmailOnlyResult: null response");
            }
            GarmezaEngine.getInstance().getGarmezaAccountManager().saveUserInfo(DataModel.user);
            emailReward();
        }
    }

    public static void emailReward() {
        String emailStr = DataModel.user.email;
        String jsonStr = "{\"reward_ids\":[\"" + reward.id + "\"], \"email\": \"" + emailStr + "\"}";
            IRESTCallback restCallback = new IRESTCallback() {
                @Override
                public void restResult(RestResult result) {
                    PostUserRewardEmailRedemptionResult(result);
                }
            };
        new RESTPostUserRewardEmailRedemptionTask(restCallback).execute(jsonStr);
    }

    public static void PostUserRewardEmailRedemptionResult(RestResult result) {
        if (result.status == 200) {
            // A 200 with no content is only logged: neither callback nor toast fires.
            if (result.content != null) {
                DebugLog("RedemptionSequence: PostUserRewardEmailRedemptionResult: " + result.content);
                RedemptionResult redemptionResult = new RedemptionResult();
                try {
                    JSONObject json = new JSONObject(result.content);
                    redemptionResult.parseFromJSON(json);
                    if (GarmezaGlobals.debugLevel > 0) {
                        redemptionResult.print();
                    }
                    // The caller gets the raw response body before the totals below are updated.
                    callback.onRedeemSuccess(result.content);
                    SafeToastMakeText("Redeem Success\nlp " + redemptionResult.lp, Toast.LENGTH_SHORT);
                    // The manager receives the new total and the one held before this redemption;
                    // oldLp must be copied before totalLp is overwritten, e.g. a total of 100
                    // becomes oldLp and a returned totalLp of 80 becomes totalLp.
                    GarmezaEngine.getInstance().getGarmezaAccountManager().updateUsersLp(redemptionResult.totalLp, DataModel.user.totalLp);
                    DataModel.user.oldLp = DataModel.user.totalLp;
                    DataModel.user.totalLp = redemptionResult.totalLp;
                    GarmezaEngine.getInstance().updateCurrentActivitiesAndFragments();
                }
                catch (JSONException ex) {
                    Logs.e(TAG, "RedemptionSequence: PostUserRewardEmailRedemptionResult: exception: " + ex.getMessage());
                    // Status 200 already means the redemption went through, so a parse failure
                    // still reports success, with null, and leaves the stored totals unchanged.
                    callback.onRedeemSuccess(null);
                    SafeToastMakeText("Redeem Success", Toast.LENGTH_SHORT);
                }
            } else {
                DebugLog("RedemptionSequence: PostUserRewardEmailRedemptionResult: null response");
            }
        } else { // fail case
            if (result.content != null) {
                DebugLog("RedemptionSequence: PostUserRewardEmailRedemptionResult:[" + result.status + "] " + result.content);
            } else {
                DebugLog("RedemptionSequence: PostUserRewardEmailRedemptionResult:[" + result.status + "] null response");
            }
            // Any status other than 200 ends the sequence here.
            callback.onRedeemFailed("Redeem Failure");
            SafeToastMakeText("Redeem Failure", Toast.LENGTH_SHORT);
        }
    }

    private static void SafeToastMakeText(CharSequence text, int duration) {
        // Without an activity context the toast is skipped silently.
        if (GarmezaEngine.getInstance().getActivityContext() != null) {
            Toast.makeText(GarmezaEngine.getInstance().getActivityContext(), text, duration).show();
        }
    }

    /**
     * msg is a format string only when there are args; else it is logged as it is.
     */
    private static void DebugLog(String msg, Object... args) {
        if (GarmezaGlobals.debugLevel > 0) {
            Logs.v(TAG, args.length == 0 ? msg : String.format(msg, args));
        }
    }
}
