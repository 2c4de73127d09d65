/*
 * Wraps one prepared HTTP request together with the executor, network check and callback it needs.
 * create only stores these. dispatch queues the work, so it returns before anything is sent, and
 * the callback later runs on the executor's thread, not the caller's.
 */
package com.cashfree.pg.cf_analytics.handler;

import com.cashfree.pg.base.Callback;
import com.cashfree.pg.base.logger.Logger;
import com.cashfree.pg.network.HttpRequest;
import com.cashfree.pg.network.NetworkChecks;

import java.util.concurrent.ExecutorService;

/**
 * Sends one request on the given executor and reports whether the server accepted it (a 2xx
 * answer); nothing is sent while the network check fails.
 */
public final class RequestDispatcher {

    private final HttpRequest request;
    private final ExecutorService executor;
    private final NetworkChecks networkChecks;
    private final Callback<Boolean> callback;

    private RequestDispatcher(HttpRequest request, ExecutorService executor,
                              NetworkChecks networkChecks, Callback<Boolean> callback) {
        this.request = request;
        this.executor = executor;
        this.networkChecks = networkChecks;
        this.callback = callback;
    }

    public static RequestDispatcher create(HttpRequest request, ExecutorService executor,
                                           NetworkChecks networkChecks, Callback<Boolean> callback) {
        return new RequestDispatcher(request, executor, networkChecks, callback);
    }

    /**
     * id is used only in the log line and does not change the request.
     */
    public void dispatch(String id) {
        executor.execute(() -> {
            // && short-circuits, so with no network the request is never executed and the result
            // is false.
            boolean sent = networkChecks.isNetworkAvailable() && request.execute().isSuccessful();
            Logger.getInstance().log("RequestDispatcher", id + (sent ? " sent" : " not sent"));
            // Receives false both when the device is offline and when the send does not succeed,
            // so the caller cannot tell the two cases apart.
            callback.onResult(sent);
        });
    }
}
