package com.cashfree.pg.network;

/**
 * Asked before a request is sent.
 */
public interface NetworkChecks {
    /**
     * False makes ImageRequest report onNetworkNotConnected without sending anything.
     */
    boolean isNetworkAvailable();
}
