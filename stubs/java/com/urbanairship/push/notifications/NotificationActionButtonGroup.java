/*
 * Stand-in for the Urban Airship SDK, which no registry serves: the action buttons shown
 * together on a push notification that names the group.
 */
package com.urbanairship.push.notifications;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotificationActionButtonGroup {

    private final List<NotificationActionButton> mButtons;

    private NotificationActionButtonGroup(List<NotificationActionButton> buttons) {
        mButtons = Collections.unmodifiableList(new ArrayList<>(buttons));
    }

    public List<NotificationActionButton> getNotificationActionButtons() {
        return mButtons;
    }

    public static class Builder {

        private final List<NotificationActionButton> mButtons = new ArrayList<>();

        public Builder addNotificationActionButton(NotificationActionButton button) {
            mButtons.add(button);
            return this;
        }

        public NotificationActionButtonGroup build() {
            return new NotificationActionButtonGroup(mButtons);
        }
    }
}
