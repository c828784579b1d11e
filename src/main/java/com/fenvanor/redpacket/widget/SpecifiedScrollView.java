package com.fenvanor.redpacket.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.fenvanor.redpacket.utils.ScreenAdapterUtil;

public class SpecifiedScrollView extends ScrollView {

	public SpecifiedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SpecifiedScrollView(Context context) {
		super(context);
	}
	float preX = 0,preY = 0;

	// Intercept only mostly vertical drags so horizontal children keep their gestures
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// super still runs, so ScrollView tracks the gesture from ACTION_DOWN.
		boolean res = super.onInterceptTouchEvent(ev);
		if(ev.getAction() == MotionEvent.ACTION_DOWN) {
			preY = ev.getY();
			preX = ev.getX();
		}else {
			// Needs more than 10dp vertical and under 10dp horizontal movement from the ACTION_DOWN
			// point, so a slow drag counts all its steps.
			if(Math.abs(ev.getY() - preY) > ScreenAdapterUtil.dip2px(10) && Math.abs(ev.getX() - preX) < ScreenAdapterUtil.dip2px(10)) {
				res = true;
			}else {
				res = false;
			}
		}
		return res;
	}
	
	
}
