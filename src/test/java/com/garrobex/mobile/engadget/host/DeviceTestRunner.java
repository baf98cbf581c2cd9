package com.garrobex.mobile.engadget.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The host's part for tests: runs each test as the app runs on a device. Each test starts the app in a process of its
 * own, as Android does at each start (its own Robolectric sandbox, so the statics of the app and of the libraries it
 * bundles begin anew, instead of those of the tests before it), on a device as the Device* shadows make it.
 */
public class DeviceTestRunner extends RobolectricTestRunner {

    public DeviceTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // a class name of this run of the test's own makes its sandbox its own
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedClass("process." + method.getDeclaringClass().getName() + "." + method.getName()
                        + "." + System.identityHashCode(method))
                .build();
    }

    @Override
    protected Class<?>[] getExtraShadows(FrameworkMethod method) {
        List<Class<?>> shadows = new ArrayList<>(Arrays.asList(DeviceSecureSettings.class, DeviceFileObserver.class,
                DeviceProcessStart.class, DeviceXml.class, DeviceSync.class, DeviceAppWidgetManager.class,
                DeviceRemoteViewsAdapter.class, DeviceAppWidgetManager.Flags.class));
        shadows.addAll(Arrays.asList(DeviceTabs.SHADOWS));
        shadows.add(DeviceViewAnimator.class);
        // a test's own shadows come last: a test may give the device more (its push service, for one)
        shadows.addAll(Arrays.asList(super.getExtraShadows(method)));
        return shadows.toArray(new Class<?>[0]);
    }
}
