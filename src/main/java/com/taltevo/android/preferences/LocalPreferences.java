/*
 * Keeps all the app's local settings in one private SharedPreferences file named by
 * PREFERENCES_NAME. Each accessor gets the file again through the context, which Android caches by
 * name.
 */
package com.taltevo.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's local settings, kept in one SharedPreferences file.
 */
public class LocalPreferences {

    public static final String PREFERENCES_NAME = "local_preferences";

    /** The signed-in user's uid. */
    public static final String KEY_UID = "uid";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /** The signed-in user's uid, 0 when none is kept. */
    public static long getUid(Context context) {
        // 0 is the no-user value. The cache tests switch users by writing this key directly, so
        // the cache provider reads it per call.
        return getPreferences(context).getLong(KEY_UID, 0);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        // apply updates the in-memory value at once and writes to disk in the background.
        getPreferences(context).edit().putString(key, value).apply();
    }
}
