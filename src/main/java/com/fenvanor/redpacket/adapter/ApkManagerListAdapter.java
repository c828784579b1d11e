/*
 * Lists downloaded or installed APK entries, each row showing an icon, a version line, a state
 * label and a delete checkbox. Ticking a checkbox writes straight into that entity's delete flag.
 * deleteExcute later reads those flags to drop the matching database records and local files.
 * Tapping the state label asks the application singleton to install from the entity's local path.
 * The list is the caller's own object, so the bulk select and clear methods change those entities
 * and then refresh the view.
 */
package com.fenvanor.redpacket.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvanor.redpacket.BoyaaApplication;
import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.entity.ApkManagerEntity;
import com.fenvanor.redpacket.network.download.AppDownloader;
import com.fenvanor.redpacket.utils.FileUtil;

import java.util.List;

public class ApkManagerListAdapter extends BaseAdapter {

	LayoutInflater mLayoutInflater;
	List<ApkManagerEntity> mApkManagerList;
	Activity mActivity;

	/**
	 * The list is stored by reference, so changes the caller makes to it appear after
	 * notifyDataSetChanged.
	 */
	public ApkManagerListAdapter(Activity context, List<ApkManagerEntity> datas) {
		this.mApkManagerList = datas;
		this.mActivity = context;
		mLayoutInflater = LayoutInflater.from(mActivity);
	}

	@Override
	public int getCount() {
		return mApkManagerList.size();
	}

	@Override
	public ApkManagerEntity getItem(int position) {
		return mApkManagerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ApkManagerEntity apkEntity = getItem(position);
		BoyaaViewHolder.ApkManagerHolder vHolder = null;
		// The holder is built and attached as the row's tag only on first inflation; recycled rows
		// get it back from the tag instead of calling findViewById again.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.listview_item_manager, null);
			vHolder = new BoyaaViewHolder.ApkManagerHolder();

			vHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_app_icon);
			vHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_app_title);
			vHolder.tvSize = (TextView) convertView.findViewById(R.id.tv_app_size);
			vHolder.tvState = (TextView) convertView.findViewById(R.id.tv_app_download);
			vHolder.cbDelete = (CheckBox) convertView.findViewById(R.id.cb_delete);

			convertView.setTag(vHolder);
		} else {
			vHolder = (BoyaaViewHolder.ApkManagerHolder) convertView.getTag();
		}
		vHolder.cbDelete.setVisibility(View.VISIBLE);
		// The tag must be updated before setChecked. setChecked fires the listener, which reads
		// the tag, so a recycled row with a stale tag would write this entity's flag into the row
		// it used to show.
		vHolder.cbDelete.setTag(Integer.valueOf(position));
		vHolder.cbDelete.setOnCheckedChangeListener(mOcheckedChangeListenerDelete);
		vHolder.cbDelete.setChecked(apkEntity.isDelete());
		vHolder.ivIcon.setImageDrawable(apkEntity.getAppIcon());
		vHolder.tvTitle.setText(apkEntity.getAppName());
		vHolder.tvSize.setText(new StringBuilder(String.valueOf(mActivity.getString(R.string.version))).append(mActivity.getString(R.string.colon)).append(
				apkEntity.getVersionName()).toString());
		// State 1 shows the installed label; any other value shows the downloaded label.
		if (apkEntity.getState() == 1) {
			vHolder.tvState.setText(R.string.installed);
		} else {
			vHolder.tvState.setText(R.string.downloaded);
		}
		vHolder.tvState.setOnClickListener(mOnclickListenerState);
		vHolder.tvState.setTag(Integer.valueOf(position));
		return convertView;
	}

	CompoundButton.OnCheckedChangeListener mOcheckedChangeListenerDelete = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The row position comes from the tag set in getView, so the flag lands on the entity
			// the row currently shows.
			mApkManagerList.get(((Integer) buttonView.getTag()).intValue()).setDelete(isChecked);
		}
	};

	View.OnClickListener mOnclickListenerState = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ApkManagerEntity appManagerEntity = mApkManagerList.get(((Integer) v.getTag()).intValue());
			if (appManagerEntity != null) {
				BoyaaApplication.getInstance().installApplication(appManagerEntity.getLocalPath(), 0L);
			}
		}
	};

	/**
	 * Only entries whose delete flag is set are handled: first the database record is removed by
	 * package name, then the local file. A failure on one entry is printed and the loop moves on
	 * to the next. The list itself and the view are left unchanged here.
	 */
	public void deleteExcute() {
		if (null != mApkManagerList) {
			for (int i = 0; i < mApkManagerList.size(); i++) {
				if (getItem(i).isDelete()) {
					try {
						AppDownloader.getInstance().getAppDao().deleteAppBypkgName(getItem(i).getPackageName());
						FileUtil.deleteFile(getItem(i).getLocalPath());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Sets every flag and then refreshes, so the checkboxes redraw from the entities. Because the
	 * listener is attached before setChecked, each redraw writes back the same value.
	 */
	public void setAllDelete(){
		if (null != mApkManagerList) {
			for (int i = 0; i < mApkManagerList.size(); i++) {
				getItem(i).setDelete(true);
			}
			notifyDataSetChanged();
		}
	}
	
	public void setAllCancelDelete(){
		if (null != mApkManagerList) {
			for (int i = 0; i < mApkManagerList.size(); i++) {
				getItem(i).setDelete(false);
			}
			notifyDataSetChanged();
		}
	}
	
}
