/*
 * Shows the launch-entrance screen: the device's third-party apps, split into pages of six in
 * three-column grids inside a pager, with dots tracking the current page. onCreate loads the
 * stored token if needed, sets up screen scaling and registers a receiver, then builds the views,
 * the data and the listeners in that order. A checkbox saves the free-memory choice to the default
 * preferences and mirrors it in the static isFreeMemory. The receiver installs an APK when a
 * DownloadManager download whose id is in the static downloadedUrlMap finishes successfully. The
 * "more" row opens MainActivity and closes this screen.
 */
package com.fenvanor.redpacket.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvanor.redpacket.BoyaaApplication;
import com.fenvanor.redpacket.Config;
import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.adapter.LaunchAppListAdapter;
import com.fenvanor.redpacket.adapter.LaunchEntrancePagerAdapter;
import com.fenvanor.redpacket.entity.InstalledAppEntity;
import com.fenvanor.redpacket.utils.FileUtil;
import com.fenvanor.redpacket.utils.LocalManager;
import com.fenvanor.redpacket.utils.ScreenAdapterUtil;
import com.fenvanor.redpacket.widget.BoyaaDots;
import com.fenvanor.redpacket.widget.NoScrollGridView;
import com.fenvanor.redpacket.widget.SpecifiedViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LaunchEntranceActivity extends Activity implements
		View.OnClickListener {
	// 页面名
	private final String pageName = "LaunchEntranceActivity";
	// 是否下次免提示清理内存
	public static boolean isFreeMemory = true;
	// prefences的key，是否免提示清理内存
	private static final String IS_FREE_MEMORY = "isFreeMemory";
	// 小圆点布局
	private BoyaaDots mDots;
	private SpecifiedViewPager mViewPager;
	private Activity mActivity;
	private LaunchEntrancePagerAdapter mPagerAdapter;
	private ArrayList<GridView> mGridViewList = new ArrayList<GridView>();
	// 小圆点
	private Bitmap mDotSelected;
	private Bitmap mDotUnSelected;
	private CheckBox cbFreeMemory;
	// 更多按钮
	private LinearLayout llMore;
	// 已安装APP列表
	private List<InstalledAppEntity> mInstalledAppList = new ArrayList<InstalledAppEntity>();
	// APP图标+名字
	private TextView tvLaunchTitle;
	// 系统所有APP
	List<PackageInfo> mPackageInfoList = new ArrayList<PackageInfo>();
	// 用来保存是否免提示清理内存的prefrence
	SharedPreferences sharedPreferences;
	// 每页显示6个APP
	private static final float APP_SIZE = 6f;
	// 下载已下载的Map
	public static HashMap<Long, String> downloadedUrlMap = new HashMap<Long, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		// Started from its home shortcut the process may be new: the token is loaded as MainActivity
		// does, for package/active and the launched app's "user" extra.
		if ("".equals(Config.USER_TOKEN)) {
			Config.USER_TOKEN = getSharedPreferences("default", MODE_PRIVATE).getString("token", "");
		}
		setContentView(R.layout.launch_entrance_layout);

		// 初始化ScreenAdapterUtil
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Initialized with the display metrics before any view or adapter below is built.
		ScreenAdapterUtil.init(dm);
		// The receiver is a field created with the instance, so it already exists when registered
		// here; it is unregistered in onDestroy.
		registerDownloadReceiver();
		initView();
		initData();
		setViewEvent();
	}

	@Override
	protected void onDestroy() {
		unregisterDownloadReceiver();
		super.onDestroy();
	}

	// 注册广播接收下载完成和app安装完成的情况
	private void registerDownloadReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		registerReceiver(mDownloadReceiver, filter);
	}

	// 反注册
	private void unregisterDownloadReceiver() {
		if (mDownloadReceiver != null) {
			unregisterReceiver(mDownloadReceiver);
		}
	}

	/**
	 * 
	 * @Explain 初始化window布局，完成View的findbyId()初始化等
	 * 
	 */
	private void initView() {
		mViewPager = (SpecifiedViewPager) findViewById(R.id.vp_launch_app);
		cbFreeMemory = (CheckBox) findViewById(R.id.cb_free_memory);
		llMore = (LinearLayout) findViewById(R.id.ll_more);
		tvLaunchTitle = (TextView) findViewById(R.id.tv_launch_title);
		mDots = (BoyaaDots) findViewById(R.id.dots_entrance);

		mDotSelected = BitmapFactory.decodeResource(getResources(),
				R.drawable.dot_blue);
		mDotUnSelected = BitmapFactory.decodeResource(getResources(),
				R.drawable.dot_black);

		mDots.setDot(mDotSelected, mDotUnSelected);

	}

	/**
	 * 
	 * @Explain 初始化数据
	 * 
	 */
	private void initData() {
		initListData();
		mPagerAdapter = new LaunchEntrancePagerAdapter(mActivity, mGridViewList);
		mViewPager.setAdapter(mPagerAdapter);
		// One dot per grid page; with no third-party apps there are zero pages and zero dots.
		mDots.setDotcount(mGridViewList.size());
		mDots.setMarginPs(8);
		mDots.setSelectIndex(0);

		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mActivity);
		// Defaults to true when the key has never been written. The listener is attached later, in
		// setViewEvent, so this setChecked does not write the value straight back.
		isFreeMemory = sharedPreferences.getBoolean(IS_FREE_MEMORY, true);
		cbFreeMemory.setChecked(isFreeMemory);
	}

	/**
	 * 
	 * @Explain 控件绑定事件
	 * 
	 */
	private void setViewEvent() {
		cbFreeMemory.setOnCheckedChangeListener(checkChangeListener);
		llMore.setOnClickListener(this);
		tvLaunchTitle.setOnClickListener(this);
		// Keeps the selected dot in step with the page the user swipes to.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mDots.setSelectIndex(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			isFreeMemory = isChecked;
			// commit writes synchronously, so the choice is stored before the listener returns.
			// sharedPreferences is assigned in initData, which runs before this listener is
			// attached.
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean(IS_FREE_MEMORY, isChecked);
			editor.commit();
		}
	};

	/**
	 * 
	 * 初始化APP列表
	 */
	private void initListData() {
		// Labels and icons are loaded for every app here, on the main thread, before the pager is
		// built.
		mPackageInfoList = LocalManager.getAllThirdApps(mActivity);
		int index = 0;
		for (index = 0; index < mPackageInfoList.size(); index++) {
			PackageInfo mInfo = mPackageInfoList.get(index);
			InstalledAppEntity app = new InstalledAppEntity();
			app.setAppName(mInfo.applicationInfo.loadLabel(getPackageManager())
					.toString());
			app.setPackageName(mInfo.packageName);
			app.setVersionCode(mInfo.versionCode);
			app.setVersionName(mInfo.versionName);
			app.setAppIcon(mInfo.applicationInfo.loadIcon(getPackageManager()));
			mInstalledAppList.add(app);
		}
		
		// The page count is the app count divided by six, rounded up: 13 apps give ceil(2.17) = 3
		// pages. Each grid gets the whole list plus its own page index.
		for (index = 0; index < (int) Math.ceil(mInstalledAppList.size()
				/ APP_SIZE); index++) {
			NoScrollGridView mGridView = new NoScrollGridView(mActivity);
			mGridView.setAdapter(new LaunchAppListAdapter(mActivity,
					mInstalledAppList, index));
			mGridView.setNumColumns(3);
			mGridViewList.add(mGridView);

		}

	}

	/**
	 * 
	 * 实现控件的OnClik事件 控件：ll_more
	 * 
	 * 
	 * 
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_more:
			Intent intentToMain = new Intent(mActivity, MainActivity.class);
			// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity in the task to the front
			// and removes the activities above it, instead of stacking a new copy; this screen
			// then finishes.
			intentToMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intentToMain);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(this);
	}

	// 下载广播接收者
	DownloadCompleteReceiver mDownloadReceiver = new DownloadCompleteReceiver();

	class DownloadCompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				// A missing id extra gives -1. Only ids found in the static map are acted on: an
				// id with no entry, or a download that did not succeed, returns early and leaves
				// the map as it was.
				long downId = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				String downUrl = downloadedUrlMap.get(downId);
				if (downUrl == null || !isDownloadSuccessful(context, downId)) {
					return;
				}
				String path = FileUtil.createApkFilePath(downUrl);
				// Removed before installing, so a repeated completion broadcast for the same id
				// finds no URL and does nothing.
				downloadedUrlMap.remove(downId);
				BoyaaApplication.getInstance().installApplication(path, 0L);
			}
		}

		/**
		 * Queries the single row for this id. It returns false when the service, the cursor or the
		 * row is missing, or when the status is anything other than successful. The cursor is
		 * closed in finally, even when the try returns.
		 */
		private boolean isDownloadSuccessful(Context context, long downId) {
			DownloadManager dm = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			if (dm == null) {
				return false;
			}
			Cursor c = dm.query(new DownloadManager.Query().setFilterById(downId));
			if (c == null) {
				return false;
			}
			try {
				return c.moveToFirst()
						&& c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
			} finally {
				c.close();
			}
		}
	}
}
