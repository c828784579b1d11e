/*
 * Displays the installed version name and, when the application-wide update flag is set, the new
 * version number, its notes and an update button. onCreate finds the views, attaches the click
 * listeners, then fills the views from static fields on BoyaaApplication. When an update is
 * flagged, the update button opens RedPacketUpdateActivity and closes this screen; otherwise it
 * only shows a toast.
 */
package com.fenvanor.redpacket.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvanor.redpacket.BoyaaApplication;
import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.utils.EnviromentUtil;
import com.fenvanor.redpacket.widget.BoyaaToast;
import com.umeng.analytics.MobclickAgent;

public class VersionActivity extends Activity implements OnClickListener {
	private TextView mTvCurrentVersion;
	private TextView mTvnewVersion;
	private TextView mTvnewVersionInfo;
	private Button mBtnUpdate;
	private TextView mTvAccountTitle;
	private ImageView mIvBack;
	private LinearLayout mLlNewVersionInfo;

	private final String pageName = "VersionActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version);
		initView();
		setViewEvent();
		setData();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_update:

			// The static flag is read at click time, so a change made after setData still decides
			// the outcome.
			if (BoyaaApplication.isNeedUpdate) {
				Intent intentForceUpdate = new Intent(this,
						RedPacketUpdateActivity.class);
				startActivity(intentForceUpdate);
				// Finishing removes this screen from the back stack, so going back from the update
				// screen does not return here.
				this.finish();
			} else {
				BoyaaToast.show(this, R.string.last_version, Toast.LENGTH_SHORT,
						Gravity.BOTTOM);
			}
			break;
		case R.id.return_arrow:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 设置版本信息
	 */
	public void setCurrentVersion() {
		// The version name is passed as the format argument of the current_version string.
		mTvCurrentVersion.setText(getString(R.string.current_version,
				EnviromentUtil.getVersionName(this)));
	}

	/**
	 * 是否有新版本，提供给外部设置
	 * 
	 * @param isNeedUpdate
	 *            是否需要更新版本
	 * @param newVersionInfo
	 *            新版本信息
	 * @param newVersion
	 *            新版本的版本号
	 */
	public void setNewVersionInfo(boolean isNeedUpdate, String newVersionInfo,
			String newVersion) {
		// When false, the info block and the button are hidden and the version texts are left
		// unchanged.
		if (isNeedUpdate) {
			mLlNewVersionInfo.setVisibility(View.VISIBLE);
			mBtnUpdate.setVisibility(View.VISIBLE);
			mTvnewVersion.setText(getString(R.string.new_version, newVersion));
			mTvnewVersionInfo.setText(newVersionInfo);
		} else {
			mLlNewVersionInfo.setVisibility(View.GONE);
			mBtnUpdate.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置new Version Info的可见性,提供给外部设置
	 */
	public void setNewVersionVisible(int state) {
		// state is a View visibility constant such as View.VISIBLE or View.GONE, and it is applied
		// to both the info block and the button.
		mLlNewVersionInfo.setVisibility(state);
		mBtnUpdate.setVisibility(state);
	}

	private void initView() {
		mTvCurrentVersion = (TextView) findViewById(R.id.tv_current_version);
		mTvnewVersion = (TextView) findViewById(R.id.tv_new_version);
		mTvnewVersionInfo = (TextView) findViewById(R.id.tv_newversion_info);
		mBtnUpdate = (Button) findViewById(R.id.btn_update);
		mTvAccountTitle = (TextView) findViewById(R.id.title);
		mIvBack = (ImageView) findViewById(R.id.return_arrow);
		mLlNewVersionInfo = (LinearLayout) findViewById(R.id.ll_newversion_info);
	}

	private void setViewEvent() {
		mBtnUpdate.setOnClickListener(this);
		mIvBack.setOnClickListener(this);
	}

	private void setData() {
		mTvAccountTitle.setText(R.string.version);
		mTvAccountTitle.setVisibility(View.VISIBLE);
		mIvBack.setVisibility(View.VISIBLE);
		// initView must already have run, since these calls write to the views it found.
		setCurrentVersion();
		setNewVersionInfo(BoyaaApplication.isNeedUpdate,
				BoyaaApplication.updateInfo, BoyaaApplication.newVersionName);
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

}
