/*
 * Shows the invite-a-friend page and picks its layout on every start from whether the shared
 * UserEntity holds a promo code. Without a promo code, only the not-logged-in layout is shown and
 * nothing else is set up. With one, the views are bound, and the page fills in the invite code,
 * four share targets, a QR image of the share URL and the invite reward texts; the back arrow is
 * wired to onClick. MobclickAgent page timing brackets each visible period in onResume and
 * onPause.
 */
package com.fenvanor.redpacket.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvanor.redpacket.BoyaaApplication;
import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.adapter.ShareAdapter;
import com.fenvanor.redpacket.entity.ShareEntity;
import com.fenvanor.redpacket.entity.UserEntity;
import com.fenvanor.redpacket.utils.QRCodeUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @explain 邀请好友界面。
 */
public class InvitationActivity extends Activity implements View.OnClickListener {

	// 页面名
	private final String pageName = "InvitationActivity";
	// 邀请好友头部布局
	private View head;
	// 标题
	private TextView tvTitle;
	// 返回箭头
	private ImageView ivArrow;
	// 二维码
	ImageView ivQR;
	// 邀请码
	private TextView tvInviteCode;
	// 分享列表数据
	List<ShareEntity> mList = new ArrayList<ShareEntity>();
	// 分享列表适配器
	ShareAdapter mAdapter;
	// 分享列表
	GridView gvShare;
	// Activity
	Activity mActivity;
	// 收益多少
	private TextView tvIncome;
	// 最多能获得
	private TextView tvMost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Checked in onStart rather than onCreate, so the page switches to the full layout when
		// the user comes back after logging in. A null or empty code takes the short branch and
		// leaves every view field unset.
		if (UserEntity.getUserEntity().getPromo_code() == null
				|| "".equals(UserEntity.getUserEntity().getPromo_code())) {
			setContentView(R.layout.activity_invitation_without_login);
		} else {
			setContentView(R.layout.activity_invitation);
			initView();
			initData();
			setViewEvent();
		}
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		gvShare = (GridView) findViewById(R.id.gv_share);
		ivQR = (ImageView) findViewById(R.id.iv_QR);
		// 标题栏
		head = findViewById(R.id.head_invitation);
		ivArrow = (ImageView) head.findViewById(R.id.return_arrow);
		ivArrow.setVisibility(View.VISIBLE);
		tvTitle = (TextView) head.findViewById(R.id.title);
		// 设置标题
		tvTitle.setText(R.string.invite_friend);
		// 邀请码
		tvInviteCode = (TextView) findViewById(R.id.tv_invite_code);
		// 收益
		tvIncome = (TextView) findViewById(R.id.tv_income);
		// 最多能得收益
		tvMost = (TextView) findViewById(R.id.tv_most);
	}

	/**
	 * 初始化数据
	 * 
	 */
	private void initData() {
		// 设置邀请码
		tvInviteCode.setText(getString(R.string.invite_code)
				+ UserEntity.getUserEntity().getPromo_code());
		// 设置分享数据
		setShareData();
		// 设置Adapter
		mAdapter = new ShareAdapter(mList, mActivity);
		gvShare.setAdapter(mAdapter);
		// The QR bitmap is sized from the screen: on a 1080 by 1920 display it is 1080 / 3.75 =
		// 288 wide and 1920 / 6.67 ≈ 287 high, because the int casts truncate.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 生成二维码
		QRCodeUtil.createQRImage(UserEntity.getUserEntity().getShare_url(), (int)(dm.widthPixels / 3.75),
				(int)(dm.heightPixels / 6.67), ivQR);
		initInviteMoney();
	}

	/**
	 * 设置邀请赚取的钱
	 */
	private void initInviteMoney() {
		String text = String.format(getString(R.string.invite_income_money),
				BoyaaApplication.INVITE_MONEY);
		Spannable wordToSpan = new SpannableString(text);
		// The red span covers only the text strictly between the full-width brackets, so the
		// formatted string must contain both; for "a（10）b", start is 2 and end is 4, which colours
		// just "10".
		int start = text.indexOf("（") + 1;
		int end = text.indexOf("）");
		wordToSpan.setSpan(new ForegroundColorSpan(Color.RED), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvIncome.setText(wordToSpan);

		// The cap is five times the per-invite amount, so an INVITE_MONEY of 2 shows 10.
		String mostMoney = String.format(
				getString(R.string.invite_income_most),
				BoyaaApplication.INVITE_MONEY * 5);
		tvMost.setText(mostMoney);
	}

	/**
	 * 设置监听事件
	 */
	private void setViewEvent() {
		ivArrow.setOnClickListener(this);
	}

	/**
	 * 设置分享数据
	 */
	private void setShareData() {
		// Cleared first because onStart, and so this method, runs again each time the page
		// returns; without the clear, the grid would gain four more entries every time.
		mList.clear();
		// 短信
		ShareEntity ShortMessage = new ShareEntity();
		ShortMessage.setShareIcon(R.drawable.logo_shortmessage);
		ShortMessage.setShareName(getResources().getString(R.string.shortmessage));
		mList.add(ShortMessage);

		// 微信
		ShareEntity Wechat = new ShareEntity();
		Wechat.setShareIcon(R.drawable.logo_wechat);
		Wechat.setShareName(getResources().getString(R.string.wechat));
		mList.add(Wechat);

		// 朋友圈
		ShareEntity WechatMoments = new ShareEntity();
		WechatMoments.setShareIcon(R.drawable.logo_wechatmoments);
		WechatMoments.setShareName(getResources().getString(R.string.wechatmoments));
		mList.add(WechatMoments);

		// 新浪微博
		ShareEntity SinaWeibo = new ShareEntity();
		SinaWeibo.setShareIcon(R.drawable.logo_sinaweibo);
		SinaWeibo.setShareName(getResources().getString(R.string.sinaweibo));
		mList.add(SinaWeibo);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_arrow:
			onBackPressed();
			break;
		default:
			break;
		}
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
