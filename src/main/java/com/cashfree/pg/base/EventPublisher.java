package com.cashfree.pg.base;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;

public abstract class EventPublisher<I, O> {

    protected final ExecutorService executorService;
    protected final CopyOnWriteArraySet<EventCallback<O>> cfEventCallbacks;

    public EventPublisher(ExecutorService executorService) {
        this.executorService = executorService;
        // Delivery iterates a snapshot, so callbacks may subscribe or unsubscribe while it runs.
        cfEventCallbacks = new CopyOnWriteArraySet<>();
    }

    public synchronized void publishEvent(I event) {
        // Both the transform and the delivery run on the executor. publishEvent returns at once,
        // and callbacks run on the executor's thread rather than the publisher's.
        executorService.execute(() -> {
            O transformedEvent = transformResponse(event);
            for (EventCallback<O> eventCallback : cfEventCallbacks) {
                eventCallback.onEvent(transformedEvent);
            }
        });
    }

    public abstract O transformResponse(I event);

    public void removeAllSubscribers() {
        cfEventCallbacks.clear();
    }

    public void subscribe(EventCallback<O> eventCallback) {
        cfEventCallbacks.add(eventCallback);
    }

    public void unSubscribe(EventCallback<O> eventCallback) {
        cfEventCallbacks.remove(eventCallback);
    }

    public interface EventCallback<T> {
        void onEvent(T event);
    }
}
