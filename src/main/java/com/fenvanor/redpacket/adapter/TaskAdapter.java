/*
 * Lists app-download tasks in a grid and mirrors the progress of the one app being downloaded onto
 * its cell. getView binds each recycled cell and tags its progress bar with the task's package
 * name. It also records the holder-to-package pair in mBindViewMap and, when logged in, restores
 * the cell's state from the download database. Download callbacks call updateProgress or
 * updateState, which find the holder for a package and post a message to mHandler; handleMessage
 * then applies the matching set method. Every set method except setDownloaded first checks that
 * the holder's progress tag still names the package AppDownloader reports as downloading, because
 * a recycled holder may have been rebound to another task.
 */
package com.fenvanor.redpacket.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.activity.AppDetailActivity;
import com.fenvanor.redpacket.adapter.BoyaaViewHolder.TaskHolder;
import com.fenvanor.redpacket.entity.AppDetailEntity;
import com.fenvanor.redpacket.entity.CommonTaskEntity;
import com.fenvanor.redpacket.network.BoyaaHandler;
import com.fenvanor.redpacket.network.download.AppDownloader;
import com.fenvanor.redpacket.network.image.ImageLoader;
import com.fenvanor.redpacket.utils.BoyaaMath;
import com.fenvanor.redpacket.utils.CheckLoginUtil;
import com.fenvanor.redpacket.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * 任务列表
	 */
	List<CommonTaskEntity> mList = new ArrayList<CommonTaskEntity>();
	/**
	 * 维护任务列表item-包名的map
	 */
	Map<TaskHolder, String> mBindViewMap = Collections.synchronizedMap(new HashMap<TaskHolder, String>());
	/**
	 * 维护暂停item-百分比的map
	 */
	HashMap<String, Integer> mPauseMap = new HashMap<String, Integer>();

	/**
	 * 存在已安装的包名的List
	 */
	List<String> mDownloadedList = new ArrayList<String>();

	LayoutInflater mLayoutInflater;
	Activity mActivity;

	/**
	 * UI线程handler,主要是执行GridView的列表刷新
	 */
	Handler mHandler = new BoyaaHandler() {
		// Both senders in this class put the target holder in msg.obj; for the downloading state,
		// arg1 and arg2 carry the completed and total byte counts.
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 下载完成，发送广播
			case AppDetailEntity.UPDATE_STATE_DOWNLOADED:
				Intent intent = new Intent();
				intent.setAction("complete");
				mActivity.sendBroadcast(intent);
				break;
			// 初始化下载
			case AppDetailEntity.UPDATE_STATE_INIT:
				setDownloadInit((BoyaaViewHolder.TaskHolder) msg.obj);
				break;
			// 等待下载
			case AppDetailEntity.UPDATE_STATE_WAITING:
				setWaiting((BoyaaViewHolder.TaskHolder) msg.obj);
				break;
			// 暂停下载
			case AppDetailEntity.UPDATE_STATE_DOWNLOAD_PAUSE:
				setPause((BoyaaViewHolder.TaskHolder) msg.obj);
				break;
			// 开始下载
			case AppDetailEntity.UPDATE_STATE_DOWNLOADING:
				// 下载完成
				if (msg.arg1 == msg.arg2) {
					setDownloaded((BoyaaViewHolder.TaskHolder) msg.obj);
					// 下载中
				} else {
					setDownloading((BoyaaViewHolder.TaskHolder) msg.obj,
							msg.arg1, msg.arg2);
				}
				break;
			// 下载错误
			case AppDetailEntity.UPDATE_STATE_ERROR:
				setError((BoyaaViewHolder.TaskHolder) msg.obj);
				break;

			}
		};
	};

	/**
	 * 设置初始化下载
	 * 
	 * @param holder
	 */
	public void setDownloadInit(BoyaaViewHolder.TaskHolder holder) {
		// The progress_package tag set in getView names the task this holder currently shows;
		// comparing it with the downloading name drops updates for a holder that has since been
		// rebound.
		if (AppDownloader.getInstance().getDownloadingName()
				.equals(holder.imProgress.getTag(R.id.progress_package))) {
			holder.tvDownload.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置暂停下载
	 * 
	 * @param holder
	 */
	public void setPause(BoyaaViewHolder.TaskHolder holder) {
		if (AppDownloader.getInstance().getDownloadingName()
				.equals(holder.imProgress.getTag(R.id.progress_package))) {
			holder.tvDownload.setVisibility(View.VISIBLE);
			holder.tvDownload.setCompoundDrawablesWithIntrinsicBounds(
					generateTextDrawable(R.drawable.common_pause), null, null,
					null);
		}
	}

	/**
	 * 设置下载出错
	 * 
	 * @param holder
	 */
	public void setError(BoyaaViewHolder.TaskHolder holder) {
		if (AppDownloader.getInstance().getDownloadingName()
				.equals(holder.imProgress.getTag(R.id.progress_package))) {
			// INVISIBLE hides the download area but keeps its space in the layout, unlike GONE.
			holder.rlDownload.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 设置等待下载
	 * 
	 * @param holder
	 */
	public void setWaiting(BoyaaViewHolder.TaskHolder holder) {
		if (AppDownloader.getInstance().getDownloadingName()
				.equals(holder.imProgress.getTag(R.id.progress_package))) {
			holder.rlDownload.setVisibility(View.VISIBLE);
			holder.tvDownload.setVisibility(View.VISIBLE);
			holder.tvDownload.setCompoundDrawablesWithIntrinsicBounds(null,
					null, null, null);
			holder.tvDownload.setText(mActivity.getResources().getString(
					R.string.waiting));
		}
	}

	/**
	 * 设置下载中
	 * 
	 * @param holder
	 * @param completeSize
	 * @param apkSize
	 */
	public void setDownloading(BoyaaViewHolder.TaskHolder holder,
			int completeSize, int apkSize) {
		if (AppDownloader.getInstance().getDownloadingName()
				.equals(holder.imProgress.getTag(R.id.progress_package))) {
			holder.tvDownload.setCompoundDrawablesWithIntrinsicBounds(null,
					null, null, null);
			holder.tvDownload.setVisibility(View.GONE);
			if (holder.rlDownload.getVisibility() != View.VISIBLE) {
				holder.rlDownload.setVisibility(View.VISIBLE);
			}
			// The computed percentage is also stored on the bar under progress_percent, next to
			// its package tag.
			int percent = BoyaaMath.percent(completeSize, apkSize);
			holder.imProgress.setProgress(percent);
			holder.imProgress.setTag(R.id.progress_percent, percent);
			holder.tvDownload.setText("");
		}

	}

	/**
	 * 设置下载完成
	 * 
	 * @param holder
	 */
	public void setDownloaded(BoyaaViewHolder.TaskHolder holder) {
		// Unlike the other setters, this applies without comparing package names, and it pins the
		// bar at 100.
		holder.tvDownload.setVisibility(View.VISIBLE);
		holder.tvDownload.setCompoundDrawablesWithIntrinsicBounds(
				generateTextDrawable(R.drawable.common_complete), null, null,
				null);

		holder.imProgress.setProgress(100);
	}

	/**
	 * 构造函数
	 * 
	 * @param list
	 * @param activity
	 */
	public TaskAdapter(List<CommonTaskEntity> list, Activity activity) {
		mList = list;
		mActivity = activity;
		mLayoutInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public CommonTaskEntity getItem(int pos) {
		return mList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		BoyaaViewHolder.TaskHolder vHolder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.gridview_item_game,
					null);
			vHolder = new BoyaaViewHolder.TaskHolder();
			vHolder.rlTask = (RelativeLayout) convertView
					.findViewById(R.id.rl_task);
			vHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			vHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_app_name);
			vHolder.tvSize = (TextView) convertView
					.findViewById(R.id.tv_app_size);
			vHolder.tvPrice = (TextView) convertView
					.findViewById(R.id.tv_price);
			vHolder.imProgress = (ProgressBar) convertView
					.findViewById(R.id.im_progress);
			vHolder.rlDownload = (RelativeLayout) convertView
					.findViewById(R.id.rl_download);
			vHolder.tvDownload = (TextView) convertView
					.findViewById(R.id.tv_status);

			// The holder goes under tag1 so that tag2 on rlTask stays free for the position.
			convertView.setTag(R.id.tag1, vHolder);
		} else {
			vHolder = (BoyaaViewHolder.TaskHolder) convertView
					.getTag(R.id.tag1);
		}
		// Recycled cells still carry the previous task's status text, icon, visibility and
		// progress, so all four are reset before binding. The zero progress is also what makes
		// checkDownloadState read the saved percentage from disk.
		vHolder.tvDownload.setText("");
		vHolder.tvDownload.setCompoundDrawablesWithIntrinsicBounds(null, null,
				null, null);
		vHolder.tvDownload.setVisibility(View.INVISIBLE);
		vHolder.imProgress.setProgress(0);

		// Re-set on every bind so onClick opens the task now shown, not the one the cell first
		// held.
		vHolder.rlTask.setTag(R.id.tag2, pos);
		vHolder.rlTask.setOnClickListener(this);
		ImageLoader.getInstance()
				.load(getItem(pos).getIcon(), vHolder.ivIcon,
						R.drawable.boyaa_app_icon);
		vHolder.tvTitle.setText(getItem(pos).getTitle());
		vHolder.tvSize.setText(getItem(pos).getSize());
		vHolder.tvPrice.setText(getItem(pos).getReward()
				+ mActivity.getResources().getString(R.string.money_unit));
		// This is the tag every set method compares with the downloading package name.
		vHolder.imProgress.setTag(R.id.progress_package, getItem(pos).getName());
		if (CheckLoginUtil.isLogin()) {
			checkDownloadState(getItem(pos).getName(), vHolder.rlDownload,
					vHolder.imProgress, vHolder.tvDownload, pos);
		}
		// Keyed by holder, so rebinding a recycled holder replaces its old package name instead of
		// adding an entry; the map holds one entry per holder ever created.
		mBindViewMap.put(vHolder, getItem(pos).getName());
		return convertView;
	}

	/**
	 * 查询本地数据库中该包名的下载状态
	 * 
	 * @param packageName
	 */
	public void checkDownloadState(String packageName,
			RelativeLayout mainLayout, ProgressBar progress, TextView status,
			int position) {
		// The DAO receives mDownloadedList along with the package name. Any result outside the
		// listed states hides the download area, the same as -1.
		int result = AppDownloader.getInstance().getAppDao()
				.getAppStatusByName(packageName, mDownloadedList);
		switch (result) {
		case -1:
			// 该包名没下载，隐藏下载信息
			mainLayout.setVisibility(View.GONE);
			break;
		case AppDetailEntity.UPDATE_STATE_WAITING:
			// 等待中
			mainLayout.setVisibility(View.VISIBLE);
			status.setVisibility(View.VISIBLE);
			status.setText(mActivity.getResources().getString(
					R.string.waiting));
			break;
		case AppDetailEntity.UPDATE_STATE_DOWNLOAD_PAUSE:

			// 暂停中
			if (progress.getProgress() == 0) {
				progress.setProgress(getdownloadedPercent(packageName));
			}
			mainLayout.setVisibility(View.VISIBLE);
			status.setVisibility(View.VISIBLE);
			status.setCompoundDrawablesWithIntrinsicBounds(
					generateTextDrawable(R.drawable.common_pause), null, null,
					null);

			break;
		case AppDetailEntity.UPDATE_STATE_DOWNLOADING:
			// 下载中
			mainLayout.setVisibility(View.VISIBLE);
			if (progress.getProgress() == 0) {
				progress.setProgress(getdownloadedPercent(packageName));
			}
			status.setVisibility(View.GONE);
			status.setText("");
			break;
		case AppDetailEntity.UPDATE_STATE_DOWNLOADED:
			// 下载完成
			mainLayout.setVisibility(View.VISIBLE);
			status.setVisibility(View.VISIBLE);
			status.setCompoundDrawablesWithIntrinsicBounds(
					generateTextDrawable(R.drawable.common_complete), null,
					null, null);
			// Finished tasks always show a full bar, whatever the stored file size.
			progress.setProgress(100);
			break;
		default:
			mainLayout.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 查询已下载apk的百分比
	 * 
	 * @param name
	 * @return
	 */
	public int getdownloadedPercent(String name) {
		// Returns 0 when the database has no entry for the name. The size is stored in kilobytes,
		// so 2048 becomes 2,097,152 expected bytes. That total is compared with the length of the
		// file at the path built from the apk URL, which File.length gives as 0 when the file does
		// not exist.
		int percent = 0;
		AppDetailEntity appDetailEntity = AppDownloader.getInstance()
				.getAppDao().getAppByDownloadName(name);
		if (appDetailEntity != null) {
			String apkFilePath = FileUtil.createApkFilePath(appDetailEntity
					.getApk_url());
			File apkFile = new File(apkFilePath);
			int completeSize = (int) apkFile.length();
			int apkSize = appDetailEntity.getKilobyte().intValue() * 1024;
			percent = BoyaaMath.percent(completeSize, apkSize);
		}
		return percent;
	}

	/**
	 * 构造TextView上的Drawable
	 * 
	 * @param resId
	 * @return
	 */
	public Drawable generateTextDrawable(int resId) {
		return mActivity.getResources().getDrawable(resId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_task:
			// Logged-in users open AppDetailActivity with the task's package name as the
			// "packagename" extra; everyone else gets a login toast. A missing position tag skips
			// the open.
			if (CheckLoginUtil.isLogin()) {
				Integer position = (Integer) v.getTag(R.id.tag2);
				if (position != null) {
					Intent intent = new Intent();
					intent.setClass(mActivity, AppDetailActivity.class);
					intent.putExtra("packagename", mList.get(position)
							.getName());
					mActivity.startActivity(intent);
				}
			} else {
				Toast.makeText(mActivity,
						mActivity.getResources().getString(R.string.login_first),
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * 更新apk下载进度
	 * 
	 * @param packageName
	 * @param completeSize
	 * @param apkFileSize
	 */
	public void updateProgress(String packageName, long completeSize,
			long apkFileSize) {
		// Progress for any package other than the one AppDownloader reports as downloading is
		// dropped. The byte counts are narrowed to int to fit the message arguments.
		if (packageName != null
				&& packageName
						.equals(AppDownloader.getInstance().getDownloadingName())) {
			// Nothing is posted when no bound holder shows the package, for example when its cell
			// has never been displayed.
			TaskHolder vHolder = getBindViewHolder(packageName);
			if (vHolder != null) {
				Message msg = new Message();
				msg.what = AppDetailEntity.UPDATE_STATE_DOWNLOADING;
				msg.arg1 = (int) completeSize;
				msg.arg2 = (int) apkFileSize;
				msg.obj = vHolder;
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * 更新apk下载状态
	 * 
	 * @param packageName
	 * @param state
	 */
	public void updateState(String packageName, int state) {
		// State updates are not filtered by downloading name here; apart from setDownloaded and
		// the broadcast for the downloaded state, the handlers apply that filter when the message
		// runs.
		if (packageName != null) {
			TaskHolder vHolder = getBindViewHolder(packageName);
			if (vHolder != null) {
				Message msg = new Message();
				msg.what = state;
				msg.obj = vHolder;
				mHandler.sendMessage(msg);
			}
		}
	}

	private TaskHolder getBindViewHolder(String target) {
		TaskHolder viewHolder = null;
		// Iterating a synchronizedMap requires holding the map's own lock. The containsValue check
		// skips the walk when no holder shows the target, and if several holders carry the name,
		// the last one met in iteration wins.
		synchronized (mBindViewMap) {
			if (mBindViewMap.containsValue(target)) {
				for (Map.Entry<TaskHolder, String> entry : mBindViewMap.entrySet()) {
					if (entry.getValue().equals(target)) {
						viewHolder = entry.getKey();
					}
				}
			}
		}
		return viewHolder;
	}

	/**
	 * Replaces the list reference that checkDownloadState passes to the DAO; cells already bound
	 * keep their state until getView runs for them again.
	 */
	public void setDownloadedList(List<String> downloadedList) {
		mDownloadedList = downloadedList;
	}

}
