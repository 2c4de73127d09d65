/*
 * Joins a stored payment event with its user events and exceptions, the shape RequestFactory turns
 * into one upload. Both lists start non-null. User events come from the constructor or a new list,
 * and exceptions start as an empty list until setUserExceptions replaces them.
 */
package com.cashfree.pg.cf_analytics.database;

import com.cashfree.pg.cf_analytics.crash.ExceptionRecord;
import com.cashfree.pg.cf_analytics.event.AnalyticsEventData;

import java.util.ArrayList;
import java.util.List;

/**
 * A stored payment event with the user events and exceptions that share its id.
 */
public class PaymentEventRecord extends AnalyticsEventData {

    private List<UserEventRecord> userEvents;
    private List<ExceptionRecord> userExceptions = new ArrayList<>();

    public PaymentEventRecord(String id, String environment, String sdkVersion, String source,
                              String requestId, String releaseVersion, String contexts, long timestamp,
                              List<UserEventRecord> userEvents) {
        // Arguments pass straight through in AnalyticsEventData's order, where source comes before
        // requestId and releaseVersion. The PAYMENT_EVENT columns use a different order, so map
        // fields by name, not by position.
        super(id, environment, sdkVersion, source, requestId, releaseVersion, contexts, timestamp);
        this.userEvents = userEvents == null ? new ArrayList<>() : userEvents;
    }

    /**
     * Copies the eight event fields and starts with an empty user event list. The caller attaches
     * events and exceptions afterwards with the setters.
     */
    public static PaymentEventRecord fromEventData(AnalyticsEventData data) {
        return new PaymentEventRecord(data.getId(), data.getEnvironment(), data.getSdkVersion(),
                data.getSource(), data.getRequestId(), data.getReleaseVersion(), data.getContexts(),
                data.getTimestamp(), null);
    }

    public List<UserEventRecord> getUserEvents() {
        return userEvents;
    }

    public void setUserEvents(List<UserEventRecord> userEvents) {
        this.userEvents = userEvents;
    }

    public List<ExceptionRecord> getUserExceptions() {
        return userExceptions;
    }

    public void setUserExceptions(List<ExceptionRecord> userExceptions) {
        this.userExceptions = userExceptions;
    }
}
