/*
 * Checks the image cache end to end against a local HTTP server that serves a temporary folder
 * holding one small PNG. Each test initialises the shared ImageCachingService with a connectivity
 * check that counts its calls and answers the mutable online flag. That lets a test go offline and
 * also prove when the network was asked about. fetch turns the callback API into a blocking call
 * that waits up to ten seconds. The failure test also writes timestamped rows straight into
 * ImageDatabase to see which entries a later successful download removes.
 */
package com.cashfree.pg.image_caching;

import static com.cashfree.pg.TestSupport.await;
import static com.cashfree.pg.TestSupport.png;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.cashfree.pg.core.api.view.CFNetworkImageView;
import com.cashfree.pg.image_caching.database.ImageDatabase;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ImageCachingServiceTest {

    /**
     * The port has to match the one the server is started on in setUp.
     */
    private static final String HOST = "http://localhost:8089/";
    /**
     * Counts connectivity queries; a count of zero after a fetch means the answer came from the
     * cache alone.
     */
    private final AtomicInteger networkChecks = new AtomicInteger();
    private boolean online = true;
    private Context context;
    private Path folder;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // incrementAndGet is at least 1, so the first clause is always true and the result equals
        // online; that clause only records the call.
        ImageCachingService.init(context, () -> networkChecks.incrementAndGet() > 0 && online,
                Executors.newSingleThreadExecutor());
        // A fresh temp folder per test holds only logo.png, so any other path such as missing.png
        // gets a 404.
        folder = Files.createTempDirectory("images");
        Files.write(folder.resolve("logo.png"), png(4, 3));
        server = new StubServer(8089, folder);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Fetches through the service: the bytes, or null on failure. */
    private byte[] fetch(String url) throws InterruptedException {
        // Capacity one is enough because each fetch waits for one answer; failure is sent as an
        // empty array because an ArrayBlockingQueue refuses null.
        BlockingQueue<byte[]> answer = new ArrayBlockingQueue<>(1);
        ImageCachingService.getInstance().fetchImage(url, new ImageCallback() {
            @Override
            public void onImageFetchSuccess(byte[] image) {
                answer.add(image);
            }

            @Override
            public void onImageFetchFailure() {
                answer.add(new byte[0]);
            }
        });
        byte[] image = answer.poll(10, TimeUnit.SECONDS);
        // The empty array is the failure marker, so an image of zero bytes would also come back as
        // null.
        return image.length == 0 ? null : image;
    }

    @Test
    public void cachedImageIsServedWithoutRequest() throws Exception {
        ImageCachingService.getInstance().cacheImage("upi://app", new byte[]{1, 2, 3});
        assertArrayEquals(new byte[]{1, 2, 3}, fetch("upi://app"));
        // A cache hit is served without consulting connectivity.
        assertEquals(0, networkChecks.get());
    }

    @Test
    public void downloadedImageIsStoredAndServedWithServerStopped() throws Exception {
        byte[] logo = Files.readAllBytes(folder.resolve("logo.png"));
        assertArrayEquals(logo, fetch(HOST + "logo.png"));
        server.stop();
        // The second fetch succeeds with the server stopped, so the first one stored the bytes;
        // the count of 1 shows that only the first fetch checked the network.
        assertArrayEquals(logo, fetch(HOST + "logo.png"));
        assertEquals(1, networkChecks.get());
    }

    @Test
    public void failedDownloadsReportFailureAndSuccessClearsOnlyExpiredEntries() throws Exception {
        // A 404 reply reports failure; going offline then reports failure even for a file that
        // exists.
        assertNull(fetch(HOST + "missing.png"));
        online = false;
        assertNull(fetch(HOST + "logo.png"));
        online = true;

        ExecutorService executor = Executors.newSingleThreadExecutor();
        ImageDatabase database = new ImageDatabase(context, executor);
        // Ages are in seconds: "old" is 10 s past MAX_AGE_SECONDS, while "fresh" still has 600 s
        // left before it expires.
        long now = System.currentTimeMillis() / 1000;
        database.store("old", new byte[]{1}, now - ImageDatabase.MAX_AGE_SECONDS - 10);
        database.store("fresh", new byte[]{2}, now - ImageDatabase.MAX_AGE_SECONDS + 600);
        // Shutting down and awaiting this executor makes both writes finish before the download
        // that triggers the cleanup.
        executor.shutdown();
        executor.awaitTermination(5, TimeUnit.SECONDS);
        // After this successful download, the expired row is gone and the younger one is still
        // served by its key.
        fetch(HOST + "logo.png");
        assertNull(fetch("old"));
        assertArrayEquals(new byte[]{2}, fetch("fresh"));
    }

    @Test
    public void networkImageViewShowsPlaceholderThenFetchedBitmap() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CFNetworkImageView view = new CFNetworkImageView(activity, null);
        view.loadUrl(HOST + "logo.png", android.R.drawable.ic_menu_camera);
        // loadUrl sets the placeholder resource synchronously, before any bytes arrive.
        assertEquals(android.R.drawable.ic_menu_camera, shadowOf(view.getDrawable()).getCreatedFromResId());
        // A width of 4 tells the decoded logo apart from the placeholder drawable.
        await(() -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 4);
    }
}
