/*
 * Asks the server for a ping with this device's pager number on a background thread. onPreExecute
 * records whether a connection exists, doInBackground makes the SOAP call only in that case, and
 * onPostExecute logs the reply. No shared state is changed.
 */
package com.android.itransport.async;

import android.content.Context;
import android.os.AsyncTask;

import com.android.itransport.Soap;
import com.android.itransport.classes.GlobalVariables;
import com.android.itransport.utility.Logging;
import com.android.itransport.utility.Utility;

public   class RequestPing  extends AsyncTask <String, Void, Void> {
	private Object message="none";
	private boolean have_connection=true;
	private Context context = null;
	
	public RequestPing(Context con) {
		context = con;
	}
	
	
	protected void onPreExecute()
	{	
		// check Connection
		if (!Utility.IsConnected(context))
		{
		have_connection=false;		
		}
	}
	
	
	protected Void doInBackground(String... params) {
		try {
			if (have_connection)
			{
		Soap soap=new Soap(GlobalVariables.Settings.getServerAddress());
		soap.RequestPing(GlobalVariables.Settings.getPagerNumber());//PING SOAP
		Logging.AddLog("RequestPing", "Sent");
			}
		} catch (Exception ec)
		{
			// The raw exception text is stored with no "Error" prefix, and onPostExecute only
			// checks for that word.
			message=ec.toString();
		}
		return null;
	}
	
	protected void onProgressUpdate() {
			}
	
	protected void onPostExecute(Void result) {
		if (!(message.toString().contains("Error")) && have_connection)
		{
		Logging.AddLog("RequestPing", "Received");
		}
	}

}
