/*
 * Binds income entries to reused rows with an icon resource, a name, and the reward followed by
 * the money_unit string. The holder is stored under the R.id.tag1 key rather than as the plain
 * tag.
 */
package com.fenvanor.redpacket.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.entity.IncomeItemEntity;

import java.util.ArrayList;
import java.util.List;

public class IncomeDetailAdapter extends BaseAdapter {

	List<IncomeItemEntity> mList = new ArrayList<IncomeItemEntity>();

	Activity mActivity;

	LayoutInflater mLayoutInflater;
	
	public IncomeDetailAdapter(List<IncomeItemEntity> mList, Activity act) {
		this.mList = mList;
		this.mActivity = act;

		mLayoutInflater = LayoutInflater.from(mActivity);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public IncomeItemEntity getItem(int i) {
		return mList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int i, View cv, ViewGroup vg) {
		BoyaaViewHolder.IncomeHolder vHolder = null;

		if (cv == null) {
			cv = mLayoutInflater.inflate(R.layout.reuse_item_2, null);

			vHolder = new BoyaaViewHolder.IncomeHolder();
			vHolder.ivIcon = (ImageView) cv.findViewById(R.id.iv_icon);
			vHolder.tvTitle = (TextView) cv.findViewById(R.id.tv_name);
			vHolder.tvReward = (TextView) cv.findViewById(R.id.tv_right);

			cv.setTag(R.id.tag1, vHolder);
		} else {
			vHolder = (BoyaaViewHolder.IncomeHolder) cv.getTag(R.id.tag1);
		}

		vHolder.ivIcon.setImageResource(getItem(i).getIconRes());
		vHolder.tvTitle.setText(getItem(i).getName());
		// The reward is joined to the unit string, so a reward of 5 shows as 5 followed by the
		// money_unit text.
		vHolder.tvReward.setText(getItem(i).getReward() + mActivity.getString(R.string.money_unit));

		return cv;
	}
}
