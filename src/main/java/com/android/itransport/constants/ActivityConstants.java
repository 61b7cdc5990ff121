/*
 * Integer codes for the kind of activity currently shown or requested.
 */
package com.android.itransport.constants;

public class ActivityConstants {
	public static final int ACTIVITY_NONE = 0;
	public static final int ACTIVITY_CODE = 1;
	public static final int ACTIVITY_BUTTON = 2;
	public static final int ACTIVITY_EXTERN = 3;
}
