/*
 * Holds one exception as it is stored and uploaded. It is an immutable value whose fields match
 * the USER_EXCEPTION columns, and RequestFactory writes them under the same names. The id is not
 * unique, so many records can share one payment session.
 */
package com.cashfree.pg.cf_analytics.crash;

/**
 * One stored exception: its cause chain as JSON text, level and culprit, under a payment session id.
 */
public class ExceptionRecord {

    private final String id;
    /**
     * Already serialized JSON text, kept as a string so it fits into one TEXT column.
     */
    private final String exceptionValues;
    private final String exceptionLevel;
    private final String exceptionCulprit;
    private final long timestamp;

    public ExceptionRecord(String id, String exceptionValues, String exceptionLevel,
                           String exceptionCulprit, long timestamp) {
        this.id = id;
        this.exceptionValues = exceptionValues;
        this.exceptionLevel = exceptionLevel;
        this.exceptionCulprit = exceptionCulprit;
        this.timestamp = timestamp;
    }

    public String getId() {
        return id;
    }

    public String getExceptionValues() {
        return exceptionValues;
    }

    public String getExceptionLevel() {
        return exceptionLevel;
    }

    public String getExceptionCulprit() {
        return exceptionCulprit;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
