/*
 * Decides when the pager takes a touch stream from its children, based on horizontal movement
 * since the last recorded x position.
 */
package com.fenvanor.redpacket.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SpecifiedViewPager extends ViewPager {

	public SpecifiedViewPager(Context context) {
		super(context);
	}

	public SpecifiedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	float preX = 0;
	
	// Intercept once the horizontal movement exceeds a small threshold
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean res = super.onInterceptTouchEvent(ev);
		if(ev.getAction() == MotionEvent.ACTION_DOWN) {
			preX = ev.getX();
		}else {
			if(Math.abs(ev.getX() - preX) > 4) {
				res = true;
				
			}else {
				// While movement stays under the threshold, the reference point follows the
				// finger, so the 4-pixel limit applies between successive events. A drag moving 3
				// pixels per event is never intercepted by this check.
				preX = ev.getX();
				res = false;
				
			}
		}
		return res;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}
	
}
