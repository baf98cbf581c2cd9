package com.garrobex.mobile.engadget.activities;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.managers.ManagerTypeface;

/**
 * Base of the app's screens: the toolbar title typeface, and the Up button closes the screen.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Sets the typeface of the toolbar's title views, so the title must be set before this call.
     */
    public void setToolbarTypeface(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(ManagerTypeface.getTypeface(this, R.string.typeface_guardianSans_Medium));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
