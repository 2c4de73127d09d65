/*
 * Checks EventPublisher delivery: each event passes through transformResponse and reaches
 * subscribers in subscription order on the executor's thread, and unsubscribing, whether from
 * outside or from inside a callback, stops further delivery.
 */
package com.cashfree.pg.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class EventPublisherTest {
    @Test
    public void fansTransformedEventOutInSubscriptionOrderOffCallerThread() throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        EventPublisher<Integer, String> publisher = new EventPublisher<Integer, String>(executor) {
            @Override
            public String transformResponse(Integer event) {
                return "#" + event;
            }
        };
        List<String> seen = new CopyOnWriteArrayList<>();
        List<Thread> threads = new CopyOnWriteArrayList<>();
        // It is unsubscribed before anything is published, so it must never be called.
        EventPublisher.EventCallback<String> removed = e -> seen.add("removed " + e);
        publisher.subscribe(new EventPublisher.EventCallback<String>() {
            public void onEvent(String e) {
                seen.add("first " + e);
                threads.add(Thread.currentThread());
                // By unsubscribing itself during its first event, it misses event 8, while the
                // second subscriber still gets it.
                publisher.unSubscribe(this);
            }
        });
        publisher.subscribe(removed);
        publisher.subscribe(e -> seen.add("second " + e));
        publisher.unSubscribe(removed);
        publisher.publishEvent(7);
        publisher.publishEvent(8);
        // Shutdown followed by awaitTermination lets the queued deliveries finish before the list
        // is checked.
        executor.shutdown();
        executor.awaitTermination(5, TimeUnit.SECONDS);
        assertEquals(java.util.Arrays.asList("first #7", "second #7", "second #8"), seen);
        // The callback ran on a thread other than the test's.
        assertNotSame(Thread.currentThread(), threads.get(0));
    }
}
