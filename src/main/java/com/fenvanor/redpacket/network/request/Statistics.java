/*
 * Assembles the parameter map for one statistics event. It holds fixed device and client fields
 * (platform code 1, IMEI, MAC, the hashed device id, brand, model, version code, channel id and
 * key, language) plus the event type, with caller extras merged last. The KEY_ constants name the
 * map keys, and the TYPE_ constants, 101 to 115, are the event codes passed as type.
 */
package com.fenvanor.redpacket.network.request;

import android.content.Context;
import android.os.Build;

import com.fenvanor.redpacket.Config;
import com.fenvanor.redpacket.utils.EncryptionUtil;
import com.fenvanor.redpacket.utils.EnviromentUtil;

import java.util.HashMap;

public class Statistics {
	
	public static final String KEY_PLATFORM    	= "platform";//platform=1
	public static final String KEY_IMEI        	= "imei";
	public static final String KEY_MAC         	= "mac";
	public static final String KEY_DEVICE_ID   	= "deviceid";
	public static final String KEY_DEVICE_BRAND = "devicebrand";
	public static final String KEY_DEVICE_NAME 	= "devicename";
	public static final String KEY_JOYBOX_VERSION = "joyboxversion";
	public static final String KEY_CHANNEL_ID  	= "channelid";
	public static final String KEY_CHANNEL_KEY 	= "channelkey";
	public static final String KEY_TYPE        	= "type";
	public static final String KEY_LANGUAGE    	= "language";
	public static final String KEY_BANNER_ID   	= "bannerid";
	public static final String KEY_APPID       	= "appid";
	public static final String KEY_PACKAGE_NAME = "packagename";
	public static final String KEY_CATELOG_ID  	= "cateid";
	public static final String KEY_KEYWORD     	= "keyword";
	public static final String KEY_MESSAGE_ID  	= "infoid";
	public static final String KEY_FB_USERNAME 	= "username";
	
	/**
	 * Event codes go into the map under KEY_TYPE as int values, through the type argument of
	 * callServer.
	 */
	public static final int TYPE_ENTER         = 101;
	public static final int TYPE_FB_LOGIN      = 102;
	public static final int TYPE_DOWNLOAD	   = 103;
	public static final int TYPE_INSTALL       = 104;
	public static final int TYPE_BANNER_CLICK  = 105;
	public static final int TYPE_QUICK_ENTRANCE= 106;
	public static final int TYPE_SHARE		   = 107;
	public static final int TYPE_SEARCH        = 108;
	public static final int TYPE_FAVOR         = 109;
	public static final int TYPE_CATELOG       = 110;
	public static final int TYPE_GCM_CLICK     = 111;
	public static final int TYPE_DETAIL        = 112;
	public static final int TYPE_MESSAGE_DETAIL= 113;
	public static final int TYPE_MESSAGE_CENTER= 114;
	public static final int TYPE_SHARE_MESSAGE = 115;
	
	private static final int PLATFORM_ANDROID  = 1;
	
	public static void callServer(Context context, int type, HashMap<String, Object> paramAdded){

		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put(KEY_PLATFORM, PLATFORM_ANDROID);
		param.put(KEY_IMEI, EnviromentUtil.getImei(context));
		param.put(KEY_MAC, EnviromentUtil.getLocalMacAddress(context));
		// Unlike IMEI and MAC, the device id is stored as the output of EncryptionUtil.md5 rather
		// than as read.
		param.put(KEY_DEVICE_ID, EncryptionUtil.md5(EnviromentUtil.getDeviceId(context)));
		param.put(KEY_DEVICE_BRAND, Build.MANUFACTURER);
		param.put(KEY_DEVICE_NAME, Build.MODEL);
		param.put(KEY_JOYBOX_VERSION, EnviromentUtil.getVersionCode(context));
		param.put(KEY_CHANNEL_ID, Config.channelId);
		param.put(KEY_CHANNEL_KEY, Config.appkey);
		param.put(KEY_LANGUAGE, Config.lang);
		// Values keep their own types: platform and type are Integer and brand and model are
		// Strings. postStatisticData, by contrast, turns its numbers into strings.
		param.put(KEY_TYPE, type);
		
		// Extras are merged last, so a caller key overrides a base one; for example, paramAdded
		// {type=999} replaces the type argument. A null or empty map adds nothing.
		if(paramAdded != null && paramAdded.size() > 0){
			param.putAll(paramAdded);
		}
	
	}
}
