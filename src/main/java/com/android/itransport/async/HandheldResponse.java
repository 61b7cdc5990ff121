/*
 * Sends a handheld response for a code to the server on a background thread and records the
 * outcome in shared globals. onPreExecute checks connectivity on the UI thread, doInBackground
 * marks params[1] as the pending GlobalVariables.SendingCode and calls the SOAP service only when
 * connected, and onPostExecute either clears the pending code and error flag or sets the error
 * flag. A success also stamps the current time as the last communication and broadcasts it with
 * the last GPS time.
 */
package com.android.itransport.async;

import android.content.Context;
import android.os.AsyncTask;

import com.android.itransport.Soap;
import com.android.itransport.classes.GlobalVariables;
import com.android.itransport.classes.GlobalViewText;
import com.android.itransport.utility.BroadcastManager;
import com.android.itransport.utility.Logging;
import com.android.itransport.utility.Utility;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;

public   class HandheldResponse  extends AsyncTask <String, Void, Void> {
	/**
	 * Stays "none" unless doInBackground catches an exception.
	 */
	private Object message="none";
	/**
	 * Set on the UI thread in onPreExecute, which runs before doInBackground reads it.
	 */
	private boolean have_connection=true;
	private Context context = null;
	
	public HandheldResponse(Context con) {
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
		// This is set before the call so the code stays pending if the call fails or there is no
		// connection; only a success resets it to "-1".
		GlobalVariables.SendingCode  = params[1];
			if (have_connection)
			{
		Soap soap=new Soap(GlobalVariables.Settings.getServerAddress());
		soap.Handheldresponse(params[0], params[1]);//ONTVANGSTBEVESTIGING SOAP
		Logging.AddLog("HandheldResponse", "Sent");
			}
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
		if (!(message.toString().contains("Error"))&& have_connection)
		{
		Date dt= new Date();
		// "##00" pads each part to at least two digits, so 7:05:09 is shown as "(07:05:09)".
		NumberFormat formatter = new DecimalFormat("##00");
		GlobalViewText.CodeActivityRightUnderVervoertjesText =   "(" +  formatter.format(dt.getHours()) + ":" + formatter.format(dt.getMinutes()) + ":" + formatter.format(dt.getSeconds()) + ")" ; 
             BroadcastManager.SendCommunicatieMessage(context, GlobalViewText.CodeActivityRightUnderVervoertjesText + " GPS:" +  GlobalViewText.CodeActivityRightUnderLastGpsText);
		
		// "-1" is the value that means no code is waiting to be sent.
		GlobalVariables.SendingCode = "-1";
		GlobalVariables.SendingCodeError = false;	
		Logging.AmountHandheldResponseSent++;		
		Logging.AddLog("HandheldResponse", "Received");
		}
		else
		{
           GlobalVariables.SendingCodeError = true;		
		}
		if (!have_connection)
		{
		GlobalVariables.SendingCodeError = true;		
		}
	
	}

}
