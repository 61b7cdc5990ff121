/*
 * Sends one app action request to the SOAP service off the UI thread and applies the results to
 * the loaded app actions. onPreExecute records whether a connection exists. doInBackground makes
 * the call with the pager number, password and server address from the global settings.
 * onPostExecute parses the reply on the UI thread and writes the results into the matching entry
 * of GlobalVariables.LoadedAppActions and into SelectedAppAction, then sends a broadcast. Errors
 * from the service or the call are shown as toasts, and parse failures are counted in
 * GlobalVariables.ButtonErrorCount.
 */
package com.android.itransport.async;

import android.content.Context;
import android.os.AsyncTask;

import com.android.itransport.Soap;
import com.android.itransport.classes.AppAction;
import com.android.itransport.classes.AppActionResult;
import com.android.itransport.classes.AppActionWSRequest;
import com.android.itransport.classes.GlobalVariables;
import com.android.itransport.classes.InfoToast;
import com.android.itransport.classes.WSResult;
import com.android.itransport.constants.ActionTypeConstants;
import com.android.itransport.utility.BroadcastManager;
import com.android.itransport.utility.Logging;
import com.android.itransport.utility.Utility;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.ksoap2.serialization.SoapObject;

public class AppActionWS extends AsyncTask<AppActionWSRequest, Void, Void> {

	/**
	 * Holds the SOAP reply on success, the exception text if the call threw, or null if the call
	 * returned null. An offline run leaves the "none" default, which is neither null nor holds
	 * "Exception", so onPostExecute then does nothing.
	 */
	private Object message = "none";
	/**
	 * Set on the UI thread in onPreExecute and read in doInBackground, which AsyncTask runs
	 * afterwards.
	 */
	private boolean have_connection = true;
	private Context context = null;
	private AppActionWSRequest request = null;
	
	public AppActionWS(Context Context)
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
    protected Void doInBackground(AppActionWSRequest... params) 
    {
    	try
    	{
    		if (have_connection)
    		{
    			//Make the call
    			Soap soap = new Soap(GlobalVariables.Settings.getServerAddress());
    			//save a local reference
    			request = params[0];
    			// Only params[0] is used, so any further requests passed to execute are ignored.
    			message = soap.AppActionWS(GlobalVariables.Settings.getPagerNumber(), GlobalVariables.Settings.getAppActionPassword(), params[0].getAddress(), params[0].getAppActionDescriptions(), params[0].getUIElement());
    			Logging.AddLog("AppActionWS","Sent");
    		}
    	}
    	catch (Exception ec) 
		{
			// The exception text goes into message, and onPostExecute reads it to pick its error
			// branch.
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
    	String errorresponse = "";
    	boolean refreshappactions = false;
    	// An exception's text that contains "Exception" is routed to the error branch below
    	// instead; a SOAP result whose texts hold the word is not.
    	if (have_connection && message != null && !(message instanceof String && message.toString().contains("Exception")))
		{
    		Logging.AddLog("AppActionWS","Received");
    		try
    		{
    			ArrayList<AppActionResult> results = new ArrayList<AppActionResult>();
    			// A reply that isn't a SoapObject throws ClassCastException here and lands in the
    			// catch below.
    			SoapObject soapobject = (SoapObject)message;
    			SoapObject appactionresults = (SoapObject) soapobject.getProperty("ResultAppActions");
    			Object prop = soapobject.getProperty("AdditionalInformation");
    			// Service text that contains anyType is treated as empty and is not reported.
    			if (prop != null && !prop.toString().contains("anyType"))
    			{
    				errorresponse = new StringBuilder(errorresponse).append(prop.toString()).append("\n").toString();
    			}
    			for (int i = 0; i < appactionresults.getPropertyCount(); i++) 
    			{
    				SoapObject appactionsoapobject = (SoapObject) appactionresults.getProperty(i);
    				AppActionResult appactionresult = new AppActionResult();
    				prop = appactionsoapobject.getProperty("Status");
    				if(prop != null)
    				{
    					appactionresult.setStatus(WSResult.GetStatusFromString(prop.toString()));
    				}
    				prop = appactionsoapobject.getProperty("AdditionalInformation");
				    if(prop != null)
				    {
				    	appactionresult.setAdditionalInformation(prop.toString().contains("anyType") ? "" : prop.toString());
				    }
				    prop = appactionsoapobject.getProperty("ResponseRSS");
				    if(prop != null)
				    {
				    	appactionresult.setResponseRSS(prop.toString().contains("anyType") ? "" : prop.toString());
				    }
				    results.add(appactionresult);
    			}
    			//Loop through all the returned appaction responses and add the responses in.
    			if (request != null && (request.getAppActionDescriptions().size() == results.size()))
    			{
    				for (AppAction aa:GlobalVariables.LoadedAppActions)
    				{
    					// The request's UI element is matched against the app action id.
    					if (aa.getId() == request.getUIElement())
    					{
    						//Loop through the results
    						for (AppActionResult r:results)
    						{
    							// A result that carries additional information counts as an error
    							// for that action, and its response is not stored.
    							if (r.getAdditionalInformation().length() != 0)
    							{
    								errorresponse = new StringBuilder(errorresponse).append(r.getAdditionalInformation()).append("\n").toString();
    							}
    							else
        						{
        							//Put the response in the AppAction
        							aa.setResponseRss(r.getResponseRSS());
        							//Update the Selected AA if needed
        							if (GlobalVariables.SelectedAppAction != null)
        							{
        								if (GlobalVariables.SelectedAppAction.getId() == aa.getId())
        								{
        									GlobalVariables.SelectedAppAction.setResponseRss(r.getResponseRSS());
        								}
        							}
        						}
    							//If the AppAction has a non-zero action type and a returned response, show it.
    							if  (aa.getActionType() != ActionTypeConstants.OPTIONLIST && r.getResponseRSS().length() != 0)
    							{
    								new InfoToast(context, r.getResponseRSS(), InfoToast.TYPE_OK, InfoToast.DURATION_SHORT).show();
    							}
    							// Set for every result of the matching action, error or not, so
    							// one match is enough to send the broadcast.
    							refreshappactions = true;
    						}
    					}
    				}
    				if (refreshappactions)
					{
						BroadcastManager.SendNewAppActionsLoaded(context);
					}
    				//Reset the button click error count
    				GlobalVariables.ButtonErrorCount = 0;
    			}
    			// Error text from the top-level reply and from each result goes into one toast,
    			// one line each, whether or not the counts matched.
    			if (errorresponse.length() != 0)
    			{
    				new InfoToast(context, errorresponse, InfoToast.TYPE_ERROR, InfoToast.DURATION_DEFAULT).show();
    			}
    		}
    		catch (Exception e)
    		{
    			String exception = "Exception in process\n" + e.getMessage() + "\n" + e.getLocalizedMessage();
    			Logging.AddLog("GetAppActions", exception);
				// Failures are counted across runs and the toast appears from the second one:
				// going from 0 to 1 stays silent, from 1 to 2 shows it. A successful match resets
				// the count to 0.
				GlobalVariables.ButtonErrorCount = GlobalVariables.ButtonErrorCount + 1;
				if (GlobalVariables.ButtonErrorCount >= 2)
				{
					new InfoToast(context, "Connection error.", InfoToast.TYPE_ERROR, InfoToast.DURATION_DEFAULT).show();
				}
    		}	
		}
		else if (message != null && message.toString().contains("Exception"))
		{
			Pattern.compile("#", Pattern.LITERAL);
		    String formatstring = message.toString();
	        // \Q quotes the rest of the pattern, so the text is split on the literal
	        // "[background]". For example, "java.io.IOException: timeout[background]more" yields
	        // the toast "java.io.IOException: timeout".
	        String[] parts = formatstring.split("\\Q[background]");
	        // The else branch covers a split that yields no parts.
	        if (parts.length >= 1)
			{
				new InfoToast(context, formatstring.split("\\Q[background]")[0], InfoToast.TYPE_ERROR, InfoToast.DURATION_DEFAULT).show();
			}
			else
			{
				new InfoToast(context, formatstring, InfoToast.TYPE_ERROR, InfoToast.DURATION_DEFAULT).show();
			}
		}
    	// message is null only when the SOAP call returned null, because the catch above stores
    	// exception text, which is not null.
    	if (message == null )
		{
    		//Clear the appactions.
    		GlobalVariables.LoadedAppActions.clear();
    		BroadcastManager.SendNewAppActionsLoaded(context);
		}
    }
}
