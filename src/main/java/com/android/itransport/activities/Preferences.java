/*
 * Builds the screen from the preferences XML resource. The framework saves each change to the
 * default shared preferences, the same store that Host.setting writes in the tests.
 */
package com.android.itransport.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.velraria.itransport3.R;

/**
 * The settings screen; what is saved here is read back through ITransportSettings.
 */
public class Preferences extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
