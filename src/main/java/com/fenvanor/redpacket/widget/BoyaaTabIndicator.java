package com.fenvanor.redpacket.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.entity.TabInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab titles over a ViewPager, in equal slots, with a line along the bottom and a triangle under
 * the current tab that follows the pager's scrolling. The host keeps its own page listener on the
 * pager and passes the scroll (onScrolled) and the selected page (onSwitched) on to this view;
 * tapping a title shows its page.
 */
public class BoyaaTabIndicator extends View {

	private List<TabInfo> mTabs = new ArrayList<TabInfo>();
	private ViewPager mPager;
	private View.OnClickListener mTabClickListener;
	private int mSelected = 0;
	/** Pager scroll in pixels from onScrolled, or -1 while only the selected page is known. */
	private int mCurrentScroll = -1;

	private float mTitlePadding;
	private float mClipPadding;
	private int mTextColor;
	private float mTextSizeNormal;
	private float mTextSizeSelected;
	private float mFooterLineHeight;
	private int mFooterColor;
	private float mFooterTriangleHeight;

	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFooterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();

	public BoyaaTabIndicator(Context context) {
		this(context, null);
	}

	public BoyaaTabIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BoyaaTabIndicator);
		mTitlePadding = a.getDimension(R.styleable.BoyaaTabIndicator_titlePadding, dp(8));
		mClipPadding = a.getDimension(R.styleable.BoyaaTabIndicator_clipPadding, 0);
		mTextColor = a.getColor(R.styleable.BoyaaTabIndicator_textColor, 0xff333333);
		mTextSizeNormal = a.getDimension(R.styleable.BoyaaTabIndicator_textSizeNormal, sp(15));
		mTextSizeSelected = a.getDimension(R.styleable.BoyaaTabIndicator_textSizeSelected, sp(16));
		mFooterLineHeight = a.getDimension(R.styleable.BoyaaTabIndicator_footerLineHeight, dp(2));
		mFooterColor = a.getColor(R.styleable.BoyaaTabIndicator_footerColor, 0xffe8413d);
		mFooterTriangleHeight = a.getDimension(R.styleable.BoyaaTabIndicator_footerTriangleHeight,
				dp(6));
		a.recycle();
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mFooterPaint.setStyle(Paint.Style.FILL);
		mFooterPaint.setColor(mFooterColor);
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources()
				.getDisplayMetrics());
	}

	private float sp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources()
				.getDisplayMetrics());
	}

	/**
	 * Shows the tabs with startPos selected. The pager's own OnPageChangeListener is left as it
	 * is. tabClickListener, if not null, is told after a tapped title has switched the page.
	 */
	public void init(int startPos, List<TabInfo> tabs, ViewPager pager,
			View.OnClickListener tabClickListener) {
		mTabs = tabs == null ? new ArrayList<TabInfo>() : tabs;
		mPager = pager;
		mTabClickListener = tabClickListener;
		mSelected = startPos;
		mCurrentScroll = -1;
		requestLayout();
		invalidate();
	}

	/** The pager's scroll in pixels: (page width + margin) * position + offset. */
	public void onScrolled(int scrollX) {
		mCurrentScroll = scrollX;
		invalidate();
	}

	public void onSwitched(int position) {
		mSelected = position;
		if (pageWidth() <= 0) {
			mCurrentScroll = -1;
		}
		invalidate();
	}

	private int pageWidth() {
		return mPager == null ? 0 : mPager.getWidth() + mPager.getPageMargin();
	}

	private float tabWidth() {
		return mTabs.isEmpty() ? 0 : (float) (getWidth() - getPaddingLeft() - getPaddingRight())
				/ mTabs.size();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mTextPaint.setTextSize(Math.max(mTextSizeNormal, mTextSizeSelected));
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		int height = (int) Math.ceil(fm.descent - fm.ascent + mTitlePadding * 2
				+ mFooterTriangleHeight + mFooterLineHeight) + getPaddingTop()
				+ getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mTabs.isEmpty()) {
			return;
		}
		float tabWidth = tabWidth();
		float left = getPaddingLeft();
		float bottom = getHeight() - getPaddingBottom();
		float textArea = bottom - mFooterLineHeight - mFooterTriangleHeight - getPaddingTop();
		for (int i = 0; i < mTabs.size(); i++) {
			boolean selected = i == mSelected;
			mTextPaint.setTextSize(selected ? mTextSizeSelected : mTextSizeNormal);
			mTextPaint.setColor(selected ? mFooterColor : mTextColor);
			mTextPaint.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			Paint.FontMetrics fm = mTextPaint.getFontMetrics();
			float baseline = getPaddingTop() + (textArea - (fm.descent - fm.ascent)) / 2 - fm.ascent;
			canvas.drawText(String.valueOf(mTabs.get(i).getName()), left + tabWidth * i
					+ tabWidth / 2, baseline, mTextPaint);
		}

		// The line along the bottom.
		canvas.drawRect(getPaddingLeft(), bottom - mFooterLineHeight, getWidth()
				- getPaddingRight(), bottom, mFooterPaint);

		// The triangle follows the pager: one page of scroll moves it one tab.
		float tabLeft;
		int pageWidth = pageWidth();
		if (mCurrentScroll >= 0 && pageWidth > 0) {
			tabLeft = left + mCurrentScroll * tabWidth / pageWidth;
		} else {
			tabLeft = left + mSelected * tabWidth;
		}
		float centre = tabLeft + tabWidth / 2;
		float halfBase = Math.max(0, Math.min(mFooterTriangleHeight, tabWidth / 2 - mClipPadding));
		float lineTop = bottom - mFooterLineHeight;
		mPath.reset();
		mPath.moveTo(centre - halfBase, lineTop);
		mPath.lineTo(centre + halfBase, lineTop);
		mPath.lineTo(centre, lineTop - mFooterTriangleHeight);
		mPath.close();
		canvas.drawPath(mPath, mFooterPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mTabs.isEmpty()) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_UP:
			float tabWidth = tabWidth();
			if (tabWidth <= 0) {
				return true;
			}
			int index = (int) ((event.getX() - getPaddingLeft()) / tabWidth);
			if (index >= 0 && index < mTabs.size()) {
				if (mPager != null) {
					mPager.setCurrentItem(index);
				}
				if (mTabClickListener != null) {
					mTabClickListener.onClick(this);
				}
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
