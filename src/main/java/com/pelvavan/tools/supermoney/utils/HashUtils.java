/*
 * Turns bytes into lowercase hex, two characters per byte.
 */
package com.pelvavan.tools.supermoney.utils;

/**
 * 摘要工具类
 */
public class HashUtils {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String bytes2HexStr(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking drops the sign extension: byte -1 gives 'f', 'f'.
			sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
		}
		return sb.toString();
	}
}
