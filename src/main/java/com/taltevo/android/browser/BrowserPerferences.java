package com.taltevo.android.browser;

/**
 * Keys of the browser's settings in LocalPreferences.
 */
public class BrowserPerferences {

    /** Whether the user has accepted the disclaimer; "" means not yet. */
    public static final String KEY_DISCLAIMER_ACCEPTED = "key_disclaimer_accepted";
}
