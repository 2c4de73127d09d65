package com.cashfree.pg.image_caching.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cashfree.pg.base.Callback;

import java.util.concurrent.ExecutorService;

/**
 * Image bytes by URL with the time, in seconds, they were stored; all work runs on the executor,
 * which image downloads use too.
 */
public class ImageDatabase extends SQLiteOpenHelper {

    /** Entries older than this, in seconds, are removed by clearExpired. */
    public static final long MAX_AGE_SECONDS = 7 * 24 * 60 * 60;

    private final ExecutorService executor;

    public ImageDatabase(Context context, ExecutorService executor) {
        // This is version 1; raising it runs onUpgrade, which changes nothing.
        super(context, "cf_image_cache.db", null, 1);
        this.executor = executor;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // url is the primary key, so store's CONFLICT_REPLACE overwrites the existing row for that
        // URL.
        db.execSQL("CREATE TABLE IMAGE (url TEXT PRIMARY KEY, content BLOB NOT NULL, stored_at INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // only version 1 exists
    }

    /**
     * Answers on the executor with the stored bytes, or null.
     */
    public void retrieve(String url, Callback<byte[]> callback) {
        executor.execute(() -> {
            byte[] content = null;
            // try-with-resources closes the cursor before the callback runs.
            try (Cursor cursor = getReadableDatabase().query("IMAGE", new String[]{"content"},
                    "url = ?", new String[]{url}, null, null, null)) {
                if (cursor.moveToFirst()) {
                    content = cursor.getBlob(0);
                }
            }
            // Runs on the executor thread, not the caller's; null means there is no row for the
            // URL.
            callback.onResult(content);
        });
    }

    /**
     * Keeps these bytes for the URL, replacing older ones.
     */
    public void store(String url, byte[] content, long storedAtSeconds) {
        // The values are built on the caller's thread, but the write happens later on the
        // executor.
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("content", content);
        values.put("stored_at", storedAtSeconds);
        executor.execute(() -> getWritableDatabase()
                .insertWithOnConflict("IMAGE", null, values, SQLiteDatabase.CONFLICT_REPLACE));
    }

    public void clearExpired() {
        // The cutoff is taken when this is called, not when the delete runs. For example, now =
        // 1,000,000 s gives a cutoff of 1,000,000 − 604,800 = 395,200.
        long oldest = System.currentTimeMillis() / 1000 - MAX_AGE_SECONDS;
        executor.execute(() -> getWritableDatabase()
                .delete("IMAGE", "stored_at < ?", new String[]{String.valueOf(oldest)}));
    }

    /**
     * What image requests are sent with: this database's executor.
     */
    public ExecutorService getHttpClient() {
        // This is the same executor the database work uses, so downloads and queries share its
        // threads.
        return executor;
    }
}
