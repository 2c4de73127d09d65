package com.cashfree.pg.core.api.utils;

import com.cashfree.pg.cf_analytics.AnalyticsManager;
import com.cashfree.pg.core.hidden.analytics.UserEvents;

import java.util.Map;

/**
 * The checkout UI's way into analytics.
 */
public final class AnalyticsUtil {

    /**
     * Every checkout event is tracked under this one screen name.
     */
    private static final String SCREEN = "checkout";

    private AnalyticsUtil() {
    }

    /**
     * Tracks the event when analytics has been initialized.
     */
    public static void addEvent(UserEvents event, Map<String, String> params) {
        AnalyticsManager manager = AnalyticsManager.getInstance();
        // Before analytics is initialized, the event is dropped without notice.
        if (manager != null) {
            // The enum constant's name is the tracked name, e.g. "cfevent_payment_method_select".
            manager.trackEvent(event.name(), SCREEN, params);
        }
    }
}
