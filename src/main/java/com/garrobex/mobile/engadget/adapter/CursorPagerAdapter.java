package com.garrobex.mobile.engadget.adapter;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * One page per cursor row. Each page is a new instance of the fragment class whose arguments
 * hold every projected column of its row as a String under the column's name.
 */
public class CursorPagerAdapter<F extends Fragment> extends FragmentStatePagerAdapter {

    private final Class<F> fragmentClass;
    private final String[] projection;
    private Cursor cursor;
    private final SparseArray<Fragment> pages = new SparseArray<Fragment>();

    public CursorPagerAdapter(FragmentManager fm, Class<F> fragmentClass, String[] projection, Cursor cursor) {
        super(fm);
        this.fragmentClass = fragmentClass;
        this.projection = projection;
        this.cursor = cursor;
    }

    @Override
    public F getItem(int position) {
        if (cursor == null || !cursor.moveToPosition(position)) {
            return null;
        }

        F frag;
        try {
            frag = fragmentClass.newInstance();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }

        Bundle args = new Bundle();
        for (String column : projection) {
            int index = cursor.getColumnIndex(column);
            if (index >= 0) {
                args.putString(column, cursor.getString(index));
            }
        }
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment frag = (Fragment) super.instantiateItem(container, position);
        pages.put(position, frag);
        return frag;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        pages.remove(position);
    }

    @Override
    public int getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    /**
     * After a swap a page stays when its row ("_id") is still at its position; the others are
     * rebuilt from the new cursor.
     */
    @Override
    public int getItemPosition(Object object) {
        Fragment frag = (Fragment) object;
        Bundle args = frag.getArguments();
        String id = args == null ? null : args.getString("_id");
        int index = pages.indexOfValue(frag);
        if (id != null && index >= 0 && cursor != null) {
            int position = pages.keyAt(index);
            int column = cursor.getColumnIndex("_id");
            if (column >= 0 && cursor.moveToPosition(position) && id.equals(cursor.getString(column))) {
                return POSITION_UNCHANGED;
            }
        }
        return POSITION_NONE;
    }

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * @return the previous cursor, which is not closed
     */
    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor == cursor) {
            return null;
        }
        Cursor old = cursor;
        cursor = newCursor;
        notifyDataSetChanged();
        return old;
    }

    /**
     * @return the page fragment at this position, or null when the pager does not hold it
     */
    public Fragment getFragment(int position) {
        return pages.get(position);
    }
}
