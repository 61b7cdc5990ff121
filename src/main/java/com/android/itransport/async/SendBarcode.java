/*
 * Sends a scanned barcode to the server on a background thread and records the outcome in shared
 * globals. doInBackground marks params[1] as the pending GlobalVariables.SendingBarCode and calls
 * the SOAP service only when onPreExecute found a connection. onPostExecute then either clears the
 * pending barcode and its error flag or sets the flag. A success also shows and broadcasts the
 * time of the last communication.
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

public   class SendBarcode  extends AsyncTask <String, Void, Void> {
	private Object message="none";
	/**
	 * Set on the UI thread in onPreExecute, which runs before doInBackground reads it.
	 */
	private boolean have_connection=true;
	private Context context = null;
	
	public SendBarcode(Context con) {
		context = con;
	}
	
	
	protected void onPreExecute()
	{				
		if (!Utility.IsConnected(context))
		{
		have_connection=false;		
		}
	}
	
	
	protected Void doInBackground(String... params) {
		try {
		// This is stored before the call so the barcode remains pending if the call throws or there
		// is no connection.
		GlobalVariables.SendingBarCode  = params[1];
			if (have_connection)
			{
		Soap soap=new Soap(GlobalVariables.Settings.getServerAddress());
		soap.SendBarcode(params[0], params[1]);//BARCODE SOAP
		Logging.AddLog("SendBarcode", "Sent");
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
		if (!(message.toString().contains("Error")) && have_connection)
		{
			Date dt= new Date();
			NumberFormat formatter = new DecimalFormat("##00");
		GlobalViewText.CodeActivityRightUnderVervoertjesText =   "(" +  formatter.format(dt.getHours()) + ":" + formatter.format(dt.getMinutes()) + ":" + formatter.format(dt.getSeconds()) + ")" ; 
             BroadcastManager.SendCommunicatieMessage(context, GlobalViewText.CodeActivityRightUnderVervoertjesText + " GPS:" +  GlobalViewText.CodeActivityRightUnderLastGpsText);
		
		GlobalVariables.SendingBarCode = "-1";
		GlobalVariables.SendingBarCodeError = false;
		// A one-second interval is set before the timer is restarted, so the next poll for new
		// transports comes soon after a barcode is accepted.
		GlobalVariables.VervoertjesInterval = 1000;
		BroadcastManager.SendStartVervoertjesTimer(context);		
		Logging.AddLog("SendBarcode", "Received");
		}
		else
		{
           GlobalVariables.SendingBarCodeError = true;		
		}
		if (!have_connection)
		{
		GlobalVariables.SendingBarCodeError = true;	
		}
	
	}

}
