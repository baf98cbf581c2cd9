/*
 * Gives subclasses one call that finds the toolbar in their view, sets its title and applies a
 * custom typeface to the title text.
 */
package com.garrobex.mobile.engadget.fragments;

import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.managers.ManagerTypeface;

import java.lang.reflect.Field;

public class BaseFragment extends Fragment {

    public Toolbar mToolbar;

    public void setUpToolbar(View v, CharSequence title) {
        mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        mToolbar.setTitle(title);
        // Runs after setTitle, and the null check below skips the typeface when the title view
        // field is still unset.
        setToolbarTypeface();
    }

    // Reaches the toolbar's private title view via reflection to set its typeface
    private void setToolbarTypeface() {
        try {
            // The lookup uses the runtime class, so a toolbar subclass or a missing field raises
            // NoSuchFieldException; it and IllegalAccessException are ignored, leaving the default
            // typeface.
            Field f = mToolbar.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);
            TextView titleTextView = (TextView) f.get(mToolbar);
            if(titleTextView!= null){
                titleTextView.setTypeface(ManagerTypeface.getTypeface(getActivity(),R.string.typeface_guardianSans_Medium));
            }
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }
}
