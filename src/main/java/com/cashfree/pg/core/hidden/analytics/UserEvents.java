package com.cashfree.pg.core.hidden.analytics;

/**
 * Events the checkout UI records; the name is the tracked event name.
 */
public enum UserEvents {
    /**
     * The lowercase name is sent as is. Renaming the constant changes the tracked event name.
     */
    cfevent_payment_method_select
}
