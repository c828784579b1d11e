/*
 * Wraps one CustomProgressDialog for an activity; it is created on the first show and reused
 * afterwards with a new message and cancel setting. Calls made from a thread not named main are
 * posted to the activity's UI thread.
 */
package com.fenvanor.redpacket.widget;

import android.app.Activity;

public class Notice {
	
	private Activity mActivity;

	private CustomProgressDialog mProgressDialog;

	public Notice(Activity activity) {
		mActivity = activity;
	}

	/**
	 * show wait dialog
	 * 
	 * @param text
	 */
	public void showWaitDialog(String text) {
		if ("main".equals(Thread.currentThread().getName())) {
			showWaitDialog(text, true);
		} else {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showWaitDialog(text, true);
				}
			});
		}
	}

	/**
	 * show wait dialog
	 * 
	 * @param text
	 * @param isCancelable
	 */
	public void showWaitDialog(String text, boolean isCancelable) {
		// Outside touches are turned off only when the dialog is first created; later calls change
		// just the message and the cancelable flag.
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgressDialog.createDialog(mActivity);
			mProgressDialog.setMessage(text);
			mProgressDialog.setCancelable(isCancelable);
			mProgressDialog.setCanceledOnTouchOutside(false);
		} else {
			mProgressDialog.setMessage(text);
			mProgressDialog.setCancelable(isCancelable);
		}
		mProgressDialog.show();
	}

	/**
	 * dismiss wait dialog
	 */
	public void dismissDialog() {
		if ("main".equals(Thread.currentThread().getName())) {
			// Skips dismissing when the activity is finishing, the dialog was never created or it
			// is already hidden.
			if (mActivity != null && mActivity.isFinishing() == false && mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		} else {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mActivity != null && mActivity.isFinishing() == false && mProgressDialog != null
							&& mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
			});
		}
	}

}
