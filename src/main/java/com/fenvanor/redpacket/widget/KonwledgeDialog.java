/*
 * Shows a dialog with a title, a WebView and a close button, sized from the screen dimensions held
 * by ScreenAdapterUtil. The view fields are assigned only in onCreate, so loadUrl and setTitle
 * must be called after the dialog has been created, for example after show(); before that the
 * fields are null.
 */
package com.fenvanor.redpacket.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.utils.ScreenAdapterUtil;

public class KonwledgeDialog extends Dialog implements View.OnClickListener
{
	private Button mCloseButton;

	private WebView mWebView;

	/**
	 * Fractions of the screen width and height that the dialog window takes; a 1080-pixel-wide
	 * screen gives a 972-pixel-wide window.
	 */
	private static final float percentWith = 0.9f;
	private static final float percentHeight = 0.8f;
	
	private TextView tvTitleKnowledge;

	public KonwledgeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
	}

	public KonwledgeDialog(Context context, int theme)
	{
		super(context, theme);
	}

	public KonwledgeDialog(Context context)
	{
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.knowledge_dialog);
		mCloseButton = (Button) findViewById(R.id.btn_knowledge_close);
		mWebView = (WebView) findViewById(R.id.tv_mes);
		tvTitleKnowledge = (TextView) findViewById(R.id.tv_title_knowledge);
		mCloseButton.setOnClickListener(this);
		
		// The attributes are changed on the copy returned by getAttributes and written back with
		// setAttributes so the new size takes effect.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = (int) (ScreenAdapterUtil.width * percentWith); //设置宽度
		lp.height = (int) (ScreenAdapterUtil.height * percentHeight);
		getWindow().setAttributes(lp);
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		// A transparent page background lets the dialog's own layout show behind the page.
		mWebView.setBackgroundColor(Color.TRANSPARENT);
	}
	
	public void loadUrl(String url) {
		// Blanks the previous page first so it does not stay visible while the new URL loads.
		mWebView.clearView();
		mWebView.loadUrl(url);
	}
	
	@Override
	public void setTitle(int id) {
		tvTitleKnowledge.setText(id);
	}
	
	public void setTitle(String mes) {
		tvTitleKnowledge.setText(mes);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_knowledge_close: 
				dismiss();
				break;
		}
	}
	
	
}
