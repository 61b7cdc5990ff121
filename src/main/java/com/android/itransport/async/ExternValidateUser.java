/*
 * Checks external user credentials against a SOAP service off the UI thread and passes the outcome
 * to the login screen. execute takes three strings: the first two are passed to the validation
 * call and the third is the server address. ExternValidating is true while a call runs and is
 * cleared at the end of every run. When ExternLoginActivity is current, the parsed WSResult is
 * stored in ExternValidateResult, ExternValidated is set on an Ok status, and the screen is
 * refreshed.
 */
package com.android.itransport.async;

import android.content.Context;
import android.os.AsyncTask;

import com.android.itransport.Soap;
import com.android.itransport.activities.ExternLoginActivity;
import com.android.itransport.classes.GlobalVariables;
import com.android.itransport.classes.WSResult;
import com.android.itransport.constants.WSStatusConstants;
import com.android.itransport.utility.Logging;
import com.android.itransport.utility.Utility;

import org.ksoap2.serialization.SoapObject;

public class ExternValidateUser extends AsyncTask<String, Void, Void> 
{
	private Object message = "none";
	private boolean have_connection = true;
	private Context context = null;
	
	public ExternValidateUser(Context Context)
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
    			// Set from the background thread, and only when a call is attempted, so an offline
    			// run never sets it.
    			GlobalVariables.ExternValidating = true;
    			//Make the call
    			Soap soap = new Soap(params[2]);
    			message = soap.ExternValidateUser(params[0], params[1]);
    			Logging.AddLog("ExternValidateUser","Sent");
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
		WSResult wsresult =  new WSResult();

		// Failure is detected by "Error" in an error text, as in ExternGetMailList.
		if (have_connection && message != null && !(message instanceof String && message.toString().contains("Error")))
		{
			Logging.AddLog("ExternValidateUser","Received");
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
				if (GlobalVariables.CurrentActivity instanceof ExternLoginActivity)
				{
					GlobalVariables.ExternValidating = false;
					GlobalVariables.ExternValidateResult = wsresult;
					if (wsresult.getStatus() == WSStatusConstants.Ok)
					{
						// This task never sets ExternValidated back to false, so a failed check
						// leaves an earlier true value in place.
						GlobalVariables.ExternValidated = true;
					}
					ExternLoginActivity activity = (ExternLoginActivity)GlobalVariables.CurrentActivity;
					activity.RefreshScreen();
				}
			}
			catch (Exception ec)
			{
				// A parse failure is only logged. The login screen is not refreshed and
				// ExternValidateResult keeps its earlier value.
				String exception = "Exception in process\n" + ec.getMessage() + "\n" + ec.getLocalizedMessage();
				Logging.AddLog("ExternValidateUser", exception);
			}
		}
		// Cleared on every path, so the validating state also ends after a failed call or a reply
		// that arrives while another screen is showing.
		GlobalVariables.ExternValidating = false;
	}
}
