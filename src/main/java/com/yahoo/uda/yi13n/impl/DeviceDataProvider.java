/*
 * Rebuilds a DeviceData snapshot on each updateData call from OS, hardware, screen, locale,
 * country and timezone values gathered through Utils, then notifies observers.
 */
package com.yahoo.uda.yi13n.impl;

import android.content.Context;

import com.yahoo.actorkit.QueueBase;
import com.yahoo.uda.yi13n.internal.DeviceData;
import com.yahoo.uda.yi13n.internal.Utils;

import java.util.Properties;

public class DeviceDataProvider extends ProviderBase {
    public DeviceDataProvider(String name, QueueBase queue,
            Properties properties, Context context) {
        super(name, queue, properties, context);
    }

    @Override
    protected void updateData() {
        super.updateData();

        // Only screen resolution and orientation need the context; the other values are read
        // without it.
        mData = new DeviceData(Utils.getOSVersionNum(), Utils.getSystemName(), Utils.getDeviceMake(),
                Utils.getDeviceModel(), Utils.getScreenResolution(mContext), Utils.getPlatform(),
                Utils.getCountryCode(), Utils
                        .getDeviceOrientation(mContext), Utils.getLocale(),
                Utils.getTimezoneGMTOffset());
        notifyObservers();
    }

    protected static void wipe() {
    }
}
