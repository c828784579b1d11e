/*
 * Lists exchangeable items with an image, a title, the deal count and a price. The price turns
 * grey with a different icon when it exceeds the balance given through setBanlance. Tapping a row
 * checks login first, then the balance, and only then opens an exchange dialog. When that dialog
 * reports a result, message 10001 goes to the handler and the list is refreshed.
 */
package com.fenvanor.redpacket.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.entity.AutionEntity;
import com.fenvanor.redpacket.network.BoyaaHandler;
import com.fenvanor.redpacket.network.image.ImageLoader;
import com.fenvanor.redpacket.utils.CheckLoginUtil;
import com.fenvanor.redpacket.widget.ExchangeDialog;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class AutionAdapter extends BaseAdapter {

	List<AutionEntity> mAutionList;
	Activity mActivity;
	ExchangeDialog exchangeDialog;
	/**
	 * Starts at 0.0, so until setBanlance is called every item with a positive price is drawn as
	 * unaffordable. setBanlance does not refresh the list itself.
	 */
	double balance = 0.0;
	private LayoutInflater mInflater;
	private BoyaaHandler mBoyaaHandler;
	/**
	 * The handler is cast to BoyaaHandler, so passing any other Handler type throws
	 * ClassCastException here.
	 */
	public AutionAdapter(Activity context,List<AutionEntity> data,Handler handler){
		mActivity = context;
		mAutionList = data;
		mBoyaaHandler = (BoyaaHandler) handler;
		mInflater = LayoutInflater.from(mActivity);
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return mAutionList == null ? 0 : mAutionList.size();
	}

	@Override
	public AutionEntity getItem(int position) {
		return mAutionList.get(position);
	}

	public void setBanlance(double balance) {
		this.balance = balance;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		BoyaaViewHolder.AutionHolder vHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.aution_list_item, null);
			vHolder = new BoyaaViewHolder.AutionHolder();
			vHolder.llAution = (LinearLayout) convertView.findViewById(R.id.rl_aution);
			vHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_aution_icon);
			vHolder.tvName = (TextView) convertView.findViewById(R.id.tv_aution_name);
			vHolder.tvTotal = (TextView) convertView.findViewById(R.id.tv_total_exchange);
			vHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_aution_price);
			// The holder is stored under the tag1 key rather than the default tag, which leaves
			// tag2 on llAution free for the entity.
			convertView.setTag(R.id.tag1, vHolder);
		} else {
			vHolder = (BoyaaViewHolder.AutionHolder) convertView.getTag(R.id.tag1);
		}

		final AutionEntity autionEntity = getItem(position);
		Log.d("RED", "autionEntity: "+(autionEntity==null)+"   ImageLoader.getInstance(): "+(ImageLoader.getInstance()==null));
		ImageLoader.getInstance().load(autionEntity.getImage_url(), vHolder.ivIcon, R.drawable.boyaa_app_icon);
		vHolder.tvName.setText(autionEntity.getTitle());
		// The deal count is formatted into the string resource, and the result is then parsed as
		// HTML so markup in that resource is rendered.
		vHolder.tvTotal.setText(Html.fromHtml(mActivity.getResources().getString(R.string.have_exchanged, autionEntity.getDeal_count())));
		vHolder.tvPrice.setText(mActivity.getString(R.string.red_item, autionEntity.getMoney()));
		// The comparison is strict, so a price equal to the balance counts as affordable. For
		// example, money 10 with balance 10 takes the else branch and gets the red exchange icon.
		if (autionEntity.getMoney() > balance) {
			vHolder.tvPrice.setTextColor(mActivity.getResources().getColor(
					R.color.text_color_grey));
			vHolder.tvPrice.setCompoundDrawablesWithIntrinsicBounds(null, null, mActivity.getResources().getDrawable(R.drawable.unexchange), null);
		} else {
			vHolder.tvPrice.setCompoundDrawablesWithIntrinsicBounds(null, null, mActivity.getResources().getDrawable(R.drawable.exchange), null);
			vHolder.llAution.setEnabled(true);
			vHolder.tvPrice.setTextColor(mActivity.getResources().getColor(R.color.red));
		}
		vHolder.llAution.setTag(R.id.tag2,autionEntity);
		vHolder.llAution.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The entity is looked up again at click time from the captured position, so it
				// reflects the list as it stands at that moment.
				AutionEntity autionEntity = getItem(position);
				if (!CheckLoginUtil.isLogin()) {
					Toast.makeText(mActivity, R.string.login_first, Toast.LENGTH_LONG).show();
				} else if (autionEntity.getMoney() > balance) {
					Toast.makeText(mActivity, R.string.money_not_enough,Toast.LENGTH_LONG).show();
					return;
				} else {
					View contentView = mActivity.getLayoutInflater().inflate(R.layout.exchange_dialog,null);
					// A new dialog is created only when none exists or the previous one is no
					// longer showing, so repeated taps while it is open do not stack dialogs. The
					// content view above is still inflated on every tap.
					if (null == exchangeDialog || !exchangeDialog.isShow()) {
						exchangeDialog = new ExchangeDialog(mActivity, contentView,autionEntity);
						exchangeDialog.setTitle(autionEntity.getTitle());
						exchangeDialog.setOnExchangeListenr(new ExchangeDialog.ExchangeResultListener() {

							@Override
							public void getResult() {
								mBoyaaHandler.sendEmptyMessage(10001);
								notifyDataSetChanged();
							}
						});
					}

				}
			}
		});

		return convertView;
	}

}
