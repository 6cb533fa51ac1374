/*
 * Turns text made of space-separated two-digit hex tokens into bytes, one byte per token, with bad
 * tokens becoming 0x00; parseHexBytes first decodes UTF-8 bytes into that text.
 */
package com.eldatia.activity.util;

import java.io.UnsupportedEncodingException;

public class HexUtil {
	public static byte[] parseHexBytes(byte[] bytes) {
		if (bytes == null)
			return null;
		int len = bytes.length;
		String aa = null;
		try {
			aa = new String(bytes, 0, len, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String[] hex = aa.split(" ");
		len = hex.length;
		byte[] buffer = new byte[len];
		// Example: "0A ff 1" gives three tokens and the bytes 0x0A, 0xFF, 0x00; the short token
		// becomes 0x00.
		for (int i = 0; i < len; i++) {
			if (hex[i].length() != 2)
				buffer[i] = 0x00;
			else {
				try {
					// The cast keeps the low eight bits, so "ff" parses to 255 and is stored as
					// -1.
					buffer[i] = (byte) Integer.parseInt(hex[i], 16);
				} catch (Exception e) {
					buffer[i] = 0x00;
				}
			}
		}
		return buffer;
	}

	public static byte[] parseHex(String hexStr) {
		if (hexStr == null)
			return null;
		String[] hex = hexStr.split(" ");
		int len = hex.length;
		byte[] buffer = new byte[len];
		for (int i = 0; i < len; i++) {
			if (hex[i].length() != 2)
				buffer[i] = 0x00;
			else {
				try {
					buffer[i] = (byte) Integer.parseInt(hex[i], 16);
				} catch (Exception e) {
					buffer[i] = 0x00;
				}
			}
		}
		return buffer;
	}
}
