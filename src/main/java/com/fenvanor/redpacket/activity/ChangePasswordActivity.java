/*
 * Lets the signed-in user change their password. The three inputs are trimmed and checked locally,
 * and the first rule that fails is shown as an error text. Only a valid form with a network
 * connection reaches the server. The request runs behind a progress dialog, and its outcome goes
 * as a message to the handler inherited from the base activity; the screen closes itself on
 * success. Analytics page tracking starts on resume and stops on pause.
 */
package com.fenvanor.redpacket.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.entity.BaseEntity;
import com.fenvanor.redpacket.entity.UserEntity;
import com.fenvanor.redpacket.network.ResponseListener;
import com.fenvanor.redpacket.network.request.JsonAuthRequest;
import com.fenvanor.redpacket.network.request.ServerRequest;
import com.fenvanor.redpacket.utils.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {
    private final String pageName = "ChangePasswordActivity";
    private Button mBtnConfirmModify;
    private TextView mTvAccountTitle;
    private ImageView mIvBack;
    private EditText mEtOldPassword;
    private EditText mEtNewPassword;
    private EditText mEtNewConfirmPassword;
    private TextView mTvError;
    /**
     * Result codes of checkPassword. The value 0 means every rule passed, so any value not listed
     * here falls through to the submit branch in onClick.
     */
    private static int OLD_PASSWORD_EMPTY = 1;
    private static int NEW_PASSWORD_EMPTY = 2;
    private static int CONFIRM_PASSWORD_EMPTY = 3;
    private static int IS_NOT_SAME = 4;
    /**
     * Passed as the modify type when the old password, not an SMS code, proves the user. It shares
     * the value 0 with the all-valid state, but the two are never compared.
     */
    private static int IS_TRUE_LOCAL = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, since findViewById looks views up in it.
        // Listeners are attached only after the views exist.
        setContentView(R.layout.activity_password);
        initView();
        setViewEvent();
        setData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_confirm_modify:
            // Trimming means input made only of spaces counts as empty, and the trimmed values are
            // the ones sent.
            String oldPassword = mEtOldPassword.getText().toString().trim();
            String newPassWord = mEtNewPassword.getText().toString().trim();
            String confirmPassword = mEtNewConfirmPassword.getText().toString().trim();
            // The phone number that identifies the account comes from the shared user entity, not
            // from the form.
            String phone = UserEntity.getUserEntity().getPhone();

            int state = checkPassword(oldPassword, newPassWord, confirmPassword);
            if (state == OLD_PASSWORD_EMPTY) {
                mTvError.setText(R.string.old_pwd_empty);
            } else if (state == NEW_PASSWORD_EMPTY) {
                mTvError.setText(R.string.new_pwd_empty);
            } else if (state == CONFIRM_PASSWORD_EMPTY) {
                mTvError.setText(R.string.confirm_pwd_empty);
            } else if (state == IS_NOT_SAME) {
                mTvError.setText(R.string.password_not_match);
            } else {
                // With no connection, the inherited handler gets code 101. The break then leaves
                // the switch before any dialog is shown or request sent.
                if (!NetworkUtil.isNetworkAvailable()) {
                    mHandler.sendEmptyMessage(101);
                    break;
                }
                showProgressDialog();
                // Clears any earlier validation error before the request goes out.
                mTvError.setText("");
                modifyPassWordByOldPwd(phone, oldPassword, newPassWord, IS_TRUE_LOCAL);
            }
            break;
        case R.id.return_arrow:
            finish();
            break;
        default:
            break;
        }
    }

    private void initView() {
        mEtOldPassword = (EditText) findViewById(R.id.ed_old_password);
        mEtNewPassword = (EditText) findViewById(R.id.ed_new_password);
        mEtNewConfirmPassword = (EditText) findViewById(R.id.ed_confirm_new_password);

        mBtnConfirmModify = (Button) findViewById(R.id.btn_confirm_modify);
        mTvAccountTitle = (TextView) findViewById(R.id.title);
        mIvBack = (ImageView) findViewById(R.id.return_arrow);
        mTvError = (TextView) findViewById(R.id.tv_modify_error);
    }

    private void setViewEvent() {
        mBtnConfirmModify.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
    }

    private void setData() {
        mTvAccountTitle.setText(R.string.modify_password);
        mTvAccountTitle.setVisibility(View.VISIBLE);
        mIvBack.setVisibility(View.VISIBLE);
    }

    /**
     * Checks the fields in a fixed order and returns the first rule that fails: old empty, new
     * empty, confirm empty, then mismatch. For example, old "a", new "", confirm "" yields 2, not
     * 3; old "a", new "x", confirm "y" yields 4; all filled and equal yields 0. The comparisons
     * are exact and case-sensitive.
     */
    public int checkPassword(String oldPassword, String newPassWord, String confirmPassword) {
        int state = 0;
        if (oldPassword.equals("")) {
            state = OLD_PASSWORD_EMPTY;
        } else if (newPassWord.equals("")) {
            state = NEW_PASSWORD_EMPTY;
        } else if (confirmPassword.equals("")) {
            state = CONFIRM_PASSWORD_EMPTY;
        } else if (!newPassWord.equals(confirmPassword)) {
            state = IS_NOT_SAME;
        }
        return state;

    }

    /**
     * 根据修改密码的类型来调接口
     * 
     * @param mobile
     * @param oldpwdOrSmsCode
     * @param newPassword
     * @param modifyType
     */
    private void modifyPassWordByOldPwd(String mobile, String oldpwdOrSmsCode, String newPassword, int modifyType) {
        // The server call receives the new password ahead of the old password or SMS code,
        // matching its parameter order. Both callbacks dismiss the progress dialog first, so it is
        // gone whichever way the reply comes.
        ServerRequest.modifyPassword(new ResponseListener<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity response) {
                dismissProgressDialog();
                // 100为成功
                if (response.getApi_status() == JsonAuthRequest.STATUS_OK) {
                    // Success is posted to the handler and then the screen closes. Any other
                    // status travels as the message obj, so the handler can choose a text for it.
                    mHandler.sendEmptyMessage(MODIFY_PWD_SUCESS);
                    finish();
                } else {
                    mHandler.obtainMessage(MODIFY_PWD_FIALE, response.getApi_status()).sendToTarget();
                }
            }

            @Override
            public void onError(com.fenvanor.redpacket.network.Error errorMessage) {
                dismissProgressDialog();
                Message message = new Message();
                // The error code travels in obj, as it does for a rejected status.
                message.obj = errorMessage.errorCode;
                message.what = MODIFY_PWD_FIALE;
                mHandler.sendMessage(message);
            }
        }, BaseEntity.class, mobile, newPassword, oldpwdOrSmsCode, modifyType);
    }

    /**
     * Paired with onPause, so the analytics page span covers the time this screen is in the
     * foreground.
     */
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
    }
}
