package com.fenvanor.redpacket.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.fenvanor.redpacket.R;

/**
 * An EditText with a left icon for its kind of input and a clear icon on the right while it has
 * text and focus; touching the clear icon empties the field.
 */
public class ClearEditText extends EditText {

	/** setDrawbleType: password field; any other type is an account field. */
	private static final int TYPE_PASSWORD = 1;

	private Drawable mLeftDrawable;
	private Drawable mClearDrawable;

	public ClearEditText(Context context) {
		super(context);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mClearDrawable = getResources().getDrawable(R.drawable.exchange_clear);
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(),
				mClearDrawable.getIntrinsicHeight());
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				refreshDrawables();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		refreshDrawables();
	}

	/**
	 * Picks the left icon: 0 for an account field, 1 for a password field.
	 */
	public void setDrawbleType(int type) {
		mLeftDrawable = getResources().getDrawable(
				type == TYPE_PASSWORD ? R.drawable.exchange_pwd : R.drawable.mobile);
		mLeftDrawable.setBounds(0, 0, mLeftDrawable.getIntrinsicWidth(),
				mLeftDrawable.getIntrinsicHeight());
		refreshDrawables();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			android.graphics.Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		refreshDrawables();
	}

	private void refreshDrawables() {
		// init runs from the constructor, before the clear icon is loaded on the first text set.
		if (mClearDrawable == null) {
			return;
		}
		boolean showClear = hasFocus() && length() > 0;
		setCompoundDrawables(mLeftDrawable, null, showClear ? mClearDrawable : null, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// The right compound padding is the clear icon plus its padding.
			if (event.getX() >= getWidth() - getTotalPaddingRight() && event.getX() <= getWidth()) {
				setText("");
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
