package com.dramero.util;

import java.security.MessageDigest;

/**
 * MD5 of a text's UTF-8 bytes as 32 lowercase hex digits.
 */
public class MD5Util {
	public static String getMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return CastUtil.bytesToHexString(digest);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
