package com.dramero.util;

/**
 * Bytes to lowercase hex text and back; name-card names and signatures travel this way.
 */
public class CastUtil {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
		}
		return sb.toString();
	}

	/**
	 * Throws IllegalArgumentException for text that is not hex, so callers keep the raw text.
	 */
	public static byte[] hexStringToBytes(String hex) {
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("odd length");
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not hex: " + hex);
			}
			bytes[i] = (byte) ((hi << 4) | lo);
		}
		return bytes;
	}
}
