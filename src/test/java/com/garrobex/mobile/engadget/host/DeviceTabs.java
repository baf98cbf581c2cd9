/*
 * Leaves TabActivity, TabHost and TabSpec to the platform's own code through empty shadows, and
 * replaces LocalActivityManager with Manager, which drives each embedded activity through a
 * Robolectric ActivityController. Manager keeps the embedded activities by id in start order and
 * remembers the last one started as the shown one. The group's dispatch calls set a target state,
 * and each Embedded steps towards its target through moveTo. Only the shown activity follows the
 * group into and out of resumed.
 */
package com.garrobex.mobile.engadget.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The host's part: a device's tab screens. Robolectric's stand-ins for TabActivity, TabHost and its TabSpec keep a
 * TabHost apart from the screen's layout and a list of tabs that shows no indicator and starts no content; the
 * first three shadows here implement nothing, so the platform's own code runs. A device's LocalActivityManager
 * starts each embedded activity through the platform's activity thread, which this host lacks: {@link Manager}
 * runs them as the host runs any activity, in the single-activity mode of an ActivityGroup (the one shown is
 * resumed with its group, the others are paused; an id started again with the same intent keeps its activity, one
 * whose activity is not launchMode standard gets the new intent, another intent makes a new activity).
 */
public final class DeviceTabs {

    /**
     * All four classes are meant to be registered together so the tab screens work as a whole.
     */
    public static final Class<?>[] SHADOWS = {Tabs.class, Host.class, Spec.class, Manager.class};

    private DeviceTabs() {
    }

    @Implements(TabActivity.class)
    public static class Tabs extends ShadowActivityGroup {
    }

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    @Implements(LocalActivityManager.class)
    public static class Manager {

        /**
         * The states are ordered so that comparisons such as wanted >= STARTED work; DESTROYED
         * lies above RESUMED, so moveTo tests it by equality.
         */
        private static final int CREATED = 1;
        private static final int STARTED = 2;
        private static final int RESUMED = 3;
        private static final int DESTROYED = 5;

        @RealObject
        private LocalActivityManager real;
        /**
         * Insertion order is the order of getCurrentId's scan and of the stop and destroy loops.
         */
        private final Map<String, Embedded> activities = new LinkedHashMap<>();
        private Embedded resumed;
        /**
         * The group's own state, which a newly started activity is moved to.
         */
        private int state = CREATED;

        @Implementation
        protected void dispatchCreate(Bundle state) {
            this.state = CREATED;
        }

        @Implementation
        protected Window startActivity(String id, Intent intent) {
            Embedded embedded = activities.get(id);
            // The activity shown before is paused only while the group is resumed, since otherwise
            // it is not resumed.
            if (resumed != null && resumed != embedded && state == RESUMED) {
                resumed.moveTo(STARTED);
            }
            // Same component with a launch mode other than standard: the existing activity
            // receives onNewIntent and is kept.
            if (embedded != null && embedded.intent.getComponent().equals(intent.getComponent())
                    && launchMode(intent) != ActivityInfo.LAUNCH_MULTIPLE) {
                embedded.controller.newIntent(intent);
            } else if (embedded == null || !embedded.intent.filterEquals(intent)
                    || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                if (embedded != null) {
                    embedded.moveTo(DESTROYED);
                }
                // The new activity's parent is the manager's mParent, the activity that hosts the
                // tabs.
                embedded = new Embedded(intent, (Activity) ReflectionHelpers.getField(real, "mParent"));
                activities.put(id, embedded);
            }
            embedded.intent = intent;
            // For example, in a resumed group a new activity goes through create, start,
            // postCreate, resume and postResume in this one call.
            embedded.moveTo(state);
            resumed = embedded;
            return embedded.controller.get().getWindow();
        }

        @Implementation
        protected Activity getActivity(String id) {
            Embedded embedded = activities.get(id);
            return embedded == null ? null : embedded.controller.get();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return resumed == null ? null : resumed.controller.get();
        }

        @Implementation
        protected String getCurrentId() {
            // The shown activity is found by identity, so the scan returns its id, or null when
            // nothing is shown.
            for (Map.Entry<String, Embedded> entry : activities.entrySet()) {
                if (entry.getValue() == resumed) {
                    return entry.getKey();
                }
            }
            return null;
        }

        @Implementation
        protected Window destroyActivity(String id, boolean finish) {
            // The activity is removed and destroyed whatever the finish flag says.
            Embedded embedded = activities.remove(id);
            if (embedded == null) {
                return null;
            }
            embedded.moveTo(DESTROYED);
            if (embedded == resumed) {
                resumed = null;
            }
            return embedded.controller.get().getWindow();
        }

        @Implementation
        protected void dispatchResume() {
            state = RESUMED;
            if (resumed != null) {
                resumed.moveTo(RESUMED);
            }
        }

        @Implementation
        protected void dispatchPause(boolean finishing) {
            // Only the shown activity is paused; the others are already at most started.
            state = STARTED;
            if (resumed != null) {
                resumed.moveTo(STARTED);
            }
        }

        @Implementation
        protected void dispatchStop() {
            state = CREATED;
            // Every embedded activity is stopped, not just the shown one.
            for (Embedded embedded : activities.values()) {
                embedded.moveTo(CREATED);
            }
        }

        @Implementation
        protected void dispatchDestroy(boolean finishing) {
            state = DESTROYED;
            for (Embedded embedded : activities.values()) {
                embedded.moveTo(DESTROYED);
            }
            activities.clear();
            resumed = null;
        }

        @Implementation
        protected Bundle saveInstanceState() {
            // No state of the embedded activities is saved.
            return null;
        }

        private int launchMode(Intent intent) {
            try {
                return real.getClass() == null ? 0 : ((Activity) ReflectionHelpers.getField(real, "mParent"))
                        .getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
            } catch (PackageManager.NameNotFoundException e) {
                // A component the package manager does not know counts as launch mode standard, so
                // it never gets onNewIntent.
                return ActivityInfo.LAUNCH_MULTIPLE;
            }
        }

        /** One embedded activity and the state it has reached. */
        private static final class Embedded {
            final ActivityController<? extends Activity> controller;
            Intent intent;
            /**
             * 0 means the activity has not been created yet.
             */
            int at;
            /**
             * Remembers an earlier stop, so the next start runs restart instead of a first start.
             */
            boolean stopped;

            Embedded(Intent intent, Activity parent) {
                this.intent = intent;
                try {
                    controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                            .asSubclass(Activity.class), intent);
                } catch (ClassNotFoundException e) {
                    throw new IllegalArgumentException(e);
                }
                shadowOf(controller.get()).setParent(parent);
            }

            /**
             * Steps one lifecycle state at a time towards wanted; for example from RESUMED to
             * DESTROYED it runs pause, stop and destroy. DESTROYED never creates a fresh activity,
             * and once destroyed no branch matches, so the activity stays destroyed.
             */
            void moveTo(int wanted) {
                if (at == 0 && wanted >= CREATED && wanted != DESTROYED) {
                    controller.create();
                    at = CREATED;
                }
                if (at == CREATED && wanted >= STARTED && wanted != DESTROYED) {
                    if (stopped) {
                        controller.restart();
                    } else {
                        // A first start is followed by postCreate, as after a launch.
                        controller.start().postCreate(null);
                    }
                    at = STARTED;
                }
                if (at == STARTED && wanted == RESUMED) {
                    controller.resume().postResume();
                    at = RESUMED;
                }
                if (at == RESUMED && wanted < RESUMED) {
                    controller.pause();
                    at = STARTED;
                }
                if (at == STARTED && (wanted == CREATED || wanted == DESTROYED)) {
                    controller.stop();
                    stopped = true;
                    at = CREATED;
                }
                if (at == CREATED && wanted == DESTROYED) {
                    controller.destroy();
                    at = DESTROYED;
                }
            }
        }
    }
}
