package com.garrobex.mobile.engadget.host;

import android.app.Activity;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IRemoteCallback;
import android.os.Looper;
import android.service.dreams.DreamActivity;
import android.service.dreams.DreamService;
import android.service.dreams.IDreamManager;
import android.service.dreams.IDreamService;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * The host's part: the system's dream manager, which Robolectric lacks. It starts a dream as a device does when the
 * screen saver comes on: binds the DreamService and attaches it; the DreamActivity that the dream then asks for is
 * started soon after on the main thread, its window shows the dream's views and the dream starts dreaming. The
 * dream's finish ends that activity.
 */
public final class DeviceDreams {

    private DeviceDreams() {
    }

    /** Starts the dream service of that class; its views are in its window once the main looper has run. */
    public static <T extends DreamService> T start(Class<T> dreamClass) throws Exception {
        Intent bind = new Intent(DreamService.SERVICE_INTERFACE);
        final T dream = Robolectric.buildService(dreamClass, bind).create().get();
        final Activity[] shown = new Activity[1];
        IDreamManager manager = (IDreamManager) Proxy.newProxyInstance(IDreamManager.class.getClassLoader(),
                new Class<?>[]{IDreamManager.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, final Object[] args) {
                        if (method.getName().equals("startDreamActivity")) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    shown[0] = Robolectric.buildActivity(DreamActivity.class, (Intent) args[0]).setup()
                                            .get();
                                }
                            });
                        } else if (method.getName().equals("finishSelf") && shown[0] != null) {
                            shown[0].finish();
                        }
                        Class<?> type = method.getReturnType();
                        return type == boolean.class ? Boolean.FALSE : type == int.class ? 0 : null;
                    }
                });
        ReflectionHelpers.setField(dream, "mDreamManager", manager);
        IRemoteCallback started = new IRemoteCallback.Stub() {
            @Override
            public void sendResult(Bundle data) {
            }
        };
        IDreamService.Stub.asInterface(dream.onBind(bind)).attach(new Binder(), false, false, started);
        return dream;
    }
}
