package com.garrobex.mobile.engadget.contentsyncadapter;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.text.TextUtils;

import com.garrobex.mobile.core.logging.Logger;
import com.garrobex.mobile.engadget.utils.AccountUtils;

import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Define a sync adapter for the app.
 *
 * <p>This class is instantiated in {@link EngadgetSyncService}, which also binds SyncAdapter to the system.
 * SyncAdapter should only be initialized in SyncService, never anywhere else.
 *
 */
public class EngadgetSyncAdapter extends AbstractThreadedSyncAdapter {

    private static final String TAG = EngadgetSyncAdapter.class.getSimpleName();
    
    private SyncHelper mSyncHelper;
    
    /**
     * Extra for nav item id whenever performing sync
     */
    public static final String SYNC_EXTRA_NAV_ITEM_ID = "nav_item_ID";
    
    /**
     * Extra for clear 
     */
    public static final String SYNC_EXTRA_CLEAR = "clear";
    
    /**
     * Constructor.
     */
    public EngadgetSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    /**
     * The regex used to sanitize account names for logging purposes.
     */
    private static final Pattern sSanitizeAccountNamePattern =
            Pattern.compile("(.).*?(.?)@");
    
    /**
     * Called by the Android system in response to a request for the framework to sync this account
     * with the server.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
            ContentProviderClient provider, SyncResult syncResult) {
        boolean uploadOnly = extras.getBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD, false);
        boolean manualSync = extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, false);
        boolean initialize = extras.getBoolean(ContentResolver.SYNC_EXTRAS_INITIALIZE, false);
        final String logSanitizedAccountName = sSanitizeAccountNamePattern
                .matcher(account.name)
                .replaceAll("$1...$2@");

        // if this is an upload-only sync, ignore the sync.  
        if (uploadOnly) {
            // Upload-only requests return before anything is logged or counted in syncResult.
            return;
        }

        Logger.d(TAG,"Beginning sync for account " + logSanitizedAccountName +
                ", uploadOnly=" + uploadOnly +
                " manualSync=" + manualSync +
                " initialize=" + initialize);

        String chosenAccountName = AccountUtils.getChosenAccountName(getContext());
        // With no chosen account stored, isSyncToChosenAccount is false and every sync is skipped
        // below.
        boolean accountNameIsSet = !TextUtils.isEmpty(chosenAccountName);
        boolean isSyncToChosenAccount = accountNameIsSet &&
                chosenAccountName.equals(account.name);

        // If the account we're syncing is the currently chosen account, then allow syncing.
        if (accountNameIsSet) {
            // Set the syncable state of our data based on whether this is the chosen acct.
            ContentResolver.setIsSyncable(account, authority, isSyncToChosenAccount ? 1 : 0);
        }

        // If this account is not the chosen account, skip the sync. There's no reason for us
        // to be trying to sync non-chosen accounts.
        if (!isSyncToChosenAccount) {
            // This also runs when no chosen account is set. In that case the syncable state is
            // left as it was.
            Logger.w(TAG,"Tried to sync account " + logSanitizedAccountName + " but the chosen " +
                    "account is actually " + chosenAccountName);
            // Counting an auth exception makes the framework see this sync as a hard error rather
            // than a success.
            ++syncResult.stats.numAuthExceptions;
            return;
        }

        // Only IOException is caught here. Any other exception from performSync propagates to the
        // framework.
        try {
            // Create synchronizer and begin synch (note: this is a blocking call)
            if (mSyncHelper == null) {
                // Created on the first sync that gets this far, then reused for later syncs on
                // this adapter.
                mSyncHelper = new SyncHelper(getContext());
            }
            mSyncHelper.performSync(syncResult,extras);
        } catch (IOException e) {
            // An I/O exception counts as a soft error, so the sync framework may retry later.
            ++syncResult.stats.numIoExceptions;
            Logger.e(TAG,"Error syncing data for Engadget.", e);
            //if an IO error occurs, send a connection error broadcast
            SyncHelper.sendConnectionErrorBroadcast(extras);
        }
    }
}
