/*
 * Timer task that asks the current activity to refresh its screen, only when that activity is a
 * CodeActivity; RefreshScreen is called directly on the timer thread, not through a handler.
 */
package com.android.itransport.scheduler;

import android.content.Context;

import com.android.itransport.activities.CodeActivity;
import com.android.itransport.classes.GlobalVariables;

import java.util.TimerTask;

public class DebugTask extends TimerTask {
	
	private Context context;

    public DebugTask(Context context)
    {
        this.context = context;
    }

    public void run() {
		if ((GlobalVariables.CurrentActivity != null) && (GlobalVariables.CurrentActivity instanceof CodeActivity)) {
			CodeActivity activity = (CodeActivity) GlobalVariables.CurrentActivity;
			activity.RefreshScreen();
		}
    }
}
