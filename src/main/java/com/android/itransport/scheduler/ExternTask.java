/*
 * Timer task that polls a mail list through ExternGetMailList on the main thread while the extern
 * screen is current and extern polling runs. ExternSending blocks a new request until five waiting
 * ticks force a retry. Offline ticks count errors, raise a communication error from the third one
 * on, and set a 10 s interval. A later online tick clears that error. Every tick ends by
 * broadcasting ExternInterval.
 */
package com.android.itransport.scheduler;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.android.itransport.async.ExternGetMailList;
import com.android.itransport.classes.GlobalVariables;
import com.android.itransport.classes.GlobalViewText;
import com.android.itransport.constants.ActivityConstants;
import com.android.itransport.utility.BroadcastManager;
import com.android.itransport.utility.Logging;
import com.android.itransport.utility.Utility;
import com.velraria.itransport3.R;

import java.util.TimerTask;

public class ExternTask extends TimerTask {
	
	private Context context;

    public ExternTask(Context context)
    {
        this.context = context;
    }

    public void run() {
    	Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable() {
		    public void run() {
		    	if(GlobalVariables.ExternRunning && GlobalVariables.CurrentActivityNumber == ActivityConstants.ACTIVITY_EXTERN)
				{	
					if(Utility.IsConnected(context))
					{
						// Coming back online clears the error state and broadcasts an empty error
						// text flagged false.
						if(GlobalVariables.CommunicationError == true)
						{
							GlobalVariables.CommunicationError = false;
							GlobalViewText.CodeActivityErrorText = "";
							BroadcastManager.SendErrorMessage(context, GlobalViewText.CodeActivityErrorText, false);
						}
						
						if(!GlobalVariables.ExternSending)
						{
							GlobalVariables.ExternCountId++;
							Logging.AddLog("Extern Timer", "Triggered normally. ID: " + Integer.toString(GlobalVariables.ExternCountId));
							new ExternGetMailList(context).execute(GlobalVariables.ExternUsername, GlobalVariables.ExternPassword, GlobalVariables.ExternUrl);
							GlobalVariables.ExternSending = true;
							GlobalVariables.ExternAmountOfTries = 0;
						}
						else
						{
							GlobalVariables.ExternAmountOfTries++;
							// Example: with a request still pending, tick 5 logs a retry, sends
							// again with a new id and resets the try count.
							if(GlobalVariables.ExternAmountOfTries >= 5)
							{
								GlobalVariables.ExternCountId++;
								Logging.AddLog("Extern Timer", "Triggered retry. " + Integer.toString(GlobalVariables.ExternCountId) + " Try count " + Integer.toString(GlobalVariables.ExternAmountOfTries));
								new ExternGetMailList(context).execute(GlobalVariables.ExternUsername, GlobalVariables.ExternPassword, GlobalVariables.ExternUrl);
								GlobalVariables.ExternSending = true;
								GlobalVariables.ExternAmountOfTries = 0;
							}
						}
					}
					else
					{
						GlobalVariables.ExternErrorCount++;
						// When the count is 3 or more, each offline tick sets the error flag,
						// broadcasts the error text and sends a notification with the error tone.
						if(GlobalVariables.ExternErrorCount >= 3)
						{
							GlobalVariables.CommunicationError = true;
							GlobalViewText.CodeActivityErrorText = "Error: No WIFI or Internet connection available!";
							BroadcastManager.SendErrorMessage(context, GlobalViewText.CodeActivityErrorText, true);
							Utility.SendNotification(GlobalVariables.NotificationMessageContext, GlobalVariables.NotificationContentTitle.toString(), "Error: No WIFI or Internet connection available!", Uri.parse("android.resource://com.velraria.itransport3/" + R.raw.errortone), GlobalVariables.NotificationContentIntentMessage, true);
						}
						
						// Offline ticks set the poll interval to 10000 ms, which the broadcast
						// below reports.
						GlobalVariables.ExternInterval = 10000;
					}
				}
				// This is sent on every tick, even when the screen or running check fails, so the
				// receiver always gets the current interval.
				BroadcastManager.SendExternInterval(context, GlobalVariables.ExternInterval);
		    }
		 });
    	
    }
}
