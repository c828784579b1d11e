/*
 * Builds the "my" screen: a user label, plus account, red-packet, version and feedback entries
 * that each open an activity on click. onStart rereads the login state and
 * BoyaaApplication.isNeedUpdate on every start. Returning from login or an update check therefore
 * refreshes labels, enabled state and the new-version dot without rebuilding the view.
 */
package com.fenvanor.redpacket.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvanor.redpacket.BoyaaApplication;
import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.activity.DownloadManageActivity;
import com.fenvanor.redpacket.activity.FeedBackActivity;
import com.fenvanor.redpacket.activity.LoginActivity;
import com.fenvanor.redpacket.activity.MyAccountActivity;
import com.fenvanor.redpacket.activity.RedPacketDetailActivity;
import com.fenvanor.redpacket.activity.VersionActivity;
import com.fenvanor.redpacket.entity.UserEntity;
import com.fenvanor.redpacket.utils.CheckLoginUtil;
import com.fenvanor.redpacket.utils.EnviromentUtil;
import com.fenvanor.redpacket.widget.BoyaaToast;
import com.umeng.analytics.MobclickAgent;

/**
 *  我的Fragment
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {
	private final String  pageName = "MyFragment";
	private TextView mTvMyAccount;
	private TextView mTvMyVersion;
	private TextView mTvMyFeedBack;
	private TextView mTvMyRedPaket;
	/** 用户名 */
	private TextView mTvUser;
	/** 新版本提示红点*/
	private ImageView mNewVersionPoint;

	public MyFragment(){
	}
	@Override
	public void setName() {
		mFragmentname = "my";
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views and listeners are created only for the first inflation. Later calls reuse the
		// cached view and detach it from any old parent, since a View can have only one parent.
		if (mContentView == null) {
			mContentView = inflater.inflate(R.layout.fragment_my, container, false);
			initView();
			setViewEvent();
		}else if(mContentView.getParent() != null){
			((ViewGroup)mContentView.getParent()).removeView(mContentView);
		}
		super.onCreateView(inflater, container, savedInstanceState);
		return mContentView;
	}

	private void initView() {
		mTvMyAccount = (TextView) mContentView.findViewById(R.id.tv_my_account);
		mTvMyVersion = (TextView) mContentView.findViewById(R.id.tv_version);
		mTvMyFeedBack = (TextView) mContentView.findViewById(R.id.tv_feedback);
		mTvMyRedPaket = (TextView) mContentView.findViewById(R.id.tv_red_packet_manage);
		// The login row has no field of its own, so its listener is set here rather than in
		// setViewEvent.
		mContentView.findViewById(R.id.ll_login_state).setOnClickListener(this);
		mTvUser = (TextView) mContentView.findViewById(R.id.tv_user);
		mNewVersionPoint = (ImageView) mContentView.findViewById(R.id.iv_new_version);
		
	}
	
	@Override
	public void onStart() {
		// Runs before super.onStart, and each view is null-checked in case none has been inflated.
		// A logged-in user sees their phone number and usable account and red-packet rows.
		if (CheckLoginUtil.isLogin()) { // 已登录
			if (mTvMyAccount != null) {
				mTvMyAccount.setEnabled(true);
			}

			if (mTvMyRedPaket != null) {
				mTvMyRedPaket.setEnabled(true);
			}
			if (mTvUser != null) {
				mTvUser.setText(UserEntity.getUserEntity().getPhone());
			}
		} else { // 未登录
			// A disabled view does not deliver clicks, so these two targets cannot be opened while
			// logged out.
			if (mTvMyAccount != null) {
				mTvMyAccount.setEnabled(false);

			}
			if (mTvMyRedPaket != null) {
				mTvMyRedPaket.setEnabled(false);
			}
			if (mTvUser != null) {
				mTvUser.setText(R.string.un_login);
			}

		}
		// mTvMyAccount stands in for every view, because initView sets them all together. The
		// version name is formatted into either have_version or my_version.
		if (mTvMyAccount != null) {
			if (BoyaaApplication.isNeedUpdate) {
				mNewVersionPoint.setVisibility(View.VISIBLE);
				mTvMyVersion.setText(mainActivity.getString(R.string.have_version,
						EnviromentUtil.getVersionName(mainActivity)));
			} else {
				mTvMyVersion.setText(mainActivity.getString(R.string.my_version,
						EnviromentUtil.getVersionName(mainActivity)));
				mNewVersionPoint.setVisibility(View.GONE);
			}
		}
		
		
		super.onStart();
	}
	private void setViewEvent() {
		mTvMyAccount.setOnClickListener(this);
		mTvMyVersion.setOnClickListener(this);
		mTvMyFeedBack.setOnClickListener(this);
		mTvMyRedPaket.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every view that reaches here was registered in initView or setViewEvent. Each of their
		// cases either sets a target class or returns.
		Intent jumpIntent = new Intent();
		switch (v.getId()) {
		// The same row opens the account screen or the login screen, depending on the login state
		// at click time.
		case R.id.ll_login_state:
			if (CheckLoginUtil.isLogin()) { // 已登录
				jumpIntent.setClass(mainActivity, MyAccountActivity.class);
			} else { // 未登录
				jumpIntent.setClass(mainActivity, LoginActivity.class);
			}
			break;
		case R.id.tv_my_account:
			jumpIntent.setClass(mainActivity, DownloadManageActivity.class);
			break;
		case R.id.tv_red_packet_manage:
			jumpIntent.setClass(mainActivity, RedPacketDetailActivity.class);
			break;
		case R.id.tv_version:
			// With an update pending the version screen opens; otherwise only a toast is shown,
			// and the method returns before startActivity.
			if (BoyaaApplication.isNeedUpdate) {
				jumpIntent.setClass(mainActivity, VersionActivity.class);
			} else {
				BoyaaToast.show(mainActivity, R.string.last_version,
						Toast.LENGTH_SHORT, Gravity.BOTTOM);
				return;
			}
			break;
		case R.id.tv_feedback:
			jumpIntent.setClass(mainActivity, FeedBackActivity.class);
			break;
		}
		mainActivity.startActivity(jumpIntent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}


}
