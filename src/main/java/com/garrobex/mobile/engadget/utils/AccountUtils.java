package com.garrobex.mobile.engadget.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.garrobex.mobile.engadget.contentprovider.ArticleTableColumns;
import com.garrobex.mobile.engadget.contentsyncadapter.AuthenticatorActivity;

/**
 * The article sync account: which account the sync adapter serves (the chosen account), and the
 * account itself, added on first use.
 */
public final class AccountUtils {

    private static final String PREF_CHOSEN_ACCOUNT = "chosen_account";

    private AccountUtils() {
    }

    public static void setChosenAccountName(Context context, String accountName) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(PREF_CHOSEN_ACCOUNT, accountName).apply();
    }

    public static String getChosenAccountName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_CHOSEN_ACCOUNT, null);
    }

    /**
     * The sync account, added to the AccountManager (with automatic sync of the articles
     * provider) and chosen for syncing when it is not there yet, as AuthenticatorActivity does.
     */
    public static Account getSyncAccount(Context context) {
        Account account = new Account(AuthenticatorActivity.ACCOUNT_NAME, AuthenticatorActivity.ACCOUNT_TYPE);
        AccountManager accountManager = AccountManager.get(context);
        if (accountManager.getAccountsByType(AuthenticatorActivity.ACCOUNT_TYPE).length == 0
                && accountManager.addAccountExplicitly(account, AuthenticatorActivity.PASSWORD_CONSTANT, null)) {
            ContentResolver.setSyncAutomatically(account, ArticleTableColumns.CONTENT_URI.getAuthority(), true);
        }
        if (TextUtils.isEmpty(getChosenAccountName(context))) {
            setChosenAccountName(context, account.name);
        }
        return account;
    }
}
