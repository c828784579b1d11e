package com.fenvanor.redpacket.network;

import android.os.Handler;
import android.os.Looper;

/**
 * 在主线程处理消息的Handler, so network callbacks can post view changes from any thread.
 */
public class BoyaaHandler extends Handler {

	public BoyaaHandler() {
		super(Looper.getMainLooper());
	}
}
