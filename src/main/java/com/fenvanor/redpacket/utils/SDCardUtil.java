/*
 * Reports free and total space in MB for the internal data directory and for two fixed external
 * mount paths. It builds a StatFs for a path and multiplies the block size by a block count. When
 * a StatFs cannot be created the result is null, which the size math turns into 0, so callers get
 * 0 MB rather than an exception.
 */
package com.fenvanor.redpacket.utils;

import android.os.Environment;
import android.os.StatFs;

import java.text.DecimalFormat;

/**
 * 外接内存卡工具类
 *
 */
public class SDCardUtil {
	public static final int SUC = 1;
	public static final int SD_ERROR = 2;
	public static final int FILE_ERROR = 3;

	/**
	 * 判断Sdcard是否可用
	 */
	public static boolean isSDCardAvailable() {
		// Only the MEDIA_MOUNTED state counts, so a read-only mount reports false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取手机内部空间存储空间路径
	 */
	public static String getInternalMemoryPath() {
		return Environment.getDataDirectory().getPath();
	}

	/**
	 * 获取外部存储空间路径
	 * @return /mnt/sdcard
	 */
	public static String getExternMemoryPath() {
		// A fixed path that is not looked up from the platform. Where it does not exist, getStatFs
		// returns null and the size getters return 0.
		return "/mnt/sdcard";
	}

	/**
	 * 获取第二外部存储空间路径
	 * @return /mnt/sdcard1
	 */
	public static String getSdCard2MemoryPath() {
		return "/mnt/sdcard1";
	}

	/**
	 * 获取StatFs
	 */
	public static StatFs getStatFs(String path) {
		StatFs stat = null;
		try {
			stat = new StatFs(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stat;
	}

	/**
	 * 计算StaFs可用数量
	 */
	@SuppressWarnings("deprecation")
	public static float calculateSizeInMB(StatFs stat) {
		float result = 0f;
		if (stat != null) {
			// Dividing by 2^20 first gives MB per block: a 4096-byte block is 0.00390625 MB, so
			// 1000 available blocks give 3.90625 MB.
			float blockSize = (stat.getBlockSize()) / 1048576f;// 以2的20次方，转换为MB
			float availableBlocks = stat.getAvailableBlocks();
			result = availableBlocks * blockSize;
		}
		return result;
	}

	/**
	 * 计算该StatFs总数量
	 */
	@SuppressWarnings("deprecation")
	public static float calculateTotalSizeInMB(StatFs stat) {
		float result = 0f;
		if (stat != null) {
			float blockSize = (stat.getBlockSize()) / 1048576f;
			float totalBlocks = stat.getBlockCount();
			result = totalBlocks * blockSize;
		}
		return result;
	}

	/**
	 * 取得手机内部存储限额
	 * 
	 * @return MB
	 */
	public static float getAvailableInternalMemory() {
		String path = getInternalMemoryPath();
		StatFs stat = getStatFs(path);
		return calculateSizeInMB(stat);
	}

	/**
	 * 取得外部存储空间存储限额
	 * 
	 * @return MB
	 */
	public static float getAvailableExternalMemory() {
		String path = getExternMemoryPath();
		StatFs stat = getStatFs(path);
		return calculateSizeInMB(stat);
	}

	/**
	 * 取得第二外部存储空间的存储限额
	 * 
	 * @return MB
	 */
	public static float getAvailableSDcard2Memory() {
		String path = getSdCard2MemoryPath();
		StatFs stat = getStatFs(path);
		return calculateSizeInMB(stat);
	}

	/**
	 * 取得手机内部存储限额
	 * 
	 * @return MB
	 */
	public static float getTotalInternalMemory() {
		String path = getInternalMemoryPath();
		StatFs stat = getStatFs(path);
		return calculateTotalSizeInMB(stat);
	}

	/**
	 * 取得外部存储空间存储限额
	 * 
	 * @return MB
	 */
	public static float getTotalExternalMemory() {
		String path = getExternMemoryPath();
		StatFs stat = getStatFs(path);
		return calculateTotalSizeInMB(stat);
	}

	/**
	 * 取得第二外部存储空间的存储限额
	 * 
	 * @return MB
	 */
	public static float getTotalSDcard2Memory() {
		String path = getSdCard2MemoryPath();
		StatFs stat = getStatFs(path);
		return calculateTotalSizeInMB(stat);
	}

	/**
	 * mb转换成gb
	 *  保留两位小数
	 */
	public static String changeMbToGb(float size) {
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		// Divides by 1024 and formats to two places: 2048 MB gives "2.00" and 1536 MB gives
		// "1.50".
		return decimalFormat.format(size / 1024);
	}

	 
}
