package com.fenvanor.redpacket.utils;

import java.security.MessageDigest;

public class EncryptionUtil {

	/**
	 * Lower-case hex md5 of the UTF-8 bytes of text, 32 characters; "" for null.
	 */
	public static String md5(String text) {
		if (text == null) {
			return "";
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
