/*
 * Directs the library's push receiver to GCMIntentService by full class name, which must match
 * that class's package and name.
 */
package com.android.itransport;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class ITGCMBroadcastReceiver extends GCMBroadcastReceiver 
{
    @Override
    protected String getGCMIntentServiceClassName(Context context) 
    {
        return "com.android.itransport.GCMIntentService";
    }
}
