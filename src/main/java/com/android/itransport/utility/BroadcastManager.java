/*
 * Sends app-wide signals as Android broadcasts. Each static method builds a fresh Intent with a
 * fixed action string under com.android.itransport.broadcast, adds at most two extras, and passes
 * it to Context.sendBroadcast. The methods share no state, so callers may use them in any order
 * from any component that holds a Context. Senders and receivers are linked only by the action
 * strings and extra keys, so any change to one must be matched on the other. The start and stop
 * methods come in pairs for the extern, vervoertjes, GPS, push and button timers.
 */
package com.android.itransport.utility;

import android.content.Context;
import android.content.Intent;

public class BroadcastManager {


	/**
	 * Receivers read the text under "errormessage" and the flag under "errorshow". A changed
	 * action reaches no receiver, and a changed key leaves the receiver reading a missing extra.
	 */
	public static void SendErrorMessage(Context context, String Errormessage, boolean Show)
	{
		Intent myBroadcast = new Intent();
		
		myBroadcast.setAction("com.android.itransport.broadcast.ACTION_NEWERRORMESSAGE");
		myBroadcast.putExtra("errormessage", Errormessage);
		// errorshow carries the caller's flag: true to show the error.
		myBroadcast.putExtra("errorshow", Show);

		// sendBroadcast queues delivery and returns, so the caller cannot assume any receiver has
		// acted when this method ends.
		context.sendBroadcast(myBroadcast);
	
	}
	
	
	/**
	 * The interval is passed through as an int with no unit or range check, so zero or negative
	 * values reach the receiver unchanged.
	 */
	public static void SendVervoertjesInterval(Context context, int interval)
	{
		Intent myBroadcast = new Intent();
		
		myBroadcast.setAction("com.android.itransport.broadcast.ACTION_SETVERVOERTJESINTERVAL");
		myBroadcast.putExtra("vervoertjesinterval", interval);
		
		context.sendBroadcast(myBroadcast);
	
	}

	
	/**
	 * Same shape as SendVervoertjesInterval, but with its own action and the key "externinterval".
	 */
	public static void SendExternInterval(Context context, int interval)
	{
		Intent myBroadcast = new Intent();
		
		myBroadcast.setAction("com.android.itransport.broadcast.ACTION_SETEXTERNINTERVAL");
		myBroadcast.putExtra("externinterval", interval);
		
		context.sendBroadcast(myBroadcast);
	
	}

	/**
	 * Start and stop carry no extras, so receivers tell them apart only by action.
	 */
	public static void SendStartExternTimer(Context context)
	{
		Intent myBroadcast = new Intent();
		myBroadcast.setAction("com.android.itransport.broadcast.ACTION_STARTEXTERNTIMER");
		context.sendBroadcast(myBroadcast);
	}

	public static void SendStopExternTimer(Context context)
	{
		Intent myBroadcast = new Intent();
		myBroadcast.setAction("com.android.itransport.broadcast.ACTION_STOPEXTERNTIMER");
		context.sendBroadcast(myBroadcast);
	}

	/**
	 * Carries no extras, so receivers get only the signal named by the action.
	 */
	public static void SendNewRssLoaded(Context context)
	{
		Intent myBroadcast = new Intent();
		
		myBroadcast.setAction("com.android.itransport.broadcast.ACTION_NEWRSSMESSAGE");

		context.sendBroadcast(myBroadcast);
	}

    public static void SendNewAppActionsLoaded(Context context)
	{
		Intent myBroadcast = new Intent();
		
		myBroadcast.setAction("com.android.itransport.broadcast.ACTION_NEWAPPACTIONS");

		context.sendBroadcast(myBroadcast);
	}

	public static void SendNewSettingsLoaded(Context context)
	{
		Intent myBroadcast = new Intent();

		myBroadcast.setAction("com.android.itransport.broadcast.ACTION_NEWSETTINGS");

		context.sendBroadcast(myBroadcast);
	}

	// The intent is built but not broadcast
	public static void SendDebugMessage(Context context, String Displaymessage)
	{
		Intent myBroadcast = new Intent();

		myBroadcast.setAction("com.android.itransport.broadcast.NEWDEBUGMESSAGE");
		myBroadcast.putExtra("responsemessage", Displaymessage);

	}


	// The intent is built but not broadcast
	public static void SendResponseMessage(Context context, String Displaymessage)
	{
		Intent myBroadcast = new Intent();
		
		myBroadcast.setAction("com.android.itransport.broadcast.ACTION_NEWRESPONSEMESSAGE");
		myBroadcast.putExtra("responsemessage", Displaymessage);
		
	}

	
	// The intent is built but not broadcast
	public static void SendCommunicatieMessage(Context context, String Displaymessage)
	{
		Intent myBroadcast = new Intent();
		
		myBroadcast.setAction("com.android.itransport.broadcast.NEWCOMMUNICATION");
		myBroadcast.putExtra("communicationmessage", Displaymessage);
	}
	
	
	/**
	 * Each timer's start and stop methods differ only in the action string, so a new timer needs
	 * two new matching actions.
	 */
	public static void SendStartVervoertjesTimer(Context context)
	{
		Intent myBroadcast = new Intent();
		
		myBroadcast.setAction("com.android.itransport.broadcast.ACTION_STARTVERVOERTJES");
		
		context.sendBroadcast(myBroadcast);
	}

	public static void SendStopVervoertjesTimer(Context context)
	{
		Intent myBroadcast = new Intent();
		
		myBroadcast.setAction("com.android.itransport.broadcast.ACTION_STOPVERVOERTJES");
		
		context.sendBroadcast(myBroadcast);
	}

	public static void SendStartGpsTimer(Context context)
	{
		Intent myBroadcast = new Intent();
		
		myBroadcast.setAction("com.android.itransport.broadcast.ACTION_STARTGPSTIMER");
		
		context.sendBroadcast(myBroadcast);
	}

	public static void SendStopGpsTimer(Context context)
	{
		Intent myBroadcast = new Intent();
		
		myBroadcast.setAction("com.android.itransport.broadcast.ACTION_STOPGPSTIMER");
		
		context.sendBroadcast(myBroadcast);
	}

	public static void SendStartPushTimer(Context context)
	{
		Intent myBroadcast = new Intent();
		
		myBroadcast.setAction("com.android.itransport.broadcast.ACTION_STARTPUSHTIMER");

		context.sendBroadcast(myBroadcast);
	}
	

	public static void SendStopPushTimer(Context context)
	{
		Intent myBroadcast = new Intent();
		
		myBroadcast.setAction("com.android.itransport.broadcast.ACTION_STOPPUSHTIMER");

		context.sendBroadcast(myBroadcast);
	}

	public static void SendStartButtonTimer(Context context)
	{
		Intent myBroadcast = new Intent();
		
		myBroadcast.setAction("com.android.itransport.broadcast.ACTION_STARTBUTTONTIMER");
		
		context.sendBroadcast(myBroadcast);
	}

	public static void SendStopButtonTimer(Context context)
	{
		Intent myBroadcast = new Intent();
		
		myBroadcast.setAction("com.android.itransport.broadcast.ACTION_STOPBUTTONTIMER");
		
		context.sendBroadcast(myBroadcast);
	}

	
	/**
	 * Every receiver registered for this action gets it, and nothing here checks that one exists.
	 */
	public static void ShutdownService(Context context)
	{
		Intent myBroadcast = new Intent();
		
		myBroadcast.setAction("com.android.itransport.broadcast.ACTION_SHUTDOWNSERVICE");
		
		context.sendBroadcast(myBroadcast);
	}
	
	
	public static void NewActivity(Context context)
	{
		Intent myBroadcast = new Intent();
		myBroadcast.setAction("com.android.itransport.broadcast.ACTION_NEWACTIVITY");

		context.sendBroadcast(myBroadcast);
	}

	public static void ServiceStarted(Context context)
	{
		Intent myBroadcast = new Intent();
		myBroadcast.setAction("com.android.itransport.broadcast.ACTION_SERVICESTARTED");

		context.sendBroadcast(myBroadcast);
	}

	/**
	 * The string is stored under "sendcode" as given, with no length or format check.
	 */
	public static void SendCode(Context context, String Code)
	{
		Intent myBroadcast = new Intent();
		myBroadcast.setAction("com.android.itransport.broadcast.ACTION_SENDCODE");
		myBroadcast.putExtra("sendcode", Code);
		context.sendBroadcast(myBroadcast);
	}

	/**
	 * Same as SendCode, but with the key "sendbarcode".
	 */
	public static void SendBarcode(Context context, String Barcode)
	{
		Intent myBroadcast = new Intent();
		myBroadcast.setAction("com.android.itransport.broadcast.ACTION_SENDBARCODE");
		myBroadcast.putExtra("sendbarcode", Barcode);
		context.sendBroadcast(myBroadcast);
	}



}
