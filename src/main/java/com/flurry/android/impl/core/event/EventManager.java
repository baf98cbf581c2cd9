package com.flurry.android.impl.core.event;

import android.text.TextUtils;

import com.flurry.android.impl.core.FlurryCore;
import com.flurry.android.impl.core.collections.ArrayListMultimap;
import com.flurry.android.impl.core.reference.EquatableWeakReference;
import com.flurry.android.impl.core.util.SafeRunnable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * {@code EventManager} is responsible for handling receiving events, and
 * notifying all relevant {@link EventListener}s.
 * <p>
 * In general, it resembles a standard publish-subscribe model.
 * Every {@link Event} is associated with a name, which
 * {@code EventManager} uses as a key to find and notify interested listeners.
 * Then, {@code EventManager} will call the {@code EventListener.notify} method,
 * passing the posted {@code Event} as a parameter, on the background handler.
 * <p>
 * Listener weak references that have been garbage collected are cleaned up
 * when the listeners of an event are looked up.
 */
public class EventManager {
	
	// Maintain global singleton
	private static EventManager sInstance = null;
	
	/**
	 * Initialize the Forward Map where lookups are event name to listeners,
	 * and Reverse Map where lookups are from a listener to the events that it is interested in.
	 * <p>
	 * The Forward Map is used to quickly notify all listeners upon an event, and
	 * the Reverse Map quickly removes a listener from all mappings.
	 * <p>
	 * Both maps encapsulate the listener object with a WeakReference, so the maps do not
	 * prevent listener objects from being garbage collected.
	 * <p>
	 * To facilitate {@code ArrayListMultimap.remove} on these weak references, the reference
	 * should implement a proper equals comparator against the actual listener object (as
	 * returned by {@code EquatableWeakReference.get}. That's why {@link EquatableWeakReference}
	 * is necessary.
	 */
	private final ArrayListMultimap<String, EquatableWeakReference<EventListener<?>>> mForwardMap = new ArrayListMultimap<String, EquatableWeakReference<EventListener<?>>>();
	private final ArrayListMultimap<EquatableWeakReference<EventListener<?>>, String> mReverseMap = new ArrayListMultimap<EquatableWeakReference<EventListener<?>>, String>();
	
    /**
     * Private constructor preventing initiating objects from outside
     */
    private EventManager() { }
	
	/**
	 * Creates singleton instance if necessary, and return the instance
	 */
	public static synchronized EventManager getInstance() {
		// Lazy creation under the class lock, so concurrent first callers share one instance.
		if (sInstance == null) {
			sInstance = new EventManager();
		}
		return sInstance;
	}
	
	/**
	 * Destroys the EventManager singleton, removing all of its listeners.
	 */
	public static synchronized void destroyInstance() {
		if (sInstance != null) {
			// Listeners are cleared before the reference is dropped, so code still holding the old
			// instance gets no notifications. The next getInstance builds an empty manager.
			sInstance.removeAllListeners();
			sInstance = null;
		}
	}
	
	/**
	 * Remove all listeners in both maps to release the references.
	 */
	public synchronized void removeAllListeners() {
		mForwardMap.clear();
		mReverseMap.clear();
	}
	
	/**
	 * Add a listener to the {@link EventManager} to interested in the specified
	 * event name. This is a forward lookup, which is used on notify all.
	 */
	public synchronized void addListener(String eventName, EventListener<?> listener) {
		if (TextUtils.isEmpty(eventName) || listener == null) {
			// Invalid parameter, exit without doing anything
			return;
		}
		
		EquatableWeakReference<EventListener<?>> listenerRef = new EquatableWeakReference<EventListener<?>>(listener);
		// Registering the same listener twice for one name is ignored. Matching relies on
		// EquatableWeakReference comparing by the referenced listener, not by reference identity.
		// The forward and reverse entries are added together to keep the two maps in step.
		if (!mForwardMap.containsEntry(eventName, listenerRef)) {
			mForwardMap.put(eventName, listenerRef);
			mReverseMap.put(listenerRef, eventName);
		}
	}
	
	/**
	 * Removes a particular listener from the specified event. A more specific
	 * case for {@code removeListener} given an event and one listener.
	 */
	public synchronized void removeListener(String eventName, EventListener<?> listener) {
		if (TextUtils.isEmpty(eventName)) {
			// If no event to pair with listener, nothing to do
			return;
		} else {
			// A fresh reference matches the stored one through its equality, so the original
			// reference object is not needed for removal.
			EquatableWeakReference<EventListener<?>> listenerRef = new EquatableWeakReference<EventListener<?>>(listener);
			mForwardMap.remove(eventName, listenerRef);
			mReverseMap.remove(listenerRef, eventName);
		}
	}
	
	/**
	 * Removes all listeners from this particular {@code eventName} key.
	 */
	public synchronized void removeListener(String eventName) {
		if (TextUtils.isEmpty(eventName)) {
			return;
		} else {
			List<EquatableWeakReference<EventListener<?>>> registrations = mForwardMap.get(eventName);
			// Reverse entries are removed first, while the forward list for this name is still
			// there to iterate.
			for (EquatableWeakReference<EventListener<?>> listenerRef : registrations) {
				mReverseMap.remove(listenerRef, eventName);
			}
			mForwardMap.removeAll(eventName);
		}
	}
	
	/**
	 * Remove a listener from being associated with any events
	 */
	public synchronized void removeListener(EventListener<?> listener) {
		if (listener == null) {
			return;
		} else {
			EquatableWeakReference<EventListener<?>> listenerRef = new EquatableWeakReference<EventListener<?>>(listener);
			// Same order as above: the reverse list drives removal from the forward map before it
			// is itself dropped.
			List<String> registrations = mReverseMap.get(listenerRef);
			for (String eventName : registrations) {
				mForwardMap.remove(eventName, listenerRef);
			}
			mReverseMap.removeAll(listenerRef);
		}
	}
	
	/**
	 * Gives the number of listeners associated with an event.
	 */
	public synchronized int getListenerCount(String eventName) {
		int count = 0;
		if (!TextUtils.isEmpty(eventName)) {
			// Collected listeners still count here until a getListeners call for this name drops
			// their references.
			count = mForwardMap.get(eventName).size();
		}
		
		return count;
	}
	
	/**
	 * Notify all applicable listeners about a particular event, specified by an Event object.
	 * Notifications are posted on the background handler.
	 */
	public void post(final Event event) {
		// Not synchronized; the lock is held only inside getListeners while the copy is taken.
		if (event == null) {
			return;
		}
		
		// Copy the list of listeners with strong references, so that we don't have to hold on
		// the lock when notifying listeners.
		List<EventListener<?>> listeners = getListeners(event.getEventName());
		
		for (final EventListener<?> listener : listeners) {
			// Each listener is called later on the background handler, not on the posting thread.
			// The captured strong reference keeps the listener alive until then.
			FlurryCore.getInstance().postOnBackgroundHandler(new SafeRunnable() {
				@Override
				public void safeRun() {
					((EventListener) listener).notify(event);
				}
			});
		}
	}
	
	/**
	 * Returns strong references to the listeners of an event that have not been garbage
	 * collected, dropping the references of collected ones from the map.
	 */
	public synchronized List<EventListener<?>> getListeners(final String eventName) {
		if (TextUtils.isEmpty(eventName)) {
			// If no event to pair with listener, nothing to be notified
			return Collections.emptyList();
		} else {
			List<EventListener<?>> strongListeners = new ArrayList<EventListener<?>>();
			
			Iterator<EquatableWeakReference<EventListener<?>>> iter = mForwardMap.get(eventName).iterator();
			while (iter.hasNext()) {
				EquatableWeakReference<EventListener<?>> currentWeakRef = iter.next();
				// get() is read once into a local, so the listener cannot be collected between the
				// null check and the add.
				EventListener<?> strongListener = currentWeakRef.get();
				if (strongListener == null) {
					// Only the forward map is pruned here.
					iter.remove();
				} else {
					strongListeners.add(strongListener);
				}
			}
			
			return strongListeners;
		}
	}
}
