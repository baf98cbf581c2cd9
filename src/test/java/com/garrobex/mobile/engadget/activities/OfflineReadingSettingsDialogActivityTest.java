/*
 * Checks the offline reading dialog activity. open builds it from getDialogIntent with a title and
 * the current selection. Three runs check that OK without a change returns the preset option, that
 * a clicked option then OK returns that option, and that Cancel gives RESULT_CANCELED with no
 * result intent.
 */
package com.garrobex.mobile.engadget.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.host.DeviceTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(DeviceTestRunner.class)
public class OfflineReadingSettingsDialogActivityTest {

    /** Shows the three options with the given one checked; OK returns the checked one, Cancel nothing. */
    @Test
    public void returnsTheCheckedOption() {
        // Starting from "Never", its radio button must come up checked.
        OfflineReadingSettingsDialogActivity dialog = open("Never");
        assertEquals("Offline reading", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertTrue(((RadioButton) dialog.findViewById(R.id.radio_offline_reading_never)).isChecked());
        dialog.findViewById(R.id.dialog_positive_button).performClick();
        // OK sets RESULT_OK and puts the checked option's label in the result extra.
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals("Never", shadowOf(dialog).getResultIntent()
                .getStringExtra(OfflineReadingSettingsDialogActivity.EXTRA_OFFLINE_READING_SELECTION));

        // Starting from "Always" and clicking a different button shows that the click, not the
        // preset, is what gets returned.
        dialog = open("Always");
        dialog.findViewById(R.id.radio_offline_reading_wifi_only).performClick();
        dialog.findViewById(R.id.dialog_positive_button).performClick();
        // The option labels double as result values: "Wi-Fi Only" is both a possible preset and
        // the returned extra.
        assertEquals("Wi-Fi Only", shadowOf(dialog).getResultIntent()
                .getStringExtra(OfflineReadingSettingsDialogActivity.EXTRA_OFFLINE_READING_SELECTION));

        dialog = open("Wi-Fi Only");
        // Cancel must leave no result data, whatever was preset.
        dialog.findViewById(R.id.dialog_negative_button).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
        assertNull(shadowOf(dialog).getResultIntent());
    }

    /**
     * Each call builds a fresh dialog activity, so the runs do not share state.
     */
    private static OfflineReadingSettingsDialogActivity open(String selection) {
        return Robolectric.buildActivity(OfflineReadingSettingsDialogActivity.class, OfflineReadingSettingsDialogActivity
                .getDialogIntent(RuntimeEnvironment.getApplication(), "Offline reading", selection)).setup().get();
    }
}
