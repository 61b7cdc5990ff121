/*
 * Integer codes 0 to 10 for the status names the web service returns. WSResult.GetStatusFromString
 * maps each name to its code here.
 */
package com.android.itransport.constants;

public class WSStatusConstants {
	public static int Ok = 0;
	public static int ErrorSaving = 1;
	public static int InvalidUserPass = 2;
	public static int InvalidExternalID = 3;
	public static int InvalidDataSupplied = 4;
	public static int NoRecordFound = 5;
	public static int RecordRetrieved = 6;
	public static int ValueErrors = 7;
	public static int InvalidUserRights = 8;
	public static int InvalidTaskStatus = 9;	
	public static int InvalidHL7Type = 10;
}
