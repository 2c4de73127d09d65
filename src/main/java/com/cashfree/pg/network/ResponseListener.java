package com.cashfree.pg.network;

/**
 * Hears one request's progress: onStart, then one outcome, then onFinish.
 */
public interface ResponseListener {
    void onStart();

    void onResponse(byte[] data);

    void onError(byte[] data);

    /**
     * ImageRequest calls neither this nor onRequestCancelled.
     */
    void onErrorAfterRetry();

    void onNetworkNotConnected();

    void onRequestCancelled();

    void onFinish();
}
