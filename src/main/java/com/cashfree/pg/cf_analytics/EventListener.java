/*
 * Receives each buffered subscriber event's name and parameters.
 */
package com.cashfree.pg.cf_analytics;

import java.util.Map;

public interface EventListener {
    void onEventRecorded(String eventName, Map<String, String> params);
}
