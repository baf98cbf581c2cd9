/*
 * Collects events as JSON in memory and hands them in batches to NetworkSerializer.serializeAsync.
 * State changes happen in tasks queued with runAsync. addEvent appends an event and may trigger
 * flushToDisk. flushToDisk swaps in a new array, passes the old one to the serializer, and on
 * completion queues a task that answers every waiting flush callback with the same status. The
 * batch limit comes from config and defaults to 100.
 */
package com.yahoo.uda.yi13n.impl;

import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.QueueBase;
import com.yahoo.uda.yi13n.internal.Callback;
import com.yahoo.uda.yi13n.internal.Event;

import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONArray;

public class MemoryBuffer extends Actor {
	protected JSONArray mEventBuffer;
	protected NetworkSerializer mNetworkSerializer;
	public static final String TAG = "MemoryBuffer";
	protected ArrayList<Callback.FlushCallback> mCallbackArray;
	protected static final int DEFAULT_MAX_EVENT_COUNT = 100;
	protected int mMaxBufferCount;
	protected int mFlushCounter = 0;
	/**
	 * Threshold for early flushes: while mFlushCounter is 5 or less, any buffer of 3 or more
	 * events is flushed, so at most six such flushes happen before only mMaxBufferCount applies.
	 */
	private final int INITIAL_MAX_EVENT_COUNT = 3;

	public MemoryBuffer(QueueBase target, final NetworkSerializer networkSerializer, final Properties config) {
		super("NetworkSerializer", target);
        runAsync(new Runnable() {
            public void run() {
            	mNetworkSerializer = networkSerializer;
            	mEventBuffer = new JSONArray();
            	mCallbackArray = new ArrayList<Callback.FlushCallback>();
            	try {
            		// A missing key, a non-number, 0 or a negative number all end with the limit
            		// at 100.
            		if (config.containsKey("YI13NConfigOptionInMemoryMaxEvents")) {
            			mMaxBufferCount = Integer.parseInt(config.get("YI13NConfigOptionInMemoryMaxEvents").toString());
            		}
            	} catch (Exception e) {
            		Logger.e(TAG, "Max in-memory event count value not passed in correctly");
            	}
            	if (mMaxBufferCount <= 0) {
            		mMaxBufferCount = DEFAULT_MAX_EVENT_COUNT;
            	}
            }
        });
	}

	protected void addEvent(final Event event) {
		final MemoryBuffer buffer = this;
		runAsync(new Runnable() {
            public void run() {
		        if (event != null) {
		            mEventBuffer.put(event.toJSONObject());
		            Logger.d(TAG, "Event has been added to the event buffer");
		        }
		        
		        //Intermediate flush while counter is at most 5
		        if (mFlushCounter <= 5 && mEventBuffer.length() >= INITIAL_MAX_EVENT_COUNT) {
		        	buffer.flushToDisk(null);
		        	mFlushCounter++;
		        }
		        
		        // if the event buffer is full, flush the data in the buffer to disk
		        // automatically.
		        if (mEventBuffer.length() >= mMaxBufferCount) {
		            buffer.flushToDisk(null);
		        }
		    }
        });
	}

	protected void flushToDisk(final Callback.FlushCallback callback) {
		Logger.d(TAG, "FlushToDisk has been triggered");
		final MemoryBuffer buffer = this;
		runAsync(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					mCallbackArray.add(callback);
				}

				// A batch is sent only when the buffer is non-empty and no more than one callback
				// is waiting; otherwise the callback stays in the list until a later batch's
				// completion answers it.
				if (mCallbackArray.size() <= 1 && mEventBuffer.length() > 0) {
					JSONArray flushArray = mEventBuffer;
					mEventBuffer = new JSONArray();
					mNetworkSerializer.serializeAsync(flushArray, new Callback.FlushCallback() {
						@Override
						public void onCompleted(final int status) {
							// Completion is routed back through runAsync, so mCallbackArray is
							// read and cleared only inside this actor's own tasks.
							buffer.runAsync(new Runnable() {
								@Override
								public void run() {
									for (Callback.FlushCallback callback : mCallbackArray) {
										callback.onCompleted(status);
									}
									mCallbackArray.clear();
								}
							});
						}
					});
				}
			}
		});
	}
}
