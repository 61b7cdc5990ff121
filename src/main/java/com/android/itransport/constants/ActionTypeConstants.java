/*
 * Integer codes for the kinds of action an item can represent.
 */
package com.android.itransport.constants;

public class ActionTypeConstants {
	public static final int OPTIONLIST = 0;
	public static final int ACTION = 1;
	public static final int ACTIONNUMBERINPUT = 2;
	public static final int URL = 3;
}
