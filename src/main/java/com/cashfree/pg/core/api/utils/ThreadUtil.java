package com.cashfree.pg.core.api.utils;

import android.os.Handler;
import android.os.Looper;

public final class ThreadUtil {

    private ThreadUtil() {
    }

    /**
     * Runs the task on the main thread, later in its queue.
     */
    public static void runOnUIThread(Runnable task) {
        // Posts even when already on the main thread, so the task never runs inline. It runs after
        // the current work.
        new Handler(Looper.getMainLooper()).post(task);
    }
}
