/*
 * Binds each Notification to a row of title, alert text and relative time, with a bold title while
 * unread. A row counts as read when the stored flag says so or its id is in openedIds, a set this
 * adapter fills on tap. A tap parses the id as a post id, opens ArticleActivity, stores the read
 * status through ApiResponseProcessor and redraws, so the bold goes away at once although the
 * Notification objects themselves are not changed.
 */
package com.garrobex.mobile.engadget.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.activities.ArticleActivity;
import com.garrobex.mobile.engadget.data.ApiResponseProcessor;
import com.garrobex.mobile.engadget.models.Notification;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Received alerts, newest first as given. Unread ones show in bold. A tap opens the alert's article
 * (the notification id is the post id) and stores the alert as read.
 */
public class NotificationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Notification> notifications;
    private Context context;
    private LayoutInflater inflater;
    /** Ids opened since the list was loaded; the stored rows say read only after a reload. */
    private Set<String> openedIds = new HashSet<>();

    public NotificationsAdapter(Context context, List<Notification> notifications) {
        this.context = context;
        this.notifications = notifications;
        inflater = LayoutInflater.from(context);
    }

    /**
     * This only swaps the reference. The caller must notify the adapter to redraw.
     */
    public void setNotifications(List<Notification> notifications) {
        this.notifications = notifications;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NotificationHolder(inflater.inflate(R.layout.notification_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((NotificationHolder) holder).bind(notifications.get(position));
    }

    @Override
    public int getItemCount() {
        return notifications != null ? notifications.size() : 0;
    }

    private class NotificationHolder extends RecyclerView.ViewHolder {

        TextView title, alert, time;

        NotificationHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.notification_title);
            alert = (TextView) itemView.findViewById(R.id.notification_text);
            time = (TextView) itemView.findViewById(R.id.notification_time);
        }

        void bind(final Notification notification) {
            boolean read = notification.isRead() || openedIds.contains(notification.getNotificationId());
            title.setText(notification.getTitle());
            title.setTypeface(null, read ? Typeface.NORMAL : Typeface.BOLD);
            alert.setText(notification.getAlert());
            // getTime() is treated as seconds and scaled to the milliseconds DateUtils takes; the
            // span is measured against the current time at bind, so the text changes only when the
            // row binds again.
            time.setText(DateUtils.getRelativeTimeSpanString(notification.getTime() * 1000));

            // The listener is set on each bind, so it always refers to the notification this
            // holder currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int postId;
                    try {
                        // An id that is not a whole number makes the tap do nothing: no article
                        // opens and the alert stays unread.
                        postId = Integer.parseInt(notification.getNotificationId());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    Intent article = new Intent(context, ArticleActivity.class);
                    // The article screen gets only the numeric id; the title and text of the alert
                    // are not passed on.
                    article.putExtra("article_id", postId);
                    context.startActivity(article);

                    // Stores the read status for this post id; the objects bound here keep their
                    // old isRead value, hence the openedIds entry that follows.
                    ApiResponseProcessor.updateNotificationReadStatus(1, postId, context);
                    openedIds.add(notification.getNotificationId());
                    // Redraws every row because the holder keeps no position; this row binds again
                    // and its title turns from bold to normal.
                    notifyDataSetChanged();
                }
            });
        }
    }
}
