/*
 * Lists the user's red packets page by page, with the total income above the list. The network
 * callback only posts message codes, and mHandler switches between the loading, no-network and
 * list views. setData shows the loading state and fetches page 1. Each non-empty response stores
 * its rows in mTmpList and advances mCurrentPage, then posts 100 on the first load (replace the
 * rows, build a new adapter, attach load-more) or 152 later (append). An empty page posts 102 the
 * first time and 153 later, which sets isLoadOver so scrolling stops requesting. The retry button
 * resets to page 1 and first-load mode.
 */
package com.fenvanor.redpacket.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;
import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.adapter.RedPacketDetailAdapter;
import com.fenvanor.redpacket.entity.BaseEntity;
import com.fenvanor.redpacket.entity.RedPacketEntity;
import com.fenvanor.redpacket.entity.RedPacketEntityWrapper;
import com.fenvanor.redpacket.network.BoyaaHandler;
import com.fenvanor.redpacket.network.ResponseListener;
import com.fenvanor.redpacket.network.request.JsonAuthRequest;
import com.fenvanor.redpacket.network.request.ServerRequest;
import com.fenvanor.redpacket.utils.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class RedPacketDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView mTvAccountTitle;
	private ImageView mIvBack;
	private TextView mTvTotalRedPacket;
	private LoadMoreListView mLvRedPacketDetail;
	private View mLoadingLayout;
	private View mNoNetworkLayout;
	Button mBtnRetryConnet;
	private View vEmpty;
	private RedPacketDetailAdapter mPacketDetailAdapter;
	private final String pageName = "RedPacketDetailActivity";
	/**
	 * Rows the adapter displays; they are filled from mTmpList only in handler cases 100 and 152.
	 */
	List<RedPacketEntity> mList = new ArrayList<RedPacketEntity>();
	// 临时数据
	List<RedPacketEntity> mTmpList = new ArrayList<RedPacketEntity>();
	String totalRedPacketCount = "0";
	int redPacketMaxPAge;
	/**
	 * Next page to request, starting at 1. It is incremented only after a non-empty page, so an
	 * empty or failed response leaves the same page to be asked for again.
	 */
	int mCurrentPage = 1;
	/**
	 * True until the first response after creation or retry arrives. It decides whether results
	 * replace the list (100/102) or extend it (152/153).
	 */
	boolean isFristLoading = true;
	/**
	 * Rows requested per page. Example: after two full pages mCurrentPage is 3, so the next scroll
	 * asks for page 3 with 8 rows.
	 */
	static final int PAGECOUNT = 8;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redpacket_manager);
		initView();
		setViewEvent();
		setData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_arrow:
			finish();
			break;
		case R.id.btn_retry:
			// Retry shows the loading layout and restarts from page 1 in first-load mode, so the
			// next result replaces the list.
			mHandler.sendEmptyMessage(151);
			mCurrentPage = 1;
			isFristLoading = true;
			getRedPacketList();
			break;
		default:
			break;
		}
	}
	Handler mHandler = new BoyaaHandler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:// 加载成功
				mLoadingLayout.setVisibility(View.GONE);
				mNoNetworkLayout.setVisibility(View.GONE);
				mLvRedPacketDetail.setVisibility(View.VISIBLE);
				// getTotal_income may give null; the label then shows "0" instead.
				if (totalRedPacketCount == null) {
					totalRedPacketCount = "0";
				}
				mTvTotalRedPacket.setText(totalRedPacketCount);
				if(mTmpList.size() >0){
					//如果之前没有就加入，如果有，就替换后通知刷新
					mList.clear();
					mList.addAll(mTmpList);
					mPacketDetailAdapter = new RedPacketDetailAdapter(mList,
							RedPacketDetailActivity.this);
					mLvRedPacketDetail.setAdapter(mPacketDetailAdapter);
				}
				// The load-more listener is attached only here, so paging starts only after a
				// first non-empty page has been shown.
				mLvRedPacketDetail.setOnLoadMoreListener(mOnLoadMoreListener);
				if (mLvRedPacketDetail != null) {
					mLvRedPacketDetail.onLoadMoreComplete();
				}

				break;

			case 150:// 请求失败
			case 101:// 网络未连接
				mLvRedPacketDetail.setVisibility(View.GONE);
				mLoadingLayout.setVisibility(View.GONE);
				mNoNetworkLayout.setVisibility(View.VISIBLE);
				if (mLvRedPacketDetail != null) {
					mLvRedPacketDetail.onLoadMoreComplete();
				}
				break;

			case 102:// 数据为空
				mLoadingLayout.setVisibility(View.GONE);
				mNoNetworkLayout.setVisibility(View.GONE);
				mLvRedPacketDetail.setVisibility(View.VISIBLE);
				// Attaches an adapter over the current mList; when it has no rows, the list shows
				// the vEmpty view set in initView.
				mPacketDetailAdapter = new RedPacketDetailAdapter(mList, RedPacketDetailActivity.this);
				mLvRedPacketDetail.setAdapter(mPacketDetailAdapter);
				if (mLvRedPacketDetail != null) {
					mLvRedPacketDetail.onLoadMoreComplete();
				}
				break;

			case 151:// 正在加载
				mNoNetworkLayout.setVisibility(View.GONE);
				mLvRedPacketDetail.setVisibility(View.GONE);
				mLoadingLayout.setVisibility(View.VISIBLE);
				break;
			case 152:// next page loaded
				mLvRedPacketDetail.onLoadMoreComplete();
				if(mPacketDetailAdapter != null){
					// Appends the new page to the rows already shown; this is skipped while no
					// adapter exists yet.
					mList.addAll(mTmpList);
					mPacketDetailAdapter.notifyDataSetChanged();
				}
				break;
			case 153:// no more pages
				if (mLvRedPacketDetail != null) {
					mLvRedPacketDetail.onLoadMoreComplete();
				}
				// Once set, later scroll-to-bottom events only end the loading footer and send no
				// request.
				isLoadOver = true ;
				makeToast(R.string.red_nomore);
				break;
			default:
				break;
			}
		}
	};

	private boolean isLoadOver = false ;
	private void initView() {
		mTvAccountTitle = (TextView) findViewById(R.id.title);
		mIvBack = (ImageView) findViewById(R.id.return_arrow);
		mTvTotalRedPacket = (TextView) findViewById(R.id.tv_total_redpacket);
		mLvRedPacketDetail = (LoadMoreListView) findViewById(R.id.lv_red_detail);
		mLoadingLayout = findViewById(R.id.ll_loading);// 加载中
		mNoNetworkLayout = findViewById(R.id.ll_network_unavailable);// 网络未连接
		mBtnRetryConnet = (Button) findViewById(R.id.btn_retry);

		vEmpty = (View) findViewById(R.id.lv_redpacket_empty);
		mLvRedPacketDetail.setEmptyView(vEmpty);
	}

	private void setViewEvent() {

		mIvBack.setOnClickListener(this);
		mBtnRetryConnet.setOnClickListener(this);
	}

	private void setData() {
		mTvAccountTitle.setText(R.string.red_packet_manager);
		mTvAccountTitle.setVisibility(View.VISIBLE);
		mIvBack.setVisibility(View.VISIBLE);
		mHandler.sendEmptyMessage(151);
		getRedPacketList();
	}

	private LoadMoreListView.OnLoadMoreListener mOnLoadMoreListener = new LoadMoreListView.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			 if(isLoadOver){
				 mLvRedPacketDetail.onLoadMoreComplete();
			 }else{
				 // No second request is started while the list reports that a load-more is already
				 // running.
				 if (!mLvRedPacketDetail.isLoadingMore()) {
						getRedPacketList();
					}
			 }
			
		}
	};

	private void getRedPacketList() {
		// Without a connection no request is sent; 101 shows the no-network layout with its retry
		// button.
		if (!NetworkUtil.isNetworkAvailable()) {
			mHandler.sendEmptyMessage(101);
			return;
		}
		ServerRequest.getRedPacketList(new ResponseListener<BaseEntity>() {
			@Override
			public void onSuccess(BaseEntity response) {
				if (response.getApi_status() == JsonAuthRequest.STATUS_OK) {
					RedPacketEntityWrapper packetEntityWrapper = (RedPacketEntityWrapper) response;
					
					if(mTmpList != null){
						mTmpList.clear();
					}
					
					// A non-empty list counts as a page of data. An empty list means there is
					// nothing more, shown as the empty state on a first load or as "no more"
					// later.
					if (packetEntityWrapper.getLists().size() != 0) {
						mTmpList = packetEntityWrapper.getLists();
						totalRedPacketCount = packetEntityWrapper
								.getTotal_income();
						if (isFristLoading) {
							mList.clear();
							mHandler.sendEmptyMessage(100);
						} else {
							mHandler.sendEmptyMessage(152);
						}
						mCurrentPage++;
					} else {
						// 已经没有数据，停止onloadmore
						if(isFristLoading){
							mHandler.sendEmptyMessage(102);
						}else{
							//加载成功，无数据
							mHandler.sendEmptyMessage(153);
						}
					}
				} else {
					mHandler.sendEmptyMessage(150);
				}
				// Cleared after any response, failures included, so the next call counts as
				// loading more unless retry resets it.
				isFristLoading = false;
			}

			@Override
			public void onError(com.fenvanor.redpacket.network.Error error) {
				// Error code 1 shows the failure layout; any other error code is handled like an
				// empty page.
				if (error.errorCode == 1) {
					mHandler.sendEmptyMessage(150);
				} else {
					// 没有更多项
					if (isFristLoading) {
						mHandler.sendEmptyMessage(102);
					} else {
						//加载成功，无数据
						mHandler.sendEmptyMessage(153);
					}
				}
				isFristLoading = false;
			}
		}, RedPacketEntityWrapper.class, mCurrentPage, PAGECOUNT);
	}

	@Override
	protected void onResume() {

		super.onResume();
		MobclickAgent.onPageStart(pageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(this);
	}
}
