/*
 * Starts CodeService with the extra BOOTSTART set to true after the device finishes booting, but
 * only when the idStartOnBoot preference is true.
 */
package com.android.itransport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class StartServiceAtBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		Intent intentDataService = new Intent(context, CodeService.class);
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			// A missing key counts as false, so nothing starts until the setting has been saved as
			// true.
			if (sharedPreferences.contains("idStartOnBoot") && sharedPreferences.getBoolean("idStartOnBoot", false)) {
				intentDataService.putExtra("BOOTSTART", true);
				// Start the service
				context.startService(intentDataService);
			}
		}
	}

}
