/*
 * Receives push-messaging callbacks and relays them to the app as broadcasts through
 * CommonUtilities.DisplayMessage. Registration sends "=itr=" followed by the id, unregistration
 * sends "=dcn=", and each incoming message with a "type" extra of "1" to "6" sends one fixed
 * marker. Deleted-message notices and errors are only logged.
 */
package com.android.itransport;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService 
{
    private static final String TAG = "GCMIntentService";

    public GCMIntentService() 
    {
        // The base class registers with this sender id.
        super(CommonUtilities.SENDER_ID);
    }

    /**
     * Method called on device registered
     **/
    @Override
    protected void onRegistered(Context context, String registrationId) 
    {
        Log.i(TAG, "Device registered: regId = " + registrationId);
        // The fixed five-character prefix lets the receiver split off the registration id.
        CommonUtilities.DisplayMessage(context,"=itr="+registrationId);
    }

    /**
     * Method called on device unregistred
     * */
    @Override
    protected void onUnregistered(Context context, String registrationId) 
    {
       Log.i(TAG, "Device unregistered");
       CommonUtilities.DisplayMessage(context,"=dcn=");
    }

    /**
     * Method called on Receiving a new message from GCM server
     * */
    @Override
    protected void onMessage(Context context, Intent intent) 
    {
        Log.i(TAG, "Received message");
        String message;
        // Only a marker for the type is broadcast, and no other data in the message is passed on.
        // A missing type, or one outside "1" to "6", sends nothing.
        if (intent.getExtras().getString("type")!=null)
        {
        	String typestring=intent.getExtras().getString("type");
        	if (typestring.equals("1"))
        	{
        		message="=vrt=";
        		CommonUtilities.DisplayMessage(context, message);
        	}
        	else if (typestring.equals("2"))
        	{
        		message="=png=";
        		CommonUtilities.DisplayMessage(context, message);
        	}
        	else if (typestring.equals("3"))
        	{
        		message="=btn=";
        		CommonUtilities.DisplayMessage(context, message);
        	}
        	else if (typestring.equals("4"))
        	{
        		message="=btnmsg=";
        		CommonUtilities.DisplayMessage(context, message);
        	}
        	else if (typestring.equals("5"))
        	{
        		message="=rssmsg=";
        		CommonUtilities.DisplayMessage(context, message);
        	}
        	else if (typestring.equals("6"))
        	{
        		message="=extmail=";
        		CommonUtilities.DisplayMessage(context, message);
        	}
        }
    }

    /**
     * Method called on receiving a deleted message
     * */
    @Override
    protected void onDeletedMessages(Context context, int total) 
    {
        Log.i(TAG, "Received deleted messages notification");
    }

    /**
     * Method called on Error
     * */
    @Override
    public void onError(Context context, String errorId) 
    {
        Log.i(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) 
    {
        Log.i(TAG, "Received recoverable error: " + errorId);
        // The base class's result decides whether registration is retried.
        return super.onRecoverableError(context, errorId);
    }
    
    /**
     * Reads the telephony device id, which needs the phone-state permission.
     */
    public String findDeviceID() 
    {
		TelephonyManager telephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
		return telephonyManager.getDeviceId();
    }

}
