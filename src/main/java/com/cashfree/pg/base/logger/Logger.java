/*
 * Holds one shared logger that forwards messages to android.util.Log: log writes at debug level
 * and warn writes at warning level.
 */
package com.cashfree.pg.base.logger;

import android.util.Log;

/**
 * The library's log, written to android.util.Log.
 */
public final class Logger {

    private static final Logger instance = new Logger();

    private Logger() {
    }

    public static Logger getInstance() {
        return instance;
    }

    public void log(String tag, String message) {
        Log.d(tag, message);
    }

    public void warn(String tag, String message) {
        Log.w(tag, message);
    }
}
