package com.garrobex.mobile.engadget.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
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
import android.view.Menu;
import android.view.MenuItem;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterViewAnimator;
import android.widget.TabWidget;
import android.widget.TextView;

import com.urbanairship.UAirship;
import com.urbanairship.push.PushMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's part of a start: what the user, and the device, do on the screen after it shows (-Dsteps, comma
 * separated):
 * <ul>
 * <li>tap:&lt;text&gt; taps the middle of the shown view with that text or content description, or with that id
 * name (tap:#btn_slideshow_play), in a shown dialog's window first; else the action bar's or overflow menu's item
 * with that title;</li>
 * <li>type:&lt;text&gt; types the text into the focused text field, as a keyboard would; enter presses the
 * keyboard's action key (search, go, enter) there;</li>
 * <li>swipe:left (or right, up, down) drags a finger across the shown pager or list;</li>
 * <li>scroll:&lt;text&gt; swipes the screen's list up until a view with that text shows;</li>
 * <li>tab:&lt;n&gt; selects tab n of the screen's own tabs (the outermost tab bar);</li>
 * <li>wait waits (a second more), showing what the app brought up meanwhile; wait:&lt;seconds&gt; lets that long pass
 * on the device's clock first (the alarms that come due go off);</li>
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
 * result (printed). The app's services that a step starts run (see {@link Start#runStartedServices}); what a step
 * changed outside the screen is printed: each notification posted, each service's player.
 */
public class Steps {

    private final Intent first;
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final Deque<Intent> intents = new ArrayDeque<>();
    /** What shows when none of the app's screens does: a widget, a dream's window. */
    private final View view;
    private static final Set<Object> printed = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    private static final Set<String> players = new HashSet<>();

    /** The screen shown may be null (a service or receiver was started, or a widget or dream shows). */
    Steps(Intent first, ActivityController<? extends Activity> shown, View view) {
        this.first = first;
        this.view = view;
        if (shown != null) {
            screens.push(shown);
            intents.push(shown.getIntent());
        }
    }

    /** Performs the steps and returns the screen shown at the end, or null where none of the app's shows. */
    Activity perform(String steps) throws Exception {
        follow();
        for (String step : steps.split(",")) {
            int colon = step.indexOf(':');
            String verb = colon < 0 ? step.trim() : step.substring(0, colon).trim();
            String arg = colon < 0 ? "" : step.substring(colon + 1).trim();
            System.out.println("step: " + step.trim());
            if (verb.equals("tap")) {
                tap(arg);
            } else if (verb.equals("type")) {
                keyboard(new EditorInfo()).commitText(arg, 1);
            } else if (verb.equals("enter")) {
                EditorInfo editor = new EditorInfo();
                keyboard(editor).performEditorAction(editor.imeOptions & EditorInfo.IME_MASK_ACTION);
            } else if (verb.equals("swipe")) {
                swipe(arg);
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
                if (dialog() != null) {
                    dialog().onBackPressed();
                } else {
                    screen().onBackPressed();
                }
            } else if (verb.equals("wait")) {
                if (!arg.isEmpty()) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Double.parseDouble(arg) * 1000)));
                }
                Start.run(1);
            } else if (verb.equals("restart")) {
                while (!screens.isEmpty()) {
                    screens.pop().pause().stop().destroy();
                    intents.pop();
                }
                start(first);
            } else if (verb.equals("home")) {
                screens.peek().pause().windowFocusChanged(false);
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
            printChanges();
        }
        return screens.isEmpty() ? null : screen();
    }

    /**
     * Lets a second pass on the main looper's clock too, and draws the screen as a frame would, so that animations
     * (a page scrolling in, which moves as it is drawn) end.
     */
    private void settle() throws Exception {
        for (int frame = 0; frame < 2 && !screens.isEmpty(); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            View root = screen().getWindow().getDecorView();
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
        if (screens.isEmpty() && view != null && view.getWidth() > 0) {
            // the widget's or dream's window lays out its changed views, as at a frame
            view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        }
        Start.run(1);
        Start.runStartedServices();
    }

    private Activity screen() {
        if (screens.isEmpty()) {
            throw new IllegalStateException("no screen is shown");
        }
        return screens.peek().get();
    }

    /** The window a finger reaches: a shown dialog's, else the screen's, else the widget's or dream's. */
    private View root() {
        if (dialog() != null) {
            return dialog().getWindow().getDecorView();
        }
        return screens.isEmpty() && view != null ? view : screen().getWindow().getDecorView();
    }

    /** The dialog shown on top, if any. */
    static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).getWindow().getDecorView().isAttachedToWindow()) {
                return shown.get(i);
            }
        }
        return null;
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
            // Robolectric keeps the starts of all screens in one list for results: one started with no screen
            // shown (from a widget, a notification) comes up there once more
            if (next != null && !printed.add(next)) {
                changed = true;
            } else if (next != null && next.getComponent() != null
                    && RuntimeEnvironment.getApplication().getPackageName().equals(next.getComponent().getPackageName())) {
                System.out.println("started: " + next);
                start(next);
                changed = true;
            } else if (next != null) {
                System.out.println("started outside the app: " + next
                        + (next.getData() != null ? " data: " + next.getDataString() : ""));
                changed = true;
            }
            if (!screens.isEmpty() && screen().isFinishing() && printed.add(screen())) {
                Bundle extras = shadowOf(screen()).getResultIntent() == null ? null
                        : shadowOf(screen()).getResultIntent().getExtras();
                StringBuilder result = new StringBuilder("result: " + shadowOf(screen()).getResultCode());
                for (String name : extras != null ? extras.keySet() : Collections.<String>emptySet()) {
                    result.append(' ').append(name).append('=').append(extras.get(name));
                }
                System.out.println(result);
            }
            if (screens.size() > 1 && screen().isFinishing()) {
                Activity done = screen();
                Intent doneIntent = intents.pop();
                screens.pop().pause().stop().destroy();
                shadowOf(screen()).receiveResult(doneIntent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                screens.peek().resume().windowFocusChanged(true);
                settle();
                changed = true;
            }
        }
    }

    private void start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!screens.isEmpty()) {
            screens.peek().pause().windowFocusChanged(false);
        }
        screens.push(Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true));
        intents.push(intent);
        settle();
    }

    /**
     * A finger's tap at the middle of the shown view with that text: what is on top there gets it. A menu item that
     * shows no view (in the overflow menu) is chosen from its menu, as the overflow's popup would.
     */
    private void tap(String text) {
        View root = root();
        View view = find(root, text);
        if (view == null) {
            MenuItem item = menuItem(root, text);
            if (item == null) {
                throw new IllegalArgumentException("nothing shows \"" + text + "\"");
            }
            System.out.println("menu: " + item.getTitle());
            return;
        }
        for (View within = view; within.getParent() instanceof View && !within.isClickable(); within = (View) within.getParent()) {
            if (within.getParent() instanceof AdapterViewAnimator) {
                // a widget's flipper or stack: the launcher hands a tap on the shown item to the item's click
                AdapterViewAnimator items = (AdapterViewAnimator) within.getParent();
                items.performItemClick(within, items.getDisplayedChild(), items.getItemIdAtPosition(items.getDisplayedChild()));
                return;
            }
        }
        tap(root, view);
    }

    /** A finger's tap at the middle of the view's shown part, on the root that holds it. */
    public static void tap(View root, View view) {
        Rect shown = new Rect();
        view.getGlobalVisibleRect(shown);
        drag(root, shown.exactCenterX(), shown.exactCenterY(), shown.exactCenterX(), shown.exactCenterY());
    }

    /** A finger put down at one point, moved to the other and lifted, a tenth of a second in all. */
    private static void drag(View root, float fromX, float fromY, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        int moves = fromX == toX && fromY == toY ? 0 : 10;
        for (int i = 0; i <= moves + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > moves ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float part = moves == 0 ? 1 : Math.min(i, moves) / (float) moves;
            MotionEvent event = MotionEvent.obtain(down, down + 10 * i, action, fromX + (toX - fromX) * part,
                    fromY + (toY - fromY) * part, 0);
            root.dispatchTouchEvent(event);
            event.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(moves == 0 ? 50 : 10));
        }
    }

    /** Swipes across the outermost shown view that can scroll that way: "left" shows what lies to the right. */
    private void swipe(String direction) {
        int dx = direction.equals("left") ? 1 : direction.equals("right") ? -1 : 0;
        int dy = direction.equals("up") ? 1 : direction.equals("down") ? -1 : 0;
        View pager = scrollable(root(), dx, dy);
        if (pager == null) {
            throw new IllegalArgumentException("nothing shown can be swiped " + direction);
        }
        Rect shown = new Rect();
        pager.getGlobalVisibleRect(shown);
        drag(root(), shown.exactCenterX() + dx * shown.width() * 0.4f, shown.exactCenterY() + dy * shown.height() * 0.4f,
                shown.exactCenterX() - dx * shown.width() * 0.4f, shown.exactCenterY() - dy * shown.height() * 0.4f);
    }

    /** What a keyboard types through: the input connection of the focused text field. */
    private InputConnection keyboard(EditorInfo editor) {
        View focused = root().findFocus();
        if (focused == null || !focused.onCheckIsTextEditor()) {
            throw new IllegalStateException("no text field has the focus");
        }
        return focused.onCreateInputConnection(editor);
    }

    /** Chooses the enabled item with that title of a menu the screen shows (its action bars' and its options). */
    private MenuItem menuItem(View root, String title) {
        List<Menu> menus = new ArrayList<>();
        menus(root, menus);
        if (!screens.isEmpty() && shadowOf(screen()).getOptionsMenu() != null) {
            menus.add(shadowOf(screen()).getOptionsMenu());
        }
        for (Menu menu : menus) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.isVisible() && item.isEnabled() && title.equalsIgnoreCase(String.valueOf(item.getTitle()))) {
                    menu.performIdentifierAction(item.getItemId(), 0);
                    return item;
                }
            }
        }
        return null;
    }

    private static void menus(View view, List<Menu> menus) {
        if (view instanceof android.support.v7.widget.Toolbar && view.isShown()) {
            menus.add(((android.support.v7.widget.Toolbar) view).getMenu());
        } else if (view instanceof android.widget.Toolbar && view.isShown()) {
            menus.add(((android.widget.Toolbar) view).getMenu());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                menus(((ViewGroup) view).getChildAt(i), menus);
            }
        }
    }

    /** Swipes the screen's list up, a part at a time, until a view with that text shows. */
    private void scrollTo(String text) throws Exception {
        for (int swipe = 0; swipe < 30 && find(root(), text) == null; swipe++) {
            View list = scrollable(root(), 0, 1);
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
        if (find(root(), text) == null) {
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
    }

    /** Prints what changed outside the screen: each notification posted since, each service's player that changed. */
    static void printChanges() throws IllegalAccessException {
        for (Notification notification : shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (!printed.add(notification)) {
                continue;
            }
            StringBuilder actions = new StringBuilder();
            for (Notification.Action action : notification.actions != null ? notification.actions : new Notification.Action[0]) {
                actions.append(" [").append(action.title).append("]");
            }
            System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + actions);
        }
        List<String> now = Start.players();
        for (String player : now) {
            if (players.add(player)) {
                System.out.println(player);
            }
        }
        players.retainAll(now);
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
        followLink(webView(root()), linkText);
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
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())
                || text.equalsIgnoreCase(String.valueOf(view.getContentDescription()))
                || text.startsWith("#") && view.getId() > 0 && text.substring(1).equals(idName(view))) {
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

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (android.content.res.Resources.NotFoundException e) {
            return null;
        }
    }

    /** The outermost shown view that can scroll further that way (1 right or down, -1 left or up). */
    private static View scrollable(View root, int dx, int dy) {
        List<View> level = new ArrayList<>();
        level.add(root);
        while (!level.isEmpty()) {
            List<View> next = new ArrayList<>();
            for (View view : level) {
                if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
                    continue;
                }
                if (dx != 0 && view.canScrollHorizontally(dx) || dy != 0 && view.canScrollVertically(dy)) {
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
