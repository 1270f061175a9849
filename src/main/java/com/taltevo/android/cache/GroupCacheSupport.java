/*
 * Reads and writes cached groups through the cache content provider's CONTENT_NGROUP table. Each
 * group is stored as Gson JSON, keyed by its id as a decimal string.
 */
package com.taltevo.android.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.google.gson.Gson;
import com.taltevo.android.cache.provider.CacheDBHelper;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.cache.provider.CacheProvider.CacheUri;
import com.taltevo.rest.group.GroupDTO;

/**
 * The current user's cached groups, through CacheProvider: each group is stored as JSON under its
 * id.
 */
public class GroupCacheSupport {

    private static final Gson GSON = new Gson();

    private static final String SELECTION_KEY = CacheDBHelper.COLUMN_CACHE_KEY + " = ?";

    /** The cached group, or null when it is not cached. */
    public static GroupDTO getByGroupId(Context context, long groupId) {
        // Only the json column is asked for, so getString(0) below reads it. A group id 5 becomes
        // the selection cache_key = '5'.
        Cursor cursor = context.getContentResolver().query(CacheUri.CONTENT_NGROUP,
                new String[]{CacheDBHelper.COLUMN_JSON}, SELECTION_KEY, new String[]{String.valueOf(groupId)}, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first matching row is parsed; no row gives null, like a null cursor.
            return cursor.moveToFirst() ? GSON.fromJson(cursor.getString(0), GroupDTO.class) : null;
        } finally {
            cursor.close();
        }
    }

    /** Replaces the group's cached row in one step. */
    public static void update(Context context, GroupDTO group) {
        // The key must be built exactly as getByGroupId builds it, String.valueOf of the id, or
        // the row is never found again.
        String key = String.valueOf(group.getId());
        ContentValues values = new ContentValues();
        values.put(CacheDBHelper.COLUMN_CACHE_KEY, key);
        values.put(CacheDBHelper.COLUMN_JSON, GSON.toJson(group));

        Bundle extras = new Bundle();
        extras.putParcelable("uri", CacheUri.CONTENT_NGROUP);
        extras.putString("selection", SELECTION_KEY);
        extras.putStringArray("selectionArgs", new String[]{key});
        extras.putParcelableArray("contentValues", new ContentValues[]{values});
        // FUNCTION_CACHE gets the rows to drop by selection and the rows to write in one call, so
        // the old row for this key is replaced rather than duplicated; the provider test checks
        // that every matching row goes.
        context.getContentResolver().call(CacheUri.CONTENT_NGROUP, CacheProvider.FUNCTION_CACHE, null, extras);
    }
}
