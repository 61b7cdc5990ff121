package com.android.itransport.constants;

//This class is used for all generic mobile constants which do not belong anywhere else
public class GenericConstants {
	
	/**
	 * Date-time text for the first day of year 1. It is not final, so any code can reassign it.
	 */
	public static String SOAP_WS_DATETIME_STRING = "0001-01-01T00:00:00.000";
}
