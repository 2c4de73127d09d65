/*
 * Hears the outcome of an image fetch: the bytes on success, else a failure with no data.
 */
package com.cashfree.pg.image_caching;

public interface ImageCallback {
    void onImageFetchSuccess(byte[] image);

    void onImageFetchFailure();
}
