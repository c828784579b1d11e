// Stand-in for the outside push SDK's PushManager, written from the app's one call
// (PushManager.getInstance().initialize(Context)). It connects to no push service; it keeps the
// application context and logs the start.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {
	private static PushManager instance;
	private Context mContext;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public void initialize(Context context) {
		mContext = context.getApplicationContext();
		Log.d("PushManager", "initialize for " + mContext.getPackageName());
	}
}
