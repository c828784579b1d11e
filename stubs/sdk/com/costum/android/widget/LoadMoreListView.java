// Stand-in for the outside list library's LoadMoreListView, written from the app's calls
// (RedPacketDetailActivity, DownloadingFragment). A ListView that calls its OnLoadMoreListener
// when it is scrolled to its last item. The loading flag is set only after the listener returns,
// so a listener that checks !isLoadingMore() can start the next page; it is cleared by
// onLoadMoreComplete(). The app's layout load_more_footer, when it exists, is shown as the
// footer while a page loads.
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener mOnLoadMoreListener;
	private boolean mIsLoadingMore = false;
	/** Counts onLoadMoreComplete calls, to see whether the listener completed at once. */
	private int mCompleteCount = 0;
	private View mFooterProgress;

	public LoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		int layoutId = context.getResources().getIdentifier("load_more_footer", "layout",
				context.getPackageName());
		if (layoutId != 0) {
			View footer = LayoutInflater.from(context).inflate(layoutId, this, false);
			int progressId = context.getResources().getIdentifier("load_more_progressBar", "id",
					context.getPackageName());
			mFooterProgress = progressId == 0 ? null : footer.findViewById(progressId);
			if (mFooterProgress == null) {
				mFooterProgress = footer;
			}
			mFooterProgress.setVisibility(View.GONE);
			addFooterView(footer, null, false);
		}
		super.setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mOnLoadMoreListener = listener;
	}

	public boolean isLoadingMore() {
		return mIsLoadingMore;
	}

	public void onLoadMoreComplete() {
		mCompleteCount++;
		mIsLoadingMore = false;
		if (mFooterProgress != null) {
			mFooterProgress.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (mOnLoadMoreListener == null || mIsLoadingMore || visibleItemCount == 0
				|| visibleItemCount == totalItemCount) {
			return;
		}
		if (firstVisibleItem + visibleItemCount >= totalItemCount) {
			int completeCount = mCompleteCount;
			mOnLoadMoreListener.onLoadMore();
			// A listener that finished at once (nothing more to load) leaves the list idle.
			if (completeCount == mCompleteCount) {
				mIsLoadingMore = true;
				if (mFooterProgress != null) {
					mFooterProgress.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only the scroll position decides when the next page is asked for.
	}
}
