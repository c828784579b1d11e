package com.fenvanor.redpacket.utils;

import com.fenvanor.redpacket.Config;

import java.io.File;

public class FileUtil {

	/**
	 * The files in the folder, or null when it is missing or cannot be read.
	 */
	public static File[] getFilesByPath(String path) {
		return new File(path).listFiles();
	}

	/**
	 * Local path of the APK downloaded from apkUrl: Config.APK_PATH + getApkFileName(apkUrl). The
	 * folder is created if missing.
	 */
	public static String createApkFilePath(String apkUrl) {
		File dir = new File(Config.APK_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return Config.APK_PATH + getApkFileName(apkUrl);
	}

	/**
	 * The last path segment of the URL (query and fragment dropped), ending in ".apk". A URL
	 * without a file name gets its md5 as the name.
	 */
	public static String getApkFileName(String apkUrl) {
		String name = apkUrl;
		int cut = name.indexOf('#');
		if (cut >= 0) {
			name = name.substring(0, cut);
		}
		cut = name.indexOf('?');
		if (cut >= 0) {
			name = name.substring(0, cut);
		}
		name = name.substring(name.lastIndexOf('/') + 1);
		if (name.length() == 0) {
			name = EncryptionUtil.md5(apkUrl);
		}
		if (!name.toLowerCase().endsWith(".apk")) {
			name = name + ".apk";
		}
		return name;
	}

	public static boolean existFile(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * Deletes the file if it is there; a missing file is no error.
	 */
	public static void deleteFile(String path) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}
}
