package com.fenvanor.redpacket.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.network.image.ImageLoader;

import java.util.ArrayList;

/**
 * Screenshots shown one per screen in the full-screen gallery, each fitted inside the screen.
 */
public class FullScreenGalleryAdapter extends BaseAdapter {

	private Activity mActivity;
	private ArrayList<String> mUrlList;

	public FullScreenGalleryAdapter(Activity activity, ArrayList<String> urlList) {
		this.mActivity = activity;
		this.mUrlList = urlList;
	}

	@Override
	public int getCount() {
		return mUrlList == null ? 0 : mUrlList.size();
	}

	@Override
	public String getItem(int position) {
		return mUrlList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view for every call, so a late image load cannot land in a reused view.
		ImageView imageView = new ImageView(mActivity);
		imageView.setLayoutParams(new Gallery.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ImageLoader.getInstance().load(getItem(position), imageView,
				R.drawable.app_default_big_image, R.drawable.app_default_big_image_error, 1);
		return imageView;
	}
}
