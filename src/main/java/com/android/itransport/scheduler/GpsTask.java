package com.android.itransport.scheduler;

import android.content.Context;
import android.location.Location;

import com.android.itransport.async.StoreGPSLocation;
import com.android.itransport.classes.GlobalVariables;
import com.android.itransport.classes.GlobalViewText;
import com.android.itransport.utility.BroadcastManager;
import com.android.itransport.utility.Utility;

import java.util.TimerTask;

/**
 * Sends the last known location when it has changed. While offline or while a send is pending, the
 * location is buffered instead. Runs on the timer thread.
 */
public class GpsTask extends TimerTask {

	private Context context;

	public GpsTask(Context context) {
		this.context = context;
	}

	public void run() {
		Utility.GenerateDebugMessage(context);
		BroadcastManager.SendDebugMessage(context, GlobalViewText.CodeActivityDebugText);
		// A buffered location clears LocationChanged, so it is buffered once and goes out with the
		// next changed location.
		if (GlobalVariables.LocationChanged) {
			if (Utility.IsConnected(context)) {
				if (!GlobalVariables.GpsSending) {
					new StoreGPSLocation(context).execute(GlobalVariables.Imei, Double.toString(GlobalVariables.LastKnownLocation.getLatitude()), Double.toString(GlobalVariables.LastKnownLocation.getLongitude()), GlobalVariables.Settings.getPagerNumber());
					// Flush locations buffered while offline or while a send was pending
					Location buf_loc = GlobalVariables.GpsBuffer.GetLocationFromBuffer();
					// Each buffered location gets its own request, with the pager number as the
					// current one.
					while (buf_loc != null) {
						new StoreGPSLocation(context).execute(GlobalVariables.Imei, Double.toString(buf_loc.getLatitude()), Double.toString(buf_loc.getLongitude()), GlobalVariables.Settings.getPagerNumber());
						buf_loc = GlobalVariables.GpsBuffer.GetLocationFromBuffer();
					}
					GlobalVariables.GpsSending = true;
				}
				else {
					GlobalVariables.GpsBuffer.AddLocationToBuffer(GlobalVariables.LastKnownLocation);
					GlobalVariables.LocationChanged = false;
				}
			}
			else {
				GlobalVariables.GpsBuffer.AddLocationToBuffer(GlobalVariables.LastKnownLocation);
				GlobalVariables.LocationChanged = false;
			}
		}
	}
}
