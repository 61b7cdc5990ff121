/*
 * Fetches the external mail list from a SOAP service off the UI thread and, when the mail screen
 * is showing, replaces the shared mail list with the result. execute takes three strings: the
 * first two are passed to the service call and the third is the server address. onPostExecute
 * reads Status, AdditionalInformation, Notify and SyncDate from the reply and builds one
 * ExternMail per entry of Mails. It then fills GlobalVariables.ExternMailList, sorts it, may raise
 * a notification and refreshes ExternMailActivity, or sets GlobalVariables.ExternError for that
 * screen to show. GlobalVariables.ExternSending is cleared at the end of every run.
 */
package com.android.itransport.async;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.android.itransport.Soap;
import com.android.itransport.activities.ExternMailActivity;
import com.android.itransport.classes.ExternMail;
import com.android.itransport.classes.ExternMailComparator;
import com.android.itransport.classes.GlobalVariables;
import com.android.itransport.classes.GlobalViewText;
import com.android.itransport.classes.WSResult;
import com.android.itransport.constants.WSStatusConstants;
import com.android.itransport.utility.Logging;
import com.android.itransport.utility.Utility;
import com.velraria.itransport3.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

public class ExternGetMailList extends AsyncTask<String, Void, Void> 
{
	/**
	 * Holds the SoapObject reply, the exception text, or the "none" default when offline. The
	 * have_connection test keeps "none" out of the parsing branch.
	 */
	private Object message = "none";
	private boolean have_connection = true;
	private Context context = null;
	
	public ExternGetMailList(Context Context)
    {
        this.context = Context;
    }
	//On executes method
	@Override
    protected void onPreExecute() 
    {
    	if (!Utility.IsConnected(context))
    	{
    		have_connection = false;
    	}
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
    			Soap soap = new Soap(params[2]);
    			// params must hold at least three strings. With fewer, the index error is caught
    			// and its text is stored in message.
    			message = soap.ExternGetMailList(params[0], params[1]);
    			Logging.AddLog("ExternGetMailList","Sent");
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

	@Override
	protected void onPostExecute(Void result) 
	{
		ArrayList<ExternMail> results = new ArrayList<ExternMail>();
		WSResult wsresult =  new WSResult();
		boolean notify = false;

		// Unlike AppActionWS, failure is detected by "Error" in an error text; a mail list that
		// holds the word is no failure. Exception text without "Error" enters the try and fails
		// the SoapObject cast; on the mail screen that shows "Error: Connection error. (...)".
		if (have_connection && message != null && !(message instanceof String && message.toString().contains("Error")))
		{
			Logging.AddLog("ExternGetMailList","Received");
			try
			{	
				SoapObject soapobject = (SoapObject)message;
				Object prop = soapobject.getProperty("AdditionalInformation");
				if(prop != null)
				{
					wsresult.setAdditionalInformation(Utility.WSNullCheck(prop));
				}
				prop = soapobject.getProperty("Status");
				if(prop != null)
				{
					wsresult.setStatus(WSResult.GetStatusFromString(prop.toString()));
				}
				prop = soapobject.getProperty("Notify");
				if(prop != null)
				{
					notify = Boolean.parseBoolean(prop.toString());
				}
				// SyncDate is stored only on an Ok status. It is stored before the activity check
				// below, so it changes even when the parsed list is then dropped.
				if (wsresult.getStatus() == WSStatusConstants.Ok)
				{
					prop = soapobject.getProperty("SyncDate");
					if(prop != null)
					{
						GlobalVariables.ExternSyncDate = prop.toString();
					}
				}
				SoapObject externmailresults = (SoapObject)soapobject.getProperty("Mails");
				for (int i = 0; i < externmailresults.getPropertyCount(); i++) 
				{
					//Get a single mail
					SoapObject externmailsoapobject = (SoapObject) externmailresults.getProperty(i);
					ExternMail externmailresult = new ExternMail();
					prop = externmailsoapobject.getProperty("ID");
					if(prop != null)
					{
						// Integer.parseInt throws on non-numeric text, which sends the whole reply
						// into the catch below and leaves the shared list untouched.
						externmailresult.setId(Integer.parseInt(prop.toString()));
					}
					prop = externmailsoapobject.getProperty("LogDate");
				    if(prop != null)
				    {
				    	// The pattern requires a millisecond part, so a LogDate without one throws
				    	// ParseException and the whole list goes to the catch below.
				    	// SimpleDateFormat parses in the device's default time zone.
				    	DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.GERMANY);
						Date date = df.parse(prop.toString());
				    	externmailresult.setLogDate(date);
				    }
				    prop = externmailsoapobject.getProperty("TaskID");
					if(prop != null)
					{
						externmailresult.setTaskId(Integer.parseInt(prop.toString()));
					}
					prop = externmailsoapobject.getProperty("Porterid");
					if(prop != null)
					{
						externmailresult.setPorterId(Integer.parseInt(prop.toString()));
					}
					prop = externmailsoapobject.getProperty("Recipients");
					if(prop != null)
					{
						externmailresult.setRecipients(prop.toString());
					}
					prop = externmailsoapobject.getProperty("Subject");
					if(prop != null)
					{
						externmailresult.setSubject(prop.toString());
					}
					prop = externmailsoapobject.getProperty("Contents");
					if(prop != null)
					{
						externmailresult.setContents(prop.toString());
					}
				    results.add(externmailresult);
				}	
				// Results are applied only while ExternMailActivity is the current activity.
				// Otherwise the parsed mails are dropped.
				if (GlobalVariables.CurrentActivity instanceof ExternMailActivity)
				{
					if (wsresult.getStatus() == WSStatusConstants.Ok)
					{
						// The list is cleared and refilled in place rather than replaced, so code
						// holding a reference to this list object sees the new contents.
						GlobalVariables.ExternMailList.clear();
						for (ExternMail mail:results)
						{
							GlobalVariables.ExternMailList.add(mail);
						}
						//Sort the list in reverse order of the mail comparator.
						Collections.sort(GlobalVariables.ExternMailList, Collections.reverseOrder(new ExternMailComparator()));
						if (notify)
						{
							// The notification is raised only when Notify parses as true.
							// Boolean.parseBoolean returns false for any text other than "true",
							// ignoring case.
							GlobalVariables.MessageNotification.sound = Uri.parse("android.resource://com.velraria.itransport3/" + R.raw.ringtone1);
							if (GlobalVariables.Settings.getIdUseVibrate())
							{
								GlobalVariables.MessageNotification.vibrate = GlobalVariables.VibratePatern;
							}
							else
							{
								// An empty pattern turns vibration off for this notification.
								GlobalVariables.MessageNotification.vibrate = new long[0];
							}
							GlobalVariables.MessageNotification.when = System.currentTimeMillis();
							GlobalVariables.NotificationContentText = GlobalViewText.CodeActivityErrorText;
							GlobalVariables.MessageNotification.setLatestEventInfo(GlobalVariables.NotificationMessageContext, GlobalVariables.NotificationContentTitle, GlobalVariables.NotificationContentText, GlobalVariables.NotificationContentIntentMessage);
							// Posting with the fixed id 2 replaces any earlier notification posted
							// under that id instead of adding a second one.
							GlobalVariables.NotificationManager.notify(2, GlobalVariables.MessageNotification);
						}
						ExternMailActivity activity = (ExternMailActivity)GlobalVariables.CurrentActivity;
						// ExternError is cleared before RefreshScreen so the screen drops an error
						// left over from an earlier run.
						GlobalVariables.ExternError = "";
						activity.RefreshScreen();
						
					}
					else
					{
						ExternMailActivity activity = (ExternMailActivity)GlobalVariables.CurrentActivity;
						// A non-Ok status keeps the previous mail list and shows the service's
						// additional information instead.
						GlobalVariables.ExternError = "Error: " + wsresult.getAdditionalInformation();
						activity.RefreshScreen();
					}
				}
			}
			catch (Exception e)
			{
				String exception = "Exception in process\n" + e.getMessage() + "\n" + e.getLocalizedMessage();
				Logging.AddLog("ExternGetMailList", exception);
				if (GlobalVariables.CurrentActivity instanceof ExternMailActivity)
				{
					ExternMailActivity activity = (ExternMailActivity)GlobalVariables.CurrentActivity;
					GlobalVariables.ExternError = "Error: Connection error. (" + e.getMessage() + ")";
					activity.RefreshScreen();
				}
			}
		}
		// Runs on every path, including offline and failed runs, so the sending flag is cleared
		// whenever this task finishes.
		GlobalVariables.ExternSending = false;
	}
}
