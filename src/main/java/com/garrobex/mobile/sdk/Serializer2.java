/*
 * Contract for turning an instance into a string, meant for worker threads and allowed to throw
 * any exception.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

@WorkerThread
public interface Serializer2<T> {
    @NonNull
    String serialize(@NonNull final T instance) throws Exception;
}
