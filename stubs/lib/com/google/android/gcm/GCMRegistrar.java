/*
 * Stand-in for the push service's client library (com.google.android.gcm), which no registry here
 * serves. Push runs on someone else's servers; this plays that service on the device: register()
 * issues a registration id and unregister() drops it, each handed back to the app's own receiver as
 * the service's REGISTRATION intent. Push messages are the service's RECEIVE intents, which a test
 * or a run sends as the service would.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /**
     * Every device here has the push service.
     */
    public static void checkDevice(Context context) {
    }

    /**
     * The manifest is the app's own; nothing to check on this device.
     */
    public static void checkManifest(Context context) {
    }

    public static void register(Context context, String senderId) {
        deliver(context, new Intent(ACTION_REGISTRATION).putExtra("registration_id", senderId + ":" + UUID.randomUUID()));
    }

    public static void unregister(Context context) {
        deliver(context, new Intent(ACTION_REGISTRATION).putExtra("unregistered", context.getPackageName()));
    }

    /**
     * The id the service handed over, "" while there is none.
     */
    public static String getRegistrationId(Context context) {
        return preferences(context).getString(PROPERTY_REG_ID, "");
    }

    static void setRegistrationId(Context context, String registrationId) {
        preferences(context).edit().putString(PROPERTY_REG_ID, registrationId).putBoolean(PROPERTY_ON_SERVER, false).commit();
    }

    public static boolean isRegisteredOnServer(Context context) {
        return preferences(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        preferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
    }

    private static void deliver(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
