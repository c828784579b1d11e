/*
 * A dialog that shows one app's icon, title, size, description and star rating, and passes clicks
 * on its change button, install button and detail area to listeners the caller supplies. onCreate
 * inflates the layout and binds every view. Because of that, the setters, setAppEntity and each
 * setOn...ClickListener must be called only after the dialog has been created, for example after
 * show(). The install URL is only stored here and read back through getDownloadUrl.
 */
package com.fenvanor.redpacket.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.entity.AppEntity;
import com.fenvanor.redpacket.network.image.ImageLoader;

@SuppressLint("NewApi")
public class AddSwitchDialog extends Dialog{
	 
	private ImageView ivIcon;
	private TextView tvTitle;
	private TextView tvSize;
	private TextView tvDesc;
	private BoyaaStarLayout bslStar;
	private Button btnChange;
	private Button btnInstall;
	private View viewToDetail;

	
	/**
	 * Filled from AppEntity.getInstallurl() in setAppEntity; nothing in this class acts on it
	 * beyond returning it.
	 */
	private String downloadUrl;
	/**
	 * Looked up from the context's DOWNLOAD_SERVICE in initData, so it stays null until onCreate
	 * has run.
	 */
	DownloadManager mDownloadManager;
	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	/**
	 * The context given to any constructor; initData uses it to reach the system download service.
	 */
	Context mContext;


	protected AddSwitchDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
	}
	
	public AddSwitchDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }
	
	public AddSwitchDialog(Context context) {
		super(context);
		mContext = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_switch_app_dialog);
		
		
		// Order matters: initView must bind bslStar and the other views before initData configures
		// the star drawables on them.
		initView();
		initData();
		setViewEvent();
	}

	private void initView() {
		btnChange = (Button) findViewById(R.id.btn_add_switch_change);
		btnInstall = (Button) findViewById(R.id.btn_add_switch_install);
		tvTitle = (TextView) findViewById(R.id.tv_add_switch_app_title);
		tvSize = (TextView) findViewById(R.id.tv_add_switch_app_size);
		tvDesc = (TextView) findViewById(R.id.tv_add_switch_app_desc);
		bslStar = (BoyaaStarLayout) findViewById(R.id.bsl_add_switch_star);
		ivIcon = (ImageView) findViewById(R.id.iv_add_switch_app_icon);
		viewToDetail = findViewById(R.id.rl_add_switch);
	}
	
	private void initData() {
		// The lit drawable is set first because setGreyRes immediately paints all five stars grey,
		// and setStars later needs both resources.
		bslStar.setLightRes(R.drawable.star_litter_light);
		bslStar.setGreyRes(R.drawable.star_litter);
		mDownloadManager = (DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE);

	}

	private void setViewEvent() {
		
	}
	
	public void setIcon(String imageUrl){
		// The icon is loaded from the URL into ivIcon through the shared ImageLoader, with the
		// default app icon resource passed along.
		ImageLoader.getInstance().load(imageUrl,ivIcon,R.drawable.app_default_icon);
	}
	
	public void setTitle(String title){
		tvTitle.setText(title);
	}
	
	public void setDesc(String desc){
		tvDesc.setText(desc);
	}
	
	public void setSize(String size){
		tvSize.setText(size);
	}
	
	public void setStar(int num){
		bslStar.setStars(num);
	}
	
	/**
	 * 设置Dialog显示内容
	 * @param appEntity
	 */
	public void setAppEntity(AppEntity appEntity){
		// A null entity leaves the views and download URL unchanged. The star count is never taken
		// from the entity, so callers set it separately with setStar.
		if(appEntity!=null){
			setIcon(appEntity.getAppimg());
			setTitle(appEntity.getName());
			setDesc(appEntity.getDescription());
			setSize(appEntity.getSize());
			setDownloadUrl(appEntity.getInstallurl());
		}
	}
	
	/**
	 * Each listener setter replaces any earlier listener; the dialog does not dismiss itself on
	 * these clicks.
	 */
	public void setOnChangeClickListener(android.view.View.OnClickListener listener){
		btnChange.setOnClickListener(listener);
	}

	public void setOnInstallClickListener(android.view.View.OnClickListener listener){
		btnInstall.setOnClickListener(listener);
	}
	
	public void setOnViewClickListener(android.view.View.OnClickListener listener){
		viewToDetail.setOnClickListener(listener);
	}
}
