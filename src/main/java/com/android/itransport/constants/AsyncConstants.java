/*
 * Intent action names used to label asynchronous service requests. Each string is the package
 * prefix plus a request name.
 */
package com.android.itransport.constants;

public class AsyncConstants {
	
	/**
	 * Each value must be unique so that a request of one kind is not taken for another.
	 */
	public static final String REQUESTPING = "com.android.itransport.async.REQUESTPING";
	public static final String HANDHELDRESPONSE = "com.android.itransport.async.HANDHELDRESPONSE";
	public static final String GETBUTTONS = "com.android.itransport.async.GETBUTTONS";
	public static final String SENDCODE = "com.android.itransport.async.SENDCODE";
	public static final String ADDCODEBUTTON = "com.android.itransport.async.ADDCODEBUTTON";
	public static final String STOREGPSLOCATION = "com.android.itransport.async.STOREGPSLOCATION";
	public static final String GETRSSES = "com.android.itransport.async.GETRSSES";
	public static final String GETMESSAGES = "com.android.itransport.async.GETMESSAGES";
	public static final String VERVOERTJES = "com.android.itransport.async.VERVOERTJES";
	public static final String GETMOBILESETTINGS = "com.android.itransport.async.GETMOBILESETTINGS";
}
