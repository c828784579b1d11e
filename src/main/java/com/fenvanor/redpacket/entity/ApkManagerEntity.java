/*
 * Plain holder for one APK row: icon, label, package, version, local path, install state and a
 * delete flag. It does not extend BaseEntity, so it has no status fields and no clear.
 */
package com.fenvanor.redpacket.entity;

import android.graphics.drawable.Drawable;

/**
 * 安装包管理的一行: an APK file in Config.APK_PATH. state 1 installed, 0 not installed; delete
 * marks the row for deletion.
 */
public class ApkManagerEntity {
	private Drawable appIcon;
	private String appName;
	private String packageName;
	private int versionCode;
	private String versionName;
	private int state;
	private String localPath;
	private boolean delete;

	public Drawable getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}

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

	/**
	 * versionCode can be set, but there is no getter to read it back.
	 */
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	/**
	 * state is 0 until set, which reads as not installed.
	 */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	/**
	 * delete is false on a new instance, so no row is marked until setDelete(true) is called.
	 */
	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}
}
