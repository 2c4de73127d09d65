/*
 * Buffers subscriber events and delivers them, in order, to a weakly held listener, either on each
 * enqueue or when a listener is set. A successful flush clears the buffer. Nothing here is
 * synchronized, so callers must confine it to one thread; AnalyticsManager uses its single-thread
 * executor for this.
 */
package com.cashfree.pg.cf_analytics;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

class EventQueue {

    private final ArrayList<PendingEvent> pending = new ArrayList<>();
    private WeakReference<EventListener> listener = new WeakReference<>(null);

    public EventQueue() {
    }

    private void flush() {
        // Events stay buffered while no listener is reachable, for instance when none was set or
        // it has been collected.
        if (listener.get() != null && pending.size() > 0) {
            for (PendingEvent event : pending) {
                if (listener.get() != null) {
                    listener.get().onEventRecorded(event.name, event.params);
                }
            }
            pending.clear();
        }
    }

    public void setListener(EventListener listener) {
        this.listener = new WeakReference<>(listener);
        flush();
    }

    public void enqueue(@NonNull String eventName, Map<String, String> params) {
        // Caps the buffer at 25 events. With 25 held, the oldest is dropped before the new one is
        // added.
        if (pending.size() > 24) {
            pending.remove(0);
        }
        pending.add(new PendingEvent(eventName, params));
        flush();
    }

    private static class PendingEvent {
        String name;
        Map<String, String> params;

        public PendingEvent(String name, Map<String, String> params) {
            this.name = name;

            // Null params become an empty map, so listeners never receive null.
            if (params == null) {
                this.params = Collections.emptyMap();
            } else {
                this.params = params;
            }
        }
    }
}
