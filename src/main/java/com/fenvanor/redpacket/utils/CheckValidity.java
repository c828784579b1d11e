package com.fenvanor.redpacket.utils;

import java.util.regex.Pattern;

public class CheckValidity {

	// 手机号: 11位, 以1开头
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

	/**
	 * True for an 11-digit mainland mobile number starting with 1; false for null or empty text.
	 */
	public static boolean checkMobile(String mobile) {
		if (mobile == null) {
			return false;
		}
		return MOBILE.matcher(mobile).matches();
	}
}
