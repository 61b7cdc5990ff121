/*
 * Loads the remote settings from the SOAP service off the UI thread and applies them. The two
 * execute strings are passed to the call, and the server address comes from the current settings.
 * On success the reply's text goes to Settings.loadRemoteSettingsString. If that accepts it,
 * RemoteSettingsLoaded is set, the GPS timer is restarted when GPS is in use, and debug and
 * settings-loaded broadcasts follow. RemoteSettingsLoading is cleared at the end of every run.
 */
package com.android.itransport.async;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.android.itransport.Soap;
import com.android.itransport.classes.GlobalVariables;
import com.android.itransport.classes.GlobalViewText;
import com.android.itransport.utility.BroadcastManager;
import com.android.itransport.utility.Logging;
import com.android.itransport.utility.Utility;

public class GetMobileSettings extends AsyncTask<String, Void, Void> {

	private Object message = "none";
	private boolean have_connection = true;
	private Context context = null;
	
	public GetMobileSettings(Context Context)
    {
        this.context = Context;

    }
	//On preexecute method
    @Override
    protected void onPreExecute() 
    {
    	if (!Utility.IsConnected(context))
    		have_connection = false;
    }
    
  //Run the SOAP service call in background
    @Override
    protected Void doInBackground(String... params) 
    {
    	try
    	{
    		if (have_connection)
    		{
    			//Make the call
    			Soap soap = new Soap(GlobalVariables.Settings.getServerAddress());
    			message = soap.GetMobileSettings(params[0], params[1]);
    			Logging.AddLog("GetMobileSettings","Sent");
    		}
    	}
    	catch (Exception ec) 
		{
			message = ec.toString();
		}
		return null;
    }
    
    protected void onProgressUpdate() 
    {
    	//Not implemented
    }
    
  //After completion of the code, do post processing.
    @Override
    protected void onPostExecute(Void result) 
    {
    	// Any reply whose text contains "Error" is skipped without a toast. Exception text without
    	// that word is passed on as if it were settings text.
    	if (have_connection && message != null && !message.toString().contains("Error"))
		{
    		Logging.AddLog("GetMobileSettings","Received");
    		boolean results = GlobalVariables.Settings.loadRemoteSettingsString(message.toString());
    		if (!results)
    		{
    			Toast.makeText(context, "Loading settings... failed.", Toast.LENGTH_LONG).show();
    			GlobalVariables.RemoteSettingsLoaded = false;
    		}
    		else 
    		{
    			GlobalVariables.RemoteSettingsLoaded = true;
    			//Start GPS timer
    			if (GlobalVariables.Settings.getUseGPS())
    			{
    				//Set the current interval
    				GlobalVariables.GpsInterval = GlobalVariables.Settings.getSendGPS() * 1000;
					//Stop GPS timer
					if (GlobalVariables.GpsRunning)
					{
						// GpsInterval is getSendGPS times 1000, so a setting of 30 gives 30000. A
						// timer that is running is sent a stop first, so the start broadcast that
						// follows doesn't reach a timer that is still running.
						BroadcastManager.SendStopGpsTimer(context);
	        		}
					//Start GPS timer
					BroadcastManager.SendStartGpsTimer(context);
        		}
    			//Generate and send the debug message.
    			Utility.GenerateDebugMessage(context);
    			// The debug broadcast carries GlobalViewText.CodeActivityDebugText as it stands
    			// after GenerateDebugMessage returns.
    			BroadcastManager.SendDebugMessage(context, GlobalViewText.CodeActivityDebugText);
    			//Send new settings loaded broadcast
				BroadcastManager.SendNewSettingsLoaded(context);
    		}	
		}
    	// Cleared on every path, including offline runs and replies that failed to load.
    	GlobalVariables.RemoteSettingsLoading = false;
    }
}
