/*
 * Constants for the background service: the wake lock tag and numeric codes for the callbacks it
 * reports to clients.
 */
package com.android.itransport.constants;

public class ServiceConstants {

	/**
	 * Tag given to the wake lock the service holds, so the lock can be identified.
	 */
	public static final String WAKE_LOCK_NAME = "iTransportWakeLock";
	
	//CallBack Constants
	public static final int SETTINGS_CALLBACK = 1;
	/**
	 * Callback codes run from 1 to 9 and must stay distinct, because a client picks its handling
	 * by this number.
	 */
	public static final int DEBUG_CALLBACK = 2;
	public static final int RESPONSE_CALLBACK = 3;
	public static final int ERROR_CALLBACK = 4;
	public static final int COMMUNICATIE_CALLBACK = 5;
	public static final int SERVICE_STARTED_CALLBACK = 6;
	public static final int STOP_PROCESS_BAR_CALLBACK = 7;
	public static final int NEW_BUTTONS_LOADED = 8;
	public static final int NEW_RSS_LOADED = 9;
}
