/*
 * Timer task, run directly on the timer thread, that watches connectivity and push health. When
 * the connection returns after a communication error, it resends any failed code or barcode, sends
 * "9991", refreshes app actions on the button screen and loads remote settings once. While push
 * checking runs, it registers the push id with the server when needed and requests a ping shortly
 * before PushWaitTime runs out. It starts the current screen's pull timer once that wait is
 * exceeded and stops it again when pushes resume. Offline ticks count errors and raise the
 * communication error at the fourth.
 */
package com.android.itransport.scheduler;

import android.content.Context;
import android.net.Uri;

import com.android.itransport.GCMServerUtilities;
import com.android.itransport.async.GetAppActions;
import com.android.itransport.async.GetMobileSettings;
import com.android.itransport.async.HandheldResponse;
import com.android.itransport.async.RequestPing;
import com.android.itransport.async.SendBarcode;
import com.android.itransport.classes.GlobalVariables;
import com.android.itransport.classes.GlobalViewText;
import com.android.itransport.constants.ActivityConstants;
import com.android.itransport.utility.BroadcastManager;
import com.android.itransport.utility.Logging;
import com.android.itransport.utility.Utility;
import com.google.android.gcm.GCMRegistrar;
import com.velraria.itransport3.R;

import java.util.Date;
import java.util.TimerTask;

public class PushTask extends TimerTask
{
	
    private Context context;

    public PushTask(Context context)
    {
        this.context = context;
    }
    
    public void run()
    {
    	if (Utility.IsConnected(context)) {
			if (GlobalVariables.CommunicationError) {
				GlobalVariables.CommunicationError = false;
				GlobalViewText.CodeActivityErrorText = "";
				BroadcastManager.SendErrorMessage(context, GlobalViewText.CodeActivityErrorText, false);
				
				// Resends whatever code or barcode was recorded as failed while offline.
				if (GlobalVariables.SendingCodeError) {
					new HandheldResponse(context).execute(GlobalVariables.Settings.getPagerNumber(), GlobalVariables.SendingCode);
				}
				if (GlobalVariables.SendingBarCodeError) {
					new SendBarcode(context).execute(GlobalVariables.Settings.getPagerNumber(), GlobalVariables.SendingBarCode);
				}
				new HandheldResponse(context).execute(GlobalVariables.Settings.getPagerNumber(), "9991");
				
				if (GlobalVariables.CurrentActivityNumber == ActivityConstants.ACTIVITY_BUTTON) {
					new GetAppActions(context).execute(new String[] {});
				}
				// RemoteSettingsLoading is set before the request starts, so later ticks do not
				// start a second load while one is pending.
				if((!GlobalVariables.Settings.getUseLocalSettings()) && !GlobalVariables.RemoteSettingsLoaded && !GlobalVariables.RemoteSettingsLoading)
				{
					GlobalVariables.RemoteSettingsLoading = true;
					new GetMobileSettings(context).execute(new String[]{GlobalVariables.Imei, GlobalVariables.Settings.getPagerNumber()});
				}
			}
			
			Date now = new Date();
	    	if(GlobalVariables.PushCheckRunning)
	    	{
				// The id from GCMRegistrar is read again on every tick. Registration is tried only
				// while PushRegistered is false and the id is non-empty, and its result becomes
				// the new PushRegistered.
				GlobalVariables.PushRegistrationId = GCMRegistrar.getRegistrationId(context);
	    		if(!GlobalVariables.PushRegistered && !GlobalVariables.PushRegistrationId.equals(""))
	    		{
	    			// On the extern screen the extern username identifies the device to the
	    			// server; on other screens the pager number does.
	    			if (GlobalVariables.CurrentActivityNumber == ActivityConstants.ACTIVITY_EXTERN)
	    			{
	    				GlobalVariables.PushRegistered = GCMServerUtilities.register(context, GlobalVariables.PushRegistrationId, GlobalVariables.ExternUsername, GlobalVariables.Soap);
	    			}
	    			else
	    			{
	    				GlobalVariables.PushRegistered = GCMServerUtilities.register(context, GlobalVariables.PushRegistrationId, GlobalVariables.Settings.getPagerNumber(), GlobalVariables.Soap);
	    			}
	    		}
	    		
	    		// A LastPushReceivedDate equal to the epoch means no push has arrived yet, and
	    		// then neither the ping nor the failover runs. Example: with PushWaitTime 60000, a
	    		// ping is requested once more than 59970 ms have passed since the last push.
	    		if((now.getTime() - GlobalVariables.LastPushReceivedDate.getTime()) > (GlobalVariables.PushWaitTime - 30) && GlobalVariables.LastPushReceivedDate.compareTo(new Date(0)) != 0)
	    		{
	    			new RequestPing(context).execute(new String[]{});
	    		}
	    		
	    		
		    	// Past the full wait, push is marked failed once and the current screen's pull
		    	// timer is started. PushFailed and usePush() stop this from repeating, or from
		    	// running when push is off.
		    	if((now.getTime() - GlobalVariables.LastPushReceivedDate.getTime()) > GlobalVariables.PushWaitTime && GlobalVariables.LastPushReceivedDate.compareTo(new Date(0)) != 0)
		    	{
		    		if(!GlobalVariables.PushFailed && GlobalVariables.Settings.usePush())
		    		{
		    			Logging.AddLog("Push", "No push message received, switching to pull...");
		    			GlobalVariables.PushFailed = true;
			    		if(GlobalVariables.CurrentActivityNumber == ActivityConstants.ACTIVITY_CODE)
			    			BroadcastManager.SendStartVervoertjesTimer(context);
			    		if(GlobalVariables.CurrentActivityNumber == ActivityConstants.ACTIVITY_BUTTON)
			    			BroadcastManager.SendStartButtonTimer(context);
	            		if(GlobalVariables.CurrentActivityNumber == ActivityConstants.ACTIVITY_EXTERN)
	            			BroadcastManager.SendStartExternTimer(context);
		    		}
		    	}
		    	else if(GlobalVariables.PushFailed)
		    	{
		    		Logging.AddLog("Push", "Push restored...");
		    		if(GlobalVariables.CurrentActivityNumber == ActivityConstants.ACTIVITY_CODE)
		    			BroadcastManager.SendStopVervoertjesTimer(context);
		    		if(GlobalVariables.CurrentActivityNumber == ActivityConstants.ACTIVITY_BUTTON)
		    			BroadcastManager.SendStopButtonTimer(context);
            		if(GlobalVariables.CurrentActivityNumber == ActivityConstants.ACTIVITY_EXTERN)
            			BroadcastManager.SendStopExternTimer(context);
		    		GlobalVariables.PushFailed = false;
		    	}
	    	}
		}
		
		else {
			// VervoertjesTask also increments VervoertjesErrorCount, so offline ticks of both
			// tasks add to the same count.
			GlobalVariables.VervoertjesErrorCount++;
			// The CommunicationError check makes the notification fire once per outage rather than
			// on every tick.
			if (GlobalVariables.VervoertjesErrorCount >= 4 && GlobalVariables.CommunicationError == false) {
				GlobalVariables.CommunicationError = true;
				Utility.SendNotification(GlobalVariables.NotificationMessageContext, GlobalVariables.NotificationContentTitle.toString(), "Error: No WIFI or Internet connection available!", Uri.parse("android.resource://com.velraria.itransport3/" + R.raw.errortone), GlobalVariables.NotificationContentIntentMessage, true);
				GlobalViewText.CodeActivityErrorText = "Error: No WIFI or Internet connection available!";
				BroadcastManager.SendErrorMessage(context, GlobalViewText.CodeActivityErrorText, true);
			}
			
			// getRetrieve0() is taken as seconds and turned into ms; for example, 15 gives 15000.
			GlobalVariables.VervoertjesInterval = GlobalVariables.Settings.getRetrieve0() * 1000;
		}
    }
}
