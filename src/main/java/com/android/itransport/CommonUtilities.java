/*
 * Holds shared push-messaging constants and a helper that broadcasts a text to receivers of
 * DISPLAY_MESSAGE_ACTION, stored under the EXTRA_MESSAGE key.
 */
package com.android.itransport;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities 
{
    static final String SERVER_URL = "test";
    static final String TAG = "ItransportGCM";
    static final String DISPLAY_MESSAGE_ACTION = "com.android.itransport.DISPLAY_MESSAGE";
    static final String EXTRA_MESSAGE = "itransportmessage";
    static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Other files send short marker strings such as "=vrt=" through it.
     */
    static void DisplayMessage(Context context, String message) 
    {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
