/*
 * Robolectric tests of AnalyticsManager that read its SQLite tables directly: events tracked under
 * a session, buffered events reaching a later listener, clearing, the reporting-off meta-data
 * switch, syncing to a stub server on port 8089, and storing uncaught crashes. The manager works
 * on its own threads, so the presence of rows is awaited with TestSupport.await, while their
 * absence is checked after a fixed sleep.
 */
package com.cashfree.pg.cf_analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import com.cashfree.pg.TestSupport;
import com.cashfree.pg.cf_analytics.database.DatabaseHelper;
import com.cashfree.pg.cf_analytics.event.AnalyticsEventData;
import stubs.StubServer;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {

    /** Installed before the crash handler exists (only this class enables crash reporting), so that it
     * becomes the handler the crash handler hands on to. */
    static final List<Throwable> previousHandlerGot = new CopyOnWriteArrayList<>();

    static {
        // Records each throwable that reaches it, so tests can read the latest one.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> previousHandlerGot.add(e));
    }

    private Context context;
    private AnalyticsManager manager;
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // A separate readable connection to the manager's database, used only to count rows.
        db = new DatabaseHelper(context).getReadableDatabase();
        AnalyticsManager.initialize(context);
        manager = AnalyticsManager.getInstance();
    }

    private long rows(String table, String id) {
        // Counts the rows of the table whose _id matches, which is a session or payment id.
        return DatabaseUtils.queryNumEntries(db, table, "_id = ?", new String[]{id});
    }

    private boolean hasStored() throws InterruptedException {
        BlockingQueue<Boolean> answer = new ArrayBlockingQueue<>(1);
        manager.hasStoredEvents(answer::add);
        // Waits up to 5 seconds; a timeout yields null, and unboxing null throws, which fails the
        // test.
        return answer.poll(5, TimeUnit.SECONDS);
    }

    private void savePaymentEvent(String id) {
        manager.saveEvent(new AnalyticsEventData(id, "TEST", "1.0", "android", "req-" + id, "r1", "{}", 1L));
    }

    @Test
    public void trackedEventIsStoredUnderSessionAndBufferedEventsReachLaterListener() throws Exception {
        manager.enableCrashReporting("s1");
        Map<String, String> params = new HashMap<>();
        params.put("payment_mode", "CARD");
        // Both events are stored under s1, but only the cfevent_ one is expected at the listener
        // later.
        manager.trackEvent("cfevent_checkout_open", "checkout", params);
        manager.trackEvent("internal_event", "checkout", null);
        TestSupport.await(() -> rows("USER_EVENT", "s1") == 2);

        List<String> got = new CopyOnWriteArrayList<>();
        // Records the name, the payment_mode parameter, and whether event_created_at_ms was added.
        EventListener listener = (name, p) -> got.add(name + " " + p.get("payment_mode") + " " + p.containsKey("event_created_at_ms"));
        manager.setEventListener(listener);
        // Setting the listener is expected to hand over the one buffered cfevent_ event.
        TestSupport.await(() -> got.size() == 1);
        manager.trackEvent("cfevent_pay", "checkout", null);
        TestSupport.await(() -> got.size() == 2);
        // The event tracked after the listener was set has no parameters, hence null.
        assertEquals("[cfevent_checkout_open CARD true, cfevent_pay null true]", got.toString());
    }

    @Test
    public void storedEventsAreClearedAndNothingIsStoredWithReportingOff() throws Exception {
        savePaymentEvent("p1");
        assertTrue(hasStored());
        manager.enableCrashReporting("p1");
        manager.trackEvent("cfevent_x", "s", null);
        manager.clearStoredData();
        // clearStoredData is expected to empty both the payment and the user event tables.
        TestSupport.await(() -> DatabaseUtils.queryNumEntries(db, "PAYMENT_EVENT")
                + DatabaseUtils.queryNumEntries(db, "USER_EVENT") == 0);

        // With the manifest flag set to false and initialize called again, the save,
        // crash-reporting and track calls for p2 should store nothing.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putBoolean("cashfree_pg_core_reporting_enabled", false);
        AnalyticsManager.initialize(context);
        AnalyticsManager.getInstance().saveEvent(new AnalyticsEventData("p2", "T", "1", "a", "r", "r", "{}", 1L));
        AnalyticsManager.getInstance().enableCrashReporting("p2");
        AnalyticsManager.getInstance().trackEvent("cfevent_x", "s", null);
        // With the meta-data bundle removed entirely, a further save for p2 must also store
        // nothing.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = null;
        AnalyticsManager.initialize(context);
        AnalyticsManager.getInstance().saveEvent(new AnalyticsEventData("p2", "T", "1", "a", "r", "r", "{}", 1L));
        // Absence cannot be awaited, so background writes get half a second before the rows are
        // counted.
        Thread.sleep(500);
        assertEquals(0, rows("PAYMENT_EVENT", "p2") + rows("USER_EVENT", "p2"));
    }

    @Test
    public void syncPostsEachPaymentEventWithItsUserEventsAndDeletesOnlyAfterAcceptance() throws Exception {
        savePaymentEvent("p1");
        manager.enableCrashReporting("p1");
        manager.trackEvent("cfevent_pay", "checkout", null);
        TestSupport.await(() -> rows("USER_EVENT", "p1") == 1);

        // Nothing listens on port 8089 yet, so the upload fails and the payment event must stay
        // stored.
        manager.syncStoredEvents(); // no server yet
        Thread.sleep(1000);
        assertEquals(1, rows("PAYMENT_EVENT", "p1"));

        StubServer server = new StubServer(8089, Paths.get("stubs/images"));
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
            // With no active network, sync must send nothing.
            shadowOf(cm).setActiveNetworkInfo(null);
            manager.syncStoredEvents();
            Thread.sleep(1000);
            assertTrue(server.received.isEmpty());

            // Restoring the saved network info lets the next sync go out.
            shadowOf(cm).setActiveNetworkInfo(connected);
            manager.syncStoredEvents();
            // Both rows go only after the server has received the post.
            TestSupport.await(() -> rows("PAYMENT_EVENT", "p1") + rows("USER_EVENT", "p1") == 0);
            // The first body carries the payment id and its user events under user_events.
            JSONObject sent = server.received.get(0);
            assertEquals("p1", sent.getString("id"));
            assertEquals("cfevent_pay", sent.getJSONArray("user_events").getJSONObject(0).getString("name"));
        } finally {
            // Stopped in finally, so port 8089 is freed even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void uncaughtLibraryCrashIsStoredUnderSessionAndHandedOn() throws Exception {
        manager.enableCrashReporting("c1");
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom", new IllegalArgumentException("root"));
        });
        thread.start();
        // The uncaught exception handler runs on the dying thread, so it has finished by the time
        // join returns.
        thread.join();
        TestSupport.await(() -> rows("USER_EXCEPTION", "c1") == 1);
        try (android.database.Cursor row = db.rawQuery(
                "SELECT exception_culprit, exception_values FROM USER_EXCEPTION WHERE _id = ?", new String[]{"c1"})) {
            row.moveToFirst();
            // The culprit names the frame that threw: this test class, in its lambda.
            assertTrue(row.getString(0), row.getString(0).matches(
                    "com\\.cashfree\\.pg\\.cf_analytics\\.AnalyticsManagerTest in lambda\\$.*"));
            org.json.JSONArray values = new org.json.JSONArray(row.getString(1));
            // Entry 1 of exception_values is the cause, "root", and it is marked as the culprit.
            assertEquals("root", values.getJSONObject(1).getString("value"));
            assertTrue(values.getJSONObject(1).getBoolean("culprit"));
        }
        // The top-level exception is still handed on to the previous handler.
        assertEquals("boom", previousHandlerGot.get(previousHandlerGot.size() - 1).getMessage());

        manager.disableCrashReporting();
        thread = new Thread(() -> { throw new IllegalStateException("after"); });
        thread.start();
        thread.join();
        // After disableCrashReporting, crashes still reach the previous handler but add no row.
        assertEquals("after", previousHandlerGot.get(previousHandlerGot.size() - 1).getMessage());
        Thread.sleep(300);
        assertEquals(1, rows("USER_EXCEPTION", "c1"));
    }
}
