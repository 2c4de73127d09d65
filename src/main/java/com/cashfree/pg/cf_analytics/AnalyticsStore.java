/*
 * Persists analytics in three SQLite tables: PAYMENT_EVENT, USER_EVENT and USER_EXCEPTION. User
 * events and exceptions are linked to a payment event by sharing its _id. The public save, check
 * and load methods post their work to the supplied executor and return at once; load and check
 * report back through a Callback on that executor's thread. clearAll and deletePaymentEvent
 * instead run on the calling thread, delete rows across all three tables, and then close the
 * database.
 */
package com.cashfree.pg.cf_analytics;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.cashfree.pg.base.Callback;
import com.cashfree.pg.base.logger.Logger;
import com.cashfree.pg.base.util.StringUtils;
import com.cashfree.pg.cf_analytics.crash.ExceptionRecord;
import com.cashfree.pg.cf_analytics.database.DatabaseHelper;
import com.cashfree.pg.cf_analytics.database.PaymentEventRecord;
import com.cashfree.pg.cf_analytics.database.UserEventRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

final class AnalyticsStore {

    /**
     * Every asynchronous operation in this class runs here, and getExecutor exposes it. Callers
     * can therefore queue deletes and request callbacks on the same executor as the writes.
     */
    private final ExecutorService executor;
    private final DatabaseHelper dbHelper;

    public AnalyticsStore(DatabaseHelper dbHelper, ExecutorService executor) {
        this.dbHelper = dbHelper;
        this.executor = executor;
    }

    /**
     * Returns the rows whose _id equals the given payment event id, oldest first. If a column is
     * missing, getColumnIndexOrThrow throws IllegalArgumentException; the exception is logged, and
     * the rows read before it are returned.
     */
    private List<UserEventRecord> queryUserEvents(String id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String where = "_id = ?";
        String[] whereArgs = new String[]{id};
        String defaultOrder = "timestamp ASC";
        // Passing null for the column list selects every column.
        Cursor cursor = db.query("USER_EVENT", null, where, whereArgs, null, null, defaultOrder);
        List<UserEventRecord> userEvents = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                userEvents.add(new UserEventRecord(cursor.getString(cursor.getColumnIndexOrThrow("_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("name")),
                        cursor.getString(cursor.getColumnIndexOrThrow("network_type")),
                        cursor.getString(cursor.getColumnIndexOrThrow("free_ram")),
                        cursor.getString(cursor.getColumnIndexOrThrow("extra_params")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"))
                ));
            }
        } catch (IllegalArgumentException e) {
            Logger.getInstance()
                    .warn("CFAnalyticsDatabase", "Handled Gracefully, message: " + e.getMessage());
        } finally {
            // Closing in finally releases the cursor even when reading a column fails.
            cursor.close();
        }
        return userEvents;
    }

    /**
     * Works like queryUserEvents, but reads the USER_EXCEPTION rows linked to a payment event.
     */
    private ArrayList<ExceptionRecord> queryUserExceptions(String id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String where = "_id = ?";
        String[] whereArgs = new String[]{id};
        String defaultOrder = "timestamp ASC";
        Cursor cursor = db.query("USER_EXCEPTION", null, where, whereArgs, null, null, defaultOrder);
        ArrayList<ExceptionRecord> exceptions = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                exceptions.add(new ExceptionRecord(cursor.getString(cursor.getColumnIndexOrThrow("_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("exception_values")),
                        cursor.getString(cursor.getColumnIndexOrThrow("exception_level")),
                        cursor.getString(cursor.getColumnIndexOrThrow("exception_culprit")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"))
                ));
            }
        } catch (IllegalArgumentException e) {
            Logger.getInstance()
                    .warn("CFAnalyticsDatabase", "Handled Gracefully, message: " + e.getMessage());
        } finally {
            cursor.close();
        }
        return exceptions;
    }

    /**
     * Only the _id column is fetched, because the caller just needs to know whether any row
     * matches.
     */
    private boolean paymentEventExists(SQLiteDatabase db, String id) {
        String where = "_id = ?";
        String[] whereArgs = new String[]{id};
        Cursor cursor = db.query("PAYMENT_EVENT", new String[]{"_id"}, where,
                whereArgs, null, null, null);
        boolean paymentEventExists = cursor.getCount() > 0;
        cursor.close();
        return paymentEventExists;
    }


    private void insertUserEvent(final UserEventRecord event) {
        // A record with a blank id is dropped silently, because every lookup and delete in this
        // class goes by _id.
        if (StringUtils.isBlank(event.getId())) return;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // value pair
        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", event.getId());
        contentValues.put("name", event.getName());
        contentValues.put("network_type", event.getNetworkType());
        contentValues.put("free_ram", event.getFreeRam());
        contentValues.put("extra_params", event.getExtraParams());
        contentValues.put("timestamp", event.getTimestamp());
        // db insert
        db.insert("USER_EVENT", null, contentValues);
    }

    /**
     * Inserts an exception row and then runs onExit on the executor thread. When the id is blank,
     * the early return means onExit is not run.
     */
    private void insertUserException(final ExceptionRecord exceptionEvent, Runnable onExit) {
        if (StringUtils.isBlank(exceptionEvent.getId())) return;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // value pair
        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", exceptionEvent.getId());
        contentValues.put("exception_level", exceptionEvent.getExceptionLevel());
        contentValues.put("exception_culprit", exceptionEvent.getExceptionCulprit());
        contentValues.put("timestamp", exceptionEvent.getTimestamp());
        contentValues.put("exception_values", exceptionEvent.getExceptionValues());

        // db insert
        db.insert("USER_EXCEPTION", null, contentValues);

        // onExit runs only after the insert call has returned, so any follow-up work comes after
        // the write.
        if (onExit != null) {
            onExit.run();
        }
    }

    private void insertPaymentEvent(final PaymentEventRecord eventData) {
        // Blank ids are skipped, as for user events.
        if (StringUtils.isBlank(eventData.getId())) return;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // skip ids that are already stored
        if (paymentEventExists(db, eventData.getId())) {
            return;
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", eventData.getId());
        contentValues.put("environment", eventData.getEnvironment());
        contentValues.put("sdk_version", eventData.getSdkVersion());
        contentValues.put("release_version", eventData.getReleaseVersion());
        contentValues.put("source", eventData.getSource());
        contentValues.put("request_id", eventData.getRequestId());
        contentValues.put("contexts", eventData.getContexts());
        contentValues.put("timestamp", eventData.getTimestamp());
        // db insert
        db.insert("PAYMENT_EVENT", null, contentValues);
    }

    /**
     * Counts every row in PAYMENT_EVENT and reports true when at least one exists. It runs on the
     * executor, so the callback fires on that thread.
     */
    private void checkPaymentEvents(Callback<Boolean> callback) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        long numRows = DatabaseUtils.queryNumEntries(db, "PAYMENT_EVENT");
        callback.onResult(numRows > 0);
    }

    /**
     * Loads at most 20 payment events, oldest first, and attaches each one's user events and
     * exceptions using two further queries per row. For example, with 35 rows stored, one call
     * returns the 20 oldest; the other 15 come back only on a later call, once the first batch has
     * been deleted.
     */
    private void loadPaymentEvents(Callback<List<PaymentEventRecord>> callback) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String orderBy = "timestamp ASC";
        // This string is passed as the SQL LIMIT clause.
        String limit = " 20";
        // Set columns you want to retrieve (or use null for all)
        Cursor cursor = db.query("PAYMENT_EVENT", null, null, null, null, null,
                orderBy, limit);

        List<PaymentEventRecord> paymentEventRecords = new ArrayList<>();
        // Iterate I/O
        try {
            while (cursor.moveToNext()) {
                PaymentEventRecord eventRecord = new PaymentEventRecord(cursor.getString(cursor.getColumnIndexOrThrow("_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("environment")),
                        cursor.getString(cursor.getColumnIndexOrThrow("sdk_version")),
                        cursor.getString(cursor.getColumnIndexOrThrow("source")),
                        cursor.getString(cursor.getColumnIndexOrThrow("request_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("release_version")),
                        cursor.getString(cursor.getColumnIndexOrThrow("contexts")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"))
                        , null);

                eventRecord.setUserEvents(queryUserEvents(eventRecord.getId()));
                eventRecord.setUserExceptions(queryUserExceptions(eventRecord.getId()));
                paymentEventRecords.add(eventRecord);
            }
        } catch (IllegalArgumentException e) {
            // On a missing column, the events read so far are kept, and the callback still
            // receives them.
            Logger.getInstance()
                    .warn("CFAnalyticsDatabase", "Handled Gracefully, message: " + e.getMessage());
        } finally {
            cursor.close();
        }

        // The callback is always invoked, with an empty list when nothing is stored.
        callback.onResult(paymentEventRecords);
    }

    /**
     * This returns immediately; the insert happens later on the executor, in the order the calls
     * were submitted to it.
     */
    public void saveUserEvent(UserEventRecord event) {
        executor.execute(() -> insertUserEvent(event));
    }

    /**
     * onExit is handed along and runs after the insert, on the executor.
     */
    public void saveUserException(ExceptionRecord exceptionEvent, Runnable onExit) {
        executor.execute(() -> insertUserException(exceptionEvent, onExit));
    }

    /**
     * A payment event whose id is already stored is ignored when the queued insert runs.
     */
    public void savePaymentEvent(PaymentEventRecord eventData) {
        executor.execute(() -> insertPaymentEvent(eventData));
    }

    /**
     * The row count is checked on the executor, and the answer goes to the callback.
     */
    public void checkPaymentEventsAsync(Callback<Boolean> callback) {
        executor.execute(() -> checkPaymentEvents(callback));
    }

    /**
     * Runs on the calling thread. It empties all three tables and then closes the database handle.
     */
    public void clearAll() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("PAYMENT_EVENT", null, null);
        db.delete("USER_EVENT", null, null);
        db.delete("USER_EXCEPTION", null, null);
        db.close();
    }

    /**
     * Removes the payment event and every user event and exception sharing its id, then closes the
     * database. It runs on the caller's thread.
     */
    public void deletePaymentEvent(PaymentEventRecord paymentEvent) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String where = "_id = ?";
        String[] whereArgs = new String[]{paymentEvent.getId()};
        // Delete the payment event with its user events and exceptions
        db.delete("PAYMENT_EVENT", where, whereArgs);
        db.delete("USER_EVENT", where, whereArgs);
        db.delete("USER_EXCEPTION", where, whereArgs);
        db.close();
    }

    /**
     * Posts the 20-row load to the executor, and the result goes to the callback.
     */
    public void loadPaymentEventsAsync(Callback<List<PaymentEventRecord>> callback) {
        executor.execute(() -> loadPaymentEvents(callback));
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
