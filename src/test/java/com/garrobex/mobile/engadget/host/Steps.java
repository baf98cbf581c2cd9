package com.garrobex.mobile.engadget.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.urbanairship.UAirship;
import com.urbanairship.push.PushMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's part of a start: what the user, and the device, do on the screen after it shows (-Dsteps, comma
 * separated):
 * <ul>
 * <li>tap:&lt;text&gt; taps the middle of the shown view with that text;</li>
 * <li>scroll:&lt;text&gt; swipes the screen's list up until a view with that text shows;</li>
 * <li>tab:&lt;n&gt; selects tab n of the screen's own tabs (the outermost tab bar);</li>
 * <li>wait waits (a second more), showing what the app brought up meanwhile;</li>
 * <li>back presses Back; restart leaves the app's screens and starts the first one again, as reopening the app;
 * home leaves the app with Home (its screens pause and stop);</li>
 * <li>push:&lt;name=value&amp;...&gt; hands a push to the push service stand-in, as the push service would
 * ("alert" and "group" name its alert and its action button group);</li>
 * <li>notification:&lt;label&gt; taps the action with that label of the last notification posted, "open" taps the
 * notification itself and "dismiss" swipes it away;</li>
 * <li>web:&lt;link text&gt; follows that link of the page the screen's web view shows: Robolectric's web view loads
 * nothing, so the host fetches the page and hands the link's URL, and each redirect's, to the page's client.</li>
 * </ul>
 * Each step is followed by a second on the main looper's clock and one of background work. A screen that a step
 * starts becomes the screen; one that finishes gives way to the one below, which gets its
 * result.
 */
public class Steps {

    private final Intent first;
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final Deque<Intent> intents = new ArrayDeque<>();

    /** The screen shown may be null (a service or receiver was started). */
    Steps(Intent first, ActivityController<? extends Activity> shown) {
        this.first = first;
        if (shown != null) {
            screens.push(shown);
            intents.push(shown.getIntent());
        }
    }

    /** Performs the steps and returns the screen shown at the end. */
    Activity perform(String steps) throws Exception {
        follow();
        for (String step : steps.split(",")) {
            int colon = step.indexOf(':');
            String verb = colon < 0 ? step.trim() : step.substring(0, colon).trim();
            String arg = colon < 0 ? "" : step.substring(colon + 1).trim();
            System.out.println("step: " + step.trim());
            if (verb.equals("tap")) {
                tap(arg);
            } else if (verb.equals("scroll")) {
                scrollTo(arg);
            } else if (verb.equals("tab")) {
                View tabs = tabs(screen().getWindow().getDecorView());
                if (tabs instanceof TabLayout) {
                    ((TabLayout) tabs).getTabAt(Integer.parseInt(arg)).select();
                } else {
                    ((TabWidget) tabs).getChildTabViewAt(Integer.parseInt(arg)).performClick();
                }
            } else if (verb.equals("back")) {
                screen().onBackPressed();
            } else if (verb.equals("wait")) {
                Start.run(1);
            } else if (verb.equals("restart")) {
                while (!screens.isEmpty()) {
                    screens.pop().pause().stop().destroy();
                    intents.pop();
                }
                start(first);
            } else if (verb.equals("home")) {
                screens.peek().pause();
                for (ActivityController<? extends Activity> screen : screens) {
                    screen.stop();
                }
            } else if (verb.equals("push")) {
                push(arg);
            } else if (verb.equals("notification")) {
                notification(arg);
            } else if (verb.equals("web")) {
                web(arg);
            } else {
                throw new IllegalArgumentException("unknown step " + step);
            }
            settle();
            follow();
        }
        return screen();
    }

    /**
     * Lets a second pass on the main looper's clock too, and draws the screen as a frame would, so that animations
     * (a page scrolling in, which moves as it is drawn) end.
     */
    private void settle() throws InterruptedException {
        for (int frame = 0; frame < 2 && !screens.isEmpty(); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            View root = screen().getWindow().getDecorView();
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
        Start.run(1);
    }

    private Activity screen() {
        if (screens.isEmpty()) {
            throw new IllegalStateException("no screen is shown");
        }
        return screens.peek().get();
    }

    /** Shows the screens started meanwhile, and drops the finished ones, handing their results down. */
    private void follow() throws Exception {
        boolean changed = true;
        while (changed) {
            changed = false;
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            ShadowActivity.IntentForResult forResult = screens.isEmpty() ? null
                    : shadowOf(screen()).getNextStartedActivityForResult();
            if (forResult != null) {
                next = forResult.intent;
            }
            if (next != null && next.getComponent() != null
                    && RuntimeEnvironment.getApplication().getPackageName().equals(next.getComponent().getPackageName())) {
                System.out.println("started: " + next);
                start(next);
                changed = true;
            } else if (next != null) {
                System.out.println("started outside the app: " + next);
                changed = true;
            }
            if (screens.size() > 1 && screen().isFinishing()) {
                Activity done = screen();
                Intent doneIntent = intents.pop();
                screens.pop().pause().stop().destroy();
                shadowOf(screen()).receiveResult(doneIntent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                screens.peek().resume();
                settle();
                changed = true;
            }
        }
    }

    private void start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!screens.isEmpty()) {
            screens.peek().pause();
        }
        screens.push(Robolectric.buildActivity(type, intent).setup());
        intents.push(intent);
        settle();
    }

    /** A finger's tap at the middle of the shown view with that text: what is on top there gets it. */
    private void tap(String text) {
        View root = screen().getWindow().getDecorView();
        View view = find(root, text);
        if (view == null) {
            throw new IllegalArgumentException("nothing shows \"" + text + "\"");
        }
        Rect shown = new Rect();
        view.getGlobalVisibleRect(shown);
        long down = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, shown.exactCenterX(),
                    shown.exactCenterY(), 0);
            root.dispatchTouchEvent(event);
            event.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Swipes the screen's list up, a part at a time, until a view with that text shows. */
    private void scrollTo(String text) throws InterruptedException {
        for (int swipe = 0; swipe < 30 && find(screen().getWindow().getDecorView(), text) == null; swipe++) {
            View list = scrollable(screen().getWindow().getDecorView());
            if (list == null) {
                break;
            }
            if (list instanceof AbsListView) {
                ((AbsListView) list).scrollListBy(list.getHeight() / 3);
            } else {
                list.scrollBy(0, list.getHeight() / 3);
            }
            settle();
        }
        if (find(screen().getWindow().getDecorView(), text) == null) {
            throw new IllegalArgumentException("scrolling shows no \"" + text + "\"");
        }
    }

    private void push(String pairs) {
        Bundle bundle = new Bundle();
        for (String pair : pairs.split("&")) {
            int eq = pair.indexOf('=');
            String name = pair.substring(0, eq);
            name = name.equals("alert") ? PushMessage.EXTRA_ALERT
                    : name.equals("group") ? PushMessage.EXTRA_INTERACTIVE_TYPE : name;
            bundle.putString(name, pair.substring(eq + 1));
        }
        UAirship.shared().getPushManager().deliverPush(new PushMessage(bundle));
        for (Notification notification : shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            StringBuilder actions = new StringBuilder();
            for (Notification.Action action : notification.actions != null ? notification.actions : new Notification.Action[0]) {
                actions.append(" [").append(action.title).append("]");
            }
            System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + actions);
        }
    }

    private void notification(String label) throws PendingIntent.CanceledException {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        if (posted.isEmpty()) {
            throw new IllegalStateException("no notification is posted");
        }
        Notification notification = posted.get(posted.size() - 1);
        if (label.equals("open")) {
            notification.contentIntent.send();
        } else if (label.equals("dismiss")) {
            notification.deleteIntent.send();
        } else {
            for (Notification.Action action : notification.actions != null ? notification.actions : new Notification.Action[0]) {
                if (label.equalsIgnoreCase(String.valueOf(action.title))) {
                    action.actionIntent.send();
                    return;
                }
            }
            throw new IllegalArgumentException("the notification has no action " + label);
        }
    }

    private void web(String linkText) throws Exception {
        followLink(webView(screen().getWindow().getDecorView()), linkText);
    }

    /**
     * Follows the link with that text of the page the web view shows, as the web view would: the page's client
     * sees the link's URL, and each redirect's, first.
     */
    public static void followLink(WebView webView, String linkText) throws Exception {
        URL page = new URL(shadowOf(webView).getLastLoadedUrl());
        String html;
        try (InputStream in = page.openStream()) {
            html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        Matcher link = Pattern.compile("<a[^>]*href=\"([^\"]*)\"[^>]*>\\s*" + Pattern.quote(linkText) + "\\s*</a>").matcher(html);
        if (!link.find()) {
            throw new IllegalArgumentException("the page has no link " + linkText);
        }
        URL url = new URL(page, link.group(1).replace("&amp;", "&"));
        while (url != null && !shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url.toString())) {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setInstanceFollowRedirects(false);
            String location = connection.getResponseCode() / 100 == 3 ? connection.getHeaderField("Location") : null;
            connection.disconnect();
            if (location == null) {
                webView.loadUrl(url.toString());
            }
            url = location == null ? null : new URL(url, location);
        }
    }

    private static View find(View view, String text) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The outermost shown view that can scroll further down. */
    private static View scrollable(View root) {
        List<View> level = new ArrayList<>();
        level.add(root);
        while (!level.isEmpty()) {
            List<View> next = new ArrayList<>();
            for (View view : level) {
                if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
                    continue;
                }
                if (view.canScrollVertically(1)) {
                    return view;
                }
                if (view instanceof ViewGroup) {
                    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                        next.add(((ViewGroup) view).getChildAt(i));
                    }
                }
            }
            level = next;
        }
        return null;
    }

    private static View tabs(View root) {
        List<View> level = new ArrayList<>();
        level.add(root);
        while (!level.isEmpty()) {
            List<View> next = new ArrayList<>();
            for (View view : level) {
                if ((view instanceof TabLayout || view instanceof TabWidget) && view.isShown()) {
                    return view;
                }
                if (view instanceof ViewGroup) {
                    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                        next.add(((ViewGroup) view).getChildAt(i));
                    }
                }
            }
            level = next;
        }
        throw new IllegalStateException("the screen shows no tabs");
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
