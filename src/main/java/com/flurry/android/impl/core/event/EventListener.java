package com.flurry.android.impl.core.event;

/**
 * Receives the events of the names it was added for with EventManager.addListener, on the SDK's
 * background thread.
 */
public interface EventListener<T extends Event> {
    void notify(T event);
}
