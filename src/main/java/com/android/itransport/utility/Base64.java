/*
 * Encoding through UTF-8 gives the same bytes on every device, and NO_WRAP keeps line breaks out
 * of the result.
 */
package com.android.itransport.utility;

/**
 * Base64 text of a string's UTF-8 bytes, on one line, as barcodes are sent.
 */
public class Base64 {
	public static String encode(String data) {
		return android.util.Base64.encodeToString(data.getBytes(java.nio.charset.StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
	}
}
