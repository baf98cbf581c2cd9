/*
 * Keeps a list of header views and wraps any adapter set on the grid in a HeaderAdapter that puts
 * header cells before the wrapped items. Each header takes mColumns cells: a full-width holder in
 * the first cell and blank fillers in the rest, so item positions shift by headers times columns.
 * onMeasure keeps mColumns in step with the grid and triggers a relayout when the column count
 * changes.
 */
package com.garrobex.mobile.engadget.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header views above its items. Each header takes a whole row: the adapter set
 * on the grid is wrapped so that a header fills the first cell of its row at the grid's full width
 * and the other cells of that row stay empty.
 */
public class HeaderGridView extends GridView {

    private final List<View> mHeaderViews = new ArrayList<View>();
    private HeaderAdapter mHeaderAdapter;
    /**
     * Column count used in the header arithmetic; it stays 1 until onMeasure sees another count.
     */
    private int mColumns = 1;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View v) {
        mHeaderViews.add(v);
        if (mHeaderAdapter != null) {
            mHeaderAdapter.notifyDataSetChanged();
        }
    }

    public void removeHeaderViews() {
        mHeaderViews.clear();
        if (mHeaderAdapter != null) {
            mHeaderAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Null clears the grid's adapter; otherwise every call builds a new wrapper, which
        // registers an observer on the given adapter.
        mHeaderAdapter = adapter == null ? null : new HeaderAdapter(adapter);
        super.setAdapter(mHeaderAdapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Floored at 1 so the header arithmetic never uses zero or a negative column count.
        int columns = Math.max(1, getNumColumns());
        // A new column count changes how many cells the headers take, so the wrapper reports a
        // data change to redo the layout.
        if (columns != mColumns) {
            mColumns = columns;
            if (mHeaderAdapter != null) {
                mHeaderAdapter.notifyDataSetChanged();
            }
        }
    }

    /** Holds a header and measures it at the grid's full inner width. */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Uses the grid's last measured width minus its side padding, not the cell's spec, so
            // the header spans every column; a 720 px grid with 16 px padding on each side gives
            // exactly 688 px.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /** An empty cell as high as the header of its row. */
    private class FillerView extends View {
        private final View mHeader;

        FillerView(Context context, View header) {
            super(context);
            mHeader = header;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the offered cell width and the header's last measured height, so the fillers
            // in a header row are as tall as that header.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeader.getMeasuredHeight());
        }
    }

    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter mAdapter;

        HeaderAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            mAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        /**
         * Header cells come first: with 2 headers and 3 columns, positions 0 to 5 are header cells
         * and position 6 is the wrapped adapter's item 0.
         */
        private int getHeaderCells() {
            return mHeaderViews.size() * mColumns;
        }

        @Override
        public int getCount() {
            return getHeaderCells() + mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            int headerCells = getHeaderCells();
            // Header cells have no item (null, and -1 as id); other positions are shifted down by
            // the header cells before they go to the wrapped adapter.
            return position < headerCells ? null : mAdapter.getItem(position - headerCells);
        }

        @Override
        public long getItemId(int position) {
            int headerCells = getHeaderCells();
            return position < headerCells ? -1 : mAdapter.getItemId(position - headerCells);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mHeaderViews.isEmpty() && mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            int headerCells = getHeaderCells();
            // Header cells and fillers can't be clicked or selected.
            return position >= headerCells && mAdapter.isEnabled(position - headerCells);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int headerCells = getHeaderCells();
            // IGNORE keeps header and filler views out of the grid's recycler, so the wrapped
            // adapter never receives them as convertView.
            return position < headerCells ? AdapterView.ITEM_VIEW_TYPE_IGNORE : mAdapter.getItemViewType(position - headerCells);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int headerCells = getHeaderCells();
            if (position >= headerCells) {
                return mAdapter.getView(position - headerCells, convertView, parent);
            }

            // The header index is the row within the header block: with 3 columns, position 4 is
            // header 1, and because 4 % 3 is 1 it gets a filler.
            View header = mHeaderViews.get(position / mColumns);
            if (position % mColumns != 0) {
                return new FillerView(parent.getContext(), header);
            }
            // One holder per header, kept, so the header stays attached while the grid lays out.
            if (header.getParent() instanceof FullWidthLayout) {
                return (View) header.getParent();
            }
            // A view can have only one parent and addView throws if it already has one, so the
            // header is first detached from any other parent.
            if (header.getParent() instanceof ViewGroup) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            FullWidthLayout holder = new FullWidthLayout(parent.getContext());
            holder.addView(header);
            return holder;
        }
    }
}
