/*
 * Exercises CacheProvider through the ContentResolver under Robolectric. It covers reads by table
 * URI, row URI and limit; filtering by the uid kept in LocalPreferences; update and delete with
 * change notifications; the FUNCTION_CACHE call that replaces rows; and getType. Each test starts
 * as user 42, with the draft and neighbor-group tables emptied.
 */
package com.taltevo.android.cache.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import androidx.test.core.app.ApplicationProvider;

import com.taltevo.android.cache.provider.CacheProvider.CacheUri;
import com.taltevo.android.preferences.LocalPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CacheProviderTest {

    /**
     * The same column as CacheDBHelper.COLUMN_CACHE_KEY, written out so the test checks the stored
     * schema.
     */
    private static final String BY_KEY = "cache_key = ?";

    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        resolver = context.getContentResolver();
        // Every test begins as user 42; the provider stamps this uid into login_account on insert,
        // which the FUNCTION_CACHE test reads back.
        setUid(42);
        // The helper is one for the process, so its tables outlive a test.
        SQLiteDatabase db = CacheDBHelper.getInstance(context).getWritableDatabase();
        db.delete("table_draft", null, null);
        db.delete("table_neighbor_group", null, null);
    }

    private void setUid(long uid) {
        // commit writes at once, so the new uid is in place before the next resolver call reads
        // it.
        context.getSharedPreferences(LocalPreferences.PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit().putLong(LocalPreferences.KEY_UID, uid).commit();
    }

    /**
     * Only cache_key and json are given; _id comes from the database and login_account from the
     * provider.
     */
    private static ContentValues row(String key, String json) {
        ContentValues values = new ContentValues();
        values.put("cache_key", key);
        values.put("json", json);
        return values;
    }

    /** The json of the rows that a query gives, in _id order. */
    private List<String> jsons(Uri uri, String where, String... args) {
        List<String> result = new ArrayList<>();
        // Ordering by _id makes the expected lists follow insert order; the cursor is closed by
        // try-with-resources.
        try (Cursor cursor = resolver.query(uri, new String[]{"json"}, where, args, "_id")) {
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
        }
        return result;
    }

    @Test
    public void storedRowsAreReadByTableRowAndLimit() {
        Uri first = resolver.insert(CacheUri.CONTENT_DRAFT, row("a", "1"));
        resolver.insert(CacheUri.CONTENT_DRAFT, row("b", "2"));
        resolver.insert(CacheUri.CONTENT_DRAFT, row("c", "3"));

        // insert returns the table URI with the new row's _id appended, the form ContentUris
        // builds.
        assertEquals(ContentUris.withAppendedId(CacheUri.CONTENT_DRAFT, ContentUris.parseId(first)), first);
        assertEquals(List.of("1", "2", "3"), jsons(CacheUri.CONTENT_DRAFT, null));
        // A row URI narrows the query to that one _id.
        assertEquals(List.of("1"), jsons(first, null));
        // The limit query parameter caps the rows: 2 gives the first two by _id.
        assertEquals(List.of("1", "2"), jsons(CacheUri.CONTENT_DRAFT.buildUpon().appendQueryParameter("limit", "2").build(), null));

        // The count is of the rows written, without the null entry.
        assertEquals(2, resolver.bulkInsert(CacheUri.CONTENT_NGROUP, new ContentValues[]{row("x", "8"), null, row("y", "9")}));
        // bulkInsert wrote to the neighbor-group table, which stays apart from the drafts.
        assertEquals(List.of("8", "9"), jsons(CacheUri.CONTENT_NGROUP, null));
    }

    @Test
    public void rowsBelongToTheirUser() {
        Uri row = resolver.insert(CacheUri.CONTENT_DRAFT, row("a", "mine"));

        setUid(7);
        // After the switch to uid 7, the row written for 42 is hidden both by table URI and by row
        // URI.
        assertEquals(List.of(), jsons(CacheUri.CONTENT_DRAFT, null));
        assertEquals(List.of(), jsons(row, null));
        // An OR in the caller's selection stays inside the user filter.
        assertEquals(List.of(), jsons(CacheUri.CONTENT_DRAFT, "cache_key = 'a' OR 1 = 1"));
        // An update through the row URI changes nothing for another user, so the count is 0.
        assertEquals(0, resolver.update(row, row("a", "theirs"), null, null));
        // The same OR selection deletes nothing, so the row survives, as the read back under 42
        // shows.
        assertEquals(0, resolver.delete(CacheUri.CONTENT_DRAFT, "cache_key = 'a' OR 1 = 1", null));

        setUid(42);
        assertEquals(List.of("mine"), jsons(row, null));
    }

    @Test
    public void updateAndDeleteByTableAndRowNotifyObservers() {
        final List<Uri> notified = new ArrayList<>();
        // notifyForDescendants is true, so changes on row URIs under the draft table are heard as
        // well.
        resolver.registerContentObserver(CacheUri.CONTENT_DRAFT, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                notified.add(uri);
            }
        });
        Uri a = resolver.insert(CacheUri.CONTENT_DRAFT, row("a", "1"));
        resolver.insert(CacheUri.CONTENT_DRAFT, row("b", "2"));
        resolver.insert(CacheUri.CONTENT_DRAFT, row("c", "3"));
        // Inserts notify too; clearing the list leaves only the four update and delete
        // notifications to compare.
        notified.clear();

        assertEquals(1, resolver.update(CacheUri.CONTENT_DRAFT, row("b", "20"), BY_KEY, new String[]{"b"}));
        assertEquals(1, resolver.update(a, row("a", "10"), null, null));
        assertEquals(List.of("10", "20", "3"), jsons(CacheUri.CONTENT_DRAFT, null));

        assertEquals(1, resolver.delete(CacheUri.CONTENT_DRAFT, BY_KEY, new String[]{"c"}));
        assertEquals(1, resolver.delete(a, null, null));
        assertEquals(List.of("20"), jsons(CacheUri.CONTENT_DRAFT, null));
        // A change selected over the table notifies the table URI, and a change through a row URI
        // notifies that row URI, in call order.
        assertEquals(List.of(CacheUri.CONTENT_DRAFT, a, CacheUri.CONTENT_DRAFT, a), notified);
    }

    @Test
    public void functionCacheReplacesTheSelectedRowsInOneStep() {
        resolver.insert(CacheUri.CONTENT_NGROUP, row("g", "old1"));
        // Two rows share key g, to show that FUNCTION_CACHE removes every matching row, not just
        // one.
        resolver.insert(CacheUri.CONTENT_NGROUP, row("g", "old2"));
        resolver.insert(CacheUri.CONTENT_NGROUP, row("h", "other"));

        Bundle extras = new Bundle();
        extras.putParcelable("uri", CacheUri.CONTENT_NGROUP);
        extras.putString("selection", BY_KEY);
        extras.putStringArray("selectionArgs", new String[]{"g"});
        extras.putParcelableArray("contentValues", new ContentValues[]{row("g", "new")});
        // The call returns no bundle.
        assertNull(resolver.call(CacheUri.CONTENT_NGROUP, CacheProvider.FUNCTION_CACHE, null, extras));

        // The new row is written after the delete, so it has the highest _id and sorts after h's
        // row.
        assertEquals(List.of("other", "new"), jsons(CacheUri.CONTENT_NGROUP, null));
        try (Cursor cursor = resolver.query(CacheUri.CONTENT_NGROUP, new String[]{"login_account"}, BY_KEY, new String[]{"g"}, null)) {
            assertNotNull(cursor);
            cursor.moveToFirst();
            // The provider stamped the current uid into the new row, and exactly one g row
            // remains.
            assertEquals(42, cursor.getLong(0));
            assertFalse(cursor.moveToNext());
        }
    }

    @Test
    public void typeIsTheTablesAndUnknownUrisAreRefused() {
        String type = "vnd.android.cursor.dir/vnd.taltevo.phenix.draft";
        // The type is the table's directory type even for a row URI.
        assertEquals(type, resolver.getType(CacheUri.CONTENT_DRAFT));
        assertEquals(type, resolver.getType(Uri.withAppendedPath(CacheUri.CONTENT_DRAFT, "5")));

        Uri unknown = Uri.parse("content://com.taltevo.android.ijindu.phoenix.cacheprovider/unknown");
        try {
            // getType is called on a new provider instance directly and is expected to throw for
            // an unknown path.
            new CacheProvider().getType(unknown);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // An insert to the unknown path through the resolver throws the same exception.
            resolver.insert(unknown, row("a", "1"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
