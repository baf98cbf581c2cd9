/*
 * Stand-in for the Urban Airship SDK, which no registry serves: an action button that a push
 * notification can show (id, label and icon resources, and whether a tap brings the app
 * forward).
 */
package com.urbanairship.push.notifications;

import android.support.annotation.NonNull;

public class NotificationActionButton {

    private final String mId;
    private final int mLabel;
    private final int mIcon;
    private final boolean mForeground;

    private NotificationActionButton(Builder builder) {
        mId = builder.mId;
        mLabel = builder.mLabel;
        mIcon = builder.mIcon;
        mForeground = builder.mForeground;
    }

    public String getId() {
        return mId;
    }

    public int getLabel() {
        return mLabel;
    }

    public int getIcon() {
        return mIcon;
    }

    public boolean isForegroundAction() {
        return mForeground;
    }

    public static class Builder {

        private final String mId;
        private int mLabel;
        private int mIcon;
        private boolean mForeground = true;

        public Builder(@NonNull String buttonId) {
            mId = buttonId;
        }

        public Builder setLabel(int labelId) {
            mLabel = labelId;
            return this;
        }

        public Builder setIcon(int iconId) {
            mIcon = iconId;
            return this;
        }

        public Builder setPerformsInForeground(boolean foreground) {
            mForeground = foreground;
            return this;
        }

        public NotificationActionButton build() {
            return new NotificationActionButton(this);
        }
    }
}
