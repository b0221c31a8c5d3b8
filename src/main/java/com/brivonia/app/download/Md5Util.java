/*
 * Hashes a string's bytes in the default charset to lowercase MD5 hex, or returns null if hashing
 * fails.
 */
package com.brivonia.app.download;

import java.security.MessageDigest;

public class Md5Util {
	public static String md5(String string) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
			StringBuilder hex = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				// Pads single-digit bytes, e.g. 0x0A becomes "0a" rather than "a", keeping 32
				// characters.
				if ((b & 0xFF) < 0x10)
					hex.append("0");
				hex.append(Integer.toHexString(b & 0xFF));
			}
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
