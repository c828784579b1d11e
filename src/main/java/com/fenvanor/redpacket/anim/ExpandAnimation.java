package com.fenvanor.redpacket.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Slides a view in a LinearLayout open or shut by animating its bottom margin. A shown view
 * (VISIBLE) closes: its bottom margin goes from its current value to minus its height, and it is
 * GONE at the end. A hidden view opens: it is made VISIBLE and its bottom margin goes from minus
 * its height to 0.
 */
public class ExpandAnimation extends Animation {
	private View mAnimatedView;
	private LinearLayout.LayoutParams mViewLayoutParams;
	private int mMarginStart, mMarginEnd;
	private boolean mIsVisibleAfter = false;
	private boolean mWereEndedAlready = false;

	public ExpandAnimation(View view, int duration) {
		setDuration(duration);
		mAnimatedView = view;
		mViewLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		mIsVisibleAfter = (view.getVisibility() != View.VISIBLE);
		if (mIsVisibleAfter) {
			// A GONE view has no height yet, so it is measured at its parent's width.
			View parent = (View) view.getParent();
			int width = parent == null ? 0 : parent.getWidth();
			view.measure(width > 0 ? View.MeasureSpec.makeMeasureSpec(width,
					View.MeasureSpec.EXACTLY) : View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED));
			mMarginStart = -view.getMeasuredHeight();
			mMarginEnd = 0;
			mViewLayoutParams.bottomMargin = mMarginStart;
			view.setVisibility(View.VISIBLE);
		} else {
			mMarginStart = mViewLayoutParams.bottomMargin;
			mMarginEnd = -view.getHeight();
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime < 1.0f) {
			mViewLayoutParams.bottomMargin = mMarginStart
					+ (int) ((mMarginEnd - mMarginStart) * interpolatedTime);
			mAnimatedView.requestLayout();
		} else if (!mWereEndedAlready) {
			mViewLayoutParams.bottomMargin = mMarginEnd;
			mAnimatedView.requestLayout();
			if (!mIsVisibleAfter) {
				mAnimatedView.setVisibility(View.GONE);
			}
			mWereEndedAlready = true;
		}
	}
}
