/*
 * Sends a code chosen by a button to the server on a background thread and retries it after
 * errors. onPreExecute records connectivity and raises the shared progress flag, doInBackground
 * makes the SOAP call and lowers the flag, and onPostExecute reads the result held in message. A
 * null result counts as success. A result containing "Error" schedules a fresh SendCode with the
 * same arguments.
 */
package com.android.itransport.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.android.itransport.Soap;
import com.android.itransport.classes.GlobalVariables;
import com.android.itransport.utility.Logging;
import com.android.itransport.utility.Utility;

public   class SendCode  extends AsyncTask <String, Void, Void> {
	/**
	 * Starts as "none", so when there is no connection nothing is logged and no retry is made.
	 */
	private Object message="none";
	private boolean have_connection=true;
	private int codebuttonid = 0;
	private String code = "";
    private Context context = null;
	
	public SendCode(Context con) {
		context = con;
	}
	
    protected void onPreExecute()
	{			
		if (!Utility.IsConnected(context))
		{
		have_connection=false;		
		}
		GlobalVariables.ShowProgressBar = true; 
	}
	
	protected Void doInBackground(String... params) {
		try {
			if (have_connection)
			{
		Soap soap=new Soap(GlobalVariables.Settings.getServerAddress());
        code  =params[0];
        // A non-numeric params[1] throws here; the exception text becomes the message.
        codebuttonid  = Integer.parseInt(params[1]);
		message=soap.SendCode(GlobalVariables.Settings.getPagerNumber(), code, codebuttonid);//CODE SOAP
		Logging.AddLog("SendCode", "Sent");
			}
		} catch (Exception ec)
		{
			message=ec.toString();
		}	
		// Runs on the background thread whether or not the call succeeded.
		GlobalVariables.ShowProgressBar = false; 
		return null;
	}
	
	protected void onProgressUpdate() {
			}
	
	protected void onPostExecute(Void result) {
      if (have_connection && message == null)
	    {
	    	Logging.AddLog("SendCode", "Received");
	    }
	    else {
			if (message != null) {
				// Each error starts one more attempt with the same code and button id, one poll
				// interval (Retrieve0 seconds) later; no attempt count is kept.
				if ((message.toString().contains("Error"))) {
					Logging.AddLog("SendCode", "Error");
					// Try again
					new Handler().postDelayed(new Runnable() {
						public void run() {
							new SendCode(context).execute(code, Integer.toString(codebuttonid));
						}
					}, GlobalVariables.Settings.getRetrieve0() * 1000);
				}
			}
		}		
	}

}
