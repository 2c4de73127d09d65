/*
 * Holds one payment event's fields as immutable values. PaymentEventRecord extends it for storage,
 * and RequestFactory uploads each field under a snake_case key.
 */
package com.cashfree.pg.cf_analytics.event;

/**
 * A payment event as a caller saves it; its id is the payment session's id.
 */
public class AnalyticsEventData {

    private final String id;
    private final String environment;
    private final String sdkVersion;
    private final String source;
    private final String requestId;
    private final String releaseVersion;
    /**
     * Free text that is stored and sent as given; the example passes "{}".
     */
    private final String contexts;
    /**
     * In the example this is milliseconds since the epoch, from System.currentTimeMillis().
     */
    private final long timestamp;

    public AnalyticsEventData(String id, String environment, String sdkVersion, String source,
                              String requestId, String releaseVersion, String contexts, long timestamp) {
        this.id = id;
        this.environment = environment;
        this.sdkVersion = sdkVersion;
        this.source = source;
        this.requestId = requestId;
        this.releaseVersion = releaseVersion;
        this.contexts = contexts;
        this.timestamp = timestamp;
    }

    public String getId() {
        return id;
    }

    public String getEnvironment() {
        return environment;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getSource() {
        return source;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getReleaseVersion() {
        return releaseVersion;
    }

    public String getContexts() {
        return contexts;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
