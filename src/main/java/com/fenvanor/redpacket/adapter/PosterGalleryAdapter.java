/*
 * Supplies poster images for a Gallery, one row per activity entry. Each row's image view is
 * loaded from the entry's image URL through ImageLoader, and a null list is reported as zero
 * items.
 */
package com.fenvanor.redpacket.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.entity.ActEntity;
import com.fenvanor.redpacket.network.image.ImageLoader;

import java.util.List;

public class PosterGalleryAdapter  extends BaseAdapter{

	private Activity mActivity;
	private LayoutInflater mInflater;

	List<ActEntity> mActList;

	public PosterGalleryAdapter(Activity mActivity, List<ActEntity> actList) {
		this.mActivity = mActivity;
		this.mActList = actList;
		mInflater = LayoutInflater.from(this.mActivity);
	}

	@Override
	public int getCount() {
		return mActList == null ? 0 : mActList.size();
	}

	@Override
	public ActEntity getItem(int position) {
		return mActList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are positions, so an id does not stay with an entry when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BoyaaViewHolder.PosterHolder vHolder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.gridview_item_act, null);

			vHolder = new BoyaaViewHolder.PosterHolder();
			vHolder.ivPoster = (ImageView) convertView.findViewById(R.id.iv_poster);
			
			// Gallery.LayoutParams with MATCH_PARENT in both directions makes each poster fill the
			// gallery. The params are set only at inflation because recycled views keep them.
			convertView.setLayoutParams(new Gallery.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
			convertView.setTag(vHolder);
		} else {
			vHolder = (BoyaaViewHolder.PosterHolder) convertView.getTag();
		}
		
		// The load is started on every bind, so a recycled view always requests the image for its
		// new position. R.drawable.act and 4 are passed as the call's extra arguments.
		ImageLoader.getInstance().load(getItem(position).getImage_url(), vHolder.ivPoster,
				R.drawable.act, R.drawable.act, 4);

		return convertView;
	}
}
