/*
 * Registers one fixed account with the AccountManager when the activity is created, then finishes
 * without showing any layout. The account name is stored first as the chosen account, which the
 * sync adapter checks before it syncs. Only a newly added account gets automatic sync for the
 * articles provider and returns its name and type to the authenticator caller. If the account
 * already exists, the activity only shows a toast.
 */
package com.garrobex.mobile.engadget.contentsyncadapter;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.garrobex.mobile.engadget.utils.AccountUtils;

/**
 * Activity to handle Authenticator requests.
 * This Activity adds an account into the system (AccountManager).
 */
public class AuthenticatorActivity extends AccountAuthenticatorActivity {
	private static final String TAG = "AuthenticatorActivity";

	/**
	 * Account Authenticator Variables
	 */
	public static final String AUTHTOKEN_TYPE = "com.garrobex.mobile.engadget.contentsyncadapter";
	public static final String AUTHTOKEN_AUTHTOKEN = "AUTH_TOKEN_PLACEHOLDER";	// Simple Auth-Token for sample
	public static final String ACCOUNT_TYPE     = "com.garrobex.mobile.engadget.syncaccount";
	public static final String ACCOUNT_NAME     = "My Engadget";
	public static final String PARAM_USERNAME   = "username";
	public static final String PARAM_PASSWORD   = "password";
	public static final String PARAM_AUTHTOKEN_TYPE = "authtokenType";
	// Dummy password. Just for sample
	public static final String PASSWORD_CONSTANT = "PASSWORD_PLACEHOLDER"; 

	@Override
	public void onCreate(Bundle icicle) {
		Log.i(TAG, "onCreate(" + icicle + ")");
		super.onCreate(icicle);

		final AccountManager mAccountManager = AccountManager.get(this);
		// Stored before the add, so the chosen name is set even when the account already exists
		// and the add returns false.
		AccountUtils.setChosenAccountName(this,ACCOUNT_NAME);

		final Account account = new Account(ACCOUNT_NAME, ACCOUNT_TYPE);
		// Returns false when an account with this name and type is already present, which leads to
		// the toast-only branch.
		boolean result = mAccountManager.addAccountExplicitly(account, PASSWORD_CONSTANT , null);

		if(result) {
			ContentResolver.setSyncAutomatically(account, "com.garrobex.mobile.engadget.articles.provider", true);
			final Intent intent = new Intent();
			intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT_NAME);
			intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, ACCOUNT_TYPE);
			// Hands the name and type extras back to the authenticator response when the activity
			// finishes.
			setAccountAuthenticatorResult(intent.getExtras());
			setResult(RESULT_OK, intent);
			Toast.makeText(this, "Engadget Sync-Account is added successfully.", Toast.LENGTH_SHORT).show();
		}else {
			Toast.makeText(this, "Engadget Sync-Account is already exist.", Toast.LENGTH_SHORT).show();
		}
		finish();
	}
}
