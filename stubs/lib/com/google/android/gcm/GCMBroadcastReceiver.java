/*
 * Stand-in for the push service's client library (com.google.android.gcm), which no registry here
 * serves. Push runs on someone else's servers; this plays that service on the device: register()
 * issues a registration id and unregister() drops it, each handed back to the app's own receiver as
 * the service's REGISTRATION intent. Push messages are the service's RECEIVE intents, which a test
 * or a run sends as the service would.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each intent of the push service to the app's intent service.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        context.startService(new Intent(intent).setClassName(context, getGCMIntentServiceClassName(context)));
    }

    protected String getGCMIntentServiceClassName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }
}
