/*
 * Converts between long arrays and comma-separated hex text, and hex-encodes a string's UTF-8
 * bytes.
 */
package com.jp.protection.utils;

import java.nio.charset.StandardCharsets;

public class LicenseUtils {

	public static String toHexString(long[] values) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < values.length; i++) {
			if (i > 0)
				sb.append(',');
			// Values are written as unsigned, e.g. {255, -1} gives "ff,ffffffffffffffff", which
			// toLongs reads back with parseUnsignedLong.
			sb.append(Long.toHexString(values[i]));
		}
		return sb.toString();
	}

	public static long[] toLongs(String value) {
		// Blank input gives an empty array rather than a failed parse of "".
		String[] parts = value.trim().length() == 0 ? new String[0] : value.split(",");
		long[] values = new long[parts.length];
		for (int i = 0; i < parts.length; i++)
			values[i] = Long.parseUnsignedLong(parts[i].trim(), 16);
		return values;
	}

	public static String toHexString(String value) {
		StringBuffer sb = new StringBuffer();
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < bytes.length; i++)
			sb.append(String.format("%02x", bytes[i] & 0xff));
		return sb.toString();
	}
}
