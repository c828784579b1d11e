package com.fenvanor.redpacket.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;

/**
 * The gallery of posters and screenshots. BoyaaAutoSlidGalleryManager advances it on a timer, and
 * move(int) steps it from the arrow buttons.
 */
@SuppressWarnings("deprecation")
public class BoyaaAutoSlidGallery extends Gallery {

	public BoyaaAutoSlidGallery(Context context) {
		super(context);
	}

	public BoyaaAutoSlidGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BoyaaAutoSlidGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Moves the selection by delta items (1 next, -1 previous), staying within the items. A
	 * neighbour that is already laid out is scrolled to; otherwise the selection jumps there.
	 */
	public void move(int delta) {
		int current = getSelectedItemPosition();
		int target = Math.max(0, Math.min(getCount() - 1, current + delta));
		if (target == current || target < 0) {
			return;
		}
		View neighbour = getChildAt(target - getFirstVisiblePosition());
		if (Math.abs(delta) == 1 && neighbour != null) {
			int keyCode = delta > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
			onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		} else {
			setSelection(target, true);
		}
	}
}
