/*
 * Wraps InputMethodManager to check, show and hide the soft keyboard. Each call fetches the
 * manager from the given Context or Activity.
 */
package com.fenvanor.redpacket.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘操作帮助类
 *
 */
public class IMMUtil {

	/**
	 * 判断IME是否激活
	 * @param context
	 * @return true - 激活 false - 没激活
	 */
	public static boolean isActive(Context context){
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The no-argument isActive reports whether any view is active in the input method, not
		// whether the keyboard is on screen.
		return imm.isActive();
	}
	
	/**
	 * 打开软键盘
	 * @param context
	 * @param view 接受软键盘输入的view
	 */
	public static void openIMM(Context context ,View view){
		InputMethodManager imm=(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard up until it is hidden on purpose. The view should be the
		// focused view that accepts text.
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}
	
	/**
	 * 关闭Ime.
	 * 
	 * @param activity
	 *            the activity
	 */
	public static void closeIMM(Activity activity ,View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view supplies the window token, so it must be attached to a window. HIDE_NOT_ALWAYS
		// leaves a keyboard that was opened with SHOW_FORCED on screen.
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**隐藏或显示软键盘
	 * 隐藏
	 * @param activity
	 */
	public static void hideOrOpenIme(Activity activity)
	{
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive(); //isOpen若返回true，则表示输入法打开
		if(isOpen){
			// Toggles only while an input view is active; when no view is active the method does
			// nothing.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
