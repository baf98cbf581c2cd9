package com.garrobex.mobile.engadget.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Dialog;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.media.MediaPlayer;
import android.os.Looper;
import android.service.dreams.DreamService;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubs.collector.Collector;
import stubs.server.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The program's start on this machine: Robolectric is the host. It creates the manifest's Application, then starts
 * the launcher activity, or the component named by -Dcomponent (an activity, service or receiver class) with the
 * intent given by -Daction, -Ddata and -Dextras ("name=value,count:int=3,flag:boolean=true"); a dream is attached
 * and starts dreaming, and an app widget provider gets a widget bound and updated, as a launcher does. It lets the
 * main looper and background work run for -Dwait seconds, runs the services the app starts, performs the user's
 * -Dsteps (taps, typing, swipes, tabs, pushes, notification actions: see {@link Steps}), writes a PNG of the screen
 * (its dialog on top; or the widget, or the dream) to -Dpng and prints the texts on it, with each web view's page
 * and text and each video view's stream. The stub
 * content server answers the app's hosts from the data folder -Dcontent (default stubs/data); the stub collector
 * records what the analytics and privacy code sends, printed at the end. -Dqualifiers (e.g. "+large-land") changes the
 * device's screen from the phone below before the start. The host behaves as a device (Device*
 * shadows): -Dappdata=&lt;folder&gt; keeps the app's data there between starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi",
        shadows = {DeviceSecureSettings.class, DeviceFileObserver.class, DevicePushService.class, DeviceXml.class,
                DeviceSync.class, DeviceTabs.Tabs.class, DeviceTabs.Host.class, DeviceTabs.Spec.class,
                DeviceTabs.Manager.class, DeviceAppWidgetManager.class, DeviceRemoteViewsAdapter.class,
                DeviceAppWidgetManager.Flags.class, DeviceViewAnimator.class})
public class Start {

    @Test
    public void start() throws Exception {
        ContentServer.start(new File(System.getProperty("content", "stubs/data")));
        Collector.start();
        try {
            if (!System.getProperty("qualifiers", "").isEmpty()) {
                RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
            }
            // a device's alarms go off when they come due on its clock
            ShadowAlarmManager.setAutoSchedule(true);
            // a phone starts in touch mode
            new Instrumentation().setInTouchMode(true);
            // a device's player plays any stream it is given; Robolectric's needs each stream's length: a minute
            ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
                @Override
                public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                    return new ShadowMediaPlayer.MediaInfo(60000, 0);
                }
            });
            runStartedServices();
            start(intent());
            for (Collector.Received request : Collector.received()) {
                System.out.println("collector: " + request);
            }
            for (Collector.Event event : Collector.events()) {
                System.out.println("collected: " + event);
            }
            DeviceProcessStart.keepAppData(RuntimeEnvironment.getApplication());
        } finally {
            Collector.stop();
            ContentServer.stop();
        }
    }

    private void start(Intent intent) throws Exception {
        Class<?> component = Class.forName(intent.getComponent().getClassName());
        Activity activity = null;
        ActivityController<? extends Activity> shown = null;
        DreamService dream = null;
        View view = null;
        if (Activity.class.isAssignableFrom(component)) {
            // the shown activity's window has focus, as a device gives it
            shown = Robolectric.buildActivity(component.asSubclass(Activity.class), intent).setup()
                    .windowFocusChanged(true);
            activity = shown.get();
        } else if (DreamService.class.isAssignableFrom(component)) {
            dream = DeviceDreams.start(component.asSubclass(DreamService.class));
        } else if (Service.class.isAssignableFrom(component)) {
            RuntimeEnvironment.getApplication().startService(intent);
        } else if (AppWidgetProvider.class.isAssignableFrom(component)) {
            // the launcher binds a widget id to the provider and asks it for the widget's first views
            AppWidgetManager widgets = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
            shadowOf(widgets).bindAppWidgetId(1, intent.getComponent());
            // the provider's first widget enables it; to this provider alone (Robolectric would hand the broadcasts
            // to every widget provider)
            for (String action : new String[]{AppWidgetManager.ACTION_APPWIDGET_ENABLED,
                    AppWidgetManager.ACTION_APPWIDGET_UPDATE}) {
                component.asSubclass(AppWidgetProvider.class).newInstance().onReceive(RuntimeEnvironment
                        .getApplication(), new Intent(action).setComponent(intent.getComponent())
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{1}));
            }
            shadowOf(Looper.getMainLooper()).idle();
            view = (View) shadowOf(widgets).getViewFor(1).getParent();
        } else if (BroadcastReceiver.class.isAssignableFrom(component)) {
            RuntimeEnvironment.getApplication().sendBroadcast(intent);
        }
        runStartedServices();
        run(Double.parseDouble(System.getProperty("wait", "3")));
        runStartedServices();
        if (dream != null) {
            view = dream.getWindow().getDecorView();
        }

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if ((activity == null || activity.isFinishing()) && next != null) {
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().windowFocusChanged(true);
            activity = shown.get();
            run(1);
        }
        Steps.printChanges();
        if (!System.getProperty("steps", "").isEmpty()) {
            activity = new Steps(intent, shown, view).perform(System.getProperty("steps"));
        }
        View root = activity != null ? activity.getWindow().getDecorView() : shown == null ? view : null;
        if (root != null) {
            if (root == view && AppWidgetProvider.class.isAssignableFrom(component)) {
                // a widget's host, laid out at its size on the home screen
                shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(1);
            }
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            root.draw(canvas);
            Dialog dialog = Steps.dialog();
            View top = dialog != null ? dialog.getWindow().getDecorView() : null;
            if (top != null) {
                canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
                top.draw(canvas);
            }
            File png = new File(System.getProperty("png", "target/screen.png")).getAbsoluteFile();
            png.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + (activity != null ? activity.getClass().getName() : component.getName())
                    + " -> " + png);
            printTexts(root);
            if (top != null) {
                System.out.println("dialog:");
                printTexts(top);
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The app's services that run, by class. */
    private static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private static final Map<String, Integer> lastStarts = new HashMap<>();
    private static int startId;

    /**
     * A device runs the services the app starts, where Robolectric only records them: the service that an intent
     * names or that its intent filter matches, one instance a class, created at its first start, each start handed
     * to it, destroyed once it stopped.
     */
    public static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            ResolveInfo found = service.getComponent() != null ? null
                    : app.getPackageManager().resolveService(service, 0);
            String name = service.getComponent() != null ? service.getComponent().getClassName()
                    : found != null ? found.serviceInfo.name : null;
            if (name == null || !app.getPackageName().equals(service.getComponent() != null
                    ? service.getComponent().getPackageName() : found.serviceInfo.packageName)) {
                continue;
            }
            System.out.println("service: " + name + " " + (service.getAction() != null ? service.getAction() : ""));
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), service)
                        .create());
            }
            services.get(name).withIntent(service).startCommand(0, ++startId);
            lastStarts.put(name, startId);
        }
        for (Intent stopped; (stopped = shadowOf(app).getNextStoppedService()) != null; ) {
            if (stopped.getComponent() != null && services.containsKey(stopped.getComponent().getClassName())) {
                services.remove(stopped.getComponent().getClassName()).destroy();
            }
        }
        for (String name : new ArrayList<>(services.keySet())) {
            // stopSelf(startId) stops a service only while no later start was handed to it
            ShadowService stopped = shadowOf(services.get(name).get());
            int last = lastStarts.get(name);
            if (stopped.isStoppedBySelf() && (stopped.getStopSelfId() == last || stopped.getStopSelfResultId() == last
                    || stopped.getStopSelfId() == 0 && stopped.getStopSelfResultId() == 0)) {
                services.remove(name).destroy();
            }
        }
    }

    /** What each running service's player does: "player: &lt;service&gt; &lt;stream&gt; &lt;state&gt;". */
    static List<String> players() throws IllegalAccessException {
        List<String> players = new ArrayList<>();
        for (ServiceController<? extends Service> service : services.values()) {
            for (Field field : service.get().getClass().getDeclaredFields()) {
                if (field.getType() == MediaPlayer.class) {
                    field.setAccessible(true);
                    MediaPlayer player = (MediaPlayer) field.get(service.get());
                    String stream = player == null || shadowOf(player).getDataSource() == null ? ""
                            : ReflectionHelpers.<String>getField(shadowOf(player).getDataSource(), "dataSource");
                    if (!stream.isEmpty()) {
                        players.add("player: " + service.get().getClass().getSimpleName() + " " + stream + " "
                                + shadowOf(player).getState());
                    }
                }
            }
        }
        return players;
    }

    private static Intent intent() {
        Intent intent = new Intent();
        String component = System.getProperty("component", "");
        if (component.isEmpty()) {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<android.content.pm.ResolveInfo> found =
                    RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
            component = found.get(0).activityInfo.name;
            intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), component));
        if (!System.getProperty("action", "").isEmpty()) {
            intent.setAction(System.getProperty("action"));
        }
        if (!System.getProperty("data", "").isEmpty()) {
            intent.setData(Uri.parse(System.getProperty("data")));
        }
        for (String extra : System.getProperty("extras", "").split(",")) {
            int eq = extra.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String[] name = extra.substring(0, eq).split(":");
            String value = extra.substring(eq + 1);
            String type = name.length > 1 ? name[1] : "string";
            if (type.equals("int")) {
                intent.putExtra(name[0], Integer.parseInt(value));
            } else if (type.equals("long")) {
                intent.putExtra(name[0], Long.parseLong(value));
            } else if (type.equals("boolean")) {
                intent.putExtra(name[0], Boolean.parseBoolean(value));
            } else {
                intent.putExtra(name[0], value);
            }
        }
        return intent;
    }

    /** Lets the main looper run, with background threads posting back, for the given seconds. */
    public static void run(double seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the view and the views within it, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static void printTexts(View view) {
        // a web view that wraps its page has no height here, where no page is laid out, nor has a group that wraps it
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()) && !(view instanceof WebView)
                && !(view instanceof ViewGroup && view.getHeight() == 0)) {
            return;
        }
        if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            if (web.getLastLoadedUrl() != null) {
                System.out.println("web page: " + web.getLastLoadedUrl());
            }
            if (web.getLastLoadDataWithBaseURL() != null) {
                System.out.println("web base: " + web.getLastLoadDataWithBaseURL().baseUrl);
                System.out.println("web text: " + org.jsoup.Jsoup.parse(web.getLastLoadDataWithBaseURL().data).text());
            }
            if (web.getLastLoadData() != null) {
                System.out.println("web text: " + org.jsoup.Jsoup.parse(web.getLastLoadData().data).text());
            }
        }
        if (view instanceof VideoView && shadowOf((VideoView) view).getVideoURIString() != null) {
            System.out.println("video: " + shadowOf((VideoView) view).getVideoURIString());
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
