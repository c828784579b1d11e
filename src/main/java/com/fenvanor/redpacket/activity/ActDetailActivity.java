/*
 * Screen that shows a web page under a title bar. onCreate reads the load_url and title extras
 * before inflating the layout, initView fills the title and loads the URL into the WebView, and
 * the back arrow leaves through onBackPressed. onResume and onPause report page start and end plus
 * session resume and pause to the analytics agent under pageName.
 */
package com.fenvanor.redpacket.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvanor.redpacket.R;
import com.umeng.analytics.MobclickAgent;

public class ActDetailActivity extends Activity implements View.OnClickListener {
	private View head;
	private ImageView ivArrow;
	private TextView tvTitle;
	WebView wvAct;
	String title;
	String url;
	/**
	 * Passed to both onPageStart and onPageEnd so the start and end are counted for the same page.
	 */
	private final String pageName = "ActDetailActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras must be read before initView, which uses title and url; a missing extra leaves
		// the field null.
		if (null != getIntent()) {
			url = getIntent().getStringExtra("load_url");
			title = getIntent().getStringExtra("title");
		}
		setContentView(R.layout.activity_act_detail);
		initView();
		setViewEvent();
	}

	private void initView() {
		head = findViewById(R.id.head_act);
		ivArrow = (ImageView) head.findViewById(R.id.return_arrow);
		ivArrow.setVisibility(View.VISIBLE);
		tvTitle = (TextView) head.findViewById(R.id.title);
		tvTitle.setText(title);
		wvAct = (WebView) findViewById(R.id.wv_act);
		wvAct.setWebChromeClient(new WebChromeClient());
		wvAct.getSettings().setDefaultTextEncodingName("UTF-8");
		// Wide viewport together with overview mode makes the page first display scaled to the
		// screen width.
		wvAct.getSettings().setUseWideViewPort(true);
		wvAct.getSettings().setLoadWithOverviewMode(true);
		wvAct.loadUrl(url);

	}

	private void setViewEvent() {
		ivArrow.setOnClickListener(this);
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

	@Override
	public void onClick(View v) {
		// Only the back arrow has this listener, so no other id reaches the switch.
		switch (v.getId()) {
		case R.id.return_arrow:
			onBackPressed();
			break;
		}
	}

}
