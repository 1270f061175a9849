/*
 * Serves an SQLite cache through an Android ContentProvider. Each registered content URI maps to
 * one table, and a URI with a trailing numeric id addresses a single row of that table. The static
 * block builds sItems as URI/table pairs and registers two match codes per pair in sUriMatcher;
 * every operation turns a URI back into its pair by halving the match code. Reads, deletes and
 * updates are narrowed to the current account by prefixing the where clause with login_account
 * equal to the uid from LocalPreferences. Inserts and updates stamp that uid and table_version 106
 * into the written values, and writes that change rows notify the content resolver.
 */
package com.taltevo.android.cache.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.taltevo.android.preferences.LocalPreferences;

import java.util.ArrayList;

public class CacheProvider extends ContentProvider {

    /**
     * Authority prefix shared by every CacheUri constant; the matcher keys on the authority plus
     * the path segment that follows this prefix.
     */
    private static final String URI_HEAD = "content://com.taltevo.android.ijindu.phoenix.cacheprovider/";
    /**
     * For the entry at index i, code 2*i matches the bare table path and 2*i+1 matches that path
     * followed by a numeric id; anything else yields UriMatcher.NO_MATCH, which is -1.
     */
    private static final UriMatcher sUriMatcher;
    /**
     * An entry's index is fixed by the order of the add calls in the static block, and the match
     * codes derive from that index, so adding an entry anywhere but the end shifts the codes of
     * every later entry.
     */
    static final ArrayList<ProviderItem> sItems;


    /**
     * Assigned once in onCreate; each operation asks it for the writable database again rather
     * than holding a database reference.
     */
    private CacheDBHelper cacheDBHelper;

    /**
     * Method name recognised by call(); the extras Bundle must then carry "uri", "selection",
     * "selectionArgs" and "contentValues".
     */
    public static final String FUNCTION_CACHE = "function_cache";

    /**
     * Pairs a content URI with the SQLite table that backs it; getType, getTableName and getUri
     * all reach it through sItems at index match / 2.
     */
    static class ProviderItem {

        public ProviderItem(Uri uri, String tableName) {
            this.tableName = tableName;
            this.uri = uri;
        }

        String tableName;

        Uri uri;

        public String getMimeType() {
            // Built from the URI's last path segment. For example, ".../draft" gives
            // "vnd.android.cursor.dir/vnd.taltevo.phenix.draft".
            return "vnd.android.cursor.dir/vnd.taltevo.phenix." + uri.getLastPathSegment();
        }
    }

    @Override
    public boolean onCreate() {
        cacheDBHelper = CacheDBHelper.getInstance(getContext());
        // Returning true reports a successful start; the database itself is obtained by each
        // operation through the helper.
        return true;
    }

    private void notifyUriChange(Uri aUri) {
        getContext().getContentResolver().notifyChange(aUri, null);
    }

    @Override
    public String getType(Uri uri) {
        final int match = sUriMatcher.match(uri);
        if (match >= 0) {
            // With the entry order below, ".../draft" is index 1 and matches code 2, while
            // ".../draft/5" matches code 3; both give 1 after halving, so a table and its rows
            // share one MIME type.
            ProviderItem item = sItems.get(match / 2);
            return item.getMimeType();
        } else {
            throw new IllegalArgumentException("Unsupported URI " + uri);
        }
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] selectionArgs, String sortOrder) {
        final SQLiteDatabase db = cacheDBHelper.getWritableDatabase();

        final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // An odd code means the URI ended in a numeric id, which is path segment 1 because the
        // path is "<table>/<id>"; SQLiteQueryBuilder ANDs this appended condition with the
        // selection passed to query.
        if (sUriMatcher.match(uri) % 2 != 0) {
            String rowId = uri.getPathSegments().get(1);
            builder.appendWhere(BaseColumns._ID + "=" + rowId);
        }
        builder.setTables(getTableName(uri));
        // Results are limited to rows stamped with the current uid; the caller's where, if any, is
        // wrapped in parentheses after that condition.
        String user = appendUser(where);
        // Optional "limit" query parameter, for example ".../draft?limit=20"; when absent it is
        // null and SQLiteQueryBuilder adds no LIMIT clause.
        String limit = uri.getQueryParameter("limit");
        return builder.query(db, projection, user, selectionArgs, null, null, sortOrder, limit);
    }

    @Override
    public synchronized int delete(Uri uri, String where, String[] selectionArgs) {
        int affectedRows;
        final SQLiteDatabase db = cacheDBHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            final String tableName = getTableName(uri);
            if (sUriMatcher.match(uri) % 2 != 0) {
                // For ".../draft/5" with where "title=?", the clause becomes "_id=5 AND
                // (title=?)"; a null where then becomes "1", and with uid 42 appendUser yields
                // "login_account=42 AND (1)", deleting every row of that account.
                String rowId = uri.getPathSegments().get(1);
                where = BaseColumns._ID + "=" + rowId
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
            }
            where = where == null ? "1" : where;
            where = appendUser(where);
            // The count returned by SQLiteDatabase.delete is both the return value and the test
            // for notifying.
            affectedRows = db.delete(tableName, where, selectionArgs);
            // Without this mark, endTransaction in the finally block rolls the delete back; an
            // exception thrown before it therefore leaves the table unchanged.
            db.setTransactionSuccessful();
            if (affectedRows > 0) {
                // Notify if the delete did something
                notifyUriChange(uri);
            }
        } finally {
            db.endTransaction();
        }
        return affectedRows;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] valuesArray) {
        final SQLiteDatabase db = cacheDBHelper.getWritableDatabase();
        // Guards the transaction calls below; the message names the URI that was requested.
        if (db == null) {
            throw new IllegalStateException("Couldn't open database for " + uri);
        }
        int rows = 0;
        final String tableName = getTableName(uri);
        db.beginTransaction();
        // Read once, so every row in the batch is stamped with the same account even if the stored
        // uid changes during the loop.
        long uid = LocalPreferences.getUid(getContext());
        try {
            // Only rows actually written are counted; null entries and failed inserts are not.
            for (int i = 0; i < valuesArray.length; i++) {
                if (valuesArray[i] != null) {
                    // ContentValues.put replaces any value the caller supplied, so a row can only
                    // be written under the current account and version.
                    valuesArray[i].put("login_account", uid);
                    valuesArray[i].put("table_version", 106);
                    // SQLiteDatabase.insert returns -1 instead of throwing on a constraint
                    // failure, so one bad row is skipped while the rest of the batch still
                    // commits.
                    if (db.insert(tableName, null, valuesArray[i]) != -1) {
                        rows++;
                    }
                }
            }
            db.setTransactionSuccessful();
            if (rows > 0) {
                // Notify if the insert did something
                notifyUriChange(uri);
            }
        } finally {
            db.endTransaction();
        }
        return rows;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle bundle = null;

        if (FUNCTION_CACHE.equals(method)) {
            // The extras Bundle must be non-null, and the "contentValues" array must be present
            // because deleteTHENbulkInsert reads its length.
            deleteTHENbulkInsert
                    (
                            (Uri) extras.getParcelable("uri"),
                            extras.getString("selection"),
                            extras.getStringArray("selectionArgs"),
                            (ContentValues[]) extras.getParcelableArray("contentValues")
                    );
        } else {
            bundle = super.call(method, arg, extras);
        }
        return bundle;
    }

    /**
     * Replaces the rows matching the selection with new rows inside one transaction, so readers
     * see either the old set or the new set and never a half-filled table.
     */
    public synchronized void deleteTHENbulkInsert(Uri uri, String where, String[] selectionArgs, ContentValues[] valuesArray) {
        final SQLiteDatabase db = cacheDBHelper.getWritableDatabase();
        int affectedRows = 0;
        int insertRows = 0;
        // Checked before the transaction begins, so no transaction is left open when the database
        // is unavailable.
        if (db == null) {
            throw new IllegalStateException("Couldn't open db for " + uri);
        }
        final String tableName = getTableName(uri);
        long uid = LocalPreferences.getUid(getContext());
        try {
            db.beginTransaction();
            // Narrows the delete exactly as delete() does: an id in the URI adds "_id=<id>", a
            // null where becomes "1", and the account filter is prepended.
            if (sUriMatcher.match(uri) % 2 != 0) {
                String rowId = uri.getPathSegments().get(1);
                where = BaseColumns._ID + "=" + rowId
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
            }
            where = where == null ? "1" : where;
            where = appendUser(where);
            // The delete must come before the inserts, or the freshly inserted rows could
            // themselves match the selection and be removed.
            affectedRows = db.delete(tableName, where, selectionArgs);

            // Counts only the rows written, not null entries or failed inserts.
            for (int i = 0; i < valuesArray.length; i++) {
                if (valuesArray[i] != null) {
                    valuesArray[i].put("login_account", uid);
                    valuesArray[i].put("table_version", 106);
                    if (db.insert(tableName, null, valuesArray[i]) != -1) {
                        insertRows++;
                    }
                }
            }
            db.setTransactionSuccessful();
            // Either half counts, so deleting three rows and inserting none still sends one
            // notification for the URI.
            if (affectedRows + insertRows > 0) {
                // Notify if the delete or insert did something
                notifyUriChange(uri);
            }
        } finally {
            db.endTransaction();
        }
    }


    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = cacheDBHelper.getWritableDatabase();

        try {
            db.beginTransaction();
            final String tableName = getTableName(uri);
            // The caller's ContentValues object is changed in place, so the caller sees the added
            // login_account and table_version after the call.
            values.put("login_account", LocalPreferences.getUid(getContext()));
            values.put("table_version", 106);

            final long id = db.insert(tableName, null, values);
            db.setTransactionSuccessful();
            // On failure the empty transaction is still marked successful, and endTransaction in
            // the finally block closes it before the null return.
            if (id <= -1)
                return null;
            // If we did something, return the item with the given id in the
            // URI
            final Uri itemUri = ContentUris.withAppendedId(getUri(uri), id);
            // getUri maps the request back to the registered base URI, so inserting through
            // ".../draft" or ".../draft/3" and getting id 7 both give ".../draft/7".
            notifyUriChange(itemUri);
            return itemUri;
        } finally {
            db.endTransaction();
        }
    }


    @Override
    public synchronized int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        final SQLiteDatabase db = cacheDBHelper.getWritableDatabase();
        int affectedRows;
        try {
            db.beginTransaction();
            final String tableName = getTableName(uri);
            // A uri with a row id restricts the update to that row
            if (sUriMatcher.match(uri) % 2 != 0) {
                // For ".../draft/5" with where "read=0" the clause becomes "_id=5 AND (read=0)"
                // before the account filter is prepended.
                String rowId = uri.getPathSegments().get(1);
                where = BaseColumns._ID + "=" + rowId
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
            }
            where = appendUser(where);

            // Every matched row gets login_account and table_version rewritten along with the
            // caller's columns.
            values.put("login_account", LocalPreferences.getUid(getContext()));
            values.put("table_version", 106);
            affectedRows = db.update(tableName, values, where, whereArgs);
            if (affectedRows > 0) {
                notifyUriChange(uri);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return affectedRows;
    }

    /**
     * Builds the account filter used by query, delete, update and deleteTHENbulkInsert. With uid
     * 42 and "type=?" the result is "login_account=42 AND (type=?)"; a null or empty clause gives
     * just "login_account=42". The parentheses keep an OR inside the caller's clause from widening
     * the account filter.
     */
    private String appendUser(String whereClause) {
        final StringBuilder builder = new StringBuilder();
        // The uid is read on every call, so the filter always follows the account currently stored
        // in LocalPreferences.
        long uid = LocalPreferences.getUid(getContext());
        builder.append("login_account");
        builder.append('=');
        builder.append(uid);
        if (whereClause != null && whereClause.length() > 0) {
            builder.append(" AND ");
            builder.append('(');
            builder.append(whereClause);
            builder.append(')');
        }
        return builder.toString();
    }

    private String getTableName(Uri uri) {
        int match = sUriMatcher.match(uri);
        // The check matters because Java division truncates toward zero: NO_MATCH (-1) halved is
        // 0, which would otherwise silently select the first table.
        if (match >= 0) {
            return sItems.get(match / 2).tableName;
        } else {
            // Thrown for any URI whose path is not a registered table name, optionally followed by
            // a numeric id.
            throw new IllegalArgumentException("Unsupported URI " + uri);
        }
    }

    /**
     * Returns the registered base URI of the matched entry, without any row id, for building item
     * URIs in insert.
     */
    private Uri getUri(Uri uri) {
        int match = sUriMatcher.match(uri);
        if (match >= 0) {
            return sItems.get(match / 2).uri;
        } else {
            throw new IllegalArgumentException("Unsupported URI " + uri);
        }
    }

    /**
     * Content URIs that callers pass to the resolver; a constant is served only once the static
     * block pairs it with a table, and any other URI makes the operations throw
     * IllegalArgumentException.
     */
    public interface CacheUri {

        Uri CONTENT_USER_URI = Uri.parse(URI_HEAD + "user");
        Uri CONTENT_NGROUP = Uri.parse(URI_HEAD + "neighbor_group");
        Uri CONTENT_DRAFT = Uri.parse(URI_HEAD + "draft");
        Uri BASE_MESSAGE = Uri.parse(URI_HEAD + "base_message");
        Uri CONVERSATION_MESSAGE = Uri.parse(URI_HEAD + "conversation_message");

        Uri SESSION_STORE = Uri.parse(URI_HEAD + "session_store");
        Uri MESSAGE_SNAPSHOT = Uri.parse(URI_HEAD + "message_snapshot");
        Uri ASSIST_INFO = Uri.parse(URI_HEAD + "assist_info");

        Uri CONTENT_POST = Uri.parse(URI_HEAD + "post");
        Uri CONTENT_GROUP_MANAGER_APPLY = Uri.parse(URI_HEAD + "group_manager_apply");
        Uri CONTENT_GROUP_MEMBER_APPLY = Uri.parse(URI_HEAD + "group_member_apply");
        Uri CONTENT_LAUNCHPAD_LAYOUT = Uri.parse(URI_HEAD + "launchpad_layout");
        Uri CONTENT_STANDARD_LAUNCHPAD_LAYOUT = Uri.parse(URI_HEAD + "standard_launchpad_layout");
        Uri CONTENT_LAUNCHPAD_ITEMS = Uri.parse(URI_HEAD + "launchpad_items");

        Uri CONTENT_BANNER = Uri.parse(URI_HEAD + "banner");
        Uri CONTENT_STANDARD_BANNER = Uri.parse(URI_HEAD + "standard_banner");
        Uri PATH_REFERENCE = Uri.parse(URI_HEAD + "path_reference");
        Uri QRCODE = Uri.parse(URI_HEAD + "qrcode");
        Uri CONTACT = Uri.parse(URI_HEAD + "contact");
        Uri CONTENT_TOPIC_QUERY_FILTER = Uri.parse(URI_HEAD + "topic_query_filter");

        Uri CONTENT_TOPIC_SEND_SCOPE = Uri.parse(URI_HEAD + "topic_send_scope");
        Uri CONTENT_BULLETIN_FILTER_CACHE = Uri.parse(URI_HEAD + "bulletin_filter_cache");
        Uri ACTIVITY = Uri.parse(URI_HEAD + "activity");
        Uri CONTENT_WIFI_SETTING_LIST_CACHE = Uri.parse(URI_HEAD + "wifi_setting_list_cache");
        Uri CONTENT_NEWS_CACHE = Uri.parse(URI_HEAD + "news_cache");
        Uri ACLINK_LOG_CACHE = Uri.parse(URI_HEAD + "aclink_log_cache");
        Uri ACTIVITY_CATEGORY_CACHE = Uri.parse(URI_HEAD + "activity_category_cache");

        Uri SERVICE_ALLIANCE_CACHE = Uri.parse(URI_HEAD + "service_alliance_cache");
        Uri APARTMENT_CACHE = Uri.parse(URI_HEAD + "apartment_cache");
        Uri APPROVAL_CACHE = Uri.parse(URI_HEAD + "approval_cache");
        Uri GROUP_MEMBERS_CACHE = Uri.parse(URI_HEAD + "group_members");
        Uri PROMOTION_ENTITIES_CACHE = Uri.parse(URI_HEAD + "promotion_entities_cache");

        Uri COMMUNITY_MAP_CACHE = Uri.parse(URI_HEAD + "community_map_cache");
        Uri PUNCH_MONTH_STATUS_CACHE = Uri.parse(URI_HEAD + "punch_month_status_cache");
        Uri PUNCH_DAY_STATUS_CACHE = Uri.parse(URI_HEAD + "punch_day_status_cache");
        Uri WORKFLOW_SEAERCH = Uri.parse(URI_HEAD + "workflow_search");
        Uri ORGANIZATION_CACHE = Uri.parse(URI_HEAD + "organization");

        Uri SCENCE_CONTACT_V2_CACHE = Uri.parse(URI_HEAD + "scene_contact_v2");
        Uri ENTERPRISE_DETAIL_CACHE = Uri.parse(URI_HEAD + "enterprise_detail_cache");
        Uri LAUNCHPAD_OPPUSH_CACHE = Uri.parse(URI_HEAD + "launchpad_oppush");
        Uri LAUNCHPAD_APPS_CACHE = Uri.parse(URI_HEAD + "launchpad_apps");
        Uri COMMUNITY = Uri.parse(URI_HEAD + "community");

        Uri ADDRESS = Uri.parse(URI_HEAD + "address");
        Uri LAUNCHPAD_MORE_ACTION = Uri.parse(URI_HEAD + "launchpad_more_action");
        Uri COMMUNITY_BIZ = Uri.parse(URI_HEAD + "community_biz");
        Uri LAUNCHPAD_APP_CATEGORY_CACHE = Uri.parse(URI_HEAD + "launchpad_app_category_cache");

        Uri AUTH_COMMUNITY_CACHE = Uri.parse(URI_HEAD + "auth_community_cache");
        Uri AUTH_BUILDING_CACHE = Uri.parse(URI_HEAD + "auth_building_cache");
        Uri STANDARD_BULLETINS_CACHE = Uri.parse(URI_HEAD + "standard_bulletins_cache");
        Uri BULLETIN_CACHE = Uri.parse(URI_HEAD + "bulletin_cache");

        Uri ACCOUNT_ORGANIZATION_CACHE = Uri.parse(URI_HEAD + "account_organization");
        Uri RESOURCE_RESERVE_CARD_EXT_CACHE = Uri.parse(URI_HEAD + "resource_reserve_card_ext_cache");
        Uri SERVICE_ALLIANCE_EXT_CACHE = Uri.parse(URI_HEAD + "service_alliance_ext_cache");
        Uri FLOWCASE_CACHE = Uri.parse(URI_HEAD + "flow_case_cache");

        Uri OA_ASSOCIATES_DYNAMIC_CACHE = Uri.parse(URI_HEAD + "oa_associates_dynamic_cache");
    }

    static {

        // Fills sItems and sUriMatcher once, when the class loads, before any provider method can
        // run.
        sItems = new ArrayList<>();

        // Index 0; each later add takes the next index, so CONTENT_DRAFT is index 1 and answers to
        // codes 2 and 3.
        sItems.add(new ProviderItem(CacheUri.CONTENT_NGROUP, "table_neighbor_group"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_DRAFT, "table_draft"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_GROUP_MANAGER_APPLY, "table_group_manager_apply"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_GROUP_MEMBER_APPLY, "table_group_member_apply"));
        sItems.add(new ProviderItem(CacheUri.BASE_MESSAGE, "table_base_message"));
        sItems.add(new ProviderItem(CacheUri.CONVERSATION_MESSAGE, "table_conversation_message"));
        sItems.add(new ProviderItem(CacheUri.SESSION_STORE, "table_session_store"));
        sItems.add(new ProviderItem(CacheUri.MESSAGE_SNAPSHOT, "table_message_snapshot"));
        sItems.add(new ProviderItem(CacheUri.ASSIST_INFO, "table_assist_info"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_POST, "table_post_cache"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_LAUNCHPAD_LAYOUT, "table_launchpad_layout"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_STANDARD_LAUNCHPAD_LAYOUT, "table_standard_launchpad_layout"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_LAUNCHPAD_ITEMS, "table_launchpad_items"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_BANNER, "table_banners"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_STANDARD_BANNER, "table_standard_banners"));
        sItems.add(new ProviderItem(CacheUri.PATH_REFERENCE, "table_path_config"));

        sItems.add(new ProviderItem(CacheUri.QRCODE, "table_qrcode"));
        sItems.add(new ProviderItem(CacheUri.CONTACT, "table_contact"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_TOPIC_QUERY_FILTER, "table_topic_query_filter"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_TOPIC_SEND_SCOPE, "table_topic_send_scope"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_BULLETIN_FILTER_CACHE, "table_bulletin_filter_cache"));
        sItems.add(new ProviderItem(CacheUri.ACTIVITY, "table_activity"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_WIFI_SETTING_LIST_CACHE, "table_wifi_setting_list_cache"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_NEWS_CACHE, "table_news_cache"));

        sItems.add(new ProviderItem(CacheUri.ACLINK_LOG_CACHE, "table_aclink_log"));
        sItems.add(new ProviderItem(CacheUri.ACTIVITY_CATEGORY_CACHE, "table_activity_category"));
        sItems.add(new ProviderItem(CacheUri.SERVICE_ALLIANCE_CACHE, "table_service_alliance"));
        sItems.add(new ProviderItem(CacheUri.APARTMENT_CACHE, "table_apartment"));
        sItems.add(new ProviderItem(CacheUri.APPROVAL_CACHE, "table_approval"));
        sItems.add(new ProviderItem(CacheUri.GROUP_MEMBERS_CACHE, "table_group_members"));
        sItems.add(new ProviderItem(CacheUri.PROMOTION_ENTITIES_CACHE, "table_promotion_entities"));
        sItems.add(new ProviderItem(CacheUri.COMMUNITY_MAP_CACHE, "table_map"));
        sItems.add(new ProviderItem(CacheUri.PUNCH_MONTH_STATUS_CACHE, "table_punch_month_status"));
        sItems.add(new ProviderItem(CacheUri.PUNCH_DAY_STATUS_CACHE, "table_punch_day_status"));
        sItems.add(new ProviderItem(CacheUri.ORGANIZATION_CACHE, "table_organization"));
        sItems.add(new ProviderItem(CacheUri.SCENCE_CONTACT_V2_CACHE, "table_scene_contact_v2"));
        sItems.add(new ProviderItem(CacheUri.WORKFLOW_SEAERCH, "table_workflow_search"));
        sItems.add(new ProviderItem(CacheUri.ENTERPRISE_DETAIL_CACHE, "table_enterprise"));

        sItems.add(new ProviderItem(CacheUri.LAUNCHPAD_OPPUSH_CACHE, "table_launchpad_oppush"));
        sItems.add(new ProviderItem(CacheUri.LAUNCHPAD_APPS_CACHE, "table_launchpad_apps"));
        sItems.add(new ProviderItem(CacheUri.COMMUNITY, "table_communities"));
        sItems.add(new ProviderItem(CacheUri.ADDRESS, "table_address"));
        sItems.add(new ProviderItem(CacheUri.LAUNCHPAD_MORE_ACTION, "table_launchpad_more_action"));
        sItems.add(new ProviderItem(CacheUri.COMMUNITY_BIZ, "table_community_biz"));
        sItems.add(new ProviderItem(CacheUri.LAUNCHPAD_APP_CATEGORY_CACHE, "table_launchpad_app_category"));
        sItems.add(new ProviderItem(CacheUri.AUTH_COMMUNITY_CACHE, "table_auth_community"));
        sItems.add(new ProviderItem(CacheUri.AUTH_BUILDING_CACHE, "table_auth_building"));
        sItems.add(new ProviderItem(CacheUri.STANDARD_BULLETINS_CACHE, "table_standard_bulletins"));
        sItems.add(new ProviderItem(CacheUri.BULLETIN_CACHE, "table_bulletin_cache"));
        sItems.add(new ProviderItem(CacheUri.ACCOUNT_ORGANIZATION_CACHE, "table_account_organization"));

        sItems.add(new ProviderItem(CacheUri.RESOURCE_RESERVE_CARD_EXT_CACHE, "table_resource_reserve_card_ext_cache"));
        sItems.add(new ProviderItem(CacheUri.SERVICE_ALLIANCE_EXT_CACHE, "table_service_alliance_ext_cache"));
        sItems.add(new ProviderItem(CacheUri.FLOWCASE_CACHE, "table_flow_cases_cache"));

        // Index 53, the last entry, matched by codes 106 and 107; appending new entries after it
        // leaves every existing code unchanged.
        sItems.add(new ProviderItem(CacheUri.OA_ASSOCIATES_DYNAMIC_CACHE, "table_oa_associates_dynamic"));

        // Even codes match the whole table, odd codes a single row id
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The size is read after the final add, so the loop registers every entry in the list.
        final int N = sItems.size();
        for (int i = 0; i < N; i++) {
            ProviderItem item = sItems.get(i);
            // The authority comes from each URI, so it must equal the authority the provider is
            // registered under for anything to match.
            sUriMatcher.addURI(item.uri.getAuthority(), item.uri.getLastPathSegment(), i * 2);
            // The "#" wildcard matches digits only, so ".../draft/abc" gives NO_MATCH and an
            // IllegalArgumentException instead of reaching the id branch.
            sUriMatcher.addURI(item.uri.getAuthority(), item.uri.getLastPathSegment() + "/#", i * 2 + 1);
        }
    }
}
