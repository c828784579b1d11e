/*
 * Adapts a list of red packet entries for a list view, showing each entry's reward and date in one
 * row. A row's holder is stored as the view's plain tag, so its child views are looked up only
 * when a row is first inflated.
 */
package com.fenvanor.redpacket.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.entity.RedPacketEntity;

import java.util.ArrayList;
import java.util.List;

public class RedPacketDetailAdapter extends BaseAdapter implements
		View.OnClickListener {

	/**
	 * 红包列表
	 */
	List<RedPacketEntity> mList = new ArrayList<RedPacketEntity>();
	LayoutInflater mLayoutInflater;
	Activity mActivity;

	/**
	 * The given list is held by reference, so later changes to it appear after the adapter is
	 * refreshed; a null list makes getCount throw.
	 */
	public RedPacketDetailAdapter(List<RedPacketEntity> list, Activity activity) {
		mList = list;
		mActivity = activity;
		mLayoutInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public RedPacketEntity getItem(int pos) {
		return mList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		BoyaaViewHolder.RedPacketHolder vHolder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.redpacket_detail_list_layout, null);
			vHolder = new BoyaaViewHolder.RedPacketHolder();
			vHolder.tvGetTime = (TextView) convertView
					.findViewById(R.id.tv_get_time);
			vHolder.tvRedPacketCount = (TextView) convertView
					.findViewById(R.id.tv_red_packet_count);
			convertView.setTag(vHolder);
		} else {
			vHolder = (BoyaaViewHolder.RedPacketHolder) convertView.getTag();
		}
		RedPacketEntity packetEntity = getItem(pos);
		// The reward is passed as the argument of the red_item format string, so that resource
		// decides how the amount is worded.
		vHolder.tvRedPacketCount.setText(mActivity.getString(
				R.string.red_item, packetEntity.getReward()));
		vHolder.tvGetTime.setText(packetEntity.getDate());

		return convertView;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		}
	}

}
