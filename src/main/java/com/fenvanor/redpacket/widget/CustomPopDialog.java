/*
 * Wraps an AlertDialog that shows a view built by the caller, centred and not closed by touches
 * outside it. The dialog is shown in the constructor. setContentView runs after show() so the
 * custom view replaces the AlertDialog's own layout. setInitViewListener runs the new listener on
 * the view at once, and isShow reports false when no dialog exists.
 */
package com.fenvanor.redpacket.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

public class CustomPopDialog {

	private Context mContext;
	private Dialog dialog;
	private initViewListener mListener;
	private View mView;

	public CustomPopDialog(Context context, View v) {
		mContext = context;
		mView = v;
		if (mListener != null) {
			mListener.initView(v);
		}
		initDialog(v);
	}

	private void initDialog(View view) {
		dialog = new AlertDialog.Builder(mContext).create();
		if (dialog != null) {
			dialog.show();
		}
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(view);
	}

	public void setInitViewListener(initViewListener listener) {
		this.mListener = listener;
		if (mListener != null) {
			mListener.initView(mView);
		}
	}

	public void showDialog() {

	}

	public boolean isShow() {
		return dialog != null ? dialog.isShowing() : false;
	}

	public interface initViewListener {
		public void initView(View view);
	}
}
