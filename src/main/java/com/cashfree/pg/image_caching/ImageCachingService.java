/*
 * Holds one shared image service, built by init, that passes fetch requests to an ImageFetcher and
 * direct stores to an ImageDatabase running on the given executor, with the network checks passed
 * along on each fetch. Construction also builds an LRU bitmap cache sized from the heap's free
 * memory. getInstance returns null until init has run, and each later init call replaces the
 * instance.
 */
package com.cashfree.pg.image_caching;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

import com.cashfree.pg.base.logger.Logger;
import com.cashfree.pg.image_caching.database.ImageDatabase;
import com.cashfree.pg.network.NetworkChecks;

import java.util.concurrent.ExecutorService;

public class ImageCachingService {

  private static ImageCachingService instance;

  private final ImageDatabase database;
  private final ImageFetcher imageFetcher;
  private final NetworkChecks networkChecks;
  private LruCache<String, Bitmap> memoryCache;

  private ImageCachingService(
      Context context, NetworkChecks networkChecks, ExecutorService executorService) {
    database = new ImageDatabase(context, executorService);
    imageFetcher = new ImageFetcher();
    this.networkChecks = networkChecks;
    initMemoryCache();
  }

  private void initMemoryCache() {
    // Free memory in KB; the cache gets a sixteenth of it, at least 2048 KB
    int maxMemory = (int) (Runtime.getRuntime().freeMemory() / 1024);

    // Worked example: 64000 KB free gives 4000 KB, while 16000 KB free gives 1000, which is raised
    // to the 2048 KB floor.
    maxMemory = Math.max(maxMemory / 16, 2048);

    Logger.getInstance().log("ImageCachingService", String.valueOf(maxMemory));

    this.memoryCache =
        new LruCache<String, Bitmap>(maxMemory) {


          @Override
          protected void entryRemoved(
              boolean evicted, @NonNull String key, @NonNull Bitmap oldValue,
              Bitmap newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
            Logger.getInstance().log("ImageCachingService", "evicting : " + key);
            // LruCache calls this on eviction, on explicit removal and on replacement alike, so
            // any bitmap that leaves the cache is recycled and can no longer be drawn.
            oldValue.recycle();
          }

          @Override
          protected int sizeOf(String key, Bitmap bitmap) {
            // Size is in KB to match the KB budget; a 100x100 ARGB_8888 bitmap is 40000 bytes, so
            // it counts as 39 KB after integer division.
            return bitmap.getByteCount() / 1024;
          }
        };
  }

  public static ImageCachingService getInstance() {
    // Returns null if init has not been called yet.
    return instance;
  }

  public static synchronized void init(
      Context context, NetworkChecks networkChecks, ExecutorService executorService) {
    // Only the write is synchronized; getInstance reads the field without a lock.
    instance = new ImageCachingService(context, networkChecks, executorService);
  }

  public void fetchImage(String imageUrl, ImageCallback imageCallback) {
    imageFetcher.fetchImage(imageUrl, imageCallback, networkChecks, database);
  }

  public void cacheImage(String imageUrl, byte[] imageContent) {
    // The timestamp is in whole seconds since the epoch, the same unit ImageFetcher uses when
    // storing downloads.
    database.store(imageUrl, imageContent, System.currentTimeMillis() / 1000);
  }
}
