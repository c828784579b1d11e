/*
 * Lists the apps that are currently downloading, read from the app DAO when the view is first
 * inflated, and keeps their rows live by forwarding progress and state from the AppDownloader
 * singleton to the adapter. The observer is registered in onStart and removed in onStop, so
 * updates reach the adapter only while the fragment is started, and onStart also refreshes the
 * list to show changes that arrived while it was stopped.
 */
package com.fenvanor.redpacket.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.costum.android.widget.LoadMoreListView;
import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.adapter.DownloadingAdapter;
import com.fenvanor.redpacket.dao.DaoFactory;
import com.fenvanor.redpacket.entity.AppDetailEntity;
import com.fenvanor.redpacket.network.download.AppDownloader;
import com.fenvanor.redpacket.network.download.IDownloadObserver;

import java.util.List;

public class DownloadingFragment extends BaseFragment implements View.OnClickListener {

	private LoadMoreListView lvDownloading;

	List<AppDetailEntity> appList;

	private DownloadingAdapter mAdapter;
	
	private View empty;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The inflated view and its adapter are reused when the view is recreated, and the list is
		// not re-read from the DAO then; the view is detached from its old parent because a View
		// can have only one parent.
		if (mContentView == null) {
			mContentView = inflater.inflate(R.layout.fragment_downloading,
					container, false);
			initView();
			initData();
		} else {
			ViewGroup parent = (ViewGroup) mContentView.getParent();
			if (parent != null) {
				parent.removeView(mContentView);
			}
		}
		return mContentView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// mAdapter is built in onCreateView, which the fragment lifecycle runs before onStart.
		mAdapter.notifyDataSetChanged();
		AppDownloader.getInstance().registObserver(iDownObserver);
	}

	@Override
	public void onStop() {
		super.onStop();
		AppDownloader.getInstance().unregistObserver(iDownObserver);
	}

	@Override
	public void onClick(View v) {

	}

	private void initView() {
		lvDownloading = (LoadMoreListView) mContentView
				.findViewById(R.id.lv_app);
		empty = mContentView.findViewById(R.id.lv_empty);
		// The list shows the empty layout by itself whenever the adapter has no rows.
		lvDownloading.setEmptyView(empty);
	}

	private void initData() {
		appList = DaoFactory.getAppDao().getAppsDownloading();

		mAdapter = new DownloadingAdapter(mainActivity, appList);
		lvDownloading.setAdapter(mAdapter);

	}

	IDownloadObserver iDownObserver = new IDownloadObserver() {

		@Override
		public void updateProgress(String packageName, long completeSize,
				long apkFileSize) {
			// The null check drops a callback that arrives while no adapter is built.
			if (mAdapter != null) {
				mAdapter.updateProgress(packageName, completeSize, apkFileSize);
			}
		}

		@Override
		public void noticeState(String packageName, int state) {
			if (mAdapter != null) {
				mAdapter.updateState(packageName, state);
			}
		}
	};

	@Override
	public void setName() {
		
	}

}
