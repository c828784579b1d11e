/*
 * Turns a list of image URLs into gallery views. Each call to getView builds a fresh ImageView
 * with a placeholder and starts loading the URL. On success the bitmap is scaled to a quarter of
 * the screen height while keeping its aspect ratio. On error the view shows an error image
 * instead.
 */
package com.fenvanor.redpacket.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.network.image.ImageLoader;
import com.fenvanor.redpacket.utils.ScreenAdapterUtil;

import java.util.List;

@SuppressLint("NewApi")
public class DetailGalleryAdapter extends BaseAdapter {

	private List<String> mUrlList;
	private onWidthListener mListener;
	private Activity mActivity;

	public DetailGalleryAdapter(Activity activity, List<String> urlList) {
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
		return 0;
	}
	
	

	/**
	 * 图片按屏幕高度的四分之一等比缩放
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new ImageView is created on every call and convertView is ignored, so views are never
		// reused.
		final ImageView contentView = new ImageView(mActivity);
		
		contentView.setImageResource(R.drawable.app_default_big_image);
		contentView.setScaleType(ImageView.ScaleType.CENTER);

		ImageLoader.getInstance().load(getItem(position), contentView, new ImageLoader.ImageLoadListener() {

			@Override
			public void onSuccess(String url, ImageView iv, Bitmap bmp) {
				if (bmp != null) {
					int bitmapWidth = bmp.getWidth();
					int bitmapHeight = bmp.getHeight();
					// The integer math runs left to right. For example, a screen height of 1920
					// gives 480, and a 720×1280 bitmap then gives 480 × 720 / 1280 = 270, so the
					// result is 270×480.
					int width = ScreenAdapterUtil.height / 4 * bitmapWidth / bitmapHeight;
					int height = ScreenAdapterUtil.height / 4;
					// If the screen height is not yet known, both height and width come out as 0,
					// so both fall back to the bitmap's own size and no scaling takes place.
					if (height <= 0)
						height = bitmapHeight;
					if (width <= 0)
						width = bitmapWidth;
					Bitmap temp = Bitmap.createScaledBitmap(bmp, width, height, true);

					contentView.setImageBitmap(temp);
				}
			}

			@Override
			public void onError(com.fenvanor.redpacket.network.Error err) {
				contentView.setImageResource(R.drawable.app_default_big_image_error);
				contentView.setScaleType(ImageView.ScaleType.CENTER);
			}
		});

		return contentView;
	}

	public void setOnWidthListener(onWidthListener listener) {
		mListener = listener;
	}

	public interface onWidthListener {
		public void setWidthParam(int width);
	}
}
