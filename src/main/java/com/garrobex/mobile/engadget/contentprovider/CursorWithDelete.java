/*
 * Hides one row of a wrapped cursor by keeping its own position and mapping it before each move.
 * Every relative move goes through moveToPosition. That method clamps the position and shifts any
 * position at or past the hidden row by one before moving the wrapped cursor. getCount drops one
 * only while the hidden index is inside the wrapped count; otherwise the rows pass through
 * unchanged.
 */
package com.garrobex.mobile.engadget.contentprovider;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * A cursor that shows every row of another cursor but one, so that a removed row disappears at
 * once while the provider is still being updated. Positions after the hidden row move up by one.
 */
public class CursorWithDelete extends CursorWrapper {

    private final int mDeletedPosition;
    /**
     * Position in the shortened numbering; past the hidden row it is one less than the wrapped
     * cursor's.
     */
    private int mPosition = -1;

    public CursorWithDelete(Cursor cursor, int deletedPosition) {
        super(cursor);
        mDeletedPosition = deletedPosition;
    }

    private boolean hidesRow() {
        Cursor c = getWrappedCursor();
        // A negative or too-large index hides nothing.
        return c != null && mDeletedPosition >= 0 && mDeletedPosition < c.getCount();
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        return hidesRow() ? count - 1 : count;
    }

    @Override
    public int getPosition() {
        return mPosition;
    }

    @Override
    public boolean moveToPosition(int position) {
        int count = getCount();
        // Clamped to count so isAfterLast reports true.
        if (position >= count) {
            mPosition = count;
            return false;
        }
        if (position < 0) {
            mPosition = -1;
            return false;
        }
        mPosition = position;
        // Example: hiding row 2 of 5, position 1 stays 1, position 2 maps to 3, and position 3
        // maps to 4, the last row.
        int wrapped = hidesRow() && position >= mDeletedPosition ? position + 1 : position;
        return super.moveToPosition(wrapped);
    }

    @Override
    public boolean move(int offset) {
        return moveToPosition(mPosition + offset);
    }

    @Override
    public boolean moveToFirst() {
        return moveToPosition(0);
    }

    @Override
    public boolean moveToLast() {
        return moveToPosition(getCount() - 1);
    }

    @Override
    public boolean moveToNext() {
        return moveToPosition(mPosition + 1);
    }

    @Override
    public boolean moveToPrevious() {
        return moveToPosition(mPosition - 1);
    }

    @Override
    public boolean isFirst() {
        return mPosition == 0 && getCount() != 0;
    }

    @Override
    public boolean isLast() {
        int count = getCount();
        return mPosition == count - 1 && count != 0;
    }

    @Override
    public boolean isBeforeFirst() {
        // An empty cursor counts as both before first and after last.
        return getCount() == 0 || mPosition == -1;
    }

    @Override
    public boolean isAfterLast() {
        return getCount() == 0 || mPosition == getCount();
    }
}
