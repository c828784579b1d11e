/*
 * Logs a user in with a mobile number and password. A login click checks the network and the
 * inputs and shows a progress dialog. If Config.USER_TOKEN is empty, it first fetches a token and
 * stores it in the "default" preferences, and only then calls the login request on the UI thread.
 * A successful login copies the promo code, share URL and phone into the shared UserEntity, saves
 * it to the "user" preferences, sets Config.IS_LOGIN and opens MainActivity. When launched with
 * isReLogin, the screen fetches a missing token at once and takes over the back key.
 */
package com.fenvanor.redpacket.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvanor.redpacket.utils.NetworkUtil;
import com.fenvanor.redpacket.BoyaaApplication;
import com.fenvanor.redpacket.Config;
import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.entity.TokenEntity;
import com.fenvanor.redpacket.entity.UserEntity;
import com.fenvanor.redpacket.network.Error;
import com.fenvanor.redpacket.network.ResponseListener;
import com.fenvanor.redpacket.network.request.ServerRequest;
import com.fenvanor.redpacket.utils.CheckValidity;
import com.fenvanor.redpacket.utils.ObjectUtils;
import com.fenvanor.redpacket.widget.BoyaaToast;
import com.fenvanor.redpacket.widget.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends Activity implements View.OnClickListener {

	// 页面名
	private final String pageName = "LoginActivity";
	private EditText mEtMobile = null;
	private EditText mEtPassword = null;
	private TextView mTxToRegister = null;
	private TextView mTxForgetPassword = null;
	private TextView mTxLogin = null;
	private CustomProgressDialog dialog;
	private SharedPreferences mIsFirstSP = null;
	boolean isReLogin = false;// 是否在seesion过期时，重新登陆

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity_main);
		initView();
		if (this.getIntent() != null) {
			String password = this.getIntent().getStringExtra("password");
			String mobile = this.getIntent().getStringExtra("mobile");
			isReLogin = this.getIntent().getBooleanExtra("isReLogin", false);
			// This token fetch shows no dialog and reports failure only to the log.
			if (isReLogin) {
				BoyaaToast.show(this, R.string.already_login, Toast.LENGTH_SHORT, Gravity.BOTTOM);
				getToken();
			}
			// An absent extra gives null, and setText(null) leaves the field empty.
			mEtMobile.setText(mobile);
			mEtPassword.setText(password);
		}
	}

	private void initView() {
		mEtMobile = (EditText) findViewById(R.id.mobile_et);
		mEtPassword = (EditText) findViewById(R.id.pwd_et);
		mTxToRegister = (TextView) findViewById(R.id.toRegister);
		mTxForgetPassword = (TextView) findViewById(R.id.forget_pwd);
		mTxLogin = (TextView) findViewById(R.id.login);

		mTxToRegister.setOnClickListener(this);
		mTxForgetPassword.setOnClickListener(this);
		mTxLogin.setOnClickListener(this);

	}

	@Override
	protected void onDestroy() {
		// Dismissed here so that a dialog still showing when the activity goes away is not left
		// attached to its window.
		dismissProgressDialog();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			// Checked before the fields are read, so with no network the inputs are not validated
			// and no request is made.
			if (!NetworkUtil.isNetworkAvailable()) {
				makeToast(BoyaaApplication.THIS.getString(R.string.no_network));
				break;
			}
			// 获取输入框的手机号和密码
			String mobile = mEtMobile.getEditableText().toString();
			String password = mEtPassword.getEditableText().toString();
			// 用户名密码校验成功后进行登录，失败则提示错误
			if (CheckValidity(mobile, password)) {
				// 显示正在登录
				showProgressDialog();
				callServerToLogin(mobile, password);
			}
			break;
		case R.id.forget_pwd:
			final Intent f_intent = new Intent();
			f_intent.setClass(LoginActivity.this,
					RegisterStepOneActivity.class);
			f_intent.putExtra("type", "forget_pwd");
			startActivity(f_intent);
			break;
		case R.id.toRegister:
			final Intent intent = new Intent();
			// Only the register path adds NEW_TASK; both paths open the same step-one screen and
			// differ only by the type extra.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(LoginActivity.this, RegisterStepOneActivity.class);
			intent.putExtra("type", "register");// 区分直接注册登录和忘记密码的接口
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 登录前创建正在登录的加载界面
	 */
	private void showProgressDialog() {
		dialog = CustomProgressDialog.createDialog(LoginActivity.this);
		dialog.show();
	}

	/**
	 * 登录完成后取消加载界面
	 */
	private void dismissProgressDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 将取得的token保存到sharedPreference中
	 * 
	 * @param token
	 */
	private void storeTokenToSP(String token) {
		// The "default" file and "token" key are the ones LaunchEntranceActivity reads back on
		// start; commit writes synchronously.
		mIsFirstSP = LoginActivity.this.getSharedPreferences("default",
				MODE_PRIVATE);
		mIsFirstSP.edit().putString("token", token).commit();
	}

	private void getToken() {
		// 请求token
		if (Config.USER_TOKEN == null || "".equals(Config.USER_TOKEN)) {
			// Runs only when no token is held, so a relogin with a stored token sends no request.
			ServerRequest.getToken(new ResponseListener<TokenEntity>() {

				@Override
				public void onSuccess(TokenEntity entity) {
					Config.USER_TOKEN = entity.getToken();
					// 将获得的token存入SharePreference中
					storeTokenToSP(Config.USER_TOKEN);
				}

				@Override
				public void onError(Error error) {
					Log.d("LoginActivity", "error!!!!");
				}
			}, TokenEntity.class);
		}
	}

	/**
	 * If a token is already held, the login request goes out at once. Otherwise the token is
	 * fetched and stored first, and login follows only on success, posted to the UI thread.
	 */
	private void callServerToLogin(final String mobile, final String password) {
		// token已经存在，不需要再请求
		if (Config.USER_TOKEN != null && !"".equals(Config.USER_TOKEN)) {
			callRealLogin(mobile, password);
		} else {
			// 请求token
			ServerRequest.getToken(new ResponseListener<TokenEntity>() {

				@Override
				public void onSuccess(TokenEntity entity) {
					Config.USER_TOKEN = entity.getToken();
					// 将获得的token存入SharePreference中
					storeTokenToSP(Config.USER_TOKEN);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							callRealLogin(mobile, password);
						}
					});
				}

				@Override
				public void onError(Error error) {
					// A failed token request ends the attempt: the dialog closes and the
					// no-network message appears, with no login call.
					Log.d("LoginActivity", "error!!!!");
					dismissProgressDialog();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							makeToast(R.string.no_network);
						}
					});
				}
			}, TokenEntity.class);
		}

	}

	/**
	 * 调用服务器进行登录
	 * 
	 * @param mobile
	 * @param password
	 */
	private void callRealLogin(final String mobile, final String password) {
		ServerRequest.userLogin(new ResponseListener<UserEntity>() {

			@Override
			public void onSuccess(UserEntity response) {
				dismissProgressDialog();
				// 登陆成功
				UserEntity.getUserEntity().setPromo_code(
						response.getPromo_code());
				// Along with the promo code set just above, this share URL is what
				// InvitationActivity reads: the promo code picks its logged-in layout and the URL
				// becomes its QR image.
				UserEntity.getUserEntity().setShare_url(response.getShare_url());
				UserEntity.getUserEntity().setPhone(mobile);
				// The singleton, now holding the server's promo code and share URL and the typed
				// mobile, is saved to the "user" preferences file.
				ObjectUtils.toSharedPreferences(UserEntity.getUserEntity(),
						LoginActivity.this.getSharedPreferences("user",
								MODE_PRIVATE));
				Log.d("LoginActivity", "promocode is "
						+ UserEntity.getUserEntity().getShare_url());
				// 修改登录状态
				Config.IS_LOGIN = true;
				BoyaaApplication.setParameter("common", 1);
				BoyaaApplication.setParameter("deep", 1);
				// MainActivity is started with the action "login", and this screen finishes so it
				// is not left in the back stack.
				Intent intent = new Intent();
				intent.setAction("login");
				intent.setClass(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}

			@Override
			public void onError(final Error error) {
				dismissProgressDialog();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// An empty server description falls back to the generic login-failure
						// text; any other description is shown as sent.
						if ("".equals(error.errorDescription)) {
							makeToast(R.string.fail_login);
						} else {
							makeToast(error.errorDescription);
						}
					}
				});
			}

		}, UserEntity.class, mobile, password);
	}

	/**
	 * 判断用户名和密码的合法性
	 * 
	 * @param mobile
	 *            用户输入的手机号
	 * @param password
	 *            用户输入的密码
	 * @return true 合法 false 非法
	 */
	public boolean CheckValidity(String mobile, String password) {
		// The checks run in order and stop at the first failure, so only one message appears. An
		// empty mobile reports the login-failure text even if the password is also empty, and the
		// format check runs only when both fields are filled.
		if ("".equals(mobile)) {
			makeToast(BoyaaApplication.THIS.getString(R.string.fail_login));
			return false;
		} else if ("".equals(password)) {
			makeToast(BoyaaApplication.THIS.getString(R.string.input_pwd));
			return false;
		}
		if (!CheckValidity.checkMobile(mobile)) {
			makeToast(BoyaaApplication.THIS.getString(R.string.mobile_format_err));
			return false;
		}

		return true;
	}

	private void makeToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	private void makeToast(int resId) {
		Toast.makeText(this, this.getResources().getString(resId),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the pre-filled fields are refreshed from a new intent; isReLogin keeps the value
		// read in onCreate.
		String password = intent.getStringExtra("password");
		String mobile = intent.getStringExtra("mobile");
		mEtMobile.setText(mobile);
		mEtPassword.setText(password);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In relogin mode, back is always consumed: with a token held it goes to the home
			// screen and ends this process, and without one it does nothing.
			if (isReLogin) {
				if (Config.USER_TOKEN != null && !"".equals(Config.USER_TOKEN)) {
					Intent i = new Intent(Intent.ACTION_MAIN);
					i.addCategory(Intent.CATEGORY_HOME);
					startActivity(i);
					android.os.Process.killProcess(android.os.Process.myPid());
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
