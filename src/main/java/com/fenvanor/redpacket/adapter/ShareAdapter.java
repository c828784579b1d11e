/*
 * Shows the available share channels in a grid and runs the chosen share when a cell is tapped.
 * getView stores the row position as a keyed tag on each cell's layout and makes the adapter that
 * layout's click listener. onClick reads the position back, and shareByType picks the channel by
 * the entry's icon resource id. Three of the four channels first require the current user to have
 * a non-empty promo code and otherwise show a login prompt toast. Each share that runs is followed
 * by a statistics post naming the channel.
 */
package com.fenvanor.redpacket.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.ShareSDKUtil;

import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.entity.ShareEntity;
import com.fenvanor.redpacket.entity.UserEntity;
import com.fenvanor.redpacket.network.request.ServerRequest;
import com.fenvanor.redpacket.widget.BoyaaToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分享方式列表
 */
public class ShareAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * 分享方式列表
	 */
	List<ShareEntity> mList = new ArrayList<ShareEntity>();
	LayoutInflater mLayoutInflater;
	Activity mActivity;

	/**
	 * The list is kept by reference, not copied, so getCount and getItem always read the caller's
	 * current contents.
	 */
	public ShareAdapter(List<ShareEntity> list, Activity activity) {
		mList = list;
		mActivity = activity;
		mLayoutInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public ShareEntity getItem(int pos) {
		return mList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		BoyaaViewHolder.ShareHolder vHolder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.gridview_item_share,
					null);
			vHolder = new BoyaaViewHolder.ShareHolder();
			vHolder.rlShare = (RelativeLayout) convertView
					.findViewById(R.id.rl_share);
			vHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			vHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_app_name);
			// The holder and the position use separate tag keys, tag1 and tag2, on different
			// views, so the position stored on the cell layout never overwrites the holder.
			convertView.setTag(R.id.tag1, vHolder);
		} else {
			vHolder = (BoyaaViewHolder.ShareHolder) convertView
					.getTag(R.id.tag1);
		}

		// Set on every bind, not only on inflate, because a recycled cell may now stand for a
		// different position.
		vHolder.rlShare.setTag(R.id.tag2, pos);
		vHolder.rlShare.setOnClickListener(this);
		vHolder.ivIcon.setImageDrawable(mActivity.getResources().getDrawable(
				getItem(pos).getShareIcon()));
		vHolder.tvTitle.setText(getItem(pos).getShareName());
		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_share:
			// The cast relies on getView having tagged this layout; a click on any other view id
			// falls through the switch and does nothing.
			int position = (Integer) v.getTag(R.id.tag2);
			shareByType(position);
			break;
		}
	}

	/**
	 * The icon resource id doubles as the channel key, so an entity whose icon matches none of the
	 * four cases is ignored without feedback. The promo code on the shared user entity serves as
	 * the logged-in test.
	 */
	private void shareByType(int position) {

		ShareEntity shareEntity = mList.get(position);
		HashMap<String, Object> param;
		switch (shareEntity.getShareIcon()) {
		case R.drawable.logo_wechat:
			if (UserEntity.getUserEntity().getPromo_code() != null
					&& !"".equals(UserEntity.getUserEntity().getPromo_code())) {
				// The message is built as share text, invite code label, ": ", the promo code,
				// link label and share URL; the URL is also passed alone as the link target, and
				// the app icon is decoded again on every click as the thumbnail.
				ShareSDKUtil.shareToWechat(
						mActivity,
						mActivity.getString(R.string.boyaa_app_name),
						mActivity.getString(R.string.share_text)
								+ mActivity.getString(R.string.reg_invite_code)
								+ ": "
								+ UserEntity.getUserEntity().getPromo_code()
								+ mActivity.getString(R.string.link)
								+ UserEntity.getUserEntity().getShare_url(),
						UserEntity.getUserEntity().getShare_url(),
						BitmapFactory.decodeResource(mActivity.getResources(),
								R.drawable.boyaa_app_icon));

				// Posted right after the call to ShareSDKUtil, with share_type naming the channel;
				// every channel uses the same "statistic/share" path.
				param = new HashMap<String, Object>();
				param.put("share_type", "Wechat");
				ServerRequest.postStatisticData(mActivity, "statistic/share",
						param);
			} else {
				BoyaaToast.show(mActivity, R.string.login_first,
						Toast.LENGTH_SHORT, Gravity.BOTTOM);
			}
			break;
		case R.drawable.logo_wechatmoments:
			if (UserEntity.getUserEntity().getPromo_code() != null
					&& !"".equals(UserEntity.getUserEntity().getPromo_code())) {
				// Unlike the logo_wechat case, the title here is the share text and the body ends
				// at the promo code, leaving the URL to the separate link argument.
				ShareSDKUtil.shareToWechatMoments(
						mActivity,
						mActivity.getString(R.string.share_text),
						mActivity.getString(R.string.share_text)
								+ mActivity.getString(R.string.reg_invite_code)
								+ ": "
								+ UserEntity.getUserEntity().getPromo_code(),
						UserEntity.getUserEntity().getShare_url(),
						BitmapFactory.decodeResource(mActivity.getResources(),
								R.drawable.boyaa_app_icon));
				param = new HashMap<String, Object>();
				param.put("share_type", "WechatMoments");
				ServerRequest.postStatisticData(mActivity, "statistic/share",
						param);
			} else {
				BoyaaToast.show(mActivity, R.string.login_first,
						Toast.LENGTH_SHORT, Gravity.BOTTOM);
			}
			break;
		// Weibo runs without the promo-code check.
		case R.drawable.logo_sinaweibo:
			// The share URL is appended straight onto the share text, with no invite code part.
			ShareSDKUtil.shareToSinaWeibo(
					mActivity,
					mActivity.getString(R.string.share_text)
							+ UserEntity.getUserEntity().getShare_url(),
					BitmapFactory.decodeResource(mActivity.getResources(),
							R.drawable.boyaa_app_icon));
			param = new HashMap<String, Object>();
			param.put("share_type", "SinaWeibo");
			ServerRequest.postStatisticData(mActivity, "statistic/share", param);
			break;
		case R.drawable.logo_shortmessage:
			if (UserEntity.getUserEntity().getPromo_code() != null
					&& !"".equals(UserEntity.getUserEntity().getPromo_code())) {
				// The text message gets a single string, so the link label and URL are appended to
				// the body, as there is no separate link argument.
				ShareSDKUtil.shareToSms(
						mActivity,
						mActivity.getString(R.string.share_text)
								+ mActivity.getString(R.string.reg_invite_code)
								+ ": "
								+ UserEntity.getUserEntity().getPromo_code()
								+ mActivity.getString(R.string.link)
								+ UserEntity.getUserEntity().getShare_url());
				param = new HashMap<String, Object>();
				param.put("share_type", "Sms");
				ServerRequest.postStatisticData(mActivity, "statistic/share", param);
			} else {
				BoyaaToast.show(mActivity, R.string.login_first,
						Toast.LENGTH_SHORT, Gravity.BOTTOM);
			}
			break;
		}
	}

}
