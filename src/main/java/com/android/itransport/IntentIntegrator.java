/*
 * Wraps the scanner's integration library behind the app's own types: initiateScan starts a scan
 * from an activity, and parseActivityResult turns the library's answer into an IntentResult that
 * holds only the scanned contents.
 */
package com.android.itransport;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the barcode scanner and reads its answer, through the scanner's own integration library.
 */
public class IntentIntegrator {

	public static void initiateScan(Activity activity) {
		// The library builds and starts the scan intent; its answer comes back through the
		// activity's onActivityResult, where parseActivityResult reads it.
		new com.google.zxing.integration.android.IntentIntegrator(activity).initiateScan();
	}

	/**
	 * Null when the result is not the scanner's.
	 */
	public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
		com.google.zxing.integration.android.IntentResult result = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		return result == null ? null : new IntentResult(result.getContents());
	}
}
