/*
 * Acts as the process-wide uncaught-exception handler. When enabled with an id, it walks the cause
 * chain of each crash and builds one list of stack frames per cause. If any frame belongs to a
 * class whose name contains "com.cashfree.pg", it stores a fatal ExceptionRecord through
 * AnalyticsManager. In every case it then passes the crash to the handler that was installed
 * before it. The single instance is created, and installs itself, on the first getInstance call.
 */
package com.cashfree.pg.cf_analytics;

import androidx.annotation.NonNull;

import com.cashfree.pg.base.JsonConvertible;
import com.cashfree.pg.cf_analytics.crash.ExceptionLevel;
import com.cashfree.pg.cf_analytics.crash.ExceptionRecord;
import com.cashfree.pg.cf_analytics.crash.StackFrameInfo;
import com.cashfree.pg.cf_analytics.crash.ThrowableInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler defaultHandler;
    private boolean crashReportingEnabled = false;
    private String appId;
    /**
     * Installs this handler as the default uncaught exception handler.
     */
    private CrashHandler() {
        // The previous handler is captured before this one replaces it, so crashes can still be
        // forwarded to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Records uncaught exceptions that pass through SDK code, then hands them on.
     */
    @Override
    public void uncaughtException(@NonNull Thread t, @NonNull Throwable e) {
        if (crashReportingEnabled) {
            long threadId = t.getId();
            List<ThrowableInfo> throwables = new ArrayList<>();
            boolean culprit = false;
            // Throwables are collected outermost first, so the innermost cause ends up last in the
            // list.
            for (Throwable cause = e; cause != null; cause = cause.getCause()) {
                ArrayList<StackFrameInfo> stackframes = new ArrayList<>();
                for (StackTraceElement element : cause.getStackTrace()) {
                    StackFrameInfo info = new StackFrameInfo(element.getMethodName(),
                            element.getClassName(),
                            element.getFileName(),
                            element.getFileName(),
                            element.getLineNumber());
                    // A frame counts as SDK code when its class name contains the package string.
                    // One such frame anywhere in the chain is enough to record the crash.
                    if (info.getClassName().contains("com.cashfree.pg")) {
                        info.setInApp(true);
                        culprit = true;
                    }
                    stackframes.add(info);
                }
                // Stack traces list the throwing frame first; reversing puts it last. For example,
                // frames [a.throwIt, b.call, c.main] become [c.main, b.call, a.throwIt].
                Collections.reverse(stackframes);
                ThrowableInfo throwableInfo = new ThrowableInfo(cause.getClass().getSimpleName(),
                        cause.getMessage(),
                        cause.getClass().getPackage() != null ? cause.getClass().getPackage().getName() : "unknown",
                        stackframes, threadId);
                throwables.add(throwableInfo);
            }
            // A record is written only when SDK code appears in the chain and enable has set an
            // id.
            if (culprit) {
                if (appId != null) {
                    // The innermost cause is the last entry, and it is flagged as the culprit
                    int originalCause = throwables.size() - 1;
                    throwables.get(originalCause).setCulprit(true);
                    ExceptionRecord exceptionRecord = new ExceptionRecord(appId,
                            toJsonArray(throwables).toString(),
                            ExceptionLevel.fatal.name(),
                            describeCulprit(throwables.get(originalCause)),
                            System.currentTimeMillis());
                    AnalyticsManager.getInstance().recordCrash(exceptionRecord);
                }
            }
        }

        // Hand over to the previous default handler
        delegateToDefault(t, e);
    }

    private void delegateToDefault(@NonNull Thread t, @NonNull Throwable e) {
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        } else {
            // With no previous handler to forward to, the process exits with status 10.
            System.exit(10);
        }
    }

    /**
     * Uses the last frame, which after the reversal is the throwing frame. For the example above
     * this gives "a in throwIt".
     */
    private String describeCulprit(ThrowableInfo culprit) {
        StackFrameInfo info = culprit.getStackFrames()
                .get(culprit.getStackFrames().size() - 1);
        return info.getClassName() + " in " + info.getMethodName();
    }

    public static CrashHandler getInstance() {
        return InstanceHolder.instance;
    }

    private JSONArray toJsonArray(List<ThrowableInfo> throwables) {
        JSONArray jsonArray = new JSONArray();
        if (throwables != null) {
            for (JsonConvertible convertible : throwables) {
                jsonArray.put(convertible.toJSON());
            }
        }
        return jsonArray;
    }

    /**
     * Turns recording on and sets the id used as the record's _id, which links the crash to stored
     * events.
     */
    public void enable(String appId) {
        crashReportingEnabled = true;
        this.appId = appId;
    }

    /**
     * Clearing the id also stops recording, because the appId null check guards the write.
     */
    public void disable() {
        crashReportingEnabled = false;
        appId = null;
    }

    /**
     * The holder class is initialised on the first getInstance call. Class initialisation creates
     * and installs the handler exactly once, even across threads.
     */
    private static class InstanceHolder {
        private static final CrashHandler instance = new CrashHandler();
    }
}
