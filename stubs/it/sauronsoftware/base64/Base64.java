/*
 * Replacement for it.sauronsoftware.base64.Base64, which no registry serves: the one member the
 * app calls, handed on to java.util.Base64.
 */
package it.sauronsoftware.base64;

import java.io.UnsupportedEncodingException;

public class Base64 {
	/**
	 * The string's bytes in the given charset, Base64-encoded, as text in that charset.
	 */
	public static String encode(String text, String charset) {
		try {
			return new String(java.util.Base64.getEncoder().encode(text.getBytes(charset)), charset);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
