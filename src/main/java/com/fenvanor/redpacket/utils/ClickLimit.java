package com.fenvanor.redpacket.utils;

import android.os.SystemClock;

/**
 * Guards against repeated taps, app-wide.
 */
public class ClickLimit {

	private static final long INTERVAL = 800;
	private static long lastClickTime = -INTERVAL;

	/**
	 * Records this click and returns true when it came within 800 ms of the previous call (from
	 * any caller).
	 */
	public static synchronized boolean mutipleClick() {
		long now = SystemClock.elapsedRealtime();
		long passed = now - lastClickTime;
		lastClickTime = now;
		// A clock that went back (passed < 0) does not count as a repeated click.
		return passed >= 0 && passed < INTERVAL;
	}
}
