/*
 * Shows one page of installed apps as grid tiles. A tap on a tile launches that package, may clean
 * memory, and closes the activity. An entry whose package name is "Add App" instead shows a wait
 * notice. A handler that receives an AppEntity stores it and opens a dialog whose buttons can load
 * again, download and install the app, or open its detail screen. Installing reuses an apk already
 * on disk, or queues a system DownloadManager request and records the download id against its URL.
 */
package com.fenvanor.redpacket.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvanor.redpacket.BoyaaApplication;
import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.activity.AppDetailActivity;
import com.fenvanor.redpacket.activity.LaunchEntranceActivity;
import com.fenvanor.redpacket.entity.AppEntity;
import com.fenvanor.redpacket.entity.InstalledAppEntity;
import com.fenvanor.redpacket.network.BoyaaHandler;
import com.fenvanor.redpacket.utils.FileUtil;
import com.fenvanor.redpacket.utils.MemoryUtil;
import com.fenvanor.redpacket.widget.AddSwitchDialog;
import com.fenvanor.redpacket.widget.BoyaaToast;
import com.fenvanor.redpacket.widget.Notice;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class LaunchAppListAdapter extends BaseAdapter {
	
	public static final int APP_PAGE_SIZE = 6;
	
	List<InstalledAppEntity> mLaunchAppList = new ArrayList<InstalledAppEntity>();
	
	Activity mActivity;
	LayoutInflater mLayoutInflater;
	AddSwitchDialog mAddSwitchDialog;
	
	private Notice mNotice;
	private AppEntity mAppEntity;
	
	DownloadManager mDownloadManager;
	
	public LaunchAppListAdapter(Activity activity,List<InstalledAppEntity> launchAppList,int page) {
		
		mActivity= activity;
		mLayoutInflater = LayoutInflater.from(mActivity);
		
		// The page is sliced from the full list. For page 2 the loop covers indices 12 to 17, a
		// 14-item list yields only 12 and 13, and a page past the end leaves the adapter empty.
		for(int i=page * APP_PAGE_SIZE,end=i+APP_PAGE_SIZE;
				i < launchAppList.size() && i< end;
				i++){
			
			mLaunchAppList.add(launchAppList.get(i));
		}
		
		mNotice = new Notice(mActivity);
	}
	
	@Override
	public int getCount() {
		return mLaunchAppList.size();
	}

	@Override
	public InstalledAppEntity getItem(int position) {
		return mLaunchAppList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BoyaaViewHolder.LaunchAppHodler vHolder = null;
		
		if(convertView == null){
			convertView = mLayoutInflater.inflate(R.layout.launch_app_gridview_item, null);
			
			vHolder = new BoyaaViewHolder.LaunchAppHodler();
			vHolder.llLaunchApp = (LinearLayout)convertView.findViewById(R.id.ll_launch_app);
			vHolder.ivIcon = (ImageView)convertView.findViewById(R.id.iv_launch_app_icon);
			vHolder.tvTitle = (TextView)convertView.findViewById(R.id.tv_launch_app_name);
			
			convertView.setTag(R.id.tag1, vHolder);
		}else{
			vHolder = (BoyaaViewHolder.LaunchAppHodler) convertView.getTag(R.id.tag1);
		}
		
		vHolder.ivIcon.setImageDrawable(mLaunchAppList.get(position).getAppIcon());
		vHolder.tvTitle.setText(mLaunchAppList.get(position).getAppName());
		
		// The position goes under tag2 because tag1 on the item view holds the holder. The click
		// listener reads it back to find the tapped entry.
		vHolder.llLaunchApp.setTag(R.id.tag2, position);
		vHolder.llLaunchApp.setOnClickListener(mClickListener);
		
		return convertView;
	}
	
	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			InstalledAppEntity installApp = mLaunchAppList.get((Integer)v.getTag(R.id.tag2));
			if(installApp != null){
				if(installApp.getPackageName().equals("Add App")){
					loadRandomApp();
					// mNotice is set in the constructor, so the wait dialog normally shows. If
					// mNotice were null, this click would only recreate it.
					if(mNotice == null){
						mNotice = new Notice(mActivity);
					}else{
						mNotice.showWaitDialog(mActivity.getString(R.string.waiting));
					}
				}else{
					BoyaaApplication.getInstance().launchAppByPkgNameFromQuickEntrance(mActivity, installApp.getPackageName(), "");
					// The launch helper receives the package name and an empty string. Memory
					// cleaning happens only when LaunchEntranceActivity's static isFreeMemory flag
					// is set, and the activity is closed in both cases.
					if(LaunchEntranceActivity.isFreeMemory){
						MemoryUtil.cleanMemory(mActivity);
					}
					mActivity.finish();
				}
			}
		}
	};
	
	
	private void loadRandomApp() {

	}
	
	private void createAddSwitchDialog(AppEntity appEntity){
		if(null == mAddSwitchDialog){
			mAddSwitchDialog = new AddSwitchDialog(mActivity, R.style.myDialog);
		}
		// If the dialog is already open, it only receives the new entity and the wait notice is
		// dismissed. Otherwise it is shown, given the entity and its three button listeners, and
		// then the notice is dismissed.
		if(mAddSwitchDialog != null && mAddSwitchDialog.isShowing()){
			mAddSwitchDialog.setAppEntity(mAppEntity);
			mNotice.dismissDialog();
		}else{
			mAddSwitchDialog.show();
			mAddSwitchDialog.setAppEntity(mAppEntity);
			mAddSwitchDialog.setOnChangeClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadRandomApp();
				}
			});
			
			mAddSwitchDialog.setOnInstallClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					downloadAndInstallApp();
					loadRandomApp();
				}
			});
			
			mAddSwitchDialog.setOnViewClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mAppEntity != null){
						Intent intentToDetail = new Intent(mActivity, AppDetailActivity.class);
						// The detail screen receives the entity as an extra under the key
						// "appEntity".
						intentToDetail.putExtra("appEntity", mAppEntity);
						mActivity.startActivity(intentToDetail);
					}
				}
			});
			
			mNotice.dismissDialog();
		}
	}
	
	private void downloadAndInstallApp(){
		// The toast appears before the URL is checked. A null or empty install URL therefore shows
		// it and returns with nothing queued.
		BoyaaToast.show(mActivity, R.string.begin_download, Toast.LENGTH_SHORT, Gravity.BOTTOM);
		String downloadUrl = mAppEntity.getInstallurl();
		if(downloadUrl == null || downloadUrl.equals("")){
			return;
		}
		if(null == mDownloadManager){
			// The system download service is fetched on first use and kept for later calls.
			mDownloadManager = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
		}
		String apkFilePath = FileUtil.createApkFilePath(downloadUrl);
		//apk 文件是否存在
		if(FileUtil.existFile(apkFilePath)){
			// A file already at the apk path derived from the URL is installed directly, without
			// downloading again.
			BoyaaApplication.getInstance().installApplication(apkFilePath, 0);
		}else{
			// The request allows Wi-Fi and mobile networks but not roaming, is listed in the
			// system downloads UI, and saves to a fixed folder in public external storage under
			// the file name derived from the URL.
			DownloadManager.Request downRequest = new DownloadManager.Request(Uri.parse(downloadUrl));
			downRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
			downRequest.setAllowedOverRoaming(false);
			downRequest.setVisibleInDownloadsUi(true);
			downRequest.setDestinationInExternalPublicDir("/.boyaa/joybox/apks/",FileUtil.getApkFileName(downloadUrl));
			
			long id = mDownloadManager.enqueue(downRequest);
			// The queued download id is mapped to its URL in LaunchEntranceActivity's static map,
			// so the URL can later be found by id.
			LaunchEntranceActivity.downloadedUrlMap.put(id, downloadUrl);
		}
	}
	
	/**
	 * A success message must carry an AppEntity in obj. It becomes mAppEntity, which the dialog
	 * and downloadAndInstallApp read. A failure dismisses the wait notice and shows a network
	 * toast.
	 */
	private Handler myHandler = new BoyaaHandler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// request succeeded
			case 100:

				if (msg.obj != null) {
					mAppEntity = (AppEntity) msg.obj;

					createAddSwitchDialog(mAppEntity);
				}
				break;

			// request failed
			case 150:
				mNotice.dismissDialog();
				BoyaaToast.show(mActivity,
						R.string.network_unavailable, Toast.LENGTH_SHORT, Gravity.BOTTOM);
				break;
			}
		};

	};
}
