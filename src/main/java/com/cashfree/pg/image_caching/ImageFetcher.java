/*
 * Resolves an image's bytes from the local database first and goes to the network only when
 * nothing is stored. fetchImage asks the database asynchronously, and its callback hands the
 * stored bytes or null to loadImage. Non-null bytes go straight to the caller. On null, an
 * ImageRequest is started; on a response it stores the bytes with a seconds timestamp, prunes
 * expired entries and then reports success. Errors, retry exhaustion, no network and cancellation
 * each report failure, and a null callback is skipped in every case.
 */
package com.cashfree.pg.image_caching;

import com.cashfree.pg.image_caching.database.ImageDatabase;
import com.cashfree.pg.image_caching.network.ImageRequest;
import com.cashfree.pg.network.NetworkChecks;
import com.cashfree.pg.network.ResponseListener;

public class ImageFetcher {

  private void loadImage(
      ImageCallback imageCallback,
      ImageDatabase database,
      String imageUrl,
      NetworkChecks networkChecks,
      byte[] imageContent) {
    // A null result means the database has no entry for this URL.
    if (imageContent != null) {
      notifySuccess(imageContent, imageCallback);
    } else {
      ResponseListener responseListener =
          new ResponseListener() {
            @Override
            public void onStart() {}

            @Override
            public void onResponse(byte[] data) {
              // The download is stored before success is reported, so a later fetch of the same
              // URL is served from the database.
              database.store(imageUrl, data, System.currentTimeMillis() / 1000);
              database.clearExpired();
              notifySuccess(data, imageCallback);
            }

            @Override
            public void onError(byte[] data) {
              notifyFailure(imageCallback);
            }

            @Override
            public void onErrorAfterRetry() {
              notifyFailure(imageCallback);
            }

            @Override
            public void onNetworkNotConnected() {
              notifyFailure(imageCallback);
            }

            @Override
            public void onRequestCancelled() {
              notifyFailure(imageCallback);
            }

            @Override
            public void onFinish() {}
          };

      ImageRequest imageRequest =
          new ImageRequest(imageUrl, database.getHttpClient());
      imageRequest.setResponseListener(responseListener);
      imageRequest.setNetworkChecks(networkChecks);
      imageRequest.execute(imageUrl);
    }
  }

  private void notifyFailure(ImageCallback imageCallback) {
    // A null callback means the caller does not want the result, so failures are dropped silently.
    if (imageCallback != null) imageCallback.onImageFetchFailure();
  }

  private void notifySuccess(byte[] data, ImageCallback imageCallback) {
    if (imageCallback != null) imageCallback.onImageFetchSuccess(data);
  }

  public void fetchImage(
      String imageUrl,
      ImageCallback imageCallback,
      NetworkChecks networkChecks,
      ImageDatabase database) {
    // The result arrives in the retrieve callback, so loadImage runs only after the lookup
    // finishes, not on return from this call.
    database.retrieve(
        imageUrl,
        imageContent ->
            loadImage(
                imageCallback,
                database,
                imageUrl,
                networkChecks,
                imageContent));
  }
}
