/*
 * Uploads one GPS position to the server on a background thread and updates the shared GPS status.
 * onPreExecute clears GlobalVariables.LocationChanged, doInBackground passes its four string
 * parameters to the SOAP service without a connectivity check, and onPostExecute always clears
 * GpsSending. After a successful upload it also stamps and broadcasts the time of the last GPS
 * send.
 */
package com.android.itransport.async;

import android.content.Context;
import android.os.AsyncTask;

import com.android.itransport.Soap;
import com.android.itransport.classes.GlobalVariables;
import com.android.itransport.classes.GlobalViewText;
import com.android.itransport.utility.BroadcastManager;
import com.android.itransport.utility.Logging;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;

public   class StoreGPSLocation  extends AsyncTask <String, Void, Void> {
	private Object message="none";
	private Context context = null;
		
	public StoreGPSLocation(Context con) {
		context = con;
	}
	
	
	protected void onPreExecute()
	{			
		GlobalVariables.LocationChanged = false;			
	}
	
	
	protected Void doInBackground(String... params) {
		try {
		Soap soap=new Soap(GlobalVariables.Settings.getServerAddress());
		soap.StoreGPSLocation(params[0], params[1], params[2], params[3]);//LOCATION SOAP
		Logging.AddLog("StoreGPSLocation", "Sent");
		} catch (Exception ec)
		{
			// onPostExecute looks for "Error" in this text, so every exception is recorded with it.
			message="Error: "+ec.toString();
		}
		return null;
	}
	
	protected void onProgressUpdate() {
			}
	
	protected void onPostExecute(Void result) {
		// Cleared before the result check, so a failed upload also ends the sending state.
		GlobalVariables.GpsSending = false;					
		if (!(message.toString().contains("Error")))
		{	Date dt= new Date();
	        NumberFormat formatter = new DecimalFormat("##00");
		    // The leading space separates the time from the "GPS:" label in the combined text;
		    // "##00" pads 9 seconds to "09".
		    GlobalViewText.CodeActivityRightUnderLastGpsText =   " (" +  formatter.format(dt.getHours()) + ":" + formatter.format(dt.getMinutes()) + ":" + formatter.format(dt.getSeconds()) + ")" ; 
		    BroadcastManager.SendCommunicatieMessage(context, GlobalViewText.CodeActivityRightUnderVervoertjesText + " GPS:" +  GlobalViewText.CodeActivityRightUnderLastGpsText);
		     Logging.AmountGpsLocationsSent++;			        	
		     Logging.AddLog("StoreGPSLocation", "Received");			
		}
	}
}
