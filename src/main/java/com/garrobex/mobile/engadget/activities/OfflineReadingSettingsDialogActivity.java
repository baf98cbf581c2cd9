/*
 * Shows three radio choices for offline reading and returns the chosen one to the caller as an
 * activity result. A caller builds the launch intent with getDialogIntent, which carries the title
 * and the current selection, and onCreate checks the matching button. mSelection then follows
 * radio clicks until OK returns it under EXTRA_OFFLINE_READING_SELECTION with RESULT_OK; Cancel
 * returns RESULT_CANCELED with no data.
 */
package com.garrobex.mobile.engadget.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.managers.ManagerTypeface;

/**
 * Dialog-styled activity for choosing the offline reading setting.
 */

public class OfflineReadingSettingsDialogActivity extends BaseActivity{

    /**
     * Private, so getDialogIntent is the way a caller supplies a title.
     */
    private static final String EXTRA_TITLE = "title";

    public static final String EXTRA_OFFLINE_READING_SELECTION = "offline_reading_selection";

    private String mSelection;
    /**
     * Order matters: indexes 0, 1 and 2 map to the never, Wi-Fi-only and always buttons, and the
     * returned value is always one of these strings.
     */
    public static String[] mOfflineReadingOptions = {"Never", "Wi-Fi Only", "Always"};

    public OfflineReadingSettingsDialogActivity(){
        // "Always" is the default, used until onCreate applies the given selection.
        mSelection = mOfflineReadingOptions[2];
    }

    public static Intent getDialogIntent(Context context, String title, String offlineReadingSelection) {
        Intent intent = new Intent(context, OfflineReadingSettingsDialogActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_OFFLINE_READING_SELECTION, offlineReadingSelection);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_offline_reading_settings_dialog);

        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // Example: passing "wi-fi only" checks the second button, and unless the user changes it,
        // OK returns "Wi-Fi Only" in the array's own casing.
        String offlineReadingSelection = getIntent().getStringExtra(EXTRA_OFFLINE_READING_SELECTION);

        RadioButton radio_never = (RadioButton)findViewById(R.id.radio_offline_reading_never);
        RadioButton radio_wifi_only = (RadioButton)findViewById(R.id.radio_offline_reading_wifi_only);
        RadioButton radio_always = (RadioButton)findViewById(R.id.radio_offline_reading_always);

        radio_never.setTypeface(ManagerTypeface.getTypeface(this, R.string.typeface_Roboto_Regular));
        radio_wifi_only.setTypeface(ManagerTypeface.getTypeface(this, R.string.typeface_Roboto_Regular));
        radio_always.setTypeface(ManagerTypeface.getTypeface(this, R.string.typeface_Roboto_Regular));

        // Matching ignores case, and any value other than the first two options checks "Always".
        // The checked option is also the one returned if OK is pressed without another click.
        if (offlineReadingSelection.equalsIgnoreCase(mOfflineReadingOptions[0])){
            radio_never.setChecked(true);
            mSelection = mOfflineReadingOptions[0];
        } else if (offlineReadingSelection.equalsIgnoreCase(mOfflineReadingOptions[1])){
            radio_wifi_only.setChecked(true);
            mSelection = mOfflineReadingOptions[1];
        } else {
            radio_always.setChecked(true);
        }

        TextView titleTv = (TextView) findViewById(R.id.dialog_title);
        // A null or empty title hides the title view instead of showing blank text.
        if (TextUtils.isEmpty(title)) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setText(title);
        }

        TextView okTv = (TextView) findViewById(R.id.dialog_positive_button);

        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_OFFLINE_READING_SELECTION, mSelection);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        TextView cancelTv = (TextView) findViewById(R.id.dialog_negative_button);

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

    }

    /**
     * Only a button that ends up checked changes mSelection; a click that reports unchecked, or
     * any other view id, leaves it unchanged. Example: opening with "Never" and then tapping Wi-Fi
     * Only sets mSelection to "Wi-Fi Only", which OK then returns.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.radio_offline_reading_never:
                if (checked) {
                    mSelection = mOfflineReadingOptions[0];
                }
                break;
            case R.id.radio_offline_reading_wifi_only:
                if (checked) {
                    mSelection = mOfflineReadingOptions[1];
                }
                break;
            case R.id.radio_offline_reading_always:
                if (checked) {
                    mSelection = mOfflineReadingOptions[2];
                }
                break;
        }
    }
}
