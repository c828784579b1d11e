/*
 * Binds exchange history records to rows showing the title, the status label, the account name and
 * value, and the formatted creation time. A null list is reported as zero rows, and each row's
 * views are inflated once and reused through a holder stored as the view tag.
 */
package com.fenvanor.redpacket.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.entity.ExchangeHistoryEntity;
import com.fenvanor.redpacket.utils.TimeUtil;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class ExchangeHistoryAdapter extends BaseAdapter {

	Activity mActivity;
	List<ExchangeHistoryEntity> exchangeHistoryEntities;
	private LayoutInflater mInflater;
	
	public ExchangeHistoryAdapter(Activity activity,
			List<ExchangeHistoryEntity> historyList) {
		this.mActivity = activity;
		this.exchangeHistoryEntities = historyList;
		mInflater = LayoutInflater.from(mActivity);
	}

	@Override
	public int getCount() {
		return exchangeHistoryEntities == null ? 0 : exchangeHistoryEntities.size();
	}

	@Override
	public ExchangeHistoryEntity getItem(int position) {
		return exchangeHistoryEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so an id does not follow a record when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BoyaaViewHolder.ExchangeHistoryHolder vHolder = null;
		
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.exchange_history_item, null);
			
			vHolder = new BoyaaViewHolder.ExchangeHistoryHolder();
			vHolder.tvName = (TextView) convertView.findViewById(R.id.tv_exchange_title);
			vHolder.tvState = (TextView) convertView.findViewById(R.id.tv_exchange_state);
			vHolder.tvType = (TextView) convertView.findViewById(R.id.tv_exchange_type);
			vHolder.tvPhone = (TextView) convertView.findViewById(R.id.tv_exchange_phone);
			vHolder.tvtime = (TextView) convertView.findViewById(R.id.tv_exchange_time);
			
			convertView.setTag(vHolder);
		}else{
			vHolder = (BoyaaViewHolder.ExchangeHistoryHolder) convertView.getTag();
		}
		
		ExchangeHistoryEntity exchangeHistoryEntity = getItem(position);
		
		vHolder.tvName.setText(exchangeHistoryEntity.getTitle());
		// Status 1 shows exchange_done and 2 shows exchange_doing. Any other value, including 0 or
		// negatives, shows exchange_nomoney.
		if (exchangeHistoryEntity.getStatus() == 1) {
			vHolder.tvState.setText(R.string.exchange_done);
		}else if(exchangeHistoryEntity.getStatus()==2){
			vHolder.tvState.setText(R.string.exchange_doing);
		} else{
			vHolder.tvState.setText(R.string.exchange_nomoney);
		}
		// String.valueOf turns a null account name into the text "null". A name of "phone" is
		// shown as "phone : ", followed by the account value in tvPhone.
		vHolder.tvType.setText(new StringBuilder(String.valueOf(exchangeHistoryEntity.getAccount_name())).append(" : ").toString());
		vHolder.tvPhone.setText(exchangeHistoryEntity.getAccount_value());
		// The created_at value is turned into display text by TimeUtil.timeFormat.
		vHolder.tvtime.setText(TimeUtil.timeFormat(exchangeHistoryEntity
				.getCreated_at()));
		return convertView;
	}
}
