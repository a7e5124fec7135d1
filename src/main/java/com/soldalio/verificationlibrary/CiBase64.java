/*
 * Encodes and decodes Base64 with the URL-safe alphabet of android.util.Base64, where '-' and '_'
 * replace '+' and '/'.
 */
package com.soldalio.verificationlibrary;

import android.util.Base64;

class CiBase64 {
	private static final String codes = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";
	
	public static byte[] base64Decode(byte[] base64) {
		return Base64.decode(base64, Base64.URL_SAFE);
	}
	public static String base64Encode(byte[] binaryData) {
		return Base64.encodeToString(binaryData, Base64.URL_SAFE);
	}
}
