/*
 * Creates the cache database, with one table for each CacheProvider item. The tables are made by
 * looping over CacheProvider.sItems, so they share one layout.
 */
package com.taltevo.android.cache.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * The cache's database: one table for each item that CacheProvider serves, all with the same
 * columns. A row holds a cached object as JSON under its key, for one user.
 */
public class CacheDBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "cache.db";
    private static final int DATABASE_VERSION = 1;

    public static final String COLUMN_CACHE_KEY = "cache_key";
    public static final String COLUMN_JSON = "json";

    /**
     * One helper for the process, built from the application context so that no activity is held
     * by the static field.
     */
    private static CacheDBHelper sInstance;

    public static synchronized CacheDBHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CacheDBHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    private CacheDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the database file is first made, so the set of tables is fixed
        // then. login_account holds the uid of the user who wrote the row, as the provider test
        // reads back 42 for user 42.
        for (CacheProvider.ProviderItem item : CacheProvider.sItems) {
            db.execSQL("CREATE TABLE " + item.tableName + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "login_account INTEGER, "
                    + "table_version INTEGER, "
                    + COLUMN_CACHE_KEY + " TEXT, "
                    + COLUMN_JSON + " TEXT)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }
}
