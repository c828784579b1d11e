/*
 * A base activity that offers a progress dialog and toast helpers, plus a handler that turns
 * feedback and password-change result codes into toasts. Subclasses send Messages to mHandler with
 * one of the constants below as what.
 */
package com.fenvanor.redpacket.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.network.BoyaaHandler;
import com.fenvanor.redpacket.widget.CustomProgressDialog;

public class BaseActivity extends Activity {
	public static final int FEEDBACK_SUCCESS = 10001;
	public static final int FEEDBACK_FAILE = 10002;
	public static final int MODIFY_PWD_SUCESS = 10003;
	public static final int MODIFY_PWD_FIALE = 10004;
	private CustomProgressDialog dialog;

	public void showProgressDialog() {
		// Each call creates a new dialog and replaces the reference, so only the latest dialog can
		// be dismissed.
		dialog = CustomProgressDialog.createDialog(this);
		dialog.show();
	}

	public void dismissProgressDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	Handler mHandler = new BoyaaHandler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				makeToast(R.string.network_unavailable);
				break;
			case FEEDBACK_SUCCESS:
				makeToast(R.string.feedback_success);
				// After a successful feedback submission, the toast is shown and the screen
				// closes.
				finish();
				break;
			case FEEDBACK_FAILE:
				makeToast(R.string.feedback_faile);
				break;
			case MODIFY_PWD_SUCESS:
				makeToast(R.string.modify_success);
				break;
			case MODIFY_PWD_FIALE:
				// msg.obj must be an Integer or null. With null, no toast is shown; codes other
				// than the two listed get the generic failure text.
				Integer errorCode = (Integer) msg.obj;
				if (errorCode != null)
					if (errorCode == 100200) {
						makeToast(R.string.change_pwd_error);
					} else if (errorCode == 100210) {
						makeToast(R.string.passwords_same);
					} else
						makeToast(R.string.modify_faile);
				break;
			}
		}
	};

	public void makeToast(int stringID) {
		Toast.makeText(this, stringID, Toast.LENGTH_SHORT).show();
	}

	public void makeToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
