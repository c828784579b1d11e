/*
 * Shows the signed-in account on a screen with a back arrow, a link to ChangePasswordActivity and
 * a logout button. onCreate binds the views, sends their clicks to the shared onClick switch and
 * sets the title. onResume fills the account line from the UserEntity singleton. Logout wipes both
 * the in-memory user and the stored "user" preferences before the screen closes.
 */
package com.fenvanor.redpacket.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.entity.UserEntity;
import com.umeng.analytics.MobclickAgent;

public class MyAccountActivity extends Activity implements View.OnClickListener {

	private TextView mTvAccount;
	private TextView mTvPassword;
	private TextView mTvChangePassword;
	private Button mBtnLogout;
	private TextView mTvAccountTitle;
	private ImageView mIvBack;
	private final String pageName = "MyAccountActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		initView();
		setViewEvent();
		setData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_arrow:
			finish();
			break;
		case R.id.tv_password_modify:
			Intent jumpIntent = new Intent();
			jumpIntent.setClass(this, ChangePasswordActivity.class);
			startActivity(jumpIntent);
			break;
		case R.id.btn_logout:
			// The in-memory user is cleared first, then every key in the private "user"
			// preferences file; commit writes synchronously, so the stored login is erased before
			// finish() runs.
			UserEntity.getUserEntity().clearUserInfo();
			getSharedPreferences("user", MODE_PRIVATE).edit().clear().commit();
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Read on every resume rather than once in onCreate, so the line shows the current user
		// after returning from another screen.
		mTvAccount.setText(UserEntity.getUserEntity().getPhone());
		super.onResume();
		// Umeng page tracking: this onPageStart is paired with onPageEnd in onPause under the same
		// pageName.
		MobclickAgent.onPageStart(pageName);
		MobclickAgent.onResume(this);
	}

	private void initView() {
		mTvAccount = (TextView) findViewById(R.id.tv_account_user);
		mTvPassword = (TextView) findViewById(R.id.tv_account_password);
		mTvChangePassword = (TextView) findViewById(R.id.tv_password_modify);
		mBtnLogout = (Button) findViewById(R.id.btn_logout);
		mTvAccountTitle = (TextView) findViewById(R.id.title);
		mIvBack = (ImageView) findViewById(R.id.return_arrow);
	}

	private void setViewEvent() {

		mTvAccount.setOnClickListener(this);
		mBtnLogout.setOnClickListener(this);
		mIvBack.setOnClickListener(this);
		mTvChangePassword.setOnClickListener(this);
	}

	private void setData() {
		mTvAccountTitle.setText(R.string.my_account_title);
		mTvAccountTitle.setVisibility(View.VISIBLE);
		mIvBack.setVisibility(View.VISIBLE);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(this);
	}
}
