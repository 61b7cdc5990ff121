/*
 * Downloads the full list of app actions for the configured pager number and, if it differs from
 * GlobalVariables.LoadedAppActions, replaces that list and broadcasts the change. doInBackground
 * makes the SOAP call with the server address from the settings. onPostExecute turns each child of
 * the reply into an AppAction, compares the new list with the loaded one, and points
 * SelectedAppAction at the new object with the same id. A null reply clears the loaded actions,
 * and parse failures raise GlobalVariables.ButtonErrorCount. GlobalVariables.ButtonSending is
 * reset at the end of every run.
 */
package com.android.itransport.async;

import android.content.Context;
import android.os.AsyncTask;

import com.android.itransport.Soap;
import com.android.itransport.classes.AppAction;
import com.android.itransport.classes.GlobalVariables;
import com.android.itransport.classes.InfoToast;
import com.android.itransport.utility.BroadcastManager;
import com.android.itransport.utility.Logging;
import com.android.itransport.utility.Utility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

public class GetAppActions extends AsyncTask<String, Void, Void> {

	private Object message = "none";
	private boolean have_connection = true;
	private Context context = null;
	
	public GetAppActions(Context Context)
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
    
	// Run the SOAP service call in background
    @Override
    protected Void doInBackground(String... params) 
    {
    	try
    	{
    		if (have_connection)
    		{
    			//Make the call
    			Soap soap = new Soap(GlobalVariables.Settings.getServerAddress());
    			message = soap.GetAppActions(GlobalVariables.Settings.getPagerNumber());
    			Logging.AddLog("GetAppActions","Sent");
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
    	boolean refreshappactions = false;
    	// Only an error text with "Error" is a failure, not app actions whose texts hold the word.
    	// Exception text without "Error" enters the try, fails the cast and is counted as a button
    	// error.
    	if (have_connection && message != null && !(message instanceof String && message.toString().contains("Error")))
		{
    		Logging.AddLog("GetAppActions","Received");
			try
			{
				ArrayList<AppAction> receivedAppActions = new ArrayList<AppAction>();
				SoapObject soapobject = (SoapObject)message;
				// Each child property of the reply is one app action. An empty reply yields an
				// empty list, which the missing-actions check below treats as a change if any
				// actions are loaded.
				for (int i = 0; i < soapobject.getPropertyCount(); i++) 
				{
					SoapObject appactionsoapobject = (SoapObject) soapobject.getProperty(i);
					AppAction appaction = new AppAction();
					Object prop = appactionsoapobject.getProperty("Id");
					if(prop != null)
					{
						// A non-numeric Id, ActionType or MaxInputAmount makes Integer.parseInt
						// throw, and the whole reply is dropped into the catch below.
						appaction.setId(Integer.parseInt(prop.toString()));
					}
					prop = appactionsoapobject.getProperty("DeviceNumber");
					if(prop != null)
					{
						appaction.setDeviceNumber(prop.toString());
					}
					prop = appactionsoapobject.getProperty("Address");
					if(prop != null)
					{
						appaction.setAddress(Utility.WSNullCheck(prop));
					}
					prop = appactionsoapobject.getProperty("ActionType");
					if(prop != null)
					{
						appaction.setActionType(Integer.parseInt(prop.toString()));
					}
					prop = appactionsoapobject.getProperty("OptionListNames");
					if(prop != null)
					{
						appaction.setOptionListNames(Utility.WSNullCheck(prop));
					}
					prop = appactionsoapobject.getProperty("OptionListActions");
					if(prop != null)
					{
						appaction.setOptionListActions(Utility.WSNullCheck(prop));
					}
					prop = appactionsoapobject.getProperty("ResponseRss");
					if(prop != null)
					{
						appaction.setResponseRss(Utility.WSNullCheck(prop));
					}
					prop = appactionsoapobject.getProperty("ResponseColor");
					if(prop != null)
					{
						appaction.setResponseColor(prop.toString());
					}
					prop = appactionsoapobject.getProperty("DefaultColor");
					if(prop != null)
					{
						appaction.setDefaultColor(prop.toString());
					}
					prop = appactionsoapobject.getProperty("Action");
					if(prop != null)
					{
						appaction.setAction(Utility.WSNullCheck(prop));
					}
					prop = appactionsoapobject.getProperty("Name");
					if(prop != null)
					{
						appaction.setName(prop.toString());
					}
					prop = appactionsoapobject.getProperty("EditDate");
					if(prop != null)
					{
						DateFormat df;
						Date date;
						try
						{
						// The first pattern needs milliseconds; if parsing fails, the second
						// pattern without them is tried. If that also fails, the exception leaves
						// this loop for the outer catch.
						df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.GERMANY);
						date = df.parse(prop.toString());
						}
						catch (Exception e1)
						{
							df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.GERMANY);
							date = df.parse(prop.toString());
						}
						appaction.setEditDate(date);
					}
					prop = appactionsoapobject.getProperty("MaxInputAmount");
					if(prop != null)
					{
						appaction.setMaxInputAmount(Integer.parseInt(prop.toString()));
					}
					receivedAppActions.add(appaction);
				}
				//Check if new appactions arrived
				for (AppAction b:receivedAppActions)
				{
					// contains relies on AppAction.equals. The first received action not found
					// among the loaded ones marks a change.
					if (!GlobalVariables.LoadedAppActions.contains(b))
					{
						refreshappactions = true;
						break;
					}
					for (AppAction x:GlobalVariables.LoadedAppActions)
					{
						//Check if the loaded object and the compared object have different edit dates and the same id.
						if (x.getEditDate().compareTo(b.getEditDate()) != 0 && x.getId() == b.getId())
						{
							refreshappactions = true;
							break;
						}
					}
					// The break above leaves only the inner loop, so this break is needed to stop
					// the outer loop too.
					if (refreshappactions)
						break;
				}
				//Check if some appactions are missing
				for (AppAction x:GlobalVariables.LoadedAppActions)
				{
					// A loaded action missing from the reply marks a change, so actions removed on
					// the server are picked up.
					if (!receivedAppActions.contains(x))
					{
						refreshappactions = true;
						break;
					}
				}
				if (refreshappactions)
				{
					// The list is cleared and refilled in place, so holders of the same list
					// object see the new actions.
					GlobalVariables.LoadedAppActions.clear();
					GlobalVariables.LoadedAppActions.addAll(receivedAppActions);
					//Check if the selected AA is still known...
					if (GlobalVariables.SelectedAppAction != null)
					{
						for (AppAction x:GlobalVariables.LoadedAppActions)
						{
							// If no new action has the selected id, SelectedAppAction keeps
							// pointing at the old object.
							if (x.getId() == GlobalVariables.SelectedAppAction.getId())
							{
								GlobalVariables.SelectedAppAction = x;
							}
						}
					}
					BroadcastManager.SendNewAppActionsLoaded(context);
				}
			}
			catch (Exception e)
			{
				String exception = "Exception in process\n" + e.getMessage() + "\n" + e.getLocalizedMessage();
				Logging.AddLog("GetAppActions", exception);
				//Increment error count
				GlobalVariables.ButtonErrorCount = GlobalVariables.ButtonErrorCount + 1;
				// The count grows across runs and this class never resets it. The toast first
				// appears when the count reaches 2.
				if (GlobalVariables.ButtonErrorCount >= 2)
				{
					new InfoToast(context, "Connection error.", InfoToast.TYPE_ERROR, InfoToast.DURATION_DEFAULT).show();
				}
			}
		}
    	// A null reply, which only the SOAP call itself can produce, empties the loaded actions
    	// and broadcasts the change.
    	if (message == null )
		{
    		//Clear the appactions.
    		GlobalVariables.LoadedAppActions.clear();
    		BroadcastManager.SendNewAppActionsLoaded(context);
		}
    	//Reset sending bool
    	GlobalVariables.ButtonSending = false;
    }
}
