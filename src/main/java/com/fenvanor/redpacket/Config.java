/*
 * Static settings read across the app: log switches, database name and version, channel and app
 * key, storage paths under a hidden folder on external storage, Intent extra keys and login state.
 * Most entries are constants; non-final fields are changed at runtime, such as channelId from the
 * CHANNEL meta-data in BoyaaApplication.onCreate, and USER_TOKEN is sent as an extra when another
 * package is launched.
 */
package com.fenvanor.redpacket;

import android.os.Environment;

public class Config {
	/**
	 * 应用调试设置 只有当这个值为true的时候打印日志
	 */
	public static final String ABLETAG = "ableou";
	public static boolean isAbleLog = true;
	public static String lang = "tl";

	/**
	 * db 版本号
	 */
	public static final int DB_VERSION = 4;

	public static final int HALLID = 40;
	/**
	 * Kept when the manifest CHANNEL value cannot be parsed; otherwise overwritten in
	 * BoyaaApplication.onCreate.
	 */
	public static int channelId = 1;
	public static String appkey = "test";
	/** 应用是否为调试模式 */
	public static boolean DEBUG_MODEL = false;

	/**
	 * Resolved once when the class loads; each path below appends to it and ends with a slash so
	 * file names can be joined directly.
	 */
	public static final String HALL_BASE_PATH = Environment.getExternalStorageDirectory() + "/.boyaa/redpacket/";

	/**
	 * 下载App所存的路径
	 */
	public static final String APK_PATH = HALL_BASE_PATH + "apks/";

	/**
	 * 图片存放路径
	 */
	public static final String TEMP_PIC_PATH = HALL_BASE_PATH + "pic/";
	public static final String TEMP_LOG = HALL_BASE_PATH + "logs/";
	/**
	 * 写token文件路径
	 */
	public static final String TOKEN_PATH = HALL_BASE_PATH + "token/";

	/**
	 * Facebook APPID
	 */
	public static final String FacebookAppId = "YOUR_FACEBOOK_APP_ID";

	public static String FB_USER_NAME = "";

	public static final int USER_ID = 0; // 登陆用户ID

	/**
	 * Keys for Intent extras; sender and receiver must use the same string.
	 */
	public static final String INTENT_PARAM_TITLE = "title";
	public static final String INTENT_PARAM_MESSAGE_URL = "messageUrl";
	public static final String INTENT_PARAM_GCM_TO = "to";
	public static final String INTENT_PARAM_KEYWORD = "keyword";
	public static final String INTENT_PARAM_POSITION = "position";
	public static final String INTENT_PARAM_MESSAGE_ID = "messageId";
	public static final String INTENT_PARAM_TYPEID = "typeId";
	public static final String INTENT_PARAM_TYPENAME = "typeName";

	public static final String INTENT_PARAM_APPID = "appId";
	public static final String INTENT_PARAM_APPENTITY = "appEntity";
	public static final String INTENT_PARAM_FROM_NOTIFY = "FromNotify";
	/**
	 * 默认的搜索游戏
	 */
	public static String DEFAULT_KEYWORD = "";
	public static final int feedbackAppId = 7003;
	/**
	 * Relative to the storage root, unlike APK_PATH, which already includes the full external
	 * path.
	 */
	public static final String RANDOM_APK_PATH = "/.boyaa/joybox/apks/";
	public static final String JOYBOX_ICON_URL = "http://images.example/static/images/joybox/icon.png";
	public static final String JOYBOX_DOWNLOAD_URL = "http://files.example/bigfile/guowai/JoyBox-102.apk";
	public static final String DB_NAME = "boyaa_jobox.db";

	public static final String LOG_TAG = "CMLANCHE";

	/**
	 * 用户账号
	 */
	public static String USER_TOKEN = "";

	/**
	 * 是否登陆
	 */
	public static boolean IS_LOGIN = false;
}
