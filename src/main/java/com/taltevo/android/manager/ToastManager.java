/*
 * Every public method ends in showToast, which posts the toast to a Handler on the main looper.
 * The call therefore returns before the toast shows, and toasts appear in the order they were
 * posted.
 */
package com.taltevo.android.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts on the main thread, so that any thread may call it.
 */
public class ToastManager {

    /**
     * The resource id is resolved on the calling thread, before the post.
     */
    public static void showToastShort(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void show(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToastLong(Context context, String text) {
        showToast(context, text, Toast.LENGTH_LONG);
    }

    private static void showToast(final Context context, final String text, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The application context is used, so the toast does not rely on an activity that
                // may have finished by the time the post runs.
                Toast.makeText(context.getApplicationContext(), text, duration).show();
            }
        });
    }
}
