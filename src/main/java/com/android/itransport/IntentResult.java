/*
 * Holds the scanned text as one immutable value. It is created only within this package, as
 * parseActivityResult does.
 */
package com.android.itransport;

/**
 * What the barcode scanner read; contents are null when the scan was cancelled.
 */
public class IntentResult {
	private final String contents;

	IntentResult(String contents) {
		this.contents = contents;
	}

	public String getContents() {
		return contents;
	}
}
