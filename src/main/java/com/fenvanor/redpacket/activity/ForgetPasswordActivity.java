/*
 * Lets a user whose phone number comes in the intent set a new password with an SMS code. The
 * send-code button asks the server for a code and starts a 60-second countdown, and the confirm
 * button checks the three fields and then submits the change. The button's tag holds its state:
 * getAuth means a code may be requested, isWaiting means a request is running. onFinish and
 * resetTv put the tag back to getAuth. The intent's type extra picks the outcome: 0 returns to
 * login with the new credentials, any other value applies an input-method theme and just finishes
 * with a toast.
 */
package com.fenvanor.redpacket.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import com.umeng.analytics.MobclickAgent;

/**
 * 描述：设置新密码
 */
public class ForgetPasswordActivity extends Activity implements View.OnClickListener {

    private EditText mEtAuth;// 获取验证码
    private EditText mEtPwd;// 输入密码
    private EditText mEtPwdReput;// 密码再次输入
    private TextView mTvReget;
    private CustomProgressDialog dialog;// 请求等待框
    private CountDownTimer timer;// 设置计时器
    /**
     * Tag values for the send-code button: getAuth (2) lets a click request a code, isWaiting (1)
     * marks a request already sent.
     */
    private static int getAuth = 2;// 获取验证码
    private static int isWaiting = 1;// 正在等待验证码
    private Handler mUIHandler;// 设置handle调用ui线程
    /**
     * Message codes that mUIHandler switches on; COUNTDOWN expects an Integer of seconds in
     * msg.obj.
     */
    private static final int COUNTDOWN = 0x3;// 倒计时
    private static final int INIT = 0x4;// 初始化数值
    /**
     * Static, so it is shared by every instance of this activity; each onCreate overwrites it from
     * the intent.
     */
    private static String mUserPhone;
    private TextView mImConfirm;
    private TextView mTvUserPhone;
    /**
     * Both sizes are in sp for setTextSize(float); the smaller size is used while the countdown
     * text, which is longer, is shown.
     */
    private float mDefaultTextSize;
    private float mChangeTextSize;
    private int mCountDown;
    private final String pageName = "ForgetPasswordActivity";
    /**
     * 0 means the flow that ends at LoginActivity; any other value is the themed variant that only
     * finishes.
     */
    int showType = 0;

    /**
     * Remaining countdown time in milliseconds, kept by hand rather than read from the timer;
     * onTick subtracts 1000 and onFinish or resetTv restore 60000.
     */
    private long rangeTime = 60000;

    /**
     * 提示信息ID
     */
    int mes = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null if the caller sent no number; onClick then refuses to request a code.
        mUserPhone = getIntent().getStringExtra("user_phonenumber");
        showType = getIntent().getIntExtra("type", 0);

        // setTheme has to come before setContentView so the inflated layout uses the theme.
        if (showType != 0) {
            setTheme(android.R.style.Theme_Holo_InputMethod);
        }
        setContentView(R.layout.forget_password);
        initView();

        // A null number is replaced by an empty argument so the formatted text never shows the
        // word null.
        if (mUserPhone != null && !mUserPhone.equals("")) {
            mTvUserPhone.setText(getString(R.string.forget_already_sent, mUserPhone));
        } else {
            mTvUserPhone.setText(getString(R.string.forget_already_sent, ""));
        }
        // Created on the main thread, so handleMessage runs there and may touch views.
        mUIHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case COUNTDOWN:
                        int time = (Integer) msg.obj;
                        mTvReget.setText(getString(R.string.reget_auth) + "(" + time + "s" + ")");
                        mTvReget.setTextSize(mChangeTextSize);
                        break;
                    case INIT:
                        mTvReget.setTag(getAuth);
                        mTvReget.setTextSize(mDefaultTextSize);
                        break;
                }
            }
        };
    }

    private void initView() {
        mEtAuth = (EditText) findViewById(R.id.auth_et);
        mEtPwd = (EditText) findViewById(R.id.new_pwd_et);
        mEtPwdReput = (EditText) findViewById(R.id.re_input_et);
        mTvReget = (TextView) findViewById(R.id.reget_tv);
        mImConfirm = (TextView) findViewById(R.id.register);
        mTvUserPhone = (TextView) findViewById(R.id.tv_userphone);

        mEtAuth.setOnClickListener(this);
        mEtPwd.setOnClickListener(this);
        mEtPwdReput.setOnClickListener(this);
        mTvReget.setOnClickListener(this);
        mImConfirm.setOnClickListener(this);

        // getTextSize reports pixels, so it is turned into sp; for example 16 sp gives 12 sp as
        // the countdown size.
        mDefaultTextSize = ScreenAdapterUtil.px2sp(this, mTvReget.getTextSize());
        mChangeTextSize = mDefaultTextSize - 4;
        // The countdown starts as soon as the screen opens. The tag is getAuth, but each onTick
        // sets the button unclickable until onFinish runs.
        CountDown(mTvReget);
        mTvReget.setTag(getAuth);
    }

    /**
     * Builds a new CountDownTimer on each call and keeps it in timer so resetTv and onDestroy can
     * cancel it. Ticks come every 1000 ms over rangeTime, and the shown seconds come from
     * rangeTime after the subtraction: 60000 becomes 59000, shown as 59s.
     */
    private void CountDown(final TextView tv) {

        mCountDown = 60;
        timer = new CountDownTimer(rangeTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.d("RegisterStepOneActivity", "timer onTick called!!!!!11111");

                rangeTime -= 1000;
                tv.setClickable(false);

                int seconds = (int) (rangeTime / 1000);
                tv.setText(getString(R.string.reget_auth) + "(" + seconds + "s" + ")");
                tv.setTextColor(getResources().getColor(R.color.register_hint_color));
                tv.setTextSize(mChangeTextSize);
                // If rangeTime goes below zero before the timer ends, the reset in onFinish is
                // applied from here.
                if (rangeTime < 0) {
                    this.onFinish();
                }
            }

            @Override
            public void onFinish() {
                // Restoring 60000 makes the next CountDown call run a full minute again.
                rangeTime = 60000;
                tv.setTag(getAuth);
                tv.setText(getString(R.string.reget_auth));
                tv.setTextColor(getResources().getColor(R.color.black));
                tv.setTextSize(mDefaultTextSize);
                tv.setClickable(true);
            }
        };
        timer.start();
    }

    /**
     * Stops the running countdown and restores the same idle state as onFinish; used when the code
     * request fails, so the user can retry at once.
     */
    private void resetTv(final TextView tv) {
        timer.cancel();
        rangeTime = 60000;
        tv.setTag(getAuth);
        tv.setText(getString(R.string.reget_auth));
        tv.setTextColor(getResources().getColor(R.color.black));
        tv.setTextSize(mDefaultTextSize);
        tv.setClickable(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer is set in initView, but the check keeps teardown working if creation stopped
        // early.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reget_tv:
                if (TextUtils.isEmpty(mUserPhone)) {
                    makeToast(getResources().getString(R.string.reg_no_phone));
                } else {
                    // Only a button in the getAuth state sends a request. The tag becomes
                    // isWaiting at once, so further clicks during the request do nothing until
                    // onFinish or resetTv restores it.
                    if (((Integer) v.getTag()) == getAuth) {
                        callServer(mUserPhone);
                        v.setTag(isWaiting);
                        CountDown((TextView) v);

                    }
                }
                break;
            case R.id.register:
                // invite stays empty; it is passed along but never checked by CheckIfBlankExist.
                String auth, pwd, reput, invite = "";
                auth = mEtAuth.getEditableText().toString();// 验证码
                pwd = mEtPwd.getEditableText().toString();// 密码
                reput = mEtPwdReput.getEditableText().toString();// 再次输入密码

                // Because of &&, the passwords are compared only when no field is empty, so at
                // most one warning toast appears.
                if (CheckIfBlankExist(auth, pwd, reput, invite) && CheckPassword(pwd, reput)) {

                    // Either server callback dismisses this dialog.
                    showProgressDialog();
                    callServerToGetPwd(invite, auth, pwd);

                }
                break;
        }
    }

    /**
     * Each call creates a new dialog and replaces the reference, so dismissProgressDialog only
     * reaches the latest one.
     */
    private void showProgressDialog() {
        dialog = CustomProgressDialog.createDialog(this);
        dialog.show();
    }

    private void dismissProgressDialog() {
        // Does nothing when no dialog was created or it is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Helper Function
     */

    private boolean CheckIfBlankExist(String auth, String pwd, String pwdTwo, String invite) {
        // Checks in order: code, password, repeated password. The first empty one shows its toast
        // and makes the method return false. Only an exact empty string counts, so spaces pass,
        // and both password fields share one message.
        boolean blankStatus = false;
        if ("".equals(auth))
            makeToast(getResources().getString(R.string.reg_no_auth));
        else if ("".equals(pwd))
            makeToast(getResources().getString(R.string.reg_no_pwd));
        else if ("".equals(pwdTwo))
            makeToast(getResources().getString(R.string.reg_no_pwd));
        else
            blankStatus = true;
        return blankStatus;
    }

    private boolean CheckPassword(String pwd, String pwdTwo) {
        boolean passwordStatus = false;
        // A plain case-sensitive comparison; "abc" and "ABC" count as different.
        if (!pwd.equals(pwdTwo))
            makeToast(getResources().getString(R.string.password_not_match));
        else passwordStatus = true;
        return passwordStatus;
    }

    /**
     * Overloads: this one shows text as given, the next resolves a string resource id first.
     */
    private void makeToast(String prompt) {
        Toast.makeText(this, prompt, Toast.LENGTH_SHORT).show();
    }

    private void makeToast(int prompt) {
        Toast.makeText(this, getResources().getString(prompt), Toast.LENGTH_SHORT).show();
    }

    /**
     * 调用请求接口发送手机号请求验证码
     *
     * @param phonenumber 手机号
     */
    private void callServer(final String phonenumber) {
        // Requests a code for the phone number. Success only confirms with a toast. Failure shows
        // the server's description, or a generic text when it is empty, and stops the countdown.
        ServerRequest.getAuth(new ResponseListener<SendTokenEntity>() {
            @Override
            public void onSuccess(SendTokenEntity response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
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

                            makeToast(R.string.fail_get_auth);
                        } else {
                            makeToast(error.errorDescription);
                        }
                        resetTv(mTvReget);
                    }
                });
            }
        }, SendTokenEntity.class, phonenumber);
    }

    /**
     * 完成最后一步重新设置密码
     *
     * @param invite_code  邀请码
     * @param auth_code    短信验证码
     * @param password     修改的新密码
     */
    private void callServerToGetPwd(final String invite_code, String auth_code, final String password) {
        // Sends the phone number from the intent, the new password, the SMS code and the constant
        // 1.
        ServerRequest.modifyPassword(new ResponseListener<BaseEntity>() {
            @Override
            public void onSuccess(final BaseEntity response) {
                dismissProgressDialog();
                // With showType 0, success goes back to login carrying the phone number and the
                // new password. The new-task and clear-task flags remove this screen and
                // everything under it from the back stack. A refused change is shown as onError
                // shows it.
                if (showType == 0 && response.getApi_status() != JsonAuthRequest.STATUS_OK) {
                    // dismissProgressDialog runs again inside onError, which is harmless because
                    // it checks isShowing.
                    onError(new com.fenvanor.redpacket.network.Error(response.getApi_status()));
                } else if (showType == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("mobile", mUserPhone);
                    intent.putExtra("password", password);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setClass(ForgetPasswordActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // The themed variant finishes in both cases; only the toast text depends on
                    // the status.
                    if (response.getApi_status() == JsonAuthRequest.STATUS_OK) {
                        mes = R.string.modify_success;
                    } else {
                        mes = R.string.modify_faile;
                    }

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The toast still has the activity as its context, so it shows after
                            // finish.
                            finish();
                            makeToast(getString(mes));
                        }
                    });
                }
            }

            @Override
            public void onError(com.fenvanor.redpacket.network.Error error) {
                // Every failure gets the same generic toast; the error's description is not shown.
                dismissProgressDialog();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        makeToast(getString(R.string.modify_faile));
                    }
                });
            }
        }, BaseEntity.class, mUserPhone, password, auth_code, 1);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking is paired: started here and ended in onPause.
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
