/*
 * Checks that setting a user scene tag counts as a change, and that resetBuglySceneTag returns to
 * the unchanged state, both through the application context.
 */
package com.taltevo.android.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashMonitorManagerTest {

    @Test
    public void anotherSceneTagCountsAsChangedUntilReset() {
        Context context = ApplicationProvider.getApplicationContext();
        // 12345 is any tag other than the one set at start, which the application test shows as
        // unchanged.
        CrashMonitorManager.setUserSceneTag(context, 12345);
        assertTrue(CrashMonitorManager.isChangeSceneTag(context));

        CrashMonitorManager.resetBuglySceneTag(context);
        assertFalse(CrashMonitorManager.isChangeSceneTag(context));
    }
}
