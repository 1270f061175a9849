/*
 * Tests for blank text, so that " " counts like null or "".
 */
package com.taltevo.android.tools;

public class Utils {

    /** True for null and for a string of blanks only. */
    public static boolean isNullString(String str) {
        return str == null || str.trim().length() == 0;
    }
}
