/*
 * Provides a snapshot of network state. updateData gathers carrier, country, MCC/MNC, network and
 * connection type, and the reachability flags into a new ReachabilityData, then queues the
 * observer notification.
 */
package com.yahoo.uda.yi13n.impl;

import android.content.Context;

import com.yahoo.actorkit.QueueBase;
import com.yahoo.uda.yi13n.internal.ReachabilityData;
import com.yahoo.uda.yi13n.internal.Utils;

import java.util.Properties;

public class ReachabilityDataProvider extends ProviderBase{

    public ReachabilityDataProvider(String label, QueueBase queue, Properties properties,
                                    Context context) {
        super(label, queue, properties, context);
    }

    @Override
    protected void updateData() {
        super.updateData();
        mData = new ReachabilityData(Utils.getCarrier(mContext),
                Utils.getCountryCode(),
                Utils.getMCCMNC(mContext),
                Utils.getNetworkType(mContext),
                Utils.getConnectionType(mContext),
                Utils.isNetworkReachable(mContext),
                Utils.isWifiReachable(mContext));
        notifyObservers();
    }

    /**
     * Blocks until the snapshot is rebuilt, so a getData call right after returns fresh data.
     * Observers are still notified later, asynchronously.
     */
    protected void forceRefreshSync() {
        runSync(new Runnable() {
            @Override
            public void run() {
                updateData();
            }
        });
    }
}
