/*
 * Second registration step. The phone number comes from the previous screen; the user enters the
 * code, the password twice and an invite code, and must tick the agreement. The reget label runs a
 * 60-second countdown, and its tag, isWaiting or getAuth, decides whether a tap requests a new
 * code. Register validates the fields in order, calls the server, and on an OK status opens
 * LoginActivity with the mobile and password, then finishes. Tapping the agreement text opens a
 * dialog that loads a bundled HTML asset.
 */
package com.fenvanor.redpacket.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.entity.BaseEntity;
import com.fenvanor.redpacket.entity.SendTokenEntity;
import com.fenvanor.redpacket.network.ResponseListener;
import com.fenvanor.redpacket.network.request.JsonAuthRequest;
import com.fenvanor.redpacket.network.request.ServerRequest;
import com.fenvanor.redpacket.utils.ScreenAdapterUtil;
import com.fenvanor.redpacket.widget.CustomProgressDialog;
import com.fenvanor.redpacket.widget.KonwledgeDialog;
import com.umeng.analytics.MobclickAgent;

public class RegisterStepTwoActivity extends Activity implements View.OnClickListener{
	/**
	 * Tag values kept on mTvReget: isWaiting while a countdown runs, getAuth when a tap may
	 * request a new code.
	 */
	private static int isWaiting = 1;
	private static int getAuth = 2;
	/**
	 * Message codes handled by mUIHandler.
	 */
	private final static int COUNTDOWN = 3;
	private final static int INIT = 4;
	private int mCountDown;
	/**
	 * Sizes are in sp. The countdown size is 4 sp smaller, so a 16 sp default shows as 12 sp while
	 * counting.
	 */
	private float mDefaultTextSize;
	private float mChangeTextSize;

	private TextView mImReg = null;
	private TextView mTvReget = null;
	private TextView mCheckText = null;
	private EditText mEtAuth = null;
	private EditText mEtPwd = null;
	private EditText mEtPwdReput = null;
	private EditText mEtInvite = null;
	private CheckBox mCbUsage = null;
	/**
	 * Static, so it is shared by every instance and overwritten by each onCreate.
	 */
	private static String mUserPhone;
	
	//开启60秒倒计时
	private long rangeTime = 60 * 1000;
	private CountDownTimer timer;
	private Handler mUIHandler;
	private CustomProgressDialog dialog;
	private KonwledgeDialog mKonwledgeDialog;
	
	private final String pageName = "RegisterStepTwoActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_step_two);
		mUserPhone = getIntent().getStringExtra("user_phonenumber");
		initView();
		mUIHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case COUNTDOWN:
					// msg.obj must hold an Integer count of seconds, or the cast throws.
					int seconds = (Integer) msg.obj;
					String countdwon =getString(R.string.reget_auth) + "(" +  seconds + "s" + ")";
					mTvReget.setText(countdwon);
					mTvReget.setTextSize(mChangeTextSize);
					break;
				case INIT:
					mTvReget.setTag(getAuth);
					mTvReget.setText(getString(R.string.reget_auth));
					mTvReget.setTextSize(mDefaultTextSize);
					break;
				}
			}
		
		};
	}
	
	private void initView(){
		mEtAuth = (EditText)findViewById(R.id.auth_et);
		mEtPwd = (EditText)findViewById(R.id.new_pwd_et);
		mEtPwdReput = (EditText)findViewById(R.id.re_input_et);
		mEtInvite = (EditText)findViewById(R.id.invite_code);
		mTvReget = (TextView)findViewById(R.id.reget_tv);
		mImReg = (TextView)findViewById(R.id.register);
		mCbUsage = (CheckBox)findViewById(R.id.check);
		mCheckText = (TextView)findViewById(R.id.check_txt);
		mEtAuth.setOnClickListener(this);
		mEtPwd.setOnClickListener(this);
		mEtPwdReput.setOnClickListener(this);
		mEtInvite.setOnClickListener(this);
		mTvReget.setOnClickListener(this);
		mImReg.setOnClickListener(this);
		mCheckText.setOnClickListener(this);
		mTvReget.setTag(getAuth);
		// getTextSize returns pixels, while setTextSize(float) takes sp, so the value is converted
		// once here.
		mDefaultTextSize = ScreenAdapterUtil.px2sp(this, mTvReget.getTextSize());
		mChangeTextSize = mDefaultTextSize - 4;
		// The previous screen's success path has just requested a code, so the label starts locked
		// and counting.
		CountDown(mTvReget);
		setCheckBoxText();
	}
	private void setCheckBoxText(){
		
		 String title = getResources().getString(R.string.use_item);
		 Spannable WordtoSpan = new SpannableString(title);        
		 // start is the index just after 《 and end the index of 》, so only the title between the
		 // brackets turns red. The string must contain both brackets in that order, or setSpan
		 // receives an invalid range.
		 int start = title.indexOf("《") + 1;
		 int end = title.indexOf("》");
		 WordtoSpan.setSpan(new ForegroundColorSpan(Color.RED),start, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		 mCheckText.setText(WordtoSpan);
	}
	
	
	private void CountDown(final TextView tv) {
		mCountDown = 60;
		// While the tag is isWaiting, onClick ignores taps until onFinish or resetTv sets it back
		// to getAuth.
		tv.setTag(isWaiting);
	
		timer = new CountDownTimer(rangeTime, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				Log.d("RegisterStepOneActivity", "timer onTick called!!!!!11111");
				
				// The label is derived from rangeTime, not millisUntilFinished. For example, the
				// first tick takes 60000 to 59000 and shows "59s".
				rangeTime = rangeTime - 1000;
				int mill = (int) (rangeTime / 1000);
				String countdwon =getString(R.string.reget_auth) + "(" +  mill + "s" + ")";
				tv.setText(countdwon);
				tv.setTextColor(getResources().getColor(R.color.register_hint_color));
				tv.setTextSize(mChangeTextSize);
				if (rangeTime < 0) {
					onFinish();
				}
			}

			@Override
			public void onFinish() {
				// Restores the full 60 seconds so the next CountDown starts from the top.
				rangeTime = 60 * 1000;
				tv.setTag(getAuth);
				tv.setText(getString(R.string.reget_auth));
				tv.setTextColor(getResources().getColor(R.color.black));
				tv.setTextSize(mDefaultTextSize);
			}
		}.start();
	}

	private void resetTv(TextView tv) {
		// Stops further ticks before the label is restored by hand.
		timer.cancel();

		// 计时器被重置，需要重新设置tag和文字样式
		tv.setTag(getAuth);
		tv.setText(getString(R.string.reget_auth));
		tv.setTextColor(getResources().getColor(R.color.black));
		tv.setTextSize(mDefaultTextSize);
		tv.setClickable(true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// timer is assigned in initView, so it exists here; cancelling it stops ticks from
		// touching the views after destroy.
		timer.cancel();
	}

	public  void creatKnowLedgeDialog(String url,int title) {
		// The dialog is created lazily, once, and reused. A URL and title are loaded only when it
		// is not already showing.
		if (mKonwledgeDialog == null) {
			mKonwledgeDialog = new KonwledgeDialog(this,R.style.myDialog);
		}
		if (mKonwledgeDialog != null && !mKonwledgeDialog.isShowing()) {
			mKonwledgeDialog.show();
			mKonwledgeDialog.loadUrl(url);
			mKonwledgeDialog.setTitle(title);
		}
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.auth_et:
				break;
			case R.id.new_pwd_et:
				break;
			case R.id.re_input_et:
				break;
			case R.id.invite_code:
				break;
			case R.id.reget_tv:
				// A number equal to the empty string only shows a toast. Otherwise a request is
				// sent only when the tag is getAuth; the tag is then locked and a new timer
				// replaces the field.
				if("".equals(mUserPhone)){
					makeToast(getResources().getString(R.string.reg_no_phone));
					
				}else if ((Integer)view.getTag() == getAuth) {
					callServer(mUserPhone);
					view.setTag(isWaiting);
					CountDown((TextView) view);
				}
				break;
			case R.id.register:
				String auth = mEtAuth.getEditableText().toString();
				String pwd = mEtPwd.getEditableText().toString();
				String reput_pwd = mEtPwdReput.getEditableText().toString();
				String invite_code = mEtInvite.getEditableText().toString();
				
				// && short-circuits, so only the first failing check shows its toast: blank
				// fields, then password match, then the agreement box. The invite code may be
				// empty.
				if((CheckIfBlankExist(auth,pwd,reput_pwd,invite_code))&&(CheckPassword(pwd,reput_pwd))&&(CheckTickedCheckBox())){
					showProgressDialog();
					callServerToRegister(invite_code,auth,pwd);
				}
				break;
			case R.id.check_txt:
				creatKnowLedgeDialog("file:///android_asset/user-agreement.html", R.string.knowledge_title);
				break;
		}
	}
	private void showProgressDialog(){
		// A new dialog is built on each call, and dismissProgressDialog acts only on the most
		// recent one.
		dialog = CustomProgressDialog.createDialog(this);
		dialog.show();
	}

	private void dismissProgressDialog(){
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	
	}

	private void callServerToRegister(final String invite_code,final String auth_code,final String password){
		ServerRequest.userRegister(new ResponseListener<BaseEntity>() {
		
			@Override
			public void onSuccess(BaseEntity response) {
				dismissProgressDialog();
				
				// Only STATUS_OK moves on to login. Any other status just closes the dialog.
				if(response.getApi_status() == JsonAuthRequest.STATUS_OK){
					Intent intent = new Intent();
					intent.putExtra("mobile", mUserPhone);
					intent.putExtra("password", password);
					// Clears the task and hands the login screen the mobile and password extras.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.setClass(RegisterStepTwoActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				}
			}

			@Override
			public void onError(final com.fenvanor.redpacket.network.Error error) {
				dismissProgressDialog();
			
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if ("".equals(error.errorDescription)) {
							makeToast(R.string.fail_register);
						} else {
							makeToast(error.errorDescription);
						}
					}
				});
			}
		}, BaseEntity.class,mUserPhone,auth_code, password, invite_code);
	
	}
	/**
	 * Returns true only when the code and both password fields are non-empty. The first empty
	 * field shows its toast, and both password fields share reg_no_pwd.
	 */
	private boolean CheckIfBlankExist(String auth,String password,String passwordTwo,String invite){
		boolean ValidationResult = false;
		if("".equals(auth)){
			ValidationResult = false;
			makeToast(getResources().getString(R.string.reg_no_auth));
		}else if("".equals(password)){
			ValidationResult = false;
			makeToast(getResources().getString(R.string.reg_no_pwd));			
		}else if("".equals(passwordTwo)){
			ValidationResult = false;
			makeToast(getResources().getString(R.string.reg_no_pwd));
		}else{
			ValidationResult = true;
		}	
		
		return ValidationResult;
	}
	private boolean CheckPassword(String password,String passwordTwo){
		boolean ValidationResult = true;
		// Exact, case-sensitive comparison, so "Abc" and "abc" do not match.
		if(!password.equals(passwordTwo)){
			ValidationResult = false;
			makeToast(getResources().getString(R.string.password_not_match));
		}
		
		return ValidationResult;
	}
	
	private boolean CheckTickedCheckBox(){
		boolean ValidationResult = true;
		
		if(!mCbUsage.isChecked()){
			ValidationResult = false;
			makeToast(getResources().getString(R.string.checkbox_uncheck));
		}
		
		return ValidationResult;
	}
	private void makeToast(int Rid) {
		// Resolves the resource id to text before showing it.
		Toast.makeText(this, this.getResources().getString(Rid), Toast.LENGTH_SHORT).show();
	}
	
	private void makeToast(String info) {
		Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
	}
	
	private void callServer(String phonenumber) {
		// Unlike step one, this request carries no type argument.
		ServerRequest.getAuth(new ResponseListener<SendTokenEntity>() {
			@Override
			public void onSuccess(SendTokenEntity response) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Success only shows a toast, because onClick has already started the
						// countdown.
						makeToast(R.string.aleady_sent_auth);
					}
				});
			}

			@Override
			public void onError(final com.fenvanor.redpacket.network.Error error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if ("".equals(error.errorDescription)) {
							makeToast(R.string.fail_register);
						} else {
							makeToast(error.errorDescription);
						}
					}
				});
			}
		}, SendTokenEntity.class, phonenumber);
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
