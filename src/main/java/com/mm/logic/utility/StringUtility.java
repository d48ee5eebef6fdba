/*
 * Converts between Java strings and the SDK's byte-oriented char buffers, in both directions.
 */
package com.mm.logic.utility;

import java.io.UnsupportedEncodingException;

public class StringUtility {
	/**
	 * The string's bytes in the given charset, one char per byte, as the SDK's char buffers hold
	 * them.
	 */
	public static char[] StringToCharArray(String s, String charset) {
		byte[] bytes;
		try {
			bytes = s.getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name falls back to the platform default instead of failing.
			bytes = s.getBytes();
		}
		char[] chars = new char[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xff keeps bytes above 127 as 128..255; a plain cast would sign-extend,
			// turning byte -61 into char 0xFFC3 instead of 0xC3.
			chars[i] = (char) (bytes[i] & 0xff);
		}
		return chars;
	}

	/** A NUL-terminated UTF-8 buffer as a string. */
	public static String byteArray2String(byte[] bytes) {
		int len = 0;
		// Stops at the first NUL, or at the end when there is none, so anything after the
		// terminator is dropped.
		while (len < bytes.length && bytes[len] != 0) {
			len++;
		}
		try {
			return new String(bytes, 0, len, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(bytes, 0, len);
		}
	}
}
