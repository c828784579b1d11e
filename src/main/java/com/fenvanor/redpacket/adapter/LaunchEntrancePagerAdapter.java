/*
 * Serves prepared GridViews as ViewPager pages, using each GridView as its own page key, matched
 * by identity.
 */
package com.fenvanor.redpacket.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * Pages of the quick-launch screen: one prepared GridView per page.
 */
public class LaunchEntrancePagerAdapter extends PagerAdapter {

	private Activity mActivity;
	private ArrayList<GridView> mGridViewList;

	public LaunchEntrancePagerAdapter(Activity activity, ArrayList<GridView> gridViewList) {
		this.mActivity = activity;
		this.mGridViewList = gridViewList;
	}

	@Override
	public int getCount() {
		return mGridViewList == null ? 0 : mGridViewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		GridView gridView = mGridViewList.get(position);
		// A view can have only one parent, so destroyItem must detach the GridView before a later
		// instantiateItem adds the same instance again.
		container.addView(gridView);
		return gridView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
