/*
 * Answers the account manager for the sync account type without any network step. Adding an
 * account hands back an intent, while token, label, credential and feature requests are answered
 * at once from fixed values. Editing properties and updating credentials throw. The constructor
 * keeps the context only so addAccount can build that intent.
 */
package com.garrobex.mobile.engadget.contentsyncadapter;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Authenticator of the sync account type. The account has no server side: adding one goes
 * through {@link AuthenticatorActivity}, and the token is the fixed local one.
 */
public class Authenticator extends AbstractAccountAuthenticator {

    private final Context mContext;

    public Authenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
            String[] requiredFeatures, Bundle options) {
        // The response travels in the intent so the activity can report the new account back. A
        // bundle holding KEY_INTENT tells the account manager to start that activity rather than
        // treat the call as done.
        Intent intent = new Intent(mContext, AuthenticatorActivity.class);
        intent.putExtra(AuthenticatorActivity.PARAM_AUTHTOKEN_TYPE, authTokenType);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
            Bundle options) {
        // Every account and every token type get the same token. The account type in the result is
        // always this app's type, whatever the passed account says.
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, AuthenticatorActivity.ACCOUNT_TYPE);
        result.putString(AccountManager.KEY_AUTHTOKEN, AuthenticatorActivity.AUTHTOKEN_AUTHTOKEN);
        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // Only the app's own token type gets a label, and that label is the type string itself.
        // Any other type, including null, gets null.
        return AuthenticatorActivity.AUTHTOKEN_TYPE.equals(authTokenType) ? authTokenType : null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        Bundle result = new Bundle();
        // Nothing is checked, so confirmation always succeeds.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
            Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // No feature is ever reported as present, whatever the caller asks for.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
