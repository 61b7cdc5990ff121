/*
 * Timer task that polls Vervoertjes on the main thread while the code screen is current and
 * Vervoertjes polling runs. Each request carries the pager number and a VervoertjesCountId that is
 * incremented before it is sent. VervoertjesSending blocks new requests until five waiting ticks
 * force a retry. When the connection returns after a communication error, it resends failed codes
 * and barcodes, sends "9991" and starts a remote settings load once. Offline ticks count errors,
 * raise the error from the third one on and set the interval from getRetrieve0. Every tick
 * broadcasts the current interval.
 */
package com.android.itransport.scheduler;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.android.itransport.async.GetMobileSettings;
import com.android.itransport.async.HandheldResponse;
import com.android.itransport.async.SendBarcode;
import com.android.itransport.async.Vervoertjes;
import com.android.itransport.classes.GlobalVariables;
import com.android.itransport.classes.GlobalViewText;
import com.android.itransport.constants.ActivityConstants;
import com.android.itransport.utility.BroadcastManager;
import com.android.itransport.utility.Logging;
import com.android.itransport.utility.Utility;
import com.velraria.itransport3.R;

import java.util.TimerTask;

public class VervoertjesTask extends TimerTask
{
	
    private Context context;

    public VervoertjesTask(Context context)
    {
        this.context = context;
    }
    
    public void run()
    {
    	// Posting to the main looper keeps the shared flags and the async task starts on the UI
    	// thread.
    	Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable() {
		    public void run() {
				if(GlobalVariables.VervoertjesRunning && GlobalVariables.CurrentActivityNumber == ActivityConstants.ACTIVITY_CODE)
				{
					if(Utility.IsConnected(context))
					{
						// The recovery requests are started before the poll below on the same
						// tick.
						if(GlobalVariables.CommunicationError == true)
						{
							GlobalVariables.CommunicationError = false;
							GlobalViewText.CodeActivityErrorText = "";
							BroadcastManager.SendErrorMessage(context, GlobalViewText.CodeActivityErrorText, false);
							
							if(GlobalVariables.SendingCodeError)
							{
								new HandheldResponse(context).execute(GlobalVariables.Settings.getPagerNumber(), GlobalVariables.SendingCode);
							}
							if(GlobalVariables.SendingBarCodeError)
							{
								new SendBarcode(context).execute(GlobalVariables.Settings.getPagerNumber(), GlobalVariables.SendingBarCode);
							}
							new HandheldResponse(context).execute(GlobalVariables.Settings.getPagerNumber(), "9991");
							if((!GlobalVariables.Settings.getUseLocalSettings()) && !GlobalVariables.RemoteSettingsLoaded && !GlobalVariables.RemoteSettingsLoading)
							{
								// The loading flag is set first, so later ticks skip this branch
								// while the load is pending.
								GlobalVariables.RemoteSettingsLoading = true;
								new GetMobileSettings(context).execute(new String[]{GlobalVariables.Imei, GlobalVariables.Settings.getPagerNumber()});
							}
						}
						if(!GlobalVariables.VervoertjesSending)
						{
							// The id is incremented before use, so the first request sends 1 and
							// each retry gets a new id.
							GlobalVariables.VervoertjesCountId++;
							Logging.AddLog("Vervoertjes Timer", "Triggered normally. ID: " + Integer.toString(GlobalVariables.VervoertjesCountId));
							new Vervoertjes(context).execute(GlobalVariables.Settings.getPagerNumber(), Integer.toString(GlobalVariables.VervoertjesCountId));
							GlobalVariables.VervoertjesSending = true;
							GlobalVariables.VervoertjesAmountOfTries = 0;
						}
						else
						{
							GlobalVariables.VervoertjesAmountOfTries++;
							// Example: a request pending for five ticks makes tick 5 log a retry,
							// resend with a new id and reset the try count.
							if(GlobalVariables.VervoertjesAmountOfTries >= 5)
							{
								GlobalVariables.VervoertjesCountId++;
								Logging.AddLog("Vervoertjes Timer", "Triggered retry. " + Integer.toString(GlobalVariables.VervoertjesCountId) + " Try count " + Integer.toString(GlobalVariables.VervoertjesAmountOfTries));
								new Vervoertjes(context).execute(GlobalVariables.Settings.getPagerNumber(), Integer.toString(GlobalVariables.VervoertjesCountId));
								GlobalVariables.VervoertjesSending = true;
								GlobalVariables.VervoertjesAmountOfTries = 0;
							}
						}
					}
					else
					{
						GlobalVariables.VervoertjesErrorCount++;
						// PushTask also increments this count. Here the threshold is 3, and at or
						// above it every offline tick repeats the error broadcast and the
						// notification.
						if(GlobalVariables.VervoertjesErrorCount >= 3)
						{
							GlobalVariables.CommunicationError = true;
							GlobalViewText.CodeActivityErrorText = "Error: No WIFI or Internet connection available!";
							BroadcastManager.SendErrorMessage(context, GlobalViewText.CodeActivityErrorText, true);
							Utility.SendNotification(GlobalVariables.NotificationMessageContext, GlobalVariables.NotificationContentTitle.toString(), "Error: No WIFI or Internet connection available!", Uri.parse("android.resource://com.velraria.itransport3/" + R.raw.errortone), GlobalVariables.NotificationContentIntentMessage, true);
						}
						
						// For example, a getRetrieve0() of 20 gives an interval of 20000 ms.
						GlobalVariables.VervoertjesInterval = GlobalVariables.Settings.getRetrieve0() * 1000;
					}
				}
				// This is broadcast on every tick, whether or not the poll ran, so the owner can
				// reschedule with the current interval.
				BroadcastManager.SendVervoertjesInterval(context, GlobalVariables.VervoertjesInterval);
		    }
		 });
    }

}
