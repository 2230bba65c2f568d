/*
 * Routes named events to receivers through one process-wide instance. registerListener adds a
 * receiver to a set kept for each event name, and unRegisterListener takes it out of the named
 * sets or out of every set. triggerEvent calls onReceive on each receiver registered for a name,
 * passing the raw byte payload. All three methods are synchronized on the instance, so
 * registration changes and deliveries from different threads do not interleave.
 */
package com.nd.pad.module.event;

import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventCenterT {
    private static final String TAG = "EventCenterT";
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final EventCenterT sInstance = new EventCenterT();
    /**
     * Keys are event names. A set emptied by removals stays in the map, which is why triggerEvent
     * also checks isEmpty.
     */
    private final Map<String, Set<EventReceiver>> mListeners = new HashMap<String, Set<EventReceiver>>();

    private EventCenterT() {
    }

    public static EventCenterT getInstance() {
        return sInstance;
    }

    public synchronized void registerListener(List<String> eventNames, EventReceiver receiver) {
        if (receiver == null) {
            Log.e(TAG, "No receiver to unRegister");
        } else if (eventNames == null || eventNames.isEmpty()) {
            Log.e(TAG, "Empty event name to register");
        } else {
            for (String eventName : eventNames) {
                Set<EventReceiver> receivers = mListeners.get(eventName);
                if (receivers == null) {
                    // The set is created the first time a name is registered. Because it is a
                    // HashSet, registering the same receiver twice for one name keeps a single
                    // entry, so it is called once per trigger.
                    receivers = new HashSet<EventReceiver>();
                    mListeners.put(eventName, receivers);
                }
                receivers.add(receiver);
            }
            Log.d(TAG, "Register specified event listener, request = " + eventNames);
        }
    }

    public synchronized void unRegisterListener(List<String> eventNames, EventReceiver receiver) {
        if (receiver == null) {
            Log.e(TAG, "No receiver to unRegister");
        } else if (eventNames == null || eventNames.isEmpty()) {
            StringBuilder removeResult = new StringBuilder("Empty event names, unRegister all, removed = [");
            // A null or empty name list removes the receiver from every event. The log lists each
            // name whose set actually held it, e.g. removed = [a,b,].
            Set<Map.Entry<String, Set<EventReceiver>>> entries = mListeners.entrySet();
            if (entries != null) {
                for (Map.Entry<String, Set<EventReceiver>> entry : entries) {
                    Set<EventReceiver> receivers = entry.getValue();
                    if (receivers != null) {
                        if (receivers.remove(receiver)) {
                            removeResult.append((entry.getKey() + ","));
                        }
                    }
                }
            }
            removeResult.append("]");
            Log.d(TAG, removeResult.toString());
        } else {
            StringBuilder removeResult = new StringBuilder("UnRegister specified event listener, request = ");
            removeResult.append(eventNames).append(", removed = [");
            for (String eventName : eventNames) {
                Set<EventReceiver> receivers = mListeners.get(eventName);
                if (receivers != null) {
                    if (receivers.remove(receiver)) {
                        removeResult.append((eventName + ","));
                    }
                }
            }
            removeResult.append("]");
            Log.d(TAG, removeResult.toString());
        }
    }

    public synchronized void triggerEvent(String eventName, byte[] data) {
        if (eventName == null) {
            Log.e(TAG, "Empty event name to trigger");
        } else {
            Set<EventReceiver> receivers = mListeners.get(eventName);
            if (receivers != null && !receivers.isEmpty()) {
                // Iterates over a copy, so a receiver that registers or unregisters from inside
                // onReceive does not change the set being walked; it can do so because the same
                // thread may re-enter the synchronized methods.
                for (EventReceiver receiver : new HashSet<EventReceiver>(receivers)) {
                    // Each call is guarded on its own, so a receiver that throws is logged and the
                    // rest still get the event.
                    try {
                        receiver.onReceive(eventName, data);
                    } catch (Exception e) {
                        Log.e(TAG, "Event " + eventName + " processed failed for " + receiver + ", reason:\n"
                                + Log.getStackTraceString(e));
                    }
                }
            }
        }
    }
}
