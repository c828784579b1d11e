/*
 * Lists exchange items from the "exchange/exchange-gb-list" endpoint together with the user's
 * balance. Request callbacks do not touch views directly. They post message codes to mHandler,
 * which switches between the loading view, the no-network view and the list, and builds the
 * adapter once. A successful list load (code 100) leads into loadMoney. The balance reply then
 * posts GET_MONEY_SUCESS, which pushes the formatted balance into MainActivity and redraws the
 * rows. onStart also asks for the balance each time the fragment starts.
 */
package com.fenvanor.redpacket.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.activity.MainActivity;
import com.fenvanor.redpacket.adapter.AutionAdapter;
import com.fenvanor.redpacket.entity.AutionEntity;
import com.fenvanor.redpacket.entity.BaseEntity;
import com.fenvanor.redpacket.entity.GameAutionExChangeEntityWrapper;
import com.fenvanor.redpacket.entity.MoneyEntity;
import com.fenvanor.redpacket.network.BoyaaHandler;
import com.fenvanor.redpacket.network.ResponseListener;
import com.fenvanor.redpacket.network.request.JsonAuthRequest;
import com.fenvanor.redpacket.network.request.ServerRequest;
import com.fenvanor.redpacket.utils.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Q币
 */
public class GameCoinFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Posted after every balance reply that reaches onSuccess, even one whose status is not OK. A
	 * failed balance request posts nothing.
	 */
	private static final int GET_MONEY_SUCESS = 10000;
	/** 刷新列表*/
	public static final int GET_REFRESH_LIST = 10001;
	private final String  pageName = "GameCoinFragment";
	private ListView mLv;
	private View vEmpty;
	private List<AutionEntity> autionList = new ArrayList<AutionEntity>();
	private AutionAdapter mAutionAdapter;
	/**
	 * Starts as an empty entity so GET_MONEY_SUCESS has a balance to format before the first OK
	 * reply. It is replaced only by a reply with OK status.
	 */
	private MoneyEntity mMoney = new MoneyEntity();
	/** 无网络view*/
	private View mNoNetworkLayout;
	/**无网络界面，重新加载*/
	Button mBtnRetryConnet;
	private View mLoadingLayout;
	
	public GameCoinFragment(){
	}

	@Override
	public void setName() {
		mFragmentname = "qcoin";
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mContentView outlives the view hierarchy, so inflation, view lookup and the first data
		// request run only on the first call. On later calls the cached view is first detached
		// from its old parent, because a View can have only one parent.
		if (mContentView == null) {
			mContentView = inflater.inflate(R.layout.fragment_game_coin, container, false);
			initView(mContentView);
			initData();
			setViewEvent();
		}else if(mContentView.getParent() != null){
			((ViewGroup)mContentView.getParent()).removeView(mContentView);
		}
		super.onCreateView(inflater, container, savedInstanceState);
		return mContentView;
	}

	private void initView(View v) {
		mLv = (ListView) mContentView.findViewById(R.id.lv_game_aution);
		vEmpty = mContentView.findViewById(R.id.lv_game_empty);
		mLv.setEmptyView(vEmpty);
		mLoadingLayout = mContentView.findViewById(R.id.ll_game_loading);
		mNoNetworkLayout = mContentView.findViewById(R.id.ll_game_network_unavailable);
		mBtnRetryConnet= (Button)mContentView.findViewById(R.id.btn_retry);
	}
	
	private void initData(){
		if(!NetworkUtil.isNetworkAvailable()){
			// Offline, no request is sent, and code 101 shows the no-network view at once.
			mHandler.sendEmptyMessage(101);
		}else{
			// The loading view is shown before the request goes out. The callback then decides
			// between code 100 and code 101.
			mHandler.sendEmptyMessage(151);
			ServerRequest.getData("exchange/exchange-gb-list", null, new ResponseListener<BaseEntity>() {
				@Override
				public void onSuccess(BaseEntity response) {
					GameAutionExChangeEntityWrapper entityWrapper = (GameAutionExChangeEntityWrapper) response;
					if (entityWrapper.getApi_status() == JsonAuthRequest.STATUS_OK) {
						// The list is refilled in place and never reassigned, so the adapter built
						// from it keeps seeing the same object. addAll compiles only because
						// GameAutionEntity is a subtype of AutionEntity. Any status other than 100
						// shows the retry view.
						autionList.clear();
						autionList.addAll(entityWrapper.getList());
						mHandler.sendEmptyMessage(100);
					} else {
						mHandler.sendEmptyMessage(101);
					}
				}
				
				@Override
				public void onError(com.fenvanor.redpacket.network.Error error) {
					mHandler.sendEmptyMessage(101);
				}
			}, GameAutionExChangeEntityWrapper.class);
		}
	}

	private void setViewEvent() {
		mBtnRetryConnet.setOnClickListener(this);
	}

	/**
	 * 获取余额
	 */
	private void loadMoney() {
		// On error nothing is posted, so the adapter balance and the MainActivity total keep their
		// last values.
		ServerRequest.getData("home/money", null, new ResponseListener<MoneyEntity>() {
			@Override
			public void onSuccess(MoneyEntity response) {
				if (response.getApi_status() == JsonAuthRequest.STATUS_OK) {
					mMoney = response;
					// onStart can call this before code 100 has built the adapter. Such a balance
					// reaches the adapter only on a later reply.
					if(null != mAutionAdapter){
						mAutionAdapter.setBanlance(mMoney.getBalance());
					}
				}
				mHandler.sendEmptyMessage(GET_MONEY_SUCESS);
			}
			
			@Override
			public void onError(com.fenvanor.redpacket.network.Error error) {
				
			}
		}, MoneyEntity.class);
	}
	
	/**
	 * Codes 101, 151 and 100 each show exactly one of the no-network view, the loading view or the
	 * list, and hide the other two.
	 */
	Handler mHandler = new BoyaaHandler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 101:// 网络不可用
				mLv.setVisibility(View.GONE);
				mLoadingLayout.setVisibility(View.GONE);
				mNoNetworkLayout.setVisibility(View.VISIBLE);
				break;

			case 100: // 网络可用并获取数据
				mLoadingLayout.setVisibility(View.GONE);
				mNoNetworkLayout.setVisibility(View.GONE);
				mLv.setVisibility(View.VISIBLE);
				// The adapter is created once, on the first successful load, over the same
				// autionList. Later loads only notify it. The adapter is also given mHandler.
				if (mAutionAdapter == null) {
					mAutionAdapter = new AutionAdapter(mainActivity, autionList,mHandler);
					mLv.setAdapter(mAutionAdapter);
				}else{
					mAutionAdapter.notifyDataSetChanged();
				}
				loadMoney();
				break;
			case 151: // 加载中
				mNoNetworkLayout.setVisibility(View.GONE);
				mLv.setVisibility(View.GONE);
				mLoadingLayout.setVisibility(View.VISIBLE);
				break;
				
			case GET_MONEY_SUCESS:
				// For example, a balance of 1234.5 gives "1,234.50" in a locale that groups with
				// commas, and 0 gives "0.00".
				DecimalFormat df = new DecimalFormat("#,##0.00");
				((MainActivity)mainActivity).setAllMoney(df.format(mMoney.getBalance()));
				if(null != mAutionAdapter){
					mAutionAdapter.notifyDataSetChanged();
				}
				break;
			// GET_REFRESH_LIST is public, and the adapter holds this handler. Posting the code
			// reruns the whole load, starting from the network check and the loading view.
			case GET_REFRESH_LIST:
				initData();
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onClick(View v) {
		// The retry button is the only view this fragment listens to. Clicking it restarts the
		// load from the network check.
		if (v == mBtnRetryConnet) {
			initData();
		}
		
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
	   loadMoney();	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}
	

}
