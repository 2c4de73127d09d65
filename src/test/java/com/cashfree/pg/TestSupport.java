/*
 * Test helpers that poll for background work while pumping Robolectric's main looper, and that
 * build blank PNG images of a given size.
 */
package com.cashfree.pg;

import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.shadows.ShadowLooper;

public final class TestSupport {
    /** Waits for work that the library runs on its own threads, running the main looper meanwhile. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Makes at most 200 checks 25 ms apart, about 5 seconds in all, then a final check that
        // fails the test if the condition is still false.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    public static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ImageIO encodes an all-black RGB image of that size.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
