package com.fenvanor.redpacket.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.fenvanor.redpacket.entity.TabInfo;

import java.util.ArrayList;

/**
 * Pages of a tab pager: one fragment per TabInfo, made from its fragment class. getItem(position)
 * returns the same fragment the pager shows at that position, so a host can call into it.
 */
public class BoyaaTabFragmentAdapter extends FragmentPagerAdapter {

	private Context mContext;
	private ArrayList<TabInfo> mTabs;
	private SparseArray<Fragment> mFragments = new SparseArray<Fragment>();

	public BoyaaTabFragmentAdapter(Context context, FragmentManager fm, ArrayList<TabInfo> tabs) {
		super(fm);
		this.mContext = context;
		this.mTabs = tabs;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = mFragments.get(position);
		if (fragment == null) {
			fragment = Fragment.instantiate(mContext, mTabs.get(position).getFragmentClass()
					.getName());
			mFragments.put(position, fragment);
		}
		return fragment;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The pager may reuse a fragment its FragmentManager still holds; that one is kept as the
		// page's fragment.
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		mFragments.put(position, fragment);
		return fragment;
	}

	@Override
	public int getCount() {
		return mTabs == null ? 0 : mTabs.size();
	}
}
