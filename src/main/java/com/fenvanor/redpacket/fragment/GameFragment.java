/*
 * Hosts a two-tab ViewPager with CommonTaskFragment and DepthTaskFragment pages, and keeps a
 * BoyaaTabIndicator in step through the page-change callbacks. The tabs are built only when the
 * content view is first inflated. mCurrentTab follows the selected page so initSubFragmentData can
 * reload whichever child is showing.
 */
package com.fenvanor.redpacket.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.adapter.BoyaaTabFragmentAdapter;
import com.fenvanor.redpacket.entity.TabInfo;
import com.fenvanor.redpacket.widget.BoyaaTabIndicator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 *  游戏Fragment
 */
public class GameFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
	private final String pageName = "GameFragment";
	private BoyaaTabFragmentAdapter mAdapter = null;
	private ArrayList<TabInfo> mTabs = null;
	private ViewPager mPager;
	private BoyaaTabIndicator mIndicator;
	private int mCurrentTab = 0;
	private BaseFragment currentFragment;

	/**
	 * These tab ids double as page positions. supplyTabs adds the tabs in this order, and
	 * initSubFragmentData casts the page at position 0 to CommonTaskFragment.
	 */
	private final static int FRAGMENT_COMMON_TASK = 0;
	private final static int FRAGMENT_DEPTH_TASK = 1;

	public GameFragment() {
	}

	@Override
	public void setName() {
		mFragmentname = "game";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (mContentView == null) {
			mContentView = inflater.inflate(R.layout.fragment_game, container,
					false);
			initView();
		}else if(mContentView.getParent() != null){
			((ViewGroup)mContentView.getParent()).removeView(mContentView);
		}
		
		return mContentView;
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		mTabs = new ArrayList<TabInfo>();
		// supplyTabs fills the list and returns the starting page, which is 0 here. That value
		// drives both the indicator and the pager.
		mCurrentTab = supplyTabs(mTabs);
		mAdapter = new BoyaaTabFragmentAdapter(mainActivity,
				getChildFragmentManager(),
				mTabs);
		mAdapter.notifyDataSetChanged();
		mPager = (ViewPager) mContentView.findViewById(R.id.pager_game);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(this);
		// Keeps one page on each side in memory, so with two tabs both pages stay alive.
		mPager.setOffscreenPageLimit(1);
		mIndicator = (BoyaaTabIndicator) mContentView
				.findViewById(R.id.pager_indicator_game);
		mIndicator.init(mCurrentTab, mTabs, mPager, null);
		mPager.setCurrentItem(mCurrentTab);
	}

	/**
	 * Protected, so a subclass can supply other tabs. The returned index must be a valid position,
	 * and the casts in initSubFragmentData assume this order.
	 */
	protected int supplyTabs(List<TabInfo> tabs) {
		tabs.add(new TabInfo(FRAGMENT_COMMON_TASK, getString(R.string.common_task), 0, 0,
				CommonTaskFragment.class));
		tabs.add(new TabInfo(FRAGMENT_DEPTH_TASK, getString(R.string.depth_task), 0, 0,
				DepthTaskFragment.class));
		return FRAGMENT_COMMON_TASK;
	}

	@Override
	public void onDestroy() {
		if (mainActivity != null) {
			mTabs.clear();
			mTabs = null;
			if (mAdapter != null) {
				mAdapter = null;
			}

			if (mPager != null) {
				mPager = null;
			}
			if (mIndicator != null) {
				mIndicator = null;
			}
		}
		super.onDestroy();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Converts the page index plus the in-page offset into a pixel scroll. For example, width
		// 1080, margin 0, position 1 and 270 px into the swipe give 1080*1+270 = 1350.
		mIndicator.onScrolled((mPager.getWidth() + mPager.getPageMargin())
				* position + positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		mIndicator.onSwitched(position);
		mCurrentTab = position;

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}

	public void initSubFragmentData(){
		// Needs initView to have run first, because mAdapter is set there. Any tab other than 0 is
		// treated as the depth tab.
		if(mCurrentTab == FRAGMENT_COMMON_TASK){
			Log.d("GameFragment", "initSubFragmentData!!!!");
			((CommonTaskFragment)mAdapter.getItem(mCurrentTab)).initData(CommonTaskFragment.NORMAL);
		}else{
			((DepthTaskFragment)mAdapter.getItem(mCurrentTab)).reload();
		}
	}
	
	

}
