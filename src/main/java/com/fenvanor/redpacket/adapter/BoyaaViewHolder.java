/*
 * Holds a set of static holder classes, each caching the child views of one kind of list row. An
 * adapter fills a holder once when the row is first inflated, keeps it in the row's tag, and reads
 * it back when the row is recycled, so findViewById is not repeated. The fields are
 * package-private, so only code in this package fills or reads them. The holders carry no
 * behaviour of their own.
 */
package com.fenvanor.redpacket.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvanor.redpacket.widget.BoyaaStarLayout;

public class BoyaaViewHolder {

	public static class InstalledAppHolder {
		ImageView ivIcon;
		TextView tvTitle;
		TextView tvSize;
		TextView tvUninstall;
	}

	public static class AppViewHolder {
		ImageView ivIcon;
		TextView tvTitle;
		TextView tvSize;
		TextView tvDescription;
		TextView tvDownload;
		LinearLayout llLeft;
		LinearLayout llRight;
		BoyaaStarLayout bslStar;
		/** 热门图标 */
		ImageView ivHot;
		/** 更新图标 */
		ImageView ivUpdate;

		/** 推广应用所用标识 */
		ImageView ivExtension;
	}

	public static class ApkDownloadingrHolder {
		ImageView ivIcon;
		TextView tvTitle;
		TextView tvSize;
		TextView tvDownload;
		ImageView ivDelete;
	}

	/**
	 * Filled by ApkManagerListAdapter and stored as the row's default tag.
	 */
	public static class ApkManagerHolder {
		ImageView ivIcon;
		TextView tvTitle;
		TextView tvSize;
		TextView tvState;
		CheckBox cbDelete;
	}

	public static class QuickEntranceHolder {
		ImageView ivIcon;
		TextView tvTitle;
		TextView tvSize;
		CheckBox cbChoose;
	}

	public static class LaunchAppHodler {
		ImageView ivIcon;
		TextView tvTitle;
		LinearLayout llLaunchApp;
	}

	/** 存放商品的 商品名字、价格 */
	public static class AutionHolder {
		LinearLayout llAution;
		ImageView ivIcon;
		TextView tvName;
		TextView tvTotal;
		TextView tvPrice;
		RelativeLayout rlAution;
		
	}

	/** 存放商品的 分类名字、图片 */
	public static class GameTypesHolder {
		ImageView ivTypesIcon;
		TextView tvTypesName;
	}

	/** 兑换记录 */
	public static class ExchangeHistoryHolder {
		TextView tvtime;
		TextView tvName;
		TextView tvPhone;
		TextView tvType;
		TextView tvState;

	}

	public static class HotKeyViewHolder {
		RelativeLayout rlMain;
		TextView tx;
		ImageView im;
	}
	public static class RedPacketHolder{
		TextView tvRedPacketCount;
		TextView tvGetTime;
	}
	

	public static class BigImageHolder {
		ImageView ivBigImage;
	}
	
	public static class CommentHolder {
		TextView tvUserInfo;
		BoyaaStarLayout bslStar;
		TextView tvContent;
	}
	
	public static class PosterHolder{
		ImageView ivPoster;
	}
	
	public static class ShareHolder {
		ImageView ivIcon;
		TextView tvTitle;
		RelativeLayout rlShare;
	}
	
	public static class FlushKeyViewHolder{
		TextView tvFlushKey;
	}
	
	public static class MessageCenterHolder {
		LinearLayout llMessage;
		TextView tvTile;
		TextView tvContent;
		TextView tvDate;
		ImageView ivState;
	}
	public static class TaskHolder {
		ImageView ivIcon;
		TextView tvTitle;
		TextView tvPrice;
		TextView tvDownload;
		TextView tvSize;
		RelativeLayout rlDownload;
		RelativeLayout rlTask;
		ProgressBar imProgress;
	}
	/**收益明细*/
	public static class IncomeHolder {
		ImageView ivIcon;
		TextView tvTitle;
		TextView tvReward;
		RelativeLayout rlIncome;
	}
	
	/**
	 * Filled by DepthTaskAdapter; viewDetail is the detail panel that is shown or hidden depending
	 * on whether the task is expanded.
	 */
	public static class DepthTaskHolder {
		LinearLayout viewDetail;
		ImageView ivIcon;
		TextView tvTitle;
		TextView tvNowTask;
		TextView task_reward;
		TextView tvNowMoney;
		TextView btnOpen;
		TextView tv_yb;
	}
	
}
