/*
 * Registers and unregisters the device's push id with the server through a Soap object, making up
 * to five attempts. Backoff starts at 2000 ms plus a random 0 to 999 ms and doubles after each
 * failed try. On success it records the server state with GCMRegistrar. An interrupt during a
 * backoff sleep ends the retries and restores the thread's interrupt flag.
 */
package com.android.itransport;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.itransport.aidl.parcelables.ITransportSettings;
import com.google.android.gcm.GCMRegistrar;

import java.util.Random;

public final class GCMServerUtilities 
{
    private static final int MAX_ATTEMPTS = 5;
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    private static final Random random = new Random();

    public static boolean register(final Context context,final String regId,final String destinationnumber,Soap soap) 
    {
        // Example: a random 500 gives sleeps of 2500, 5000, 10000 and 20000 ms between the five
        // attempts, with no sleep after the last.
        for (long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000), i = 1;i <= MAX_ATTEMPTS;i++) 
        {
            try {
        		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        		ITransportSettings currentITSetting = new ITransportSettings(sharedPreferences);
        		currentITSetting.setSharedPreferences(sharedPreferences);
                soap.Register(regId,destinationnumber);
                // Marked registered only after Register returns. Any exception in the block counts
                // as a failed attempt.
                GCMRegistrar.setRegisteredOnServer(context, true); 
                return true;
            } 
            catch (Exception e) 
            {
                Log.e(CommonUtilities.TAG, "Failed to register on attempt " + i,e);
                // The last failure skips the sleep and falls through to return false.
                if (i== MAX_ATTEMPTS)
                	break;                	
                try 
                {
                	Log.d(CommonUtilities.TAG, "Sleeping for " + backoff + " ms before retry");
                    Thread.sleep(backoff);
                } 
                catch (InterruptedException e1) 
                {
                    Log.d(CommonUtilities.TAG, "Thread interrupted: abort remaining retries!");
                    // Restoring the flag lets callers still see the interruption.
                    Thread.currentThread().interrupt();
                    return false;
                }
                backoff *= 2;
            }
        }
        return false;
    }

    /**
     * Uses the same retry scheme but returns nothing, so callers cannot tell failure from success.
     * Soap.Unregister receives only regId.
     */
    static void unregister(Context context,final String regId,final String deviceid,Soap soap) 
    {
        Log.i(CommonUtilities.TAG,"unregistering device (regId = "+ regId + ")");
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        for (int i = 1;i <= MAX_ATTEMPTS;i++) 
        {
            Log.d(CommonUtilities.TAG, "Attempt #" + i + " to unregister");
            try {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        		ITransportSettings currentITSetting = new ITransportSettings(sharedPreferences);
        		currentITSetting.setSharedPreferences(sharedPreferences);
        		soap.Unregister(regId);
                // Cleared only after Unregister returns without throwing.
                GCMRegistrar.setRegisteredOnServer(context,false);
                return;
            } 
            catch (Exception e) 
            {
                Log.e(CommonUtilities.TAG,"Failed to unregister on attempt " + i,e);
            }
            if (i== MAX_ATTEMPTS)
            	break;
            try 
            {
                Log.d(CommonUtilities.TAG,"Sleeping for " + backoff + " ms before retry");
                Thread.sleep(backoff);
            } 
            catch (InterruptedException e1) 
            {  
                Log.d(CommonUtilities.TAG,"Thread interrupted: abort remaining retries!");
                Thread.currentThread().interrupt();
                return;
            }
            backoff *= 2;
        }
    }
}
