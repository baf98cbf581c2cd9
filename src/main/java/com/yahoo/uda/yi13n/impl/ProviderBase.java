/*
 * Base for data providers that keep one data capsule and a list of observers, all touched on the
 * provider's own actor queue. Subclasses override updateData to rebuild mData. forceRefresh queues
 * that rebuild, and notifyObservers queues delivery of the current capsule to each registered
 * observer. addObserver, removeObserver and getData use runSync, so each waits until the actor has
 * run the change or the read.
 */
package com.yahoo.uda.yi13n.impl;

import android.content.Context;

import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.QueueBase;
import com.yahoo.uda.yi13n.internal.Callback;
import com.yahoo.uda.yi13n.internal.DataCapsuleBase;
import com.yahoo.uda.yi13n.internal.Observer;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public abstract class ProviderBase extends Actor {

    /**
     * Read and changed only from runnables on this actor's queue, which keeps registration and
     * notification in order.
     */
    protected List<Observer.OnDataChangeObserver> mObservers = new ArrayList<Observer.OnDataChangeObserver>();
    protected final Context mContext;
    protected final Properties mProperties;
    protected DataCapsuleBase mData;

    public ProviderBase(String label, QueueBase queue, Properties properties, Context context) {
        super(label, queue);
        mProperties = properties;
        mContext = context;
    }

    protected void updateData() {
        // Subclasses call this first. When assertions are enabled, it checks that the update runs
        // on this actor's queue.
        assert currentActor() == this;
    }

    protected void notifyObservers() {
        final ProviderBase base = this;
        runAsync(new Runnable() {
            @Override
            public void run() {
                // Passes this provider as the sender so observers can tell sources apart, as
                // TransferManager does.
                for(Observer.OnDataChangeObserver observer : mObservers) {
                    observer.onReceived(base, mData);
                }
            }
        });
    }

    protected void addObserver(final Observer.OnDataChangeObserver observer) {
        if(observer != null) {
            runSync(new Runnable() {
                @Override
                public void run() {
                    mObservers.add(observer);
                }
            });
        }
    }

    protected void removeObserver(final Observer.OnDataChangeObserver observer) {
        if(observer != null) {
            runSync(new Runnable() {
                @Override
                public void run() {
                    mObservers.remove(observer);
                }
            });
        }
    }

    protected void forceRefresh(final Callback.ForceRefreshCallback callback) {
        Runnable block = new Runnable() {
            @Override
            public void run() {
                updateData();
                if(callback != null) {
                    // Status 0 is reported once updateData has returned.
                    callback.onCompleted(0);
                }
            }
        };

        runAsync(block);
    }

    // Blocks until the data has been read on this actor's queue.
    public DataCapsuleBase getData() {
        // A one-element array lets the runnable hand back a value. runSync returns only after the
        // runnable has run, so the slot is filled before it is read.
        final DataCapsuleBase[] resultWrapper = new DataCapsuleBase[1];
        runSync(new Runnable() {
            @Override
            public void run() {
                resultWrapper[0] = mData;
            }
        });
        return resultWrapper[0];
    }
}
