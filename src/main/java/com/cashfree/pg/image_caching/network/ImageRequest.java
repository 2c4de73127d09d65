/*
 * Runs one image GET as a task on the given executor and reports through the ResponseListener:
 * onStart, then onNetworkNotConnected, onResponse or onError, then onFinish. Both setters must be
 * called before execute, because the task uses the listener and the checks without testing them
 * for null.
 */
package com.cashfree.pg.image_caching.network;

import com.cashfree.pg.network.HttpRequest;
import com.cashfree.pg.network.NetworkChecks;
import com.cashfree.pg.network.ResponseListener;

import java.util.concurrent.ExecutorService;

/**
 * Downloads one image with a GET on the client executor, off the caller's thread.
 */
public class ImageRequest {

    private final ExecutorService client;
    private ResponseListener responseListener;
    private NetworkChecks networkChecks;

    /**
     * @param url the image this request is for; execute is given it again
     */
    public ImageRequest(String url, ExecutorService client) {
        this.client = client;
    }

    public void setResponseListener(ResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    public void setNetworkChecks(NetworkChecks networkChecks) {
        this.networkChecks = networkChecks;
    }

    public void execute(String url) {
        client.execute(() -> {
            responseListener.onStart();
            // With no network no request is made, but onFinish still follows.
            if (!networkChecks.isNetworkAvailable()) {
                responseListener.onNetworkNotConnected();
            } else {
                HttpRequest.Response response = new HttpRequest("GET", url, null).execute();
                // Only a 2xx status is success; a failed connection reaches onError with status -1
                // and an empty body.
                if (response.isSuccessful()) {
                    responseListener.onResponse(response.getBody());
                } else {
                    responseListener.onError(response.getBody());
                }
            }
            responseListener.onFinish();
        });
    }
}
