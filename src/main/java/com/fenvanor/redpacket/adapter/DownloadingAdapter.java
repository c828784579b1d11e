/*
 * Shows the apps that are queued, paused or downloading, and keeps each visible row in step with
 * the background downloader. getView reloads each app's record from the DAO by name and maps the
 * row's holder to that name in mBindViewMap. updateProgress and updateState use that map to find
 * the row and post text changes to the UI thread. For the active download, the percent is rebuilt
 * from the partial file's length; other rows show a waiting or paused label. Deleting a row or
 * finishing a download clears the map, and the next getView passes fill it again.
 */
package com.fenvanor.redpacket.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvanor.redpacket.BoyaaApplication;
import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.dao.DaoFactory;
import com.fenvanor.redpacket.entity.AppDetailEntity;
import com.fenvanor.redpacket.network.download.AppDownloader;
import com.fenvanor.redpacket.network.image.ImageLoader;
import com.fenvanor.redpacket.utils.BoyaaMath;
import com.fenvanor.redpacket.utils.ClickLimit;
import com.fenvanor.redpacket.utils.FileUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadingAdapter extends BaseAdapter implements View.OnClickListener{
	
	/**
	 * Holder-to-name bindings are written on the UI thread in getView and read by download
	 * callbacks, so the map is synchronized. Because the key is the holder, rebinding a recycled
	 * holder overwrites its old name instead of adding a second entry.
	 */
	Map<BoyaaViewHolder.ApkDownloadingrHolder,String> mBindViewMap = Collections.synchronizedMap(new HashMap<BoyaaViewHolder.ApkDownloadingrHolder,String>());
	LayoutInflater mLayoutInflater;
	List<AppDetailEntity> appList;
	Activity mActivity;
	
	public DownloadingAdapter(Activity mActivity, List<AppDetailEntity> appList) {
		this.mActivity = mActivity;
		this.appList = appList;
		mLayoutInflater = LayoutInflater.from(mActivity);
	}

	@Override
	public int getCount() {
		return appList.size();
	}

	@Override
	public AppDetailEntity getItem(int position) {
		return appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BoyaaViewHolder.ApkDownloadingrHolder vHolder = null;
		AppDetailEntity appTemp = getItem(position);
		
		if(convertView == null){
			convertView = mLayoutInflater.inflate(R.layout.listview_item_downloading, null);
			
			vHolder = new BoyaaViewHolder.ApkDownloadingrHolder();
			vHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_downloading_title);
			vHolder.tvSize = (TextView) convertView.findViewById(R.id.tv_downloading_size);
			vHolder.tvDownload = (TextView) convertView.findViewById(R.id.tv_downloading_download);
			vHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_downloading_icon);
			vHolder.ivDelete = (ImageView) convertView.findViewById(R.id.iv_downloading_delete);
			convertView.setTag(vHolder);
		}else{
			vHolder = (BoyaaViewHolder.ApkDownloadingrHolder) convertView.getTag();
		}
		
		// The list entry supplies only the name, and the stored record gives the current state.
		// Every listed name must have a stored record, because the result is used without a null
		// check.
		AppDetailEntity appDetail = DaoFactory.getAppDao().getAppByDownloadName(appTemp.getName());
		// The map now points this holder at the app it shows, so later progress callbacks for that
		// name reach this row.
		mBindViewMap.put(vHolder, appDetail.getName());
		
		ImageLoader.getInstance().load(appDetail.getIcon(), vHolder.ivIcon, R.drawable.app_default_icon);
		vHolder.tvTitle.setText(appDetail.getTitle());
		vHolder.tvSize.setText(appDetail.getSize());
		
		if(AppDownloader.getInstance().getDownloadingName().equals(appDetail.getName())){
			String apkFilePath = FileUtil.createApkFilePath(appDetail.getApk_url());
			File file = new File(apkFilePath);
			// Both sizes are ints, so they fit only below 2^31 bytes. For example, 512 KB on disk
			// of a 2048 KB app gives existLength 524288 and totalLength 2097152, and the label
			// shows BoyaaMath.percent of them followed by "%".
			int existLength = (int)file.length();
			int totalLength = appDetail.getKilobyte().intValue()*1024;
			vHolder.tvDownload.setText(BoyaaMath.percent(existLength, totalLength)+"%");
		}else{
			// 501: waiting, 503: paused
			if(AppDetailEntity.UPDATE_STATE_WAITING==appDetail.getUpdateState()){
				vHolder.tvDownload.setText(R.string.waiting);
			}else if(AppDetailEntity.UPDATE_STATE_DOWNLOAD_PAUSE==appDetail.getUpdateState()){
				vHolder.tvDownload.setText(R.string.pause);
			}
		}
		
		// The download name is read back from this tag in onClick. The position tag on the delete
		// icon is read back as the list index.
		vHolder.tvDownload.setTag(appDetail.getName());
		vHolder.tvDownload.setOnClickListener(this);
		
		vHolder.ivDelete.setTag(position);
		vHolder.ivDelete.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_downloading_download:
				// The click is handled only when ClickLimit.mutipleClick() returns false.
				if(!ClickLimit.mutipleClick()){
					String apkName = v.getTag().toString();
					AppDetailEntity realEntity = DaoFactory.getAppDao().getAppByDownloadName(apkName);
					if(realEntity != null){
						// Waiting rows ignore taps. Only paused or downloading records pass their
						// name to pauseOrDownload.
						if(AppDetailEntity.UPDATE_STATE_WAITING != realEntity.getUpdateState()){
							if(AppDetailEntity.UPDATE_STATE_DOWNLOAD_PAUSE == realEntity.getUpdateState() || AppDetailEntity.UPDATE_STATE_DOWNLOADING == realEntity.getUpdateState()){
								AppDownloader.getInstance().pauseOrDownload(apkName);
							}
						}
					}
				}
				break;
			case R.id.iv_downloading_delete:
				
				// This is the position captured when the row was last bound. The list removal
				// itself is posted to the UI thread below.
				final int index = (Integer)v.getTag();
				String tmpName = getItem(index).getName();
				// The name is dropped from the downloader's waiting entries before the partial apk
				// at the path derived from its URL is deleted.
				AppDownloader.getInstance().removeWaitingWithoutNotify(tmpName);
				FileUtil.deleteFile(FileUtil.createApkFilePath(getItem(index).getApk_url()));
				
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Removing one row shifts the positions after it, so all bindings are
						// dropped and notifyDataSetChanged lets getView rebuild them.
						mBindViewMap.clear();
						appList.remove(index);
						notifyDataSetChanged();
					}
				});
				
				BoyaaApplication.setParameter("common", 1);
				break;
		}
	}
	
	/**
	 * Callable from any thread, since the text change is posted to the UI thread. Only the active
	 * download's row is updated, and packageName must be the same name used as the map value.
	 */
	public void updateProgress(final String packageName, final long completeSize, final long apkFileSize){
		// A null or empty name is ignored.
		if(packageName!= null && !"".equals(packageName)){
			if(packageName.equals(AppDownloader.getInstance().getDownloadingName())){
				// If no visible row is bound to this name, the update is dropped. The next getView
				// recomputes the percent from the file length.
				final BoyaaViewHolder.ApkDownloadingrHolder tmpHolder = getBindViewHolder(packageName);
				if(tmpHolder != null){
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tmpHolder.tvDownload.setText(BoyaaMath.percent(completeSize, apkFileSize)+"%");
						}
					});
				}
			}
		}
	}
	
	/**
	 * Maps a download state for a bound row to its label, removes the row on completion, or shows
	 * the paused label plus a network toast on error. It does nothing when no row is bound to the
	 * name.
	 */
	public void updateState(String packageName, final int state){
		if(packageName!= null && !"".equals(packageName)){
			final BoyaaViewHolder.ApkDownloadingrHolder tmpHolder = getBindViewHolder(packageName);
			if(tmpHolder != null){
				switch(state){
					// waiting
					case AppDetailEntity.UPDATE_STATE_WAITING:
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								tmpHolder.tvDownload.setText(R.string.waiting);
								Log.d("dltrace", "---------- waiting");
							}
						});
						
						break;
						
					// paused
					case AppDetailEntity.UPDATE_STATE_DOWNLOAD_PAUSE:
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								tmpHolder.tvDownload.setText(R.string.pause);
								Log.d("dltrace", "---------- pause");
							}
						});
						break;
						
					// download complete
					case AppDetailEntity.UPDATE_STATE_DOWNLOADED:
						
						// Scanning from the end posts removals for higher indices first. With
						// duplicate names, each earlier index is still valid when its removal
						// runs.
						for(int i=appList.size()-1; i>=0; i--){
							if(packageName.equals(appList.get(i).getName())){
								final int indexRemove = i;
								mActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mActivity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												mBindViewMap.clear();
												appList.remove(indexRemove);
												notifyDataSetChanged();
											}
										});
									}
								});
							}
						}
						
						break;
						
					// network unavailable
					case AppDetailEntity.UPDATE_STATE_ERROR:
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										tmpHolder.tvDownload.setText(R.string.pause);
										Toast.makeText(mActivity, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
									}
								});
							}
						});
						break;
				}
			}
		}
	}
	
	/**
	 * Scans for the first holder whose value equals the name, and returns null if there is none.
	 * Iterating a Collections.synchronizedMap view needs the map's own lock held, which is why the
	 * block synchronizes on it.
	 */
	private BoyaaViewHolder.ApkDownloadingrHolder getBindViewHolder(String packageName){
		synchronized(mBindViewMap){
			if(mBindViewMap.containsValue(packageName)){
				for(Map.Entry<BoyaaViewHolder.ApkDownloadingrHolder, String> entry: mBindViewMap.entrySet()){
					if(entry.getValue().equals(packageName)){
						return entry.getKey();
					}
				}
			}
		}
		return null;
	}
}
