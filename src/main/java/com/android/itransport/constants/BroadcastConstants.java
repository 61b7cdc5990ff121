/*
 * BroadcastConstants names the intent actions and extra keys that the service and the screens use
 * to talk to each other. A sender puts one of the ACTION strings on an intent and attaches its
 * data under the matching EXTRA key. A receiver filters on the same ACTION string and reads the
 * extra back under the same key.
 */
package com.android.itransport.constants;

public class BroadcastConstants {
	/**
	 * The code to send is carried under EXTRA_SENDCODE, and a barcode is carried under
	 * EXTRA_SENDBARCODE.
	 */
	public static final String ACTION_SENDCODE = "com.android.itransport.broadcast.ACTION_SENDCODE";
	public static final String ACTION_SENDBARCODE = "com.android.itransport.broadcast.ACTION_SENDBARCODE";
	public static final String ACTION_STARTVERVOERTJESTIMER = "com.android.itransport.broadcast.ACTION_STARTVERVOERTJES";
	public static final String ACTION_STOPVERVOERTJESTIMER = "com.android.itransport.broadcast.ACTION_STOPVERVOERTJES";
	/**
	 * The timer actions come in start and stop pairs: vervoertjes, extern, push, button and GPS.
	 */
	public static final String ACTION_STARTEXTERNTIMER = "com.android.itransport.broadcast.ACTION_STARTEXTERNTIMER";
	public static final String ACTION_STOPEXTERNTIMER = "com.android.itransport.broadcast.ACTION_STOPEXTERNTIMER";
	public static final String ACTION_STARTPUSHTIMER = "com.android.itransport.broadcast.ACTION_STARTPUSHTIMER";
	public static final String ACTION_STOPPUSHTIMER = "com.android.itransport.broadcast.ACTION_STOPPUSHTIMER";
	public static final String ACTION_STARTBUTTONTIMER = "com.android.itransport.broadcast.ACTION_STARTBUTTONTIMER";
	public static final String ACTION_STOPBUTTONTIMER = "com.android.itransport.broadcast.ACTION_STOPBUTTONTIMER";
	public static final String ACTION_STARTGPSTIMER = "com.android.itransport.broadcast.ACTION_STARTGPSTIMER";
	public static final String ACTION_STOPGPSTIMER = "com.android.itransport.broadcast.ACTION_STOPGPSTIMER";
	public static final String ACTION_SHUTDOWNSERVICE = "com.android.itransport.broadcast.ACTION_SHUTDOWNSERVICE";
	public static final String ACTION_NEWERRORMESSAGE = "com.android.itransport.broadcast.ACTION_NEWERRORMESSAGE";
	/**
	 * This string has no ACTION_ segment after the prefix, unlike most others here. Receivers must
	 * match the string value exactly, not the field name. The same applies to
	 * ACTION_NEWDEBUGMESSAGE.
	 */
	public static final String ACTION_NEWCOMMUNICATION = "com.android.itransport.broadcast.NEWCOMMUNICATION";
	public static final String ACTION_NEWRESPONSEMESSAGE = "com.android.itransport.broadcast.ACTION_NEWRESPONSEMESSAGE";
	public static final String ACTION_NEWDEBUGMESSAGE = "com.android.itransport.broadcast.NEWDEBUGMESSAGE";
	public static final String ACTION_STOPPROCESSBAR = "com.android.itransport.broadcast.ACTION_STOPPROCESSBAR";
	public static final String ACTION_NEWSETTINGS = "com.android.itransport.broadcast.ACTION_NEWSETTINGS";
	/**
	 * These carry the new interval under EXTRA_SETVERVOERTJESINTERVAL or EXTRA_SETEXTERNINTERVAL.
	 */
	public static final String ACTION_SETVERVOERTJESINTERVAL = "com.android.itransport.broadcast.ACTION_SETVERVOERTJESINTERVAL";
	public static final String ACTION_SETEXTERNINTERVAL = "com.android.itransport.broadcast.ACTION_SETEXTERNINTERVAL";
	public static final String ACTION_SERVICESTARTED = "com.android.itransport.broadcast.ACTION_SERVICESTARTED";
	public static final String ACTION_NEWAPPACTIONS = "com.android.itransport.broadcast.ACTION_NEWAPPACTIONS";
	public static final String ACTION_NEWACTIVITY = "com.android.itransport.broadcast.ACTION_NEWACTIVITY";
	public static final String ACTION_NEWRSSMESSAGE = "com.android.itransport.broadcast.ACTION_NEWRSSMESSAGE";

	/**
	 * EXTRA_DEBUG_MESSAGE and EXTRA_RESPONSE_MESSAGE share the key "responsemessage". An intent
	 * holding both keeps only the value put last, and a reader cannot tell which kind it holds.
	 */
	public static final String EXTRA_DEBUG_MESSAGE = "responsemessage";
	public static final String EXTRA_ERROR_MESSAGE = "errormessage";
	public static final String EXTRA_COMMUNICATION_MESSAGE = "communicationmessage";
	public static final String EXTRA_RESPONSE_MESSAGE = "responsemessage";
	public static final String EXTRA_SENDCODE = "sendcode";
	public static final String EXTRA_SENDBARCODE = "sendbarcode";
	public static final String EXTRA_SETVERVOERTJESINTERVAL = "vervoertjesinterval";
	public static final String EXTRA_SETEXTERNINTERVAL = "externinterval";
	/**
	 * Read as a flag telling whether an error broadcast should be shown to the user.
	 */
	public static final String EXTRA_ERROR_SHOW = "errorshow";
}
