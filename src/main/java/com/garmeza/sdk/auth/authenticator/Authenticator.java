/*
 * Serves the SDK's stored accounts to Android's AccountManager. getAuthToken is the only method
 * that returns data: it looks the session token up in the account's user data under a key built
 * from the token type. Every other operation declines: it returns null, answers false to any
 * feature check, or throws.
 */
package com.garmeza.sdk.auth.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Bundle;

import com.garmeza.sdk.utils.GarmezaGlobals;

/**
 * The account authenticator for the SDK's account type. Accounts are added by the SDK itself
 * (GarmezaAccountManager.createUser), which stores the user session token with them; this
 * authenticator hands that token out and supports nothing else.
 */
public class Authenticator extends AbstractAccountAuthenticator {

    /**
     * Used only to reach AccountManager when reading the account's user data.
     */
    private final Context mContext;

    public Authenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        // Editing properties is not supported, so any request for it fails with an exception.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    /**
     * authTokenType is the app id; the token is the one createUser stored for it.
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) throws NetworkErrorException {
        // The key joins KEY_AUTHTOKEN, the separator and the app id. An app id with nothing stored
        // gives a bundle whose token is null rather than an error.
        String token = AccountManager.get(mContext).getUserData(account,
                GarmezaGlobals.KEY_AUTHTOKEN + GarmezaGlobals.APP_ID_SEPARATOR + authTokenType);
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, token);
        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // Every token type gets the same label, whatever app id is passed in.
        return GarmezaGlobals.AUTHTOKEN_TYPE;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // The answer is false for any set of features, even an empty one, so a lookup that asks
        // for features finds no account.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
