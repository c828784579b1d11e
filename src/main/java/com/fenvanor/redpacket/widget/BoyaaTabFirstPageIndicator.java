package com.fenvanor.redpacket.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvanor.redpacket.entity.TabInfo;

import java.util.List;

/**
 * The bottom tab bar of the main screen: one tab per TabInfo, its icon above its name, in equal
 * widths. The selected tab is drawn in its selected state. Selecting a tab, by init or by a tap,
 * tells the onTransactionListener the tab's id.
 */
public class BoyaaTabFirstPageIndicator extends LinearLayout {

	public interface onTransactionListener {
		void onTransaction(int index);
	}

	private static final int COLOR_SELECTED = 0xffe8413d;
	private static final int COLOR_NORMAL = 0xff949494;

	private onTransactionListener mListener;
	private List<TabInfo> mTabs;
	private ViewPager mPager;

	public BoyaaTabFirstPageIndicator(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public BoyaaTabFirstPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setOnTransactionListener(onTransactionListener listener) {
		mListener = listener;
	}

	/**
	 * Builds the tabs (again, if called again) and selects the one at selectedIndex. A pager, if
	 * given, is moved to the tapped tab's page too.
	 */
	public void init(int selectedIndex, List<TabInfo> tabs, ViewPager pager) {
		mTabs = tabs;
		mPager = pager;
		removeAllViews();
		ColorStateList textColors = new ColorStateList(new int[][] {
				new int[] { android.R.attr.state_selected },
				new int[] { android.R.attr.state_pressed }, new int[0] }, new int[] {
				COLOR_SELECTED, COLOR_SELECTED, COLOR_NORMAL });
		for (int i = 0; i < tabs.size(); i++) {
			TabInfo tab = tabs.get(i);
			TextView tabView = new TextView(getContext());
			tabView.setText(tab.getName());
			tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tabView.setTextColor(textColors);
			tabView.setGravity(Gravity.CENTER);
			if (tab.getIcon() != 0) {
				tabView.setCompoundDrawablesWithIntrinsicBounds(0, tab.getIcon(), 0, 0);
			}
			final int position = i;
			tabView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					select(position);
				}
			});
			addView(tabView, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		if (selectedIndex >= 0 && selectedIndex < tabs.size()) {
			select(selectedIndex);
		}
	}

	private void select(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == position);
		}
		if (mPager != null) {
			mPager.setCurrentItem(position);
		}
		if (mListener != null) {
			mListener.onTransaction(mTabs.get(position).getId());
		}
	}
}
