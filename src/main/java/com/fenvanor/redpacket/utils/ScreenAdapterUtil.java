package com.fenvanor.redpacket.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 屏幕适配的工具类
 * 
 */
public class ScreenAdapterUtil {

	/***** 基础尺寸 ****/
	public final static float WIDTH_V = 480;
	public final static float HEIGHT_V = 800;
	/**
	 * Must be set before init, since heightScale subtracts it from the screen height.
	 */
	public static int statusBarHeight = 0;
	/**** 以下数据都必须使用init()初始化 *****/

    /**
     * 屏幕的宽度
     */
	public static int width = (int) WIDTH_V;
	/**
	 * 屏幕的高度
	 */
	public static int height = (int) HEIGHT_V;
	/**
	 * 屏幕的密度
	 */
	public static float density = 1;
	/**
	 * 屏幕宽度相对于标准的比例
	 */
	public static float widthScale;
	/**
	 * 屏幕高度相对于标准的比例
	 */
	public static float heightScale;
	/**
	 * 更小的缩放比例
	 */
	public static float minScale; 

	/**
	 * 在使用该Android工具类前必须进行初始化
	 * 
	 * @param metric
	 *            屏幕数据
	 */
	public static void init(DisplayMetrics metric) {
		if (metric == null) {
			throw new IllegalArgumentException(
					"ScreenAdapterUtil should init first");
		}
		width = metric.widthPixels;
		height = metric.heightPixels;
		density = metric.density;
		// A 720x1280 screen with statusBarHeight 0 gives widthScale 1.5, heightScale 1.6 and
		// minScale 1.5.
		widthScale = width / WIDTH_V; 
        heightScale = (height-statusBarHeight) / HEIGHT_V; 
		minScale = widthScale < heightScale ? widthScale : heightScale;
	}

	public static boolean isNotInit() {
		if (ScreenAdapterUtil.widthScale == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 根据更小的缩放比例获取缩放后尺寸
	 */
	public static int reviseSize(int size) {
		// The scales stay 0 until init runs, so results are 0 before then; the cast truncates
		// toward zero.
		return (int) (size*minScale);
	}
	
	/**
	 * 根据屏幕宽度的比例获取缩放后长度
	 */
	public static int reviseWidth(int w) {
		return (int) (w * widthScale);
	}

	/**
	 * 根据屏幕高度的比例获取缩放后长度
	 */
	public static int reviseHeight(int h) {
		return (int) (h * heightScale);
	}
	
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(int dip) {
	     // Rounds to the nearest pixel: 10 dp at density 1.5 gives 15 px.
	     return Math.round(dip * density);
	}
	/**
	 * 根据手机的分辨率从 px(像素) 转成为 sp 
	 */
	public static int px2sp(Context context,float pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// Adding 0.5 before the cast rounds positive values to the nearest integer.
		return (int) (pxValue / fontScale + 0.5f);
	}
	/**
	 * 根据手机的分辨率从 px(像素) 转成为 dp
	 */
	public static int px2dip(int px) {
	     return Math.round(px / density);
	}
	/**
	 * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
	 */
	public static int sp2px(Context context,float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}
	/**
	 * 实现dp值和px值的转换，并进行宽高适配
	 * @param dp
	 * @return
	 */
	public static int dpWith(int dp){
		// Converts dp with density first, then scales by screen width relative to 480.
		return reviseWidth(dip2px(dp));
	}
	public static int dpHeight(int dp){
		return reviseHeight(dip2px(dp));
	}
	/**
	 * 图片尺寸处理
	 * @param view
	 */
	public static void reviseImageViewSize(ImageView view){		
		if (view != null) {
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			// Layout params must already be set; both sides use minScale, which keeps the aspect
			// ratio. MATCH_PARENT and WRAP_CONTENT (negative) are kept as they are.
			if (lp.width > 0)
				lp.width = reviseSize(lp.width);
			if (lp.height > 0)
				lp.height = reviseSize(lp.height);
			view.setLayoutParams(lp);									
		}
	}
	
}
