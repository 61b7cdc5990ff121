/*
 * Timer task that starts a GetAppActions request on the main thread while the button screen is
 * current and button retrieval runs. GlobalVariables.ButtonSending prevents overlapping requests:
 * while it is set, a tick only counts a try. With no connection, the task counts errors and shows
 * an error toast.
 */
package com.android.itransport.scheduler;

import android.content.Context;
import android.os.Handler;

import com.android.itransport.async.GetAppActions;
import com.android.itransport.classes.GlobalVariables;
import com.android.itransport.classes.InfoToast;
import com.android.itransport.constants.ActivityConstants;
import com.android.itransport.utility.Logging;
import com.android.itransport.utility.Utility;

import java.util.TimerTask;

public class AppActionTask extends TimerTask
{

    private Context context;

    public AppActionTask(Context context)
    {
        this.context = context;
        
    }

    public void run()
    {
        // run() is called on the timer thread, so the work is posted to the main looper. That way
        // the shared flags are read and the async request is started on the UI thread.
        Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable() {
		    public void run() {
		    	if(GlobalVariables.ButtonRetrieveRunning && GlobalVariables.CurrentActivityNumber == ActivityConstants.ACTIVITY_BUTTON)
				{
					if(Utility.IsConnected(context))
					{
						if(!GlobalVariables.ButtonSending)
						{
							GlobalVariables.ButtonCountId++;
							Logging.AddLog("Buttons Timer", "Triggered normally. ID: " + Integer.toString(GlobalVariables.ButtonCountId));
							new GetAppActions(context).execute(new String[]{});
							GlobalVariables.ButtonSending = true;
							GlobalVariables.ButtonRetrieveTryCount = 0;
						}
						else
						{
							// Example: if ButtonSending stays set, ticks 1 to 4 only count. Tick 5
							// logs a retry, starts a new request and resets the count.
							GlobalVariables.ButtonRetrieveTryCount++;
							if(GlobalVariables.ButtonRetrieveTryCount >= 5)
							{
								GlobalVariables.ButtonCountId++;
								Logging.AddLog("Buttons Timer", "Triggered retry. " + Integer.toString(GlobalVariables.ButtonCountId) + " Try count " + Integer.toString(GlobalVariables.ButtonRetrieveTryCount));
								new GetAppActions(context).execute(new String[]{});
								GlobalVariables.ButtonSending = true;
								GlobalVariables.ButtonRetrieveTryCount = 0;
							}
						}
					}
					else
					{
						GlobalVariables.ButtonErrorCount++;
						// A toast is shown on every offline tick once the count is 2 or more.
						if(GlobalVariables.ButtonErrorCount >= 2)
						{
							InfoToast toast = new InfoToast(context, "Connection error.", InfoToast.TYPE_ERROR, InfoToast.DURATION_DEFAULT);
							toast.show();
						}
					}
				}
		    }
		 });
    }

}
