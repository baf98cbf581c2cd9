/*
 * newInstance packs the title, message and preference key into the fragment arguments, and
 * onCreateDialog reads them back when it builds the dialog, so they survive the fragment being
 * recreated. The listener is optional and is held only in a field, so after a recreation it stays
 * null until setHelpDialogListener is called again.
 */
package com.garrobex.mobile.engadget.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;

/**
 * A help message asking the user to confirm a choice. Confirming stores true under the given
 * preference key, so the help is not asked again.
 */
public class HelpDialogFragment extends DialogFragment {

    /**
     * Only one of these runs each time the dialog is shown: the buttons dismiss the dialog rather
     * than cancel it, so onCancel comes only from the back key or a touch outside.
     */
    public interface HelpDialogListener {
        void onPositiveClick();

        void onNegativeClick();

        void onCancel();
    }

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_PREF_KEY = "pref_key";

    private HelpDialogListener mListener;

    public static HelpDialogFragment newInstance(String title, String message, String prefKey) {
        HelpDialogFragment f = new HelpDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_PREF_KEY, prefKey);
        f.setArguments(args);
        return f;
    }

    public void setHelpDialogListener(HelpDialogListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(ARG_TITLE))
                .setMessage(getArguments().getString(ARG_MESSAGE))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The preference is written before the listener runs, so a listener that
                        // reads it already sees true; apply changes the in-memory value at once
                        // and writes to disk later.
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                                .putBoolean(getArguments().getString(ARG_PREF_KEY), true).apply();
                        if (mListener != null) {
                            mListener.onPositiveClick();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel stores nothing, so the preference keeps whatever value it had.
                        if (mListener != null) {
                            mListener.onNegativeClick();
                        }
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mListener != null) {
            mListener.onCancel();
        }
    }
}
