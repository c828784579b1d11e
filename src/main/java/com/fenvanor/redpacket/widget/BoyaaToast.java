/*
 * Static helpers for showing toasts. The overloads that take a background resource inflate
 * boyaa_toast, set its text and background, and pass the view to the private show. That method
 * reuses one shared Toast, swapping in the new view, duration and gravity on each call. The
 * overloads without a background use Toast.makeText and ignore the position argument.
 */
package com.fenvanor.redpacket.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvanor.redpacket.R;

public class BoyaaToast {
	public static final int LONG=1;
	public static final int SHORT=0;
	/**
	 * Created from the first caller's context and kept for every later custom toast.
	 */
	private static Toast instance=null;
	public static void show(Context context, int textBgResId , int textResId,
			int duration,int postion) {
		View v = LayoutInflater.from(context).inflate(R.layout.boyaa_toast, null);
		TextView tvText=(TextView)v.findViewById(R.id.tv_text);
		tvText.setText(textResId);
		tvText.setBackgroundResource(textBgResId);
		show(context,v,duration,postion);
	}

	public static void show(Context context, int textBgResId, String text,
			int duration,int postion) {
		View v = LayoutInflater.from(context).inflate(R.layout.boyaa_toast, null);
		TextView tvText=(TextView)v.findViewById(R.id.tv_text);
		tvText.setText(text);
		tvText.setBackgroundResource(textBgResId);
		show(context,v,duration,postion);
	}
	
	
	
	public static void show(Context context,String text,int duration,int postion){
		Toast.makeText(context, text, duration).show();
		
	}
	
	public static void show(Context context,int textResId,int duration,int postion){
		Toast.makeText(context, textResId, duration).show();
		
	}
	
	private static void show(Context context, View v,
			int duration,int postion) {
		if(instance==null){
			instance=new Toast(context);
		}
		instance.setDuration(duration);
		instance.setView(v);
		// The position value is used as Gravity flags, with zero x and y offsets.
		instance.setGravity(postion, 0, 0);
		instance.show();
	}

}
