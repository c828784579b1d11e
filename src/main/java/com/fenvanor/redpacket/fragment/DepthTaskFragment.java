/*
 * Shows depth tasks from the server: each entry is kept only if its name matches an installed
 * package in BoyaaApplication.PackInfoList, and tapping a row animates open a panel of its
 * missions with reward text and status colors. initData sends the request and reports only by
 * posting codes to mHandler, which switches among the loading, no-network, no-data and list
 * layouts and builds the adapter. The raw reply sits in mListCache and the filtered rows in mList,
 * while mClickItem, mEntity and expandAni track the open row so that one expand animation runs at
 * a time.
 */
package com.fenvanor.redpacket.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvanor.redpacket.BoyaaApplication;
import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.adapter.DepthTaskAdapter;
import com.fenvanor.redpacket.anim.ExpandAnimation;
import com.fenvanor.redpacket.entity.DepthTaskEntity;
import com.fenvanor.redpacket.entity.DepthTaskEntityWrapper;
import com.fenvanor.redpacket.entity.MissionEntity;
import com.fenvanor.redpacket.network.BoyaaHandler;
import com.fenvanor.redpacket.network.ResponseListener;
import com.fenvanor.redpacket.network.request.ServerRequest;
import com.fenvanor.redpacket.utils.CheckLoginUtil;
import com.fenvanor.redpacket.utils.ScreenAdapterUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DepthTaskFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Page name reported to MobclickAgent in onResume and onPause, so both calls pair under the
	 * same key.
	 */
	private final String pageName = "DepthTaskFragment";
	private View mContentView;
	private ListView mDepTaskList;
	private View mNoDataLayout;
	private View mNoNetworkLayout;
	private View mLoadingLayout;
	/**
	 * Row view and entity of the last tapped item; both stay null until the first tap and are
	 * cleared by reload and by setUserVisibleHint when the deep parameter is 1.
	 */
	private View mClickItem;
	private DepthTaskEntity mEntity;
	private DepthTaskAdapter mAdapter;
	Button mBtnRetryConnet;
	/**
	 * Starts false; when true, the item click handler drops expandAni before opening the tapped
	 * row.
	 */
	private boolean mReloadStep = false;

	/**
	 * Non-null while an expand or collapse animation runs; clickItem does nothing until the
	 * animation's end listener sets it back to null, so taps during an animation are dropped.
	 */
	private ExpandAnimation expandAni;

	/**
	 * mList holds the rows the adapter shows, filtered by CheckList or copied whole in case 152;
	 * mListCache holds the packages of the last successful reply.
	 */
	List<DepthTaskEntity> mList = new ArrayList<DepthTaskEntity>();
	ArrayList<DepthTaskEntity> mListCache = new ArrayList<DepthTaskEntity>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The inflated view is kept across view recreation; a reused view must first be removed
		// from its old parent, since a View can have only one parent and adding it again would
		// throw.
		if (mContentView == null) {
			mContentView = inflater.inflate(R.layout.fragmet_task_depth,
					container, false);
			initView(mContentView);
		} else {
			ViewGroup parent = (ViewGroup) mContentView.getParent();
			if (parent != null) {
				parent.removeView(mContentView);
			}
		}
		return mContentView;
	}

	public void initData() {
		// Shows the loading layout before the request; sendEmptyMessage only queues the code, so
		// the handler acts on it later on its looper.
		mHandler.sendEmptyMessage(151);
		ServerRequest.getDepthTask(
				new ResponseListener<DepthTaskEntityWrapper>() {

					@Override
					public void onSuccess(DepthTaskEntityWrapper response) {
						// A never_download flag of 1 shows the generic no-data text and leaves
						// mListCache as it was.
						if(response.getNever_download() == 1){
							mHandler.sendEmptyMessage(102);
						}else{
							// The cache is replaced, not appended to, so after a retry it holds
							// only the newest reply.
							mListCache.clear();
							mListCache.addAll(response.getPackages());
							mHandler.sendEmptyMessage(100);
						}
					}

					@Override
					public void onError(com.fenvanor.redpacket.network.Error error) {
						mHandler.sendEmptyMessage(150);
					}
				}, DepthTaskEntityWrapper.class);
	}

	private Handler mHandler = new BoyaaHandler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply that arrives after the fragment left its activity has no screen to show on.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			// no network
			case 150:
				mLoadingLayout.setVisibility(View.GONE);
				mNoNetworkLayout.setVisibility(View.VISIBLE);
				mDepTaskList.setVisibility(View.GONE);
				break;
			// no data
			case 102:
				mDepTaskList.setVisibility(View.GONE);
				mLoadingLayout.setVisibility(View.GONE);
				mNoNetworkLayout.setVisibility(View.GONE);
				mNoDataLayout.setVisibility(View.VISIBLE);
				((TextView) mNoDataLayout
						.findViewById(R.id.tv_nodata)).setText(R.string.common_nodata);
				break;
			// loading
			case 151:
				mNoNetworkLayout.setVisibility(View.GONE);
				mDepTaskList.setVisibility(View.GONE);
				mLoadingLayout.setVisibility(View.VISIBLE);
				break;
			// initial load finished
			case 100:
				mLoadingLayout.setVisibility(View.GONE);
				mNoNetworkLayout.setVisibility(View.GONE);
				mLoadingLayout.setVisibility(View.GONE);
				mNoNetworkLayout.setVisibility(View.GONE);
				mDepTaskList.setVisibility(View.VISIBLE);
				mNoDataLayout.setVisibility(View.GONE);
				
				// Rebuilds mList from the cache, keeping only entries whose package is installed.
				CheckList(mListCache);
				
				if (mList.size() > 0) {
					Log.d("DepthTaskFragment", "INIT_LOAD_OVER size > 0");
					mDepTaskList.setVisibility(View.VISIBLE);
					// A new adapter and click listener are attached on every successful load,
					// replacing any earlier ones.
					mAdapter = new DepthTaskAdapter(mList, DepthTaskFragment.this);
					if (mAdapter != null) {
						mDepTaskList.setAdapter(mAdapter);
						mDepTaskList
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, final View view,
											final int position, long id) {
										final DepthTaskEntity tappedEntity = mList
												.get(position);
										// This branch runs only when an earlier row is recorded,
										// the tapped entity differs from it, that entity is marked
										// expanded and no animation is running; every other tap
										// goes straight to clickItem.
										if (mClickItem != null
												&& !tappedEntity.equals(mEntity)
												&& mEntity.isExpand()
												&& expandAni == null) {
											// 先关闭前面一个
											Integer lastPosition = (Integer) mClickItem
													.getTag(R.id.expand_position);
											// A missing tag counts as -1, so two missing tags
											// compare equal.
											if (lastPosition == null) {
												lastPosition = -1;
											}
											Integer currenPosition = (Integer) mClickItem
													.getTag(R.id.list_position);
											if (currenPosition == null) {
												currenPosition = -1;
											}
											// When the old row's two tags differ, for example
											// expand_position 2 but list_position 5, its panel is
											// not animated: only mEntity's flag is flipped and the
											// tapped row opens at once.
											if (!lastPosition.equals(currenPosition)) {
												mEntity.setExpand(!mEntity
														.isExpand());
												expandAni = null;
												clickItem(view, tappedEntity,
														position);
											} else {
												// With equal tags, the old row's task_detail panel
												// is animated again to close it, and the tapped row
												// opens only in the end listener, so the two
												// animations run one after the other.
												View steps = mClickItem
														.findViewById(R.id.task_detail);
												view.setTag(
														R.id.expand_position,
														position);
												expandAni = new ExpandAnimation(
														steps, 150);
												steps.startAnimation(expandAni);
												expandAni
														.setAnimationListener(new Animation.AnimationListener() {

															@Override
															public void onAnimationStart(
																	Animation animation) {
															}

															@Override
															public void onAnimationRepeat(
																	Animation animation) {
															}

															@Override
															public void onAnimationEnd(
																	Animation animation) {
																// expandAni must be null before clickItem runs,
																// because clickItem ignores calls while it is set.
																mEntity.setExpand(!mEntity
																		.isExpand());
																expandAni = null;
																clickItem(
																		view,
																		tappedEntity,
																		position);
															}
														});
											}
										} else {
											// Discarding the running animation lets clickItem open
											// the tapped row instead of ignoring the tap.
											if (mReloadStep) {
												expandAni = null;
											}
											clickItem(view, tappedEntity,
													position);
										}
									}
								});
					}
				} else {
					mNoDataLayout.setVisibility(View.VISIBLE);
					mDepTaskList.setVisibility(View.GONE);
					TextView tx = (TextView) mNoDataLayout
							.findViewById(R.id.tv_nodata);
					tx.setText(R.string.depth_no_data);
				}

				break;

			// refresh list from cache
			case 152:
				mLoadingLayout.setVisibility(View.GONE);
				mNoNetworkLayout.setVisibility(View.GONE);
				mDepTaskList.setVisibility(View.VISIBLE);
				// The whole cache is copied without the installed-package filter, and the
				// open/closed flag of the entity named like mEntity is carried over; mAdapter must
				// already exist from case 100.
				if (mListCache.size() > 0) {
					mList.clear();
					mList.addAll(mListCache);
					if (mEntity != null) {
						for (DepthTaskEntity entity : mList) {
							if (mEntity.getName().equals(entity.getName())) {
								entity.setExpand(mEntity.isExpand());
							}
						}
					}
					mAdapter.notifyDataSetChanged();
				} else {
					mNoDataLayout.setVisibility(View.VISIBLE);
					mDepTaskList.setVisibility(View.GONE);
					TextView tx = (TextView) mNoDataLayout
							.findViewById(R.id.tv_nodata);
					tx.setText(R.string.depth_no_data);
				}
				break;
			}
		};

	};

	/**
	 * Rebuilds mList from list, keeping entries whose name equals some installed packageName; for
	 * example, list A, B, C with installed B, C, X gives B, C in that order, and duplicate names
	 * are all kept. The entry named like mEntity has its expand flag cleared in the given list
	 * itself, so the row last opened starts closed in the new adapter.
	 */
	private void CheckList(ArrayList<DepthTaskEntity> list) {
		
		mList.clear();
		
		int length = list.size();
		int existLength = BoyaaApplication.PackInfoList.size();
		
		for (int i = 0; i < length; ++i) {
			boolean isExist = false;
			if(mEntity != null && list.get(i).getName().equals(mEntity.getName())){
				list.get(i).setExpand(false);
			}
			for (int j = 0; j < existLength; ++j) {
				if(list.get(i).getName().equals(BoyaaApplication.PackInfoList.get(j).packageName)){
					isExist = true;
					break;
				}
			}
			
			if(isExist)
				mList.add(list.get(i));
		}
	}

	/**
	 * Clears the open-row state first, since mClickItem and mEntity refer to rows of the list
	 * about to be replaced, then looks the views up again and requests fresh data.
	 */
	public void reload() {
		mClickItem = null;
		mEntity = null;
		expandAni = null;

		initView(mContentView);
		initData();
	}

	/**
	 * Called when the fragment's visibility changes
	 *
	 * @param isVisibleToUser
	 *            Fragment's new visibility
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (mContentView != null) {
			// Reloads only once the view was inflated and the "deep" parameter equals 1. The parameter
			// is not cleared here, so every visibility change reloads while it stays 1.
			Integer deep = (Integer) BoyaaApplication.getParameter("deep");
			if (deep != null && deep == 1) {
				mClickItem = null;
				mEntity = null;
				expandAni = null;

				initView(mContentView);
				initData();
				if(mEntity != null){
					Log.d("DepthTaskFragment", "entity get name is " + mEntity.getName());
				}
				
			}
		}
		super.setUserVisibleHint(isVisibleToUser);

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.d("DepthTaskFragment", "setUserVisibleHint called!!!!!");
	}

	/**
	 * Looks up the layouts and wires the retry button; only when CheckLoginUtil.isLogin() is true
	 * does it show the list and start a request, otherwise it shows the empty layout and sends
	 * nothing.
	 */
	private void initView(View v) {
		mNoDataLayout = (View) v.findViewById(R.id.lv_depth_empty);
		mLoadingLayout = (View) v.findViewById(R.id.ll_loading);

		if (CheckLoginUtil.isLogin()) {
			mNoDataLayout.setVisibility(View.GONE);
			v.findViewById(R.id.lv_depth).setVisibility(View.VISIBLE);
			initData();
		} else {
			mNoDataLayout.setVisibility(View.VISIBLE);
			v.findViewById(R.id.lv_depth).setVisibility(View.GONE);
		}
		// initData above only queues its loading message, so when the handler runs on this thread
		// these fields are set before it reads them.
		mNoNetworkLayout = (View) v.findViewById(R.id.lv_depth_nonet);
		mDepTaskList = (ListView) v.findViewById(R.id.lv_depth);
		// An empty BitmapDrawable draws nothing, which hides the list's default press highlight.
		mDepTaskList.setSelector(new BitmapDrawable());

		mBtnRetryConnet = (Button) v.findViewById(R.id.btn_retry);
		mBtnRetryConnet.setOnClickListener(this);

	}

	/**
	 * Acts only when no animation runs: records the tapped row and entity, rebuilds its
	 * task_detail panel from the entity's missions, starts the expand animation held at its end
	 * state by setFillAfter and tags the row with its position. The entity's expand flag flips
	 * only when the animation ends, and any exception is printed so the tap is lost.
	 */
	private void clickItem(final View view, final DepthTaskEntity entity,
			int position) {
		try {
			if (expandAni == null) {
				mClickItem = view;
				mEntity = entity;
				final LinearLayout steps = (LinearLayout) view
						.findViewById(R.id.task_detail);
				// Old mission rows are removed so that repeated taps do not stack duplicate
				// children.
				steps.removeAllViews();
				initTask(steps, mEntity);
				expandAni = new ExpandAnimation(steps, 150);
				expandAni.setFillAfter(true);
				steps.startAnimation(expandAni);
				view.setTag(R.id.expand_position, position);

				expandAni.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						entity.setExpand(!entity.isExpand());
						expandAni = null;
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inflates one task_list_layout row per mission and appends it, so a task with 3 missions adds
	 * 3 rows; getActivity() must be non-null while this runs.
	 */
	public void initTask(LinearLayout task, DepthTaskEntity entity) {

		Integer size = entity.getMissions().size();

		List<MissionEntity> missions = entity.getMissions();

		View v;
		for (int i = 0; i < size; ++i) {
			v = getActivity().getLayoutInflater().inflate(
					R.layout.task_list_layout, null);
			putDataInView(i, v, missions);
			task.addView(v);
		}
	}

	/**
	 * Status 1 shows the already-collected text; any other status shows get, reward and
	 * money_unit, so reward 5 gives the get text, "5", then the unit text. The color is grey for
	 * status 0 and red otherwise.
	 */
	private void putDataInTextTask(TextView view, MissionEntity entity) {
		if (entity.getStatus() == 1) {
			view.setText(this.getResources().getString(R.string.already_get));
		} else {
			view.setText(getResources().getString(R.string.get)
					+ entity.getReward()
					+ getResources().getString(R.string.money_unit));
		}

		view.setTextColor(generateMoneyStringColor(entity));
	}

	private void putDataInView(int position, View v,
			List<MissionEntity> missions) {

		// position is the zero-based mission index, so the first row's sequence reads "0".
		v.findViewById(R.id.text_round_back).setBackgroundResource(
				generateDrawableLayout(missions.get(position)));

		((TextView) v.findViewById(R.id.sequence)).setText(position + "");
		((TextView) v.findViewById(R.id.sequence))
				.setTextColor(generateStringColor(missions.get(position)));

		putDataInTextTask((TextView) v.findViewById(R.id.task_des), missions.get(position),
				missions.get(position).getStatement());

		putDataInTextTask((TextView) v.findViewById(R.id.status),
				missions.get(position));

	}

	/**
	 * Sets the mission statement in the same status color as the reward text.
	 */
	private void putDataInTextTask(TextView view, MissionEntity entity, String text) {
		view.setText(text);
		view.setTextColor(generateMoneyStringColor(entity));
	}

	/**
	 * White only for status 1; status 0, 99 and any other value give grey, unlike the reward
	 * color, where 99 gives red.
	 */
	private int generateStringColor(MissionEntity entity) {
		if (entity.getStatus() == 1) {
			return this.getResources().getColor(R.color.white);
		} else {
			return this.getResources().getColor(R.color.text_color_grey);
		}
	}

	/**
	 * Only status 0 gives grey; 1, 99 and any other value give red.
	 */
	private int generateMoneyStringColor(MissionEntity entity) {
		if (entity.getStatus() == 0) {
			return this.getResources().getColor(R.color.text_color_grey);
		} else {
			return this.getResources().getColor(R.color.text_color_red);
		}
	}

	/**
	 * Status 1 maps to the done drawable, 99 to the doing drawable, and 0 or any other value to
	 * the undo drawable.
	 */
	private int generateDrawableLayout(MissionEntity entity) {

		int status = entity.getStatus();
		int drawableId;
		switch (status) {
		case 1:
			drawableId = R.drawable.task_done;
			break;
		case 99:
			drawableId = R.drawable.task_doing;
			break;

		case 0:

			drawableId = R.drawable.task_undo;
			break;

		default:
			drawableId = R.drawable.task_undo;
			break;
		}

		return drawableId;
	}

	/**
	 * Splits the text at its first line break: the part before it gets 8dp and the part after it
	 * 12dp. For example, n = 3 gives task_login, then "3" followed by task_day in the larger size;
	 * the break itself gets neither span.
	 */
	private Spannable generateString(int n) {
		String s = getResources().getString(R.string.task_login) + "\n" + n
				+ getResources().getString(R.string.task_day);

		int num = s.indexOf("\n");
		Spannable wordToSpan = new SpannableString(s);

		wordToSpan.setSpan(new AbsoluteSizeSpan(ScreenAdapterUtil.dip2px(8)),
				0, num, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		wordToSpan.setSpan(new AbsoluteSizeSpan(ScreenAdapterUtil.dip2px(12)),
				num + 1, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return wordToSpan;

	}

	/**
	 * Same two-size split as generateString, applied to download_login at its first line break.
	 */
	private Spannable generateDownloadString() {

		String s = getResources().getString(R.string.download_login);

		Spannable wordToSpan = new SpannableString(s);

		int num = s.indexOf("\n");

		wordToSpan.setSpan(new AbsoluteSizeSpan(ScreenAdapterUtil.dip2px(8)),
				0, num, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		wordToSpan.setSpan(new AbsoluteSizeSpan(ScreenAdapterUtil.dip2px(12)),
				num + 1, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return wordToSpan;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
	}

	@Override
	public void onClick(View v) {
		// Retry reruns only the request; the views are not looked up again.
		if (v == mBtnRetryConnet) {
			initData();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}

	@Override
	public void setName() {
		// Key stored in BaseFragment's mFragmentname.
		mFragmentname = "depth";
	}

}
