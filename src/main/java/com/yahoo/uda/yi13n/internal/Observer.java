package com.yahoo.uda.yi13n.internal;

import com.yahoo.uda.yi13n.impl.ProviderBase;

/**
 * The observer interfaces the providers notify.
 */
public class Observer {
    /**
     * Told when a provider has new data.
     */
    public interface OnDataChangeObserver {
        void onReceived(ProviderBase sender, DataCapsuleBase data);
    }

    /**
     * Told when a logging file changed; event is the FileObserver event mask.
     */
    public interface onFileChanged {
        void onChanged(String fileName, int event);
    }
}
