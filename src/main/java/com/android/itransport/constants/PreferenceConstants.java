package com.android.itransport.constants;

//This class contains constants for the mobile/device settings which are saved permanently
public class PreferenceConstants {

	/**
	 * Key for the fakeimei value in the saved preferences.
	 */
	public static final String FAKE_IMEI = "fakeimei";
}
