/*
 * Shows depth tasks as rows with an icon, a title, the current mission statement and its reward.
 * The button text depends on the task status. Expanded rows reveal a detail panel that the owning
 * fragment fills through initTask. The adapter is its own click listener: pressing the button
 * passes the identifier stored in the button's tag to the application to launch, then sets the
 * "common" parameter to 1.
 */
package com.fenvanor.redpacket.adapter;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvanor.redpacket.BoyaaApplication;
import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.entity.DepthTaskEntity;
import com.fenvanor.redpacket.fragment.DepthTaskFragment;
import com.fenvanor.redpacket.network.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("CutPasteId")
public class DepthTaskAdapter extends BaseAdapter implements View.OnClickListener{

	/**
	 * The empty list is replaced by the one passed to the constructor.
	 */
	List<DepthTaskEntity> depthTaskList = new ArrayList<DepthTaskEntity>();
	LayoutInflater mLayoutInflater;
	DepthTaskFragment mFragment;
	public DepthTaskAdapter(List<DepthTaskEntity> list, DepthTaskFragment fragment) {
		this.depthTaskList = list;
		this.mFragment = fragment;
		// The fragment must already have an activity when the adapter is built, because the
		// inflater is taken from it.
		mLayoutInflater = LayoutInflater.from(mFragment.getActivity());
	}
	
	@Override
	public int getCount() {
		return depthTaskList.size();
	}

	@Override
	public DepthTaskEntity getItem(int position) {
		return depthTaskList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BoyaaViewHolder.DepthTaskHolder vHolder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.listview_item_depth,null);
			vHolder = new BoyaaViewHolder.DepthTaskHolder();
			vHolder.btnOpen = (TextView) convertView.findViewById(R.id.tv_open);
			vHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			vHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			vHolder.tvNowTask = (TextView) convertView.findViewById(R.id.tv_now_task);
			vHolder.task_reward = (TextView)convertView.findViewById(R.id.rule_remind);
			vHolder.tv_yb = (TextView)convertView.findViewById(R.id.lv_tv_price);
			vHolder.viewDetail = (LinearLayout)convertView.findViewById(R.id.task_detail);
			convertView.setTag(vHolder);
		} else {
			vHolder = (BoyaaViewHolder.DepthTaskHolder) convertView.getTag();
		}
		vHolder.task_reward.setVisibility(View.VISIBLE);
		vHolder.btnOpen.setOnClickListener(this);
		// The position is stored under its own key so it does not overwrite the holder kept in the
		// default tag.
		convertView.setTag(R.id.list_position,Integer.valueOf(position));
		final LinearLayout viewDetail = (LinearLayout)convertView.findViewById(R.id.task_detail);
		// This is the same panel as vHolder.viewDetail. Clearing its animation stops anything left
		// running from the row's previous item.
		viewDetail.clearAnimation();
		DepthTaskEntity entity = depthTaskList.get(position);
		// The status string is parsed as an int; -1 shows the open text and any other number shows
		// the do-task text. A non-numeric status throws NumberFormatException.
		if(Integer.parseInt(entity.getStatus())==-1){
			vHolder.btnOpen.setText(mFragment.getResources().getString(R.string.open));
		}else {
			vHolder.btnOpen.setText(mFragment.getResources().getString(R.string.do_task));
		}
		if(vHolder.tv_yb==null){
			Log.d("DepthTaskAdapter","is null!!!!!");
		}else {
			vHolder.tv_yb.setText(entity.getCurrent_mission_reward());
		}
		// onClick reads this tag as the name passed to the launch call.
		vHolder.btnOpen.setTag(entity.getName());
		// An expanded row makes the panel visible, resets its bottom margin to 0 and lets the
		// fragment fill it. A collapsed row hides the panel and sets the bottom margin to -226.
		if(entity.isExpand()){
			viewDetail.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewDetail.getLayoutParams();
			params.bottomMargin = 0;
			//添加实现任务的代码
			mFragment.initTask(viewDetail,entity);
		}else {
			viewDetail.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewDetail.getLayoutParams();
			params.bottomMargin = -226;
		} 
		
		ImageLoader.getInstance().load(entity.getIcon(), vHolder.ivIcon);
		vHolder.tvTitle.setText(entity.getTitle());
		vHolder.tvNowTask.setText(entity.getCurrent_mission_statement());
		
		return convertView;
	}
	@Override
	public void onClick(View v) {
		// Only the open button is handled; clicks from any other view id do nothing.
		switch(v.getId()){
		case R.id.tv_open:
			String appName = (String)v.getTag();
			BoyaaApplication.THIS.launchAppByPkgNameFromQuickEntrance(mFragment.getActivity(), appName, "1");
			BoyaaApplication.setParameter("common", 1);
			
			break;
		default:
			break;
		}
	}
	
}
