/*
 * Shows a two-tab pager for downloads in progress and already downloaded files, with a custom tab
 * indicator that follows the pager. supplyTabs fills the tab list and picks the opening tab. The
 * fragment adapter builds one fragment per tab from that list. The pager's scroll and selection
 * callbacks feed the indicator, so its marker moves with each swipe.
 */
package com.fenvanor.redpacket.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.adapter.BoyaaTabFragmentAdapter;
import com.fenvanor.redpacket.entity.TabInfo;
import com.fenvanor.redpacket.fragment.ApkMangerFragment;
import com.fenvanor.redpacket.fragment.DownloadingFragment;
import com.fenvanor.redpacket.widget.BoyaaTabIndicator;

import java.util.ArrayList;
import java.util.List;

public class DownloadManageActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    protected ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
    private int mCurrentTab = 0;
    private static final int FRAGMENT_DOWNLOAD_MANAGER = 0;
    private static final int FRAGMENT_APK_MANAGER = 1;
    protected BoyaaTabFragmentAdapter mAdapter = null;
    protected ViewPager mPager;
    private BoyaaTabIndicator mIndicator;
    private View head;
    private TextView tvTitle;
    private ImageView ivArrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        setViewEvent();
    }

    private void initView() {
        setContentView(R.layout.activity_download_manage);
        head = findViewById(R.id.head_download);
        ivArrow = (ImageView) head.findViewById(R.id.return_arrow);
        ivArrow.setVisibility(View.VISIBLE);
        tvTitle = (TextView) head.findViewById(R.id.title);
        tvTitle.setText(R.string.download_manager);

        // supplyTabs must run before the adapter is built, because the adapter and the indicator
        // both read the same mTabs list.
        mCurrentTab = supplyTabs(mTabs);
        mAdapter = new BoyaaTabFragmentAdapter(this, getSupportFragmentManager(), mTabs);
        mAdapter.notifyDataSetChanged();
        mPager = (ViewPager) findViewById(R.id.pager_download);
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(this);

        mIndicator = (BoyaaTabIndicator) findViewById(R.id.pager_indicator_download);
        // The indicator is set to the starting tab before the pager jumps to it, so both begin on
        // the same page.
        mIndicator.init(mCurrentTab, mTabs, mPager, null);
        mPager.setCurrentItem(mCurrentTab);
        
    }

    private void setViewEvent() {
        ivArrow.setOnClickListener(this);
    }

    private void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.return_arrow:
            // The back arrow acts like the system back key.
            onBackPressed();
            break;
        default:
            break;
        }
    }

    /**
     * Tab ids match the pager positions, 0 for in progress and 1 for downloaded, since the entries
     * are added in that order. The return value is the tab shown first.
     */
    protected int supplyTabs(List<TabInfo> tabs) {
        tabs.add(new TabInfo(FRAGMENT_DOWNLOAD_MANAGER, getString(R.string.downloading), 0, 0, DownloadingFragment.class));
        tabs.add(new TabInfo(FRAGMENT_APK_MANAGER, getString(R.string.already_downloaded), 0, 0, ApkMangerFragment.class));
        return FRAGMENT_DOWNLOAD_MANAGER;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int positon, float positionOffset, int positionOffsetPixels) {
        // Turns the page position into a pixel offset across all pages, where one page step is the
        // pager width plus the margin. With a 1080 px pager, no margin, position 1 and a 200 px
        // offset, the indicator gets 1080 * 1 + 200 = 1280.
        mIndicator.onScrolled((mPager.getWidth() + mPager.getPageMargin()) * positon + positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int positon) {
        // Keeps the indicator highlight and mCurrentTab on the page that settled.
        mIndicator.onSwitched(positon);
        mCurrentTab = positon;
    }
}
