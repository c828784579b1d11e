/*
 * Plain holder for one installed package: label, package name, version and icon. versionCode and
 * versionName can be set, but there are no getters to read them back.
 */
package com.fenvanor.redpacket.entity;

import android.graphics.drawable.Drawable;

/**
 * 已安装的应用, read from the PackageManager.
 */
public class InstalledAppEntity {
	private String appName;
	private String packageName;
	private int versionCode;
	private String versionName;
	private Drawable appIcon;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}
}
