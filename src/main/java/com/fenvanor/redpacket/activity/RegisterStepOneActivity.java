/*
 * Collects a mobile number, checks the network and the number's format, and asks the server to
 * send a verification code. On success it opens either the password-reset screen or the second
 * registration step, and passes the number along. The "type" extra read in onCreate is sent with
 * the request and also decides which screen comes next. A progress dialog covers the request and
 * is dismissed in both callbacks. Analytics page tracking brackets onResume and onPause.
 */
package com.fenvanor.redpacket.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvanor.redpacket.utils.NetworkUtil;
import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.entity.SendTokenEntity;
import com.fenvanor.redpacket.network.ResponseListener;
import com.fenvanor.redpacket.network.request.ServerRequest;
import com.fenvanor.redpacket.utils.CheckValidity;
import com.fenvanor.redpacket.widget.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

public class RegisterStepOneActivity extends Activity implements View.OnClickListener {
	private EditText mEtMobile = null;
	private TextView mTxAuth = null;
	private CustomProgressDialog mDialog;
	private String type;
	private final String pageName = "RegisterStepOneActivity";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This may be null when the extra is absent. The request then carries null, and the
		// success path picks the registration step, because "forget_pwd".equals(null) is false.
		type = getIntent().getStringExtra("type");
		setContentView(R.layout.register_step_one);
		initView();
		mDialog = CustomProgressDialog.createDialog(this);
	}
	
	private void initView() {
		mEtMobile = (EditText)findViewById(R.id.mobile_et);
		mTxAuth = (TextView)findViewById(R.id.getauth_tv);
		mEtMobile.setOnClickListener(this);
		mTxAuth.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.getauth_tv:
			// Checks run in order, network first and then format. Each failure shows a toast and
			// breaks before any request is made.
			if (!NetworkUtil.isNetworkAvailable()) {
				makeToast(R.string.no_network);
				break;
			}
			String mobile = mEtMobile.getEditableText().toString();
			if (!CheckValidity.checkMobile(mobile)) {
				makeToast(R.string.mobile_format_err);
				break;
			}
			// The request is issued first and the dialog shown right after. Both callbacks call
			// dismissDialog, whose isShowing guard makes a repeated call harmless.
			callServer(mobile,type);
			showDialog();
			break;
		default:
			break;
		}
	}
	
	private void showDialog(){
		if(mDialog != null && !mDialog.isShowing()){
			mDialog.show();
		}
	}
	private void dismissDialog(){
		if(mDialog != null && mDialog.isShowing()){
			mDialog.dismiss();
		}
	}
	
	private void callServer(final String phonenumber, final String type) {
		ServerRequest.getAuth(new ResponseListener<SendTokenEntity>() {
			@Override
			public void onSuccess(SendTokenEntity response) {
				dismissDialog();
				// runOnUiThread posts the navigation to the main thread, or runs it at once if the
				// callback is already there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent();
						if("forget_pwd".equals(type)){
							// NEW_TASK with CLEAR_TASK empties the current task, so Back does not
							// return to this screen.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intent.setClass(RegisterStepOneActivity.this, ForgetPasswordActivity.class);
							intent.putExtra("type", 0);
						}else{
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intent.setClass(RegisterStepOneActivity.this, RegisterStepTwoActivity.class);
						}
						intent.putExtra("user_phonenumber", phonenumber);
						startActivity(intent);
					}
				});
			}
			@Override
			public void onError(final com.fenvanor.redpacket.network.Error error) {
					dismissDialog();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// An empty server description falls back to the generic string resource.
						if ("".equals(error.errorDescription)) {
							makeToast(R.string.fail_get_auth);
						} else {
							makeToast(error.errorDescription);
						}
					}
				});
			}
		}, SendTokenEntity.class, phonenumber, type);
	}

	/**
	 * Shows literal text, such as a server message; the overload below takes a string resource id.
	 */
	private void makeToast(String info) {
		Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
	}
	
	private void makeToast(int stringID) {
		Toast.makeText(this, stringID, Toast.LENGTH_SHORT).show();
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
