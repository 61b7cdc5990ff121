/*
 * Static helpers shared across the app: finding and remembering a device id, formatting dates and
 * colors, checking connectivity, raising notifications, cleaning web service values and building a
 * menu by reflection. GenerateDebugMessage reads the shared GlobalVariables, Logging counters and
 * Settings into one text report, stores it in GlobalViewText and broadcasts it through
 * BroadcastManager. SendNotification also relies on GlobalVariables: the notification object, its
 * manager, settings and the last error time must be set up before it is called.
 */
package com.android.itransport.utility;

import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.Menu;

import com.android.itransport.classes.GlobalVariables;
import com.android.itransport.classes.GlobalViewText;

import java.lang.reflect.Constructor;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;

public class Utility {

	// Determines the imei string of the device, if this can't be obtained a
	// previously stored id or the given replacement id will be used
	public static String FindDeviceId(Context mcontext, String replacementid) {
		String retval = "";
		TelephonyManager telephonymanager = (TelephonyManager) mcontext
				.getSystemService(Context.TELEPHONY_SERVICE);
		SharedPreferences SPrefs = PreferenceManager
				.getDefaultSharedPreferences(mcontext);

		String deviceid = telephonymanager.getDeviceId();
		if (deviceid == null || deviceid.length() == 0) {
			String fakeImei = "";
			fakeImei = SPrefs.getString("fakeimei", fakeImei);
			if (fakeImei.length() != 0)
				deviceid = fakeImei;
			else {
				// Persisting the replacement keeps the id stable across restarts, so it is only
				// written when no stored value exists yet.
				deviceid = replacementid;
				SharedPreferences.Editor editor = SPrefs.edit();
				editor.putString("fakeimei", deviceid);
				editor.commit();
			}
		}
		retval = deviceid;
		return retval;
	}

	/**
	 * Produces "dd-MM-yyyy HH:mm" from the deprecated Date getters; getMonth is zero-based and
	 * getYear counts from 1900, hence the offsets. For example, 5 March 2024 at 9:07 becomes
	 * "05-03-2024 09:07".
	 */
	public static String DateString(Date indate) {
		String retstring = "";
		retstring = IntToTwoDecimalString(indate.getDate()) + "-"
				+ IntToTwoDecimalString(indate.getMonth() + 1) + "-"
				+ IntToTwoDecimalString(indate.getYear() + 1900) + " "
				+ IntToTwoDecimalString(indate.getHours()) + ":"
				+ IntToTwoDecimalString(indate.getMinutes());
		return retstring;
	}

	/**
	 * Pads values below 10 with one leading zero, so 7 becomes "07" while 12 and 2024 are
	 * unchanged.
	 */
	public static String IntToTwoDecimalString(int input) {
		String returnstring = String.valueOf(input);
		if (input < 10)
			returnstring = "0" + returnstring;
		return returnstring;
	}

	/**
	 * Simple network connectivity check.
	 */
	public static boolean IsConnected(Context context) {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;
		boolean retval = false;

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					haveConnectedWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					haveConnectedMobile = true;
		}
		retval = haveConnectedWifi || haveConnectedMobile;
		return retval;
	}

	/**
	 * Builds the report line by line, then appends Logging.LogOutput() after the "Logs:" header
	 * before storing and broadcasting the whole text.
	 */
	public static void GenerateDebugMessage(Context context) {
		String DebugString = "";

		NumberFormat formatter;
		formatter = new DecimalFormat("##00");
		Date dt = new Date();

		// Seconds left before a pull: the push wait time in seconds minus the seconds since the
		// last push. With a 60000 ms wait and a push 45 s ago this gives 15; once more time has
		// passed than the wait allows, the value goes negative and is shown as 0 below.
		int timetillpull = GlobalVariables.PushWaitTime
				/ 1000
				- (int) (new Date().getTime() - GlobalVariables.LastPushReceivedDate
						.getTime()) / 1000;

		DebugString += "Info generated on: (" + formatter.format(dt.getHours())
				+ ":" + formatter.format(dt.getMinutes()) + ":"
				+ formatter.format(dt.getSeconds()) + ")\n";

		DebugString += "IMEI: " + GlobalVariables.Imei + "\n";
		DebugString += "Using push: " + (GlobalVariables.Settings != null && GlobalVariables.Settings.usePush())
				+ "\n";
		DebugString += "Push failed: "
				+ Boolean.toString(GlobalVariables.PushFailed) + "\n";
		DebugString += "Amount of push: "
				+ Integer.toString(Logging.AmountPushMessagesReceived) + "\n";
		DebugString += "Pushcheck Running: "
				+ Boolean.toString(GlobalVariables.PushCheckRunning) + "\n";
		// The epoch date marks that no push has been received yet, so the countdown line is left
		// out until one arrives.
		if (GlobalVariables.LastPushReceivedDate.compareTo(new Date(0)) != 0)
			DebugString += "Seconds till pull: "
					+ Integer.toString(timetillpull < 0 ? 0 : timetillpull)
					+ "\n";

		DebugString += "Vervoertjes interval: "
				+ Integer.toString(GlobalVariables.VervoertjesInterval) + "\n";
		DebugString += "Gps interval: "
				+ Integer.toString(GlobalVariables.GpsInterval) + "\n";
		DebugString += "Sending code: " + GlobalVariables.SendingCode + "\n";
		DebugString += "Sending error: "
				+ Boolean.toString(GlobalVariables.SendingCodeError) + "\n";
		DebugString += "Vervoertjes Running: "
				+ Boolean.toString(GlobalVariables.VervoertjesRunning) + "\n";
		DebugString += "Vervoertjes Sending: "
				+ Boolean.toString(GlobalVariables.VervoertjesSending) + "\n";
		DebugString += "Vervoertjes count while sending: "
				+ Integer.toString(GlobalVariables.VervoertjesAmountOfTries)
				+ "\n";
		DebugString += "HaveConnection: "
				+ Boolean.toString(Utility.IsConnected(context)) + "\n";
		DebugString += "GPS Running: "
				+ Boolean.toString(GlobalVariables.GpsRunning) + "\n";
		if (GlobalVariables.LastKnownLocation != null) {
			DebugString += "Lat: "
					+ Double.toString(GlobalVariables.LastKnownLocation
							.getLatitude()) + "\n";
			DebugString += "Long: "
					+ Double.toString(GlobalVariables.LastKnownLocation
							.getLongitude()) + "\n";
		}
		DebugString += "Locationchanged: "
				+ Boolean.toString(GlobalVariables.LocationChanged) + "\n";
		DebugString += "Remotesettings Loaded: "
				+ Boolean.toString(GlobalVariables.RemoteSettingsLoaded)
				+ "\n";
		DebugString += "\n";

		DebugString += "Vervoertjes Sent: "
				+ Integer.toString(Logging.AmountVervoertjesSent) + "\n";
		DebugString += "Vervoertjes Received: "
				+ Integer.toString(Logging.AmountVervoertjesReceived) + "\n";
		DebugString += "Code Sent: "
				+ Integer.toString(Logging.AmountHandheldResponseSent) + "\n";
		DebugString += "Gps Sent: "
				+ Integer.toString(Logging.AmountGpsLocationsSent) + "\n";
		DebugString += "Buffered location: "
				+ Integer.toString(GlobalVariables.GpsBuffer
						.GetBufferedLocations()) + "\n";
		// Each task line shows the time of that timer task's most recent scheduled execution.
		DebugString += "VervoertjesTask: "
				+ new Date(GlobalVariables.VervoertjesTask.scheduledExecutionTime())
						.toString() + "\n";
		DebugString += "PushTask: "
				+ new Date(GlobalVariables.PushTask.scheduledExecutionTime()).toString()
				+ "\n";
		DebugString += "GpsTask: "
				+ new Date(GlobalVariables.GpsTask.scheduledExecutionTime()).toString()
				+ "\n";
		DebugString += "ButtonTask: "
				+ new Date(GlobalVariables.ButtonTask.scheduledExecutionTime()).toString()
				+ "\n";

		// The settings block is skipped when remote settings have not been set, so the report
		// still builds without them.
		if (GlobalVariables.Settings != null) {
			DebugString += "\n";
			DebugString += "\n";
			DebugString += "Settings:\n";
			DebugString += "Pager Number: "
					+ GlobalVariables.Settings.getPagerNumber() + "\n";
			DebugString += "SoapUrl: " + GlobalVariables.SoapUrl + "\n";
			DebugString += "Server Address: "
					+ GlobalVariables.Settings.getServerAddress() + "\n";
			DebugString += "Retrieve0: "
					+ Integer.toString(GlobalVariables.Settings.getRetrieve0())
					+ "\n";
			DebugString += "Retrieve1: "
					+ Integer.toString(GlobalVariables.Settings.getRetrieve1())
					+ "\n";
			DebugString += "Retrieve2: "
					+ Integer.toString(GlobalVariables.Settings.getRetrieve2())
					+ "\n";
			DebugString += "Retrieve3: "
					+ Integer.toString(GlobalVariables.Settings.getRetrieve3())
					+ "\n";
			DebugString += "Font size: "
					+ Integer.toString(GlobalVariables.Settings.getCharSize())
					+ "\n";
			DebugString += "Shown Tasks: "
					+ Integer.toString(GlobalVariables.Settings.getTasksShown())
					+ "\n";
			DebugString += "Function: "
					+ GlobalVariables.Settings.getFunction() + "\n";
			DebugString += "UseGPS: "
					+ Boolean.toString(GlobalVariables.Settings.getUseGPS())
					+ "\n";
			DebugString += "GPS Timer: "
					+ Integer.toString(GlobalVariables.Settings.getSendGPS())
					+ "\n";
		}
		DebugString += "Logs:\n";
		DebugString += "\n";
		DebugString += "\n";
		GlobalViewText.CodeActivityDebugText = DebugString
				+ Logging.LogOutput();
		BroadcastManager.SendDebugMessage(context,
				GlobalViewText.CodeActivityDebugText);
	}

	// Hex to integer function, also adds an opaque alpha channel to make the
	// color 32 bit
	public static int HexColorToInteger(String hexcode) {
		int retval = 0;
		retval = Integer.parseInt(hexcode, 16);
		retval -= 0x1000000;
		return retval;
	}

	/**
	 * Lowers brightness to 80% in HSV space, so a value of 1.0 becomes 0.8 while hue and
	 * saturation stay the same. Color.HSVToColor returns a fully opaque color, so any alpha in the
	 * input is not kept.
	 */
	public static int DarkenColor(int color) {
		int retval = 0;
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[2] *= 0.8f; // value component
		retval = Color.HSVToColor(hsv);
		return retval;
	}

	public static void SendNotification(Context context, String title,
			String message, Uri sound, PendingIntent pendingIntent, boolean error) {
		// error notifications are suppressed when they follow each other within 3 seconds
		boolean show = false;
		// The timestamp is refreshed on every error call, including suppressed ones, so errors
		// arriving every 2 seconds stay hidden after the first. Non-error calls neither check nor
		// move this time.
		if (error) {
			if (new Date().getTime()
					- GlobalVariables.LastNotificationDate.getTime() > 3000)
				show = true;
			GlobalVariables.LastNotificationDate = new Date();
		}

		if (!error || show) {
			GlobalVariables.MessageNotification.sound = sound;
			GlobalVariables.MessageNotification.when = System.currentTimeMillis();
			// The message text is also kept in GlobalVariables so other code can read the text of
			// the last notification shown.
			GlobalVariables.NotificationContentText = message;
			
			GlobalVariables.MessageNotification.setLatestEventInfo(context, title,
					message, pendingIntent);
			if (GlobalVariables.Settings.getIdUseVibrate())
				GlobalVariables.MessageNotification.vibrate = GlobalVariables.VibratePatern;
			else
				GlobalVariables.MessageNotification.vibrate = new long[0];
			// A fixed id of 2 makes each new notification replace the previous one rather than
			// stack.
			GlobalVariables.NotificationManager.notify(2,
					GlobalVariables.MessageNotification);
		}
	}
	
	/**
	 * Web service results whose text contains "anyType" are turned into an empty string. Any other
	 * value is returned as its toString text.
	 */
	public static String WSNullCheck(Object input) {
		String retval = "";
		if (input.toString().contains("anyType"))
			retval = "";
		else
			retval = input.toString();
		return retval;
	}
	
	/**
	 * Creates a MenuBuilder through its constructor that takes a Context, found by reflection.
	 */
	public static Menu NewMenuInstance(Context context)
	{
		Menu retval = null;
		try
		{
			@SuppressWarnings("rawtypes")
			Class menubuilderclass = Class.forName("com.android.internal.view.menu.MenuBuilder");
			@SuppressWarnings("unchecked")
			Constructor<Menu> mconstructor = menubuilderclass.getDeclaredConstructor(Context.class);
			retval = mconstructor.newInstance(context);

		}
		catch(Exception ex)
		{
			// MenuBuilder is an internal class; null is returned when it can't be created
			ex.printStackTrace();			
		}
		return retval;
	}

}
