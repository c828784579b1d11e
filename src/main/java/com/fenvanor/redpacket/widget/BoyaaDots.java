/*
 * Draws a horizontal row of page dots centred in the view. Each setter stores its value and
 * requests a redraw. Setters that change the row's size also request layout, while setSelectIndex
 * only redraws, since the size stays the same. Every dot sits in a slot as wide and as high as the
 * larger of the two bitmaps, so bitmaps of different sizes still line up.
 */
package com.fenvanor.redpacket.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page dots, centred in the view: the dot at the selected index is drawn with the
 * selected bitmap, the others with the unselected one, marginPs pixels apart.
 */
public class BoyaaDots extends View {

	private Bitmap mSelected;
	private Bitmap mUnselected;
	private int mDotCount;
	private int mMarginPs;
	private int mSelectIndex;

	public BoyaaDots(Context context) {
		super(context);
	}

	public BoyaaDots(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDot(Bitmap selected, Bitmap unselected) {
		mSelected = selected;
		mUnselected = unselected;
		requestLayout();
		invalidate();
	}

	public void setDotcount(int count) {
		mDotCount = count;
		requestLayout();
		invalidate();
	}

	public void setMarginPs(int margin) {
		mMarginPs = margin;
		requestLayout();
		invalidate();
	}

	public void setSelectIndex(int index) {
		mSelectIndex = index;
		invalidate();
	}

	private int dotWidth() {
		int width = 0;
		if (mSelected != null) {
			width = mSelected.getWidth();
		}
		if (mUnselected != null) {
			width = Math.max(width, mUnselected.getWidth());
		}
		return width;
	}

	private int dotHeight() {
		int height = 0;
		if (mSelected != null) {
			height = mSelected.getHeight();
		}
		if (mUnselected != null) {
			height = Math.max(height, mUnselected.getHeight());
		}
		return height;
	}

	private int contentWidth() {
		if (mDotCount <= 0) {
			return 0;
		}
		// Three dots 10 px wide with a 6 px margin give 3*10 + 2*6 = 42 px, because margins fall
		// only between dots.
		return mDotCount * dotWidth() + (mDotCount - 1) * mMarginPs;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = contentWidth() + getPaddingLeft() + getPaddingRight();
		int height = dotHeight() + getPaddingTop() + getPaddingBottom();
		// resolveSize takes the content size unless the parent's spec fixes or caps it.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int dotWidth = dotWidth();
		int dotHeight = dotHeight();
		// A view wider than the content leaves equal space on both sides; a narrower one gives a
		// negative left.
		int left = (getWidth() - contentWidth()) / 2;
		int top = (getHeight() - dotHeight) / 2;
		for (int i = 0; i < mDotCount; i++) {
			// An index outside 0..count-1 draws every dot unselected.
			Bitmap dot = (i == mSelectIndex) ? mSelected : mUnselected;
			if (dot != null) {
				canvas.drawBitmap(dot, left + (dotWidth - dot.getWidth()) / 2,
						top + (dotHeight - dot.getHeight()) / 2, null);
			}
			left += dotWidth + mMarginPs;
		}
	}
}
