/*
 * Runs an exchange form. It shows an AlertDialog around a view the caller supplies, reads an
 * account and a password, validates them, and sends an exchange request whose endpoint depends on
 * the AutionEntity type. The network callbacks only set balance or serverError and post a message
 * code to mHandler, which makes the screen changes. On success it closes the form, notifies the
 * ExchangeResultListener, opens a success popup and passes the new balance to MainActivity, so the
 * Activity given must be a MainActivity. On failure it opens an error popup; other codes write
 * error text. The handler then dismisses the loading dialog.
 */
package com.fenvanor.redpacket.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.activity.ForgetPasswordActivity;
import com.fenvanor.redpacket.activity.MainActivity;
import com.fenvanor.redpacket.entity.AutionEntity;
import com.fenvanor.redpacket.entity.BaseEntity;
import com.fenvanor.redpacket.entity.ExChangeSuccessEntityWrapper;
import com.fenvanor.redpacket.entity.GameAutionEntity;
import com.fenvanor.redpacket.entity.SendTokenEntity;
import com.fenvanor.redpacket.entity.UserEntity;
import com.fenvanor.redpacket.network.BoyaaHandler;
import com.fenvanor.redpacket.network.ResponseListener;
import com.fenvanor.redpacket.network.request.JsonAuthRequest;
import com.fenvanor.redpacket.network.request.ServerRequest;
import com.fenvanor.redpacket.utils.CheckValidity;
import com.fenvanor.redpacket.utils.NetworkUtil;

public class ExchangeDialog implements android.view.View.OnClickListener {
	/**
	 * Return codes of checkPhoneOrPwd; 0 means the input passed every check.
	 */
	private static final int ERROR_PHONE_EMPTY = 1;
	private static final int ERROR_PWD = 2;
	private static final int ERROR_PHONE = 3;
	/**
	 * The message from the last failed response or network error, shown by the EXCHANGE_ERROR
	 * case.
	 */
	String serverError;
	/**
	 * Message codes for mHandler; 101 is a separate no-network code posted from onClick.
	 */
	public static final int EXCHANGE_SUCCESS = 100;
	public static final int EXCHANGE_FAILE = 200;
	public static final int EXCHANGE_ERROR = 300;
	private Activity mContext;
	private Dialog dialog;
	ClearEditText edPhone;
	ClearEditText edPassword;
	TextView tvError;
	AutionEntity mAutionEntity;
	TextView tvForgetPwd;
	TextView tvDownloadGame;
	Button mBtnConfirm;
	CustomPopDialog dialogCustomPopDialog;
	CustomPopDialog dialogError;
	private CustomProgressDialog loadingDialog;
	private ExchangeResultListener mExchangeResultListener;
	TextView mtitle;
	/**
	 * The balance from a successful exchange, shown and passed on by the EXCHANGE_SUCCESS case.
	 */
	String balance;
	Handler mHandler = new BoyaaHandler() {
		
		@Override
		public void handleMessage(Message msg) {
			// Each case handles a code posted from onClick or from a network callback, so the form
			// and popups are changed here rather than inside the callbacks.
			switch (msg.what) {
			case EXCHANGE_SUCCESS:
				if(dialog!=null){
					dialog.dismiss();
				}
				// The listener is called without a null check, so setOnExchangeListenr must have
				// been called before a success arrives.
				mExchangeResultListener.getResult();
				View contentView = mContext.getLayoutInflater().inflate(R.layout.exchange_success_dialog, null);
				// If a success popup from an earlier exchange is still open, nothing new is shown,
				// and the return also skips dismissProgressDialog at the end.
				if(dialogCustomPopDialog!=null&&dialogCustomPopDialog.isShow()){return;}
				dialogCustomPopDialog = new CustomPopDialog(mContext,
						contentView);
				dialogCustomPopDialog.showDialog();
				TextView tvPhone= (TextView) contentView.findViewById(R.id.tv_exchange_phone);
				TextView tvBalance= (TextView) contentView.findViewById(R.id.tv_exchange_balance);
				// The account shown is read again from the input field when the message is
				// handled.
				tvPhone.setText(edPhone.getText().toString().trim());
				tvBalance.setText(mContext.getString(R.string.red_item, balance));
				((MainActivity)mContext).setAllMoney(balance);
				break;
			case ExchangeDialog.EXCHANGE_FAILE:
				if(dialog!=null){
					dialog.dismiss();
				}
				View contentErrorView = mContext.getLayoutInflater().inflate(
						R.layout.exchange_faile_dialog, null);
				// Like the success case, an open error popup causes an early return before the
				// loading dialog is dismissed.
				if(dialogError!=null&&dialogError.isShow()){return;}
				dialogError = new CustomPopDialog(mContext, contentErrorView);
				dialogError.showDialog();
				break;
			case ExchangeDialog.EXCHANGE_ERROR:
				tvError.setText(serverError);
				break;
			case 101:
				tvError.setText(R.string.network_unavailable);
				break;
			default:
				break;
			}
			dismissProgressDialog();
		};
	};
	

	public ExchangeDialog(Activity context, View v,
			AutionEntity autionEntity) {
		mContext = context;
		mAutionEntity = autionEntity;
		initDialog(v);
	}

	public void showProgressDialog() {
		// A new loading dialog is created on every call, and loadingDialog keeps only the latest
		// one for dismissProgressDialog.
		loadingDialog = CustomProgressDialog.createDialog(mContext);
		loadingDialog.show();
	}

	public void dismissProgressDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	private void initDialog(View contentView) {
		dialog = new AlertDialog.Builder(mContext).create();
		if (dialog != null) {
			dialog.show();
		}
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the input fields inside
		// the AlertDialog; setContentView follows show() so the supplied view replaces the default
		// layout.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setGravity(Gravity.CENTER);
		dialog.setContentView(contentView);
		mtitle = (TextView) contentView
				.findViewById(R.id.tv_exchange_dialog_title);
		edPhone = (ClearEditText) contentView
				.findViewById(R.id.ed_dialog_exchange_phone);
		edPhone.setDrawbleType(0);
		edPassword = (ClearEditText) contentView
				.findViewById(R.id.ed_dialog_exchange_password);
		edPassword.setDrawbleType(1);
		tvError = (TextView) contentView.findViewById(R.id.tv_error_exchange);
		tvForgetPwd = (TextView) contentView.findViewById(R.id.tv_forget_pwd);
		tvDownloadGame = (TextView) contentView
				.findViewById(R.id.tv_download_game);
		mBtnConfirm = (Button) contentView
				.findViewById(R.id.btn_confim_exchange);
		// 1: phone credit, 2: QB, 3: game currency
		switch (mAutionEntity.getType()) {
		// Type 1 input is also checked as a mobile number in checkPhoneOrPwd. Any type other than
		// 1 to 3 keeps the layout's own hint, input type and link visibility.
		case 1:
			edPhone.setHint(R.string.exchange_input_phone);
			edPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
			tvDownloadGame.setVisibility(View.GONE);
			break;
		case 2:
			edPhone.setHint(R.string.exchange_input_qq);
			edPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
			tvDownloadGame.setVisibility(View.GONE);
			break;
		case 3:
			edPhone.setHint(R.string.exchange_input_gameid);
			edPhone.setInputType(InputType.TYPE_CLASS_TEXT);
			tvDownloadGame.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		mBtnConfirm.setOnClickListener(this);
		tvForgetPwd.setOnClickListener(this);
		tvDownloadGame.setOnClickListener(this);

	}

	public void showDialog() {
	}

	public void setTitle(String title) {
		mtitle.setText(title);
	}

	public boolean isShow() {
		return dialog != null ? dialog.isShowing() : false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_forget_pwd:
			String phoneNum = UserEntity.getUserEntity().getPhone();// 先取有没有已注册的账号，
			if (phoneNum != null && !phoneNum.equals("")) {// 有，则直接发短信
															// 跳转到忘记密码页面
				callServer(phoneNum);
				// The forgot-password screen opens without waiting for the SMS result and receives
				// type 1 and the stored number as extras; with no stored number, the tap does
				// nothing.
				Intent intent = new Intent();
				intent.setClass(mContext, ForgetPasswordActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("user_phonenumber", phoneNum);
				mContext.startActivity(intent);
			}
			break;
		case R.id.btn_confim_exchange:
			String phone = edPhone.getText().toString().trim();
			String password = edPassword.getText().toString().trim();
			String id = mAutionEntity.getId();
			int state = checkPhoneOrPwd(phone, password);
			if (state == ERROR_PHONE_EMPTY) {
				tvError.setText(R.string.input_account);
			} else if (state == ERROR_PWD) {
				tvError.setText(R.string.reg_no_pwd);
			} else if (state == ERROR_PHONE){
				tvError.setText(R.string.mobile_format_err);
			}else{
				// With no network, only code 101 is posted: no request is sent and no loading
				// dialog is shown.
				if(!NetworkUtil.isNetworkAvailable()){
					mHandler.sendEmptyMessage(101);
					break;
				}
				showProgressDialog();
				// For a type outside 1 to 3, the request is still sent, with this empty method.
				String exchangeMethod = "";
				if(mAutionEntity.getType()==1){
					exchangeMethod = "exchange/exchange-calls";
				}else if(mAutionEntity.getType()==2){
					exchangeMethod = "exchange/exchange-qb";
				}else if(mAutionEntity.getType()==3){
					exchangeMethod = "exchange/exchange-gb";
				}
				ServerRequest.getExchangeToCall(exchangeMethod,
						new ResponseListener<BaseEntity>() {
							@Override
							public void onSuccess(BaseEntity response) {
								// A non-OK status carries its text in getMsg. An OK response is
								// cast to ExChangeSuccessEntityWrapper, the response class passed
								// below.
								if (response.getApi_status()==JsonAuthRequest.STATUS_OK) {
									ExChangeSuccessEntityWrapper changeSuccessEntityWrapper=(ExChangeSuccessEntityWrapper) response;
									balance=changeSuccessEntityWrapper.getBalance();
									mHandler.sendEmptyMessage(EXCHANGE_SUCCESS);
								} else {
									mHandler.sendEmptyMessage(EXCHANGE_ERROR);
									serverError=response.getMsg();
								}

							}
							@Override
							public void onError(com.fenvanor.redpacket.network.Error error) {
								serverError=error.getErrorDescription();
								mHandler.sendEmptyMessage(EXCHANGE_ERROR);
							}
						}, ExChangeSuccessEntityWrapper.class, phone, id, password);
			}
			break;
		case R.id.tv_download_game:
			// Only a GameAutionEntity carries an APK URL; it is opened with an ACTION_VIEW intent
			// for the system to route.
			if (mAutionEntity instanceof GameAutionEntity) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri
						.parse(((GameAutionEntity) mAutionEntity).getApk_url());
				intent.setData(content_url);
				mContext.startActivity(intent);
			}
			break;
		}
	}

	/**
	 * The checks stop at the first problem, in order: empty account, then mobile format (type 1
	 * only), then empty password. For example, a type 1 account that fails
	 * CheckValidity.checkMobile together with an empty password returns ERROR_PHONE, not
	 * ERROR_PWD.
	 */
	public int checkPhoneOrPwd(String phone, String password) {
		int state = 0;
		if (phone.equals("")) {
			state = ERROR_PHONE_EMPTY;
		} else if (mAutionEntity.getType()==1&&!CheckValidity.checkMobile(phone)) {
			state = ERROR_PHONE;
		} else if (password.equals("")) {
			state = ERROR_PWD;
		}

		return state;
	}

	// 当有账号存在时，发短信给已有的账号发验证码
	private void callServer(String phonenumber) {
		// Both callbacks are empty, so the result of the send is neither shown nor reported.
		ServerRequest.getAuth(new ResponseListener<SendTokenEntity>() {

			@Override
			public void onSuccess(SendTokenEntity response) {
			}

			@Override
			public void onError(com.fenvanor.redpacket.network.Error error) {
			}
		}, SendTokenEntity.class, phonenumber);
	}

	public void setOnExchangeListenr(ExchangeResultListener exchangeResultListener){
		this.mExchangeResultListener=exchangeResultListener;
	}
	
	public interface ExchangeResultListener{
		public void getResult();
	}
}
