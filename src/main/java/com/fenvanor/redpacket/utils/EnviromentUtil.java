/*
 * Reads device identifiers and app version data from Android system services, and caches most of
 * them in static fields so each lookup reaches the system only until a value is stored. The
 * identifier getters fall back to "-1" when the platform returns nothing. That fallback is cached
 * too, so a failed lookup is not repeated. The Android ID is the exception: it is read again on
 * every call.
 */
package com.fenvanor.redpacket.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 获得设备信息
 * 
 */
public class EnviromentUtil {

    private static String devicedID = "";

    private  static String versionName="";
    private  static int versionCode=-1;
    private static String  imei = "";
    private static String  mac = "";
    private static String number = "";
    private static String android_ID = "";
    public static String getDeviceId() {
    	// Without a context this only returns a value that an earlier getDeviceId(Context) call
    	// stored, and "-1" otherwise.
    	return getDeviceId(null);
    }
    public static String getDeviceId(Context context) {
         if (TextUtils.isEmpty(devicedID)){
        	 if(context==null){
        		 // A null context returns "-1" without caching it, so a later call that passes a
        		 // context still queries the system.
        		 return "-1";
        	 }
         TelephonyManager telephonyManager =  (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);  
         	 devicedID=telephonyManager.getDeviceId();
         	 if(TextUtils.isEmpty(devicedID)){//未获取到设置为-1
        		 devicedID="-1";
         	 }
         }
         return devicedID;
	}
    public static String getImei(Context context) {
    	// Cached apart from devicedID, although both read TelephonyManager.getDeviceId. Unlike
    	// getDeviceId, this needs a non-null context.
    	if(TextUtils.isEmpty(imei)){
    		TelephonyManager telephonyManager =  (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
    		imei=telephonyManager.getDeviceId();
    	}
    	if(TextUtils.isEmpty(imei)){//未获取到设置为-1
    		imei="-1";
    	}
    	return imei;
	}
    public static String getAndroidID(Context context)
    {
     if(context==null){
    	 // Unlike the other getters, nothing is cached here: each call overwrites android_ID.
    	 android_ID="-1";
     }else{
    	 android_ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 
     }
     return android_ID;
    }
    
    public static String getVersionName(Context context){
    	if(versionName==null||versionName.equals("")){
    		 PackageManager packageManager = context.getPackageManager();  
    		 try {  
    		     PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);  
    		    versionName = packInfo.versionName;  
    		 } catch (PackageManager.NameNotFoundException e) {  
    			 // The fallback is stored, so a failed lookup is not repeated within this process.
    			 versionName="1.0.0";
    		     e.printStackTrace();  
    		 }  
    	}
    	return versionName;
    }
    public static int getVersionCode(Context context){
    	// -1 marks a value not yet read. On NameNotFoundException it stays -1, so the next call
    	// tries again and callers may receive -1.
    	if(versionCode==-1){
   		 PackageManager packageManager = context.getPackageManager();  
   		 try {  
   		     PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);  
   		    versionCode = packInfo.versionCode;  
   		 } catch (PackageManager.NameNotFoundException e) {  
   		 }  
   	}
    	return versionCode;
   }
    
    public static String getPhoneNumber(Context context) {  
    	if(TextUtils.isEmpty(number)){
    		TelephonyManager telephonyManager =  (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
    		number=telephonyManager.getLine1Number();
    	}
    	if(TextUtils.isEmpty(number)){//未获取到设置为-1
    		number="-1";
    	}
		return number;
	}
    public static String getLocalMacAddress(Context context) { 
    	if(TextUtils.isEmpty(mac)){
    		// Any exception, such as a missing Wi-Fi service, is swallowed and leaves mac empty,
    		// so the "-1" fallback below applies.
    		try {
    			 WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE); 
    			 WifiInfo info = wifi.getConnectionInfo(); 
    			 mac=info.getMacAddress();
			} catch (Exception e) {
			}
    	}
    	if(TextUtils.isEmpty(mac)){//未获取到设置为-1
    		mac="-1";
    	}
		return mac;
	}
}
