/*
 * Lists installed packages through PackageManager, either all of them or only those without the
 * system flag. It can check a package name against the full list and can fetch running processes
 * from ActivityManager.
 */
package com.fenvanor.redpacket.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

public class LocalManager {

	/**
	 * 获取所有安装非系统的软件
	 * 
	 * @param context
	 * @return
	 */

	public static List<PackageInfo> getAllThirdApps(Context context) {

		List<PackageInfo> apps = new ArrayList<PackageInfo>();
		List<PackageInfo> paklist = context.getPackageManager()
				.getInstalledPackages(0);

		for (int i = 0; i < paklist.size(); i++) {

			PackageInfo pak = paklist.get(i);

			// flags & FLAG_SYSTEM is either 0 or the positive flag value, so <= 0 keeps exactly
			// the packages that lack the system bit.
			if ((pak.applicationInfo.flags & pak.applicationInfo.FLAG_SYSTEM) <= 0) {

				apps.add(pak);

			}
		}
		return apps;
	}

	/**
	 * 获取所有安装软件，包含系统
	 * 
	 * @param context
	 * @return
	 */

	public static List<PackageInfo> getAllApps(Context context) {
		return context.getPackageManager()
				.getInstalledPackages(0);
	}

	/**
	 * 获取当前运行的app进程
	 */
	public static List<ActivityManager.RunningAppProcessInfo> getRunningAppList(Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = manager
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo taskInfo : list) {

		}
		return list;
	}

	/**
	 * 判断软件是否安装
	 * @param context
	 * @return
	 */
	public static boolean isInstalled(Context context, String pkgName) {
		// Fetches and scans the full package list on every call and stops at the first match.
		// pkgName must not be null.
		List<PackageInfo> apps = getAllApps(context);
		boolean isIntalled = false;
		for (int i = 0; i < apps.size(); i++) {
			if (pkgName.equals(apps.get(i).packageName)) {
				isIntalled = true;
				break;
			}
		}
		return isIntalled;
	}
}
