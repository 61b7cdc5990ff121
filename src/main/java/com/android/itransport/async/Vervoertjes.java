package com.android.itransport.async;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.android.itransport.Soap;
import com.android.itransport.classes.GlobalVariables;
import com.android.itransport.classes.GlobalViewText;
import com.android.itransport.utility.Logging;
import com.velraria.itransport3.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Fetches vervoertjes for params[0]; params[1] is an id used only in the log. The reply drives
 * CommandDecomposer, the poll interval, error display and the notification.
 */
public class Vervoertjes extends AsyncTask<String, Void, Void> {
	private Object message = "none";
	private String id = "";
	private Context context;

	public Vervoertjes(Context con) {
		context = con;
	}

	protected void onPreExecute() {
		// This is counted when the request starts, whatever the outcome.
		Logging.AmountVervoertjesSent++;
		Logging.AddLog("Vervoertjes", "Sent. ID: "
				+ Integer.toString(GlobalVariables.VervoertjesCountId));
	}

	protected Void doInBackground(String... params) {
		try {
			id = params[1];
			Soap soap = new Soap(GlobalVariables.Settings.getServerAddress());
			message = soap.Vervoertjes(params[0]);// VERVOERTJES SOAP
		} catch (Exception ec) {
			message = ec.toString();
		}
		return null;
	}

	protected void onProgressUpdate() {
	}

	protected void onPostExecute(Void result) {

		Intent intent = new Intent();
		boolean error = false;
		boolean error_sound = false;
		String formatstring = "";

		// Stop Progressbar
		intent.setAction("com.android.itransport.broadcast.ACTION_STOPPROCESSBAR");
		// The progress bar is stopped before the result is handled, on success and on error alike.
		context.sendBroadcast(intent);
		// Sending Vervoertjes is done
		GlobalVariables.VervoertjesSending = false;
		// Message text from server result to the decomposer
		GlobalVariables.CommandDecomposer.SetVervoertjes(message.toString());
		// Clear a previous error text
		if (GlobalViewText.CodeActivityErrorText.contains("Error"))
			GlobalViewText.CodeActivityErrorText = "";

		// When Communication error
		if (GlobalVariables.CommandDecomposer.getTekst().contains("Error")) {

			GlobalViewText.CodeActivityErrorText = "";
			// set vervoertjestime to dataupdateintervaltime
			GlobalVariables.VervoertjesBeforeErrorInterval = GlobalVariables.VervoertjesInterval;
			// Retrieve0 is in seconds, e.g. 30 gives 30000 ms between retries.
			GlobalVariables.VervoertjesInterval = GlobalVariables.Settings
					.getRetrieve0() * 1000;
			intent = new Intent();
			intent.setAction("com.android.itransport.broadcast.ACTION_STARTVERVOERTJES");
			context.sendBroadcast(intent);

			// One more failed poll
			GlobalVariables.ErrorMessageCount = GlobalVariables.ErrorMessageCount + 1;
			// The counter reaches 3 on the third failure in a row; the error is then shown and the
			// counter set to 1. After that the error shows again every second failure.
			error = true;
		} else {

			Logging.AddLog("Vervoertjes", "Received. ID: " + id);

			Date dt = new Date();
			NumberFormat formatter = new DecimalFormat("##00");
			GlobalViewText.CodeActivityRightUnderVervoertjesText = "("
					+ formatter.format(dt.getHours())
					+ ":"
					+ formatter.format(dt.getMinutes())
					+ ":"
					+ formatter.format(dt.getSeconds()) + ")";

			// Put info in communicationfield
			intent = new Intent();
			intent.setAction("com.android.itransport.broadcast.NEWCOMMUNICATION");
			intent.putExtra(
					"communicationmessage",
					GlobalViewText.CodeActivityRightUnderVervoertjesText
							+ " GPS:"
							+ GlobalViewText.CodeActivityRightUnderLastGpsText);
			context.sendBroadcast(intent);
			// Stop Error in errorfield
			intent = new Intent();
			intent.setAction("com.android.itransport.broadcast.ACTION_NEWERRORMESSAGE");
			intent.putExtra("errormessage", GlobalViewText.CodeActivityErrorText);
			intent.putExtra("errorshow", false);
			context.sendBroadcast(intent);

			// Reset if befor a Error
			if (GlobalVariables.VervoertjesBeforeErrorInterval > 0) {
				GlobalVariables.VervoertjesInterval = GlobalVariables.VervoertjesBeforeErrorInterval;
				GlobalVariables.VervoertjesBeforeErrorInterval = 0;
			}
		}

		//Does the commandstring contains information
		if ((GlobalVariables.CommandDecomposer.getTekst() != "")
				&& (!(GlobalVariables.CommandDecomposer.getTekst()
						.contains("anyType")))) {

			// Get the interval in ms
			int interval = GlobalVariables.CommandDecomposer
					.GetWaitTime(GlobalVariables.Settings);

			// When interval is big delay the request to the server (infinite
			// sleep mode)
			if (interval >= 999999999) {
				// 999999999 ms or more means wait indefinitely: polling stops, but the interval is
				// still stored.
				intent = new Intent();
				intent.setAction("com.android.itransport.broadcast.ACTION_STOPVERVOERTJES");
				context.sendBroadcast(intent);
				// put interval in the variable
				GlobalVariables.VervoertjesInterval = interval;

			} else {
				GlobalVariables.VervoertjesInterval = interval;
			}

			// Format the string before it display in de display field
			formatstring = formatstring
					+ GlobalVariables.CommandDecomposer.getTekst();

			// IF COMMUNICATION ERROR
			if (error) {
				if (GlobalVariables.ErrorMessageCount >= 3) {
					Pattern.compile("#", Pattern.LITERAL);
					// Only the text before "[background]" is shown; \Q makes the brackets literal.
					// split drops trailing empty parts, so parts is empty when the text is only the
					// marker. In that case the whole text is used.
					String[] parts = formatstring.split("\\Q[background]");
					if (parts.length >= 1)
						GlobalViewText.CodeActivityErrorText = formatstring
								.split("\\Q[background]")[0];
					else
						GlobalViewText.CodeActivityErrorText = formatstring;

					// Display the string
					intent = new Intent();
					intent.setAction("com.android.itransport.broadcast.ACTION_NEWERRORMESSAGE");
					intent.putExtra("errormessage",
							GlobalViewText.CodeActivityErrorText);
					intent.putExtra("errorshow", true);
					context.sendBroadcast(intent);
					// Put it in the Log
					Logging.AddLog("Error:", formatstring.replace(
							"[background]", ""));
					// The counter resets to 1, not 0, so 0 still means the last fetch succeeded.
					GlobalVariables.ErrorMessageCount = 1;
					// Play sound one time
					error_sound = true;
				}
			} // IF NO COMMUNICATION ERROR
			else if (!error) {
				// Endstring only changes on success, so after an error the last good response is
				// still shown.
				GlobalVariables.Endstring = formatstring;
				// Display the string
				intent = new Intent();
				intent.setAction("com.android.itransport.broadcast.ACTION_NEWERRORMESSAGE");
				intent.putExtra("errormessage",
						GlobalViewText.CodeActivityErrorText);
				intent.putExtra("errorshow", false);
				context.sendBroadcast(intent);

				// A success resets the failure run, so three new failures are needed before an
				// error shows.
				GlobalVariables.ErrorMessageCount = 0;
				// received one time the vervoertjes
				Logging.AmountVervoertjesReceived++;
			}

			// The notification fires on a success, or when a repeated error has just been shown.
			if ((GlobalVariables.ErrorMessageCount == 0)
					|| (GlobalVariables.ErrorMessageCount >= 3) || error_sound) {
				// Modify the messagenotification object base on the softtone
				// setting
				if (GlobalVariables.CommandDecomposer.getRingtone() == 1)
					GlobalVariables.MessageNotification.sound = Uri
							.parse("android.resource://com.velraria.itransport3/" + R.raw.ringtone1);
				// Later assignments win: the error sound below overrides either ringtone. Other
				// ringtone values keep the previous sound.
				if (GlobalVariables.CommandDecomposer.getRingtone() == 2)
					GlobalVariables.MessageNotification.sound = Uri
							.parse("android.resource://com.velraria.itransport3/" + R.raw.ringtone2);
				// Play Error sound after repeated communication errors
				if ((error_sound))
					GlobalVariables.MessageNotification.sound = Uri
							.parse("android.resource://com.velraria.itransport3/" + R.raw.errortone);

				// Modify the messagenotification object base on the vibrate
				// setting
				if (GlobalVariables.Settings.getIdUseVibrate())
					GlobalVariables.MessageNotification.vibrate = GlobalVariables.VibratePatern;
				else
					GlobalVariables.MessageNotification.vibrate = new long[0];

				// Modify the time in the messagenotification object
				GlobalVariables.MessageNotification.when = System
						.currentTimeMillis();
				// Modify the info fields
				GlobalVariables.NotificationContentText = GlobalViewText.CodeActivityErrorText;
				GlobalVariables.MessageNotification
						.setLatestEventInfo(
								GlobalVariables.NotificationMessageContext,
								GlobalVariables.NotificationContentTitle,
								GlobalVariables.NotificationContentText,
								GlobalVariables.NotificationContentIntentMessage);

				// Show the messagenotification
				GlobalVariables.NotificationManager.notify(2,
						GlobalVariables.MessageNotification);
			}
		}
		
		   // This is the last successful response, not the current error text.
		   GlobalViewText.CodeActivityResponseText = GlobalVariables.Endstring;
	    		
		// Put info in communicationfield
		intent = new Intent();
		intent.setAction("com.android.itransport.broadcast.NEWCOMMUNICATION");
		intent.putExtra("communicationmessage",
				GlobalViewText.CodeActivityResponseText);
		context.sendBroadcast(intent);
	}
}
