/*
 * Answers connectivity questions about the active network, which is looked up fresh on each call
 * through the application-wide ConnectivityManager.
 */
package com.fenvanor.redpacket.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenvanor.redpacket.BoyaaApplication;

/**
 * 网络
 */
public class NetworkUtil {
   
   public static boolean isNetworkAvailable(){
	   NetworkInfo networkInfo = getNetworkInfo();
	   // With no active network the info is null, and all three checks treat that as false.
	   return (networkInfo != null)?networkInfo.isAvailable():false ;
   }
   
   public static boolean isWifi(){
	   NetworkInfo networkInfo = getNetworkInfo();
	   // Only the active network's type counts, so when Wi-Fi and mobile are both up the answer
	   // reflects whichever one is active.
	   return networkInfo!=null && networkInfo.getType()==ConnectivityManager.TYPE_WIFI;
   }
   
   public static boolean isMobile(){
	   NetworkInfo networkInfo = getNetworkInfo();
	   return networkInfo!=null && networkInfo.getType()==ConnectivityManager.TYPE_MOBILE;
   }
   
   private static NetworkInfo getNetworkInfo(){
       ConnectivityManager conMan = (ConnectivityManager) BoyaaApplication
		.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
       return conMan.getActiveNetworkInfo();
   }
}
