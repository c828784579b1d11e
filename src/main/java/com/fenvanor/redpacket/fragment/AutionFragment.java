/*
 * Hosts the phone bill, Q coin and game coin tab pages in a ViewPager with a BoyaaTabIndicator
 * above it. initView has supplyTabs fill the TabInfo list and return the starting tab, then builds
 * the page adapter from that list and ties pager and indicator together. Pager callbacks then move
 * the indicator as pages scroll and switch. Page visits are reported to the analytics SDK under
 * pageName.
 */
package com.fenvanor.redpacket.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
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
 * 话费、Q币、游戏币三个标签页的容器。
 */

public class AutionFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    private final String pageName = "AutionFragment";
    private BoyaaTabFragmentAdapter mAdapter = null;
    private ArrayList<TabInfo> mTabs = null;
    private BoyaaTabIndicator mIndicator;
    private ViewPager mPager;
    private int mCurrentTab = 0;
    private static final int FRAGMENT_PHONE_BILL = 0;
    private static final int FRAGMENT_QQ = 1;
    private static final int FRAGMENT_GAME_COIN = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_app, container, false);
            initView();
        } else if (mContentView.getParent() != null) {
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        }
        return mContentView;
    }

    private void initView() {
        mTabs = new ArrayList<TabInfo>();
        mCurrentTab = supplyTabs(mTabs);
        // Uses the child fragment manager because the tab pages are nested inside this fragment.
        mAdapter = new BoyaaTabFragmentAdapter(mainActivity,
                getChildFragmentManager(), mTabs);
        mAdapter.notifyDataSetChanged();

        mPager = (ViewPager) mContentView.findViewById(R.id.pager_app);
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(this);
        // Keeps one page on each side of the current one alive.
        mPager.setOffscreenPageLimit(1);
        mIndicator = (BoyaaTabIndicator) mContentView.findViewById(R.id.pager_indicator_app);
        mIndicator.init(mCurrentTab, mTabs, mPager, null);

        mPager.setCurrentItem(mCurrentTab);
    }

    /**
     * Tab order here is page order, and each TabInfo id equals its position; the return value is
     * the index shown first, here 0, the phone bill tab.
     */
    protected int supplyTabs(List<TabInfo> tabs) {
        tabs.add(new TabInfo(FRAGMENT_PHONE_BILL, getString(R.string.phone_bill), 0, 0, PhoneBillFragment.class));
        tabs.add(new TabInfo(FRAGMENT_QQ, getString(R.string.q_coin), 0, 0, QCoinFragment.class));
        tabs.add(new TabInfo(FRAGMENT_GAME_COIN, getString(R.string.game_coin), 0, 0, GameCoinFragment.class));
        return 0;
    }

    @Override
    public void onDestroy() {
        // mainActivity is only set in BaseFragment.onCreateView, and on that first call this class
        // also ran initView, so mTabs is non-null inside this block.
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
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Converts the page position into an absolute pixel offset: with a 1080 px wide pager, no
        // margin, position 1 and 300 px scrolled, the indicator gets 1080 * 1 + 300 = 1380.
        mIndicator.onScrolled((mPager.getWidth() + mPager.getPageMargin()) * position + positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        mIndicator.onSwitched(position);
        mCurrentTab = position;
    }

    @Override
    public void onResume() {
        super.onResume();
        // BaseFragment.onResume, called first, has already started the "MainScreen" page, so both
        // page names are open while this fragment is shown.
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void setName() {
        // Differs from pageName, which is what the analytics calls use.
        mFragmentname = "aution";
    }
}
