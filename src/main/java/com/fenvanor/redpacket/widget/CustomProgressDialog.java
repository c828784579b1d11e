/*
 * A loading dialog that createDialog builds with the loading_dialog style and layout, a centred
 * window and an empty bitmap background. createDialog stores the newest instance in a static
 * field. setMessage, setTitile and the focus callback all act on that stored instance rather than
 * on this object, so they are meant for the dialog createDialog returned.
 */
package com.fenvanor.redpacket.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvanor.redpacket.R;

public class CustomProgressDialog extends Dialog {

	private static CustomProgressDialog customProgressDialog = null;

	public static CustomProgressDialog createDialog(Context context) {
		customProgressDialog = new CustomProgressDialog(context,
				R.style.loading_dialog);
		customProgressDialog.setContentView(R.layout.loading_dialog);
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		customProgressDialog.getWindow().setBackgroundDrawable(
				new BitmapDrawable());
		return customProgressDialog;
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	protected CustomProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Before createDialog has run there is no stored instance, so nothing is animated.
		if (customProgressDialog == null) {
			return;
		}

		ImageView imageView = (ImageView) customProgressDialog
				.findViewById(R.id.iv_loading_icon);
		// The background of iv_loading_icon must be an Animatable drawable; it is started whenever
		// the window focus changes.
		Animatable animationDrawable = (Animatable) imageView
				.getBackground();
		animationDrawable.start();
	}

	public CustomProgressDialog setTitile(String strTitle) {
		return customProgressDialog;
	}

	public CustomProgressDialog setMessage(String strMessage) {
		TextView tvMsg = (TextView) customProgressDialog
				.findViewById(R.id.tv_loading_text);
		// If the text view is missing, the text is left as it was; the stored instance is returned
		// either way so calls can be chained.
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}

		return customProgressDialog;
	}

}
