package com.fenvanor.redpacket.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class MemoryUtil {

	/**
	 * 清理内存: asks the system to kill the background processes of the running apps other than
	 * this one. Needs the KILL_BACKGROUND_PROCESSES permission.
	 */
	public static void cleanMemory(Activity activity) {
		ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
		if (list == null) {
			return;
		}
		String self = activity.getPackageName();
		for (ActivityManager.RunningAppProcessInfo info : list) {
			// Visible and foreground processes are left alone.
			if (info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE || info.pkgList == null) {
				continue;
			}
			for (String pkg : info.pkgList) {
				if (!self.equals(pkg)) {
					manager.killBackgroundProcesses(pkg);
				}
			}
		}
	}
}
