/*
 * Writes the web pages' JS cache version into LocalPreferences' shared file. The write goes
 * through apply, so the new value is in memory at once and reaches disk later.
 */
package com.taltevo.android.manager;

import android.content.Context;

import com.taltevo.android.preferences.LocalPreferences;

public class SharedPreferenceManager {

    /** The version of the web pages' JS cache; "" makes the next visit check it again. */
    public static final String KEY_JS_CACHE_VERSION = "key_js_cache_version";

    public static void saveJsCacheVersion(Context context, String version) {
        LocalPreferences.saveString(context, KEY_JS_CACHE_VERSION, version);
    }
}
