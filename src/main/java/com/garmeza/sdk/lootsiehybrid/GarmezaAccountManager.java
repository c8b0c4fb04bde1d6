/*
 * Stores the signed-in user's profile, points and achievement lists as user data on one Android
 * account of the SDK's account type. Every key carries the current app id as a suffix, so data for
 * different app ids stays apart on the same account. The account sits in a static field shared by
 * all instances; readAccount fills it from the first matching account, and createUser replaces it
 * after deleting every existing account of the type. Writers use the field or fall back to
 * readAccount, and getUser reads the same keys back, parsing numbers and a JSON array of
 * achievements. Achievements are kept under two keys: the main list, merged without duplicates,
 * and a resend list that only grows until it is cleared.
 */
package com.garmeza.sdk.lootsiehybrid;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.Binder;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.garmeza.sdk.model.Achievement;
import com.garmeza.sdk.model.User;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.sdk.utils.RUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provide persistent storage for the user's data through the android
 * AccountManager system service.
 *
 */
public class GarmezaAccountManager {

    private static final String TAG = "Garmeza GarmezaAccountManager";
    private Context mContext;

    /**
     * Static, so every instance sees the account last set by createUser or readAccount; it is null
     * until one is found or created.
     */
    private static Account account = null;

    AccountManager am;

    private final Handler handler = new Handler();


    public GarmezaAccountManager(Context context) {
        this.mContext = context;
        am = AccountManager.get(mContext);
        if (GarmezaGlobals.debugLevel > 0) {
            Log.v(TAG, "GarmezaAccountManager: account manager: KEY_ACCOUNT_NAME : " + AccountManager.KEY_ACCOUNT_NAME);
            Log.v(TAG, "GarmezaAccountManager: account manager: KEY_ACCOUNT_TYPE : " + AccountManager.KEY_ACCOUNT_TYPE);
            Log.v(TAG, "GarmezaAccountManager: account manager: KEY_AUTH_TOKEN_LABEL : " + AccountManager.KEY_AUTH_TOKEN_LABEL);
            Log.v(TAG, "GarmezaAccountManager: account manager: KEY_AUTHTOKEN : " + AccountManager.KEY_AUTHTOKEN);
        }
        // Loads any existing account into the static field before other methods use it.
        readAccount();
    }

    /**
     * read the account from account manager
     *
     * @return the account object
     */
    private Account readAccount() {
        try {
            Account[] accounts = am.getAccountsByType(GarmezaGlobals.ACCOUNT_TYPE);

            // With several accounts of the type only the first is used; with none, the field keeps
            // whatever it already held, and that value is returned.
            if (accounts.length > 0)
                account = accounts[0];
        } catch (Exception e) {
            Logs.e(TAG, "readAccount: exception: "+e.getMessage());
            return null;
        }

        return account;
    }

    /**
     * Check the caller's UID against the AccountManager authenticator.
     * Only logs the result.
     */
    private void checkCallingUidAgainstAuthenticator(Account account) {
        int uid = Binder.getCallingUid();
        if (account == null) {
            String message = "caller uid " + uid
                    + " is different than the authenticator's uid";
            Log.w(TAG, message);
        }
        Log.v(TAG, "caller uid " + uid + " is the same as the "
                + "authenticator's uid");
    }

    /**
     * Builds a logging callback only; no account is removed here.
     */
    public void logout() {

        AccountManagerCallback<Boolean> callback = new AccountManagerCallback<Boolean>() {

            @Override
            public void run(AccountManagerFuture<Boolean> result) {
                try {

                    Log.v(TAG, "logout: AccountManagerCallback: " + result.getResult());

                } catch (OperationCanceledException e) {
                    e.printStackTrace();
                } catch (AuthenticatorException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * Requests removal of the cached account; the callback only logs the boolean outcome, and any
     * exception is logged instead of thrown.
     */
    public void removeAccount() {

        AccountManagerCallback<Boolean> callback = new AccountManagerCallback<Boolean>() {

            @Override
            public void run(AccountManagerFuture<Boolean> result) {
                try {

                    Log.v(TAG, "logout: AccountManagerCallback: " + result.getResult());

                } catch (OperationCanceledException e) {
                    e.printStackTrace();
                } catch (AuthenticatorException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        };
        try {
            if (account != null) {
                am.removeAccount(account, callback, null);
            } else
                Log.v(TAG, "logout: no account to remove from account manager");

        } catch (Exception e) {
            Logs.e(TAG, "removeAccount: exception: "+e.getMessage());
        }
    }


    /**
     * Guest login is not performed here.
     *
     * @return always false
     */
    public boolean loginAsGuest() {
        if (GarmezaGlobals.debugLevel > 0)
            Log.v(TAG, "GarmezaAccountManager: loginAsGuest");

        return false;
    }

    /**
     * Replaces all accounts of the type with one new account named after the user, or the guest
     * name for guests, then stores the token and profile. Failures are only logged and the same
     * user object is returned, so the return value does not show success.
     */
    public User createUser(User user, String authToken) {

        if (GarmezaGlobals.debugLevel > 0)
            Log.v(TAG, "createUser: email:"+user.email);

        try {
            Account[] accounts = am.getAccountsByType(GarmezaGlobals.ACCOUNT_TYPE);
            if (accounts != null && accounts.length > 0) {
                for (Account anAccount : accounts) {
                    // Removal is requested without a callback, and the new account is added
                    // immediately after.
                    am.removeAccount(anAccount, null, null);
                }
            }

            if (user.isGuest)
                account = new Account(GarmezaGlobals.ACCOUNT_GUEST_NAME, GarmezaGlobals.ACCOUNT_TYPE);
            else
                account = new Account(user.getDisplayName(), GarmezaGlobals.ACCOUNT_TYPE);

            // Empty password and no extras; all data goes in through setUserData below.
            am.addAccountExplicitly(account, "", null);

            final String appId = GarmezaEngine.getInstance().getAppId();

            // The token key is KEY_AUTHTOKEN joined to the app id by APP_ID_SEPARATOR, so each app
            // id keeps its own token.
            am.setUserData(account, GarmezaGlobals.KEY_AUTHTOKEN + GarmezaGlobals.APP_ID_SEPARATOR + appId, authToken);

            if (user.isGuest) {
                // Guest marker stored under the account-type key; getUser compares this value with
                // the guest name to set isGuest.
                am.setUserData(account, GarmezaGlobals.ACCOUNT_TYPE + GarmezaGlobals.APP_ID_SEPARATOR + appId, GarmezaGlobals.ACCOUNT_GUEST_NAME);
            }

            // saveUserInfo also derives a first name from the email when needed and stores the
            // achievement list.
            saveUserInfo(user);


        } catch (Exception e) {
            Logs.e(TAG, "createUser: exception: "+e.getMessage());
        }

        return user;
    }


    public void saveUserInfo(User user) {
        try {
            if (TextUtils.isEmpty(user.firstName) && TextUtils.isEmpty(user.lastName) && !TextUtils.isEmpty(user.email)) {
                String name = user.email;
                int atIndex = name.indexOf("@");
                if (atIndex > 0) {
                    name = name.substring(0, atIndex);
                    user.firstName = name;
                }
            }

            // If the field is null, readAccount refreshes it, so the writes below go to whatever
            // account it found.
            if (account != null || this.readAccount() != null) {
                final String appId = GarmezaEngine.getInstance().getAppId();

                am.setUserData(account, "FIRST_NAME:" + appId, user.firstName);
                am.setUserData(account, "LAST_NAME:" + appId, user.lastName);
                am.setUserData(account, "EMAIL:" + appId, user.email);
                // Numbers are stored as decimal strings. getUser parses them only when they are
                // all digits, so a stored "-5" is skipped on read.
                am.setUserData(account, "TOTAL_LP:" + appId, user.totalLp + "");
                am.setUserData(account, "ACHIEVED_LP:" + appId, user.achievedLp + "");
                am.setUserData(account, "IS_GUEST:" + appId, user.isGuest + "");
                am.setUserData(account, "OLD_LP:" + appId, user.oldLp +"");
                am.setUserData(account, "PHOTO_URL:" + appId, user.userimg);
            }

            // Runs even without an account; saveAchievements then only logs in debug mode, and a
            // null list only logs a warning.
            saveAchievements(user.achievements);

        } catch (Exception e) {
           Logs.e(TAG, "saveUserInfo: exception: "+e.getMessage());
        }
    }

    /**
     * Overwrites only the total and old points, leaving the rest of the stored profile as it was.
     */
    public void updateUsersLp(int totalLp, int oldLp) {
        try {
            if (account != null || this.readAccount() != null) {
                final String appId = GarmezaEngine.getInstance().getAppId();

                am.setUserData(account, "TOTAL_LP:" + appId, totalLp + "");
                am.setUserData(account, "OLD_LP:" + appId, oldLp +"");
            }
        } catch (Exception e) {
            Logs.e(TAG, "updateUsersLp: exception: " + e.getMessage());
        }
    }

    /**
     * Returns null when no account is found or a registered user's record fails the email check.
     * An exception after the User is created is logged and the partly filled User is returned.
     */
    public User getUser() {

        if (GarmezaGlobals.debugLevel > 0) {
            Log.v(TAG, "getUser:");
        }
        User user = null;
        try {
            if (account != null || this.readAccount() != null) {
                user = new User();

                String achievedLpData, totalLpData, oldLpData;
                final String appId = GarmezaEngine.getInstance().getAppId();

                user.firstName = am.getUserData(account, "FIRST_NAME:" + appId);
                user.lastName = am.getUserData(account, "LAST_NAME:" + appId);
                user.email = am.getUserData(account, "EMAIL:" + appId);
                achievedLpData = am.getUserData(account, "ACHIEVED_LP:" + appId);
                totalLpData = am.getUserData(account, "TOTAL_LP:" + appId);
                oldLpData = am.getUserData(account, "OLD_LP:" + appId);

                // Empty or non-digit strings leave the field unset, so "120" becomes 120 while ""
                // or "-3" is skipped; a digit string too long for int throws and is caught below.
                if (!TextUtils.isEmpty(achievedLpData) && TextUtils.isDigitsOnly(achievedLpData))
                    user.achievedLp = Integer.valueOf(achievedLpData);

                if (!TextUtils.isEmpty(totalLpData) && TextUtils.isDigitsOnly(totalLpData))
                    user.totalLp = Integer.valueOf(totalLpData);

                if (!TextUtils.isEmpty(oldLpData) && TextUtils.isDigitsOnly(oldLpData))
                    user.oldLp = Integer.valueOf(oldLpData);

                // A missing guest marker reads as null, which equalsIgnoreCase treats as not
                // equal, so the user counts as registered.
                user.isGuest = GarmezaGlobals.ACCOUNT_GUEST_NAME.equalsIgnoreCase(am.getUserData(account, GarmezaGlobals.ACCOUNT_TYPE + GarmezaGlobals.APP_ID_SEPARATOR + appId));

                user.achievements = strToAchievements(am.getUserData(account, getUniqueUserAchievementsKey()));

                // A registered user must have a stored email matching emailPattern, or the whole
                // record is rejected with null.
                if (!user.isGuest && (null == user.email || !isEmailValid(user.email))) {
                    Log.w(TAG, "getUser: account manager data failed integrity check!");
                    return null;
                }


            } else {
                Log.w(TAG, "getUser: no accounts!");
            }
        } catch (Exception e) {
            Logs.e(TAG, "getUser: exception: "+e.getMessage());
        }

        return user;
    }


    //not checking for RFC 2822 here, just going to look for a@b.c
    static Pattern emailPattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

    private static boolean isEmailValid(String email) {
        return emailPattern.matcher(email).matches();

    }

    /**
     * @return achievements storage key specific to the app id
     */
    public String getUniqueUserAchievementsKey(){
        // Keys are built from the app id at call time, so a different app id reads and writes a
        // separate list.
        final String appId = GarmezaEngine.getInstance().getAppId();
        return "ACHIEVEMENTS:" + appId;
    }

    public String getUniqueUserResendAchievementsKey(){
        final String appId = GarmezaEngine.getInstance().getAppId();
        return "RESEND_ACHIEVEMENTS:" + appId;
    }

    /**
     * @return an array of achievements
     */
    public List<Achievement> getUserAchievements() {
        return getUserAchievements(getUniqueUserAchievementsKey());
    }

    /**
     * Returns a list of Achievements that failed to have a session with the server
     * @return an array of achievements that will be resent to the server
     */
    public List<Achievement> getUserAchievementsToResend() {
        return getUserAchievements(getUniqueUserResendAchievementsKey());
    }

    /**
     * @return an array of achievements
     */
    private List<Achievement> getUserAchievements(String settings) {

        if (GarmezaGlobals.debugLevel > 0)
            Log.v(TAG, "getUserAchievements: " + settings);

        // Unlike the writers, this read does not fall back to readAccount, so with no cached
        // account it returns an empty list.
        List<Achievement> achievements = new ArrayList<Achievement>(0);
        if (account != null) {
            final String str = am.getUserData(account, settings);
            achievements = strToAchievements(str);
        }

        return achievements;
    }

    public void saveAchievements(List<Achievement> newAchievements) {
        saveAchievements(getUniqueUserAchievementsKey(), newAchievements);
    }

    /**
     * Appends the new entries to the stored resend list without dropping duplicates, so an
     * achievement saved twice is resent twice until clearAchievementsToResend runs. A null list
     * throws inside and is only logged.
     */
    public void saveAchievementsToResend(final List<Achievement> newAchievements) {
        try {
            if (account != null || this.readAccount() != null) {

                if (GarmezaGlobals.debugLevel > 0)
                    Log.v(TAG, "saveAchievementsToResend: " + getUniqueUserResendAchievementsKey());

                final String str = am.getUserData(account, getUniqueUserResendAchievementsKey());

                JSONArray array = new JSONArray();

                List<Achievement> achievements = strToAchievements(str);

                achievements.addAll(newAchievements);

                for (Achievement a : achievements) {
                    try {
                        // Entries whose toJson fails are left out of the rewritten list.
                        array.put(a.toJson());
                    } catch (JSONException e) {
                        //ignoring an invalid achievement
                    }
                }

                am.setUserData(account, getUniqueUserResendAchievementsKey(), array.toString());
            } else {
                if (GarmezaGlobals.debugLevel > 0)
                    Log.v(TAG, "saveAchievementsToResend: no account exists!");
            }
        } catch (Exception e) {
            Logs.e(TAG, "saveAchievementsToResend: exception: "+e.getMessage());
        }
    }

    /**
     * Empties the list of achievements to resend.
     */
    public void clearAchievementsToResend(){
        final List<Achievement> clear = new ArrayList<Achievement>();
        // Does nothing without an account; otherwise it stores the empty array "[]", which
        // strToAchievements reads back as an empty list.
        if (account != null || this.readAccount() != null)
            am.setUserData(account, getUniqueUserResendAchievementsKey(), new JSONArray(clear).toString());
    }

    /**
     * Generic save function for choosing which array of achievements to edit
     * @param settings
     * @param userAchievements
     */
    private void saveAchievements(final String settings, final List<Achievement> userAchievements) {
        if (userAchievements == null) {
            Log.w(TAG, "GarmezaAccountManager: saveAchievements: userAchievements is null!");
            return;
        }
        try {
            // Copied so that dropping already-stored entries below leaves the caller's list
            // unchanged.
            ArrayList<Achievement> newAchievements = new ArrayList<Achievement>(userAchievements);
            if (account != null || this.readAccount() != null) {

                if (GarmezaGlobals.debugLevel > 0)
                    Log.v(TAG, "saveAchievements: " + settings);

                final String str = am.getUserData(account, settings);

                List<Achievement> achievements = new ArrayList<Achievement>();

                if (!TextUtils.isEmpty(str)) {
                    achievements.addAll(strToAchievements(str));
                    // Drops new entries that Achievement.equals finds among the stored ones.
                    // Stored order is kept and the remaining entries are appended, so stored [A,B]
                    // plus new [B,C] saves [A,B,C].
                    newAchievements.removeAll(achievements);
                }

                JSONArray array = new JSONArray();


                achievements.addAll(newAchievements);

                for (Achievement a : achievements) {
                    try {
                        array.put(a.toJson());
                    } catch (JSONException e) {
                        //ignoring an invalid achievement
                    }
                }

                // The whole merged list is rewritten as one JSON string under the given key.
                am.setUserData(account, settings, array.toString());
            } else {
                if (GarmezaGlobals.debugLevel > 0)
                    Log.v(TAG, "saveAchievements: no account exists!");
            }
        } catch (Exception e) {
            Logs.e(TAG, "saveAchievements: exception: "+e.getMessage());
        }
    }

    /**
     * Always returns a mutable list, which callers append to. Null, empty or unparsable input
     * gives an empty list, and elements that fail to parse as achievements are skipped while the
     * rest are kept.
     */
    private static List<Achievement> strToAchievements(final String str) {
        LinkedList<Achievement> achievements = new LinkedList<Achievement>();
        if (str != null && str.length() > 0) {
            try {
                JSONArray array = new JSONArray(str);
                final int n = array.length();

                for (int i = 0; i < n; i++) {
                    try {
                        JSONObject obj = array.getJSONObject(i);
                        Achievement a = new Achievement();
                        a.parseFromJSON(obj);
                        achievements.add(a);
                    } catch (JSONException e) {
                        // ignoring a invalid achievements
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                // error parsing the achievments
                e.printStackTrace();
            }
        }

        return achievements;
    }

    /**
     * Returns an error message if \p email is empty, otherwise an empty string.
     *
     ***/
    public String resetUserPassword(String email) {

        // The message is looked up by resource name through RUtil, so its text comes from the
        // app's string resources; nothing else happens for a non-empty email.
        if (TextUtils.isEmpty(email))
            return mContext.getString(RUtil.getStringId(mContext, "com_garmeza_login_activity_text_email_wrong"));
        return "";
    }
}
