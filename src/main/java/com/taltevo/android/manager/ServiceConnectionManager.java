/*
 * Resolves an implicit service intent to an explicit one, because Android 5.0 and later refuse
 * implicit intents for binding or starting services.
 */
package com.taltevo.android.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public class ServiceConnectionManager {

    /**
     * Turns an implicit service intent into an explicit one for the single service that resolves
     * it; null when none or more than one does.
     */
    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentServices(implicitIntent, 0);
        // Two matching services would make the choice ambiguous, so several matches give null just
        // as none does.
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return null;
        }
        ResolveInfo serviceInfo = resolveInfo.get(0);
        // The copy keeps the action, data and extras of the implicit intent; only the component is
        // added.
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(new ComponentName(serviceInfo.serviceInfo.packageName, serviceInfo.serviceInfo.name));
        return explicitIntent;
    }
}
