package com.garrobex.mobile.engadget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A list adapter with two kinds of choice: one row at a time is opened (shown with the opened
 * background), and any number of rows are chosen. A row view that holds a compound button with id
 * android.R.id.checkbox shows its chosen state there, and toggling it reports the change to the
 * callback. Subclasses make the row views in {@link #getViewHca}.
 */
public abstract class HybridChoiceAdapter<T> extends BaseAdapter {

    public interface RowItemChoiceCallback {
        void onRowItemChosenChanged(int position, boolean chosen);
    }

    private final List<T> mItems;
    private final RowItemChoiceCallback mCallback;
    private final Set<Integer> mChosenItems = new HashSet<Integer>();
    private int mOpenedItem = -1;
    private int mOpenedBackgroundColor;

    public HybridChoiceAdapter(Context context, List<T> items, RowItemChoiceCallback callback) {
        mItems = items;
        mCallback = callback;
    }

    public void setOpenedBackgroundColor(int color) {
        mOpenedBackgroundColor = color;
    }

    public void setOpenedItem(int position) {
        mOpenedItem = position;
    }

    public void setItemChosen(int position, boolean chosen) {
        if (chosen) {
            mChosenItems.add(position);
        } else {
            mChosenItems.remove(position);
        }
    }

    public Set<Integer> getChosenItems() {
        return mChosenItems;
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = getViewHca(position, convertView, parent);

        v.setBackgroundColor(position == mOpenedItem ? mOpenedBackgroundColor : 0);

        View check = v.findViewById(android.R.id.checkbox);
        if (check instanceof CompoundButton) {
            CompoundButton button = (CompoundButton) check;
            button.setOnCheckedChangeListener(null);
            button.setChecked(mChosenItems.contains(position));
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (mCallback != null) {
                        mCallback.onRowItemChosenChanged(position, isChecked);
                    }
                }
            });
        }
        return v;
    }

    public abstract View getViewHca(int position, View convertView, ViewGroup container);
}
