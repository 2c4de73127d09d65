package com.cashfree.pg.cf_analytics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.cashfree.pg.base.Callback;
import com.cashfree.pg.cf_analytics.crash.ExceptionRecord;
import com.cashfree.pg.cf_analytics.database.DatabaseHelper;
import com.cashfree.pg.cf_analytics.database.PaymentEventRecord;
import com.cashfree.pg.cf_analytics.database.UserEventRecord;
import com.cashfree.pg.cf_analytics.event.AnalyticsEvent;
import com.cashfree.pg.cf_analytics.event.AnalyticsEventData;
import com.cashfree.pg.cf_analytics.handler.RequestDispatcher;
import com.cashfree.pg.cf_analytics.network.request.RequestFactory;
import com.cashfree.pg.network.NetworkChecks;
import com.cashfree.pg.network.NetworkUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Filter class for incoming events
 * Singleton
 */
public final class AnalyticsManager {

    private final AnalyticsStore dataStore;
    private final SaveCallback deleteCallback;
    private final NetworkChecks networkCheck;
    private final boolean reportingEnabled;
    private final EventQueue eventQueue;
    private final ExecutorService executor;
    private final Context context;
    private boolean subscriberEnabled;
    private String sessionId;

    /**
     * Both flags come from the app manifest metadata; a missing package or metadata leaves
     * reporting and the subscriber off.
     */
    private AnalyticsManager(Context context, AnalyticsStore dataStore, EventQueue eventQueue) {
        this.eventQueue = eventQueue;
        this.dataStore = dataStore;
        this.context = context;
        this.executor = Executors.newSingleThreadExecutor();
        // Dispatched events are removed from storage through this callback once sent.
        deleteCallback = dataStore::deletePaymentEvent;
        networkCheck = () -> isNetworkAvailable(context);
        boolean coreReportingEnabled = false;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData != null ? ai.metaData : Bundle.EMPTY;
            coreReportingEnabled = bundle.getBoolean("cashfree_pg_core_reporting_enabled", false);
            subscriberEnabled = bundle.getBoolean("cashfree_custom_analytics_subscriber_enabled", false);
        } catch (PackageManager.NameNotFoundException ignored) {
            subscriberEnabled = false;
        }
        reportingEnabled = coreReportingEnabled;
    }

    /**
     * @return the singleton instance, or null before {@link #initialize(Context)} has run
     */
    public static AnalyticsManager getInstance() {
        return instance;
    }


    /**
     * Each call builds a fresh store and queue and replaces the previous instance.
     */
    public synchronized static void initialize(Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        ExecutorService dbExecutor = Executors.newSingleThreadExecutor();
        AnalyticsStore analyticsStore = new AnalyticsStore(dbHelper, dbExecutor);
        EventQueue eventQueue = new EventQueue();
        instance = new AnalyticsManager(context, analyticsStore, eventQueue);
    }

    @SuppressLint("StaticFieldLeak")
    private static AnalyticsManager instance;

    private static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    private void enqueueEvent(String eventName, Map<String, String> params) {
        eventQueue.enqueue(eventName, params);
    }

    /**
     * Stored events are kept when sending fails, so a later sync retries them.
     */
    private void deleteIfSaved(PaymentEventRecord paymentEventRecord, Boolean saved) {
        if (saved) {
            deleteCallback.onEventSaved(paymentEventRecord);
        }
    }

    /**
     * Each stored event is sent separately, and its network work runs on the database executor.
     */
    private void sendEventBatch(List<PaymentEventRecord> paymentEventRecords) {
        if (paymentEventRecords.size() > 0) {
            for (PaymentEventRecord eventRecord : paymentEventRecords) {
                RequestDispatcher.create(RequestFactory.create(eventRecord, eventRecord.getId(), context),
                        dataStore.getExecutor(), networkCheck,
                        success -> deleteIfSaved(eventRecord, success)).dispatch(eventRecord.getId());
            }
        }
    }

    private void loadStoredEvents() {
        dataStore.loadPaymentEventsAsync(this::sendEventBatch);
    }

    private void recordEventAsync(@NonNull String eventName, Map<String, String> params) {
        executor.execute(() -> enqueueEvent(eventName, params));
    }

    /**
     * Record (save) event data.
     *
     * @param eventName should be a simple string describing the event to be recorded.
     * @param screenName is the name of the screen the event was raised on
     * @param params are the params, String, String. May be null
     */
    public void trackEvent(@NonNull String eventName, @NonNull String screenName, Map<String, String> params) {
        // With reporting off, nothing is queued or stored.
        if (this.reportingEnabled) {
            // Only names starting with cfevent_ reach the subscriber queue, stamped with the
            // creation time in milliseconds.
            if (this.subscriberEnabled && eventName.startsWith("cfevent_")) {
                if (params == null) {
                    // A null map is replaced so the timestamp can be added; the same map then also
                    // goes into storage.
                    params = new HashMap<>();
                }
                params.put("event_created_at_ms", String.valueOf(Calendar.getInstance().getTimeInMillis()));
                recordEventAsync(eventName, params);
            }
            AnalyticsEvent event = new AnalyticsEvent(eventName, params, screenName, context);
            dataStore.saveUserEvent(UserEventRecord.fromEvent(event));
        }
    }

    public void recordCrash(ExceptionRecord record) {
        recordCrashAndRun(record, null);
    }

    public void recordCrashAndRun(ExceptionRecord record, Runnable onExit) {
        if (this.reportingEnabled) {
            dataStore.saveUserException(record, onExit);
        }
    }

    /**
     * Record (save) analytics data.
     *
     * @param data should be an AnalyticsEventData that will be recorded into the database.
     */
    public void saveEvent(AnalyticsEventData data) {
        if (this.reportingEnabled) {
            dataStore.savePaymentEvent(PaymentEventRecord.fromEventData(data));
        }
    }

    /**
     * Clear all stored payment events from all accessible tables.
     *
     */
    public void clearStoredData() {
        if (this.reportingEnabled) {
            this.dataStore.getExecutor().execute(this.dataStore::clearAll);
        }
    }

    /**
     * Callback to test whether or not there are payment events that have not been sent yet.
     *
     * @param callback the method to call when the check has been completed.
     */
    public void hasStoredEvents(final Callback<Boolean> callback) {
        if (this.reportingEnabled) {
            this.dataStore.checkPaymentEventsAsync(callback);
        } else {
            // With reporting off nothing is stored or sent, so the answer is no.
            callback.onResult(false);
        }
    }

    /**
     * Send all analytics data stored in the database from previous sessions.
     */
    public void syncStoredEvents() {
        if (this.reportingEnabled) {
            // Loading runs on the manager's executor, which then posts the batch send.
            executor.execute(this::loadStoredEvents);
        }
    }

    /**
     * The session id becomes the id under which crash records are stored.
     */
    public void enableCrashReporting(String sessionId) {
        this.sessionId = sessionId;
        if (this.reportingEnabled) {
            CrashHandler.getInstance().enable(sessionId);
        }
    }

    public void disableCrashReporting() {
        if (this.reportingEnabled) {
            CrashHandler.getInstance().disable();
        }
    }

    /**
     * The id user events are stored under: the session id crash reporting was enabled with.
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Hands the subscriber to the queue, which delivers the events it buffered. The listener is
     * held weakly, so the caller keeps it.
     */
    public void setEventListener(EventListener listener) {
        executor.execute(() -> eventQueue.setListener(listener));
    }

    interface SaveCallback {
        void onEventSaved(PaymentEventRecord record);
    }
}
