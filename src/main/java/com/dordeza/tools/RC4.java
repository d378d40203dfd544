/*
 * Encrypts a string's UTF-8 bytes with RC4 under Resource.key and returns hex, two characters per
 * byte; rc4 works on raw bytes, so applying it twice with the same key gives back the input.
 */
package com.dordeza.tools;

import com.dordeza.settings.Resource;

import java.nio.charset.StandardCharsets;

/**
 * RC4 keyed with Resource.key; the password protocol sends its output as hex text.
 */
public class RC4 {
	public static String rc4HexOut(String text) {
		byte[] data = rc4(text.getBytes(StandardCharsets.UTF_8), Resource.key.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : data) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	public static byte[] rc4(byte[] data, byte[] key) {
		int[] s = new int[256];
		for (int i = 0; i < 256; i++) {
			s[i] = i;
		}
		for (int i = 0, j = 0; i < 256; i++) {
			// key[i % key.length] repeats the key over all 256 steps; an empty key makes this
			// modulo throw ArithmeticException.
			j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
			int t = s[i]; s[i] = s[j]; s[j] = t;
		}
		byte[] out = new byte[data.length];
		for (int k = 0, i = 0, j = 0; k < data.length; k++) {
			i = (i + 1) & 0xff;
			j = (j + s[i]) & 0xff;
			int t = s[i]; s[i] = s[j]; s[j] = t;
			// Each output byte is the input byte xored with the next keystream byte, so output
			// length always equals input length.
			out[k] = (byte) (data[k] ^ s[(s[i] + s[j]) & 0xff]);
		}
		return out;
	}
}
