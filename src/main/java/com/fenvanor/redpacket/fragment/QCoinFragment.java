/*
 * Shows the Q-coin exchange list and switches between loading, no-network and list views through
 * handler messages: 151 shows loading, 101 shows the retry view and 100 shows the list. initData
 * checks the network, posts 151 and fetches the list; a STATUS_OK response fills autionList and
 * posts 100, whose handling also fetches the balance. Balance responses pass the balance to the
 * adapter and post GET_MONEY_SUCESS, which pushes the formatted total to MainActivity and
 * refreshes the rows.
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
import com.fenvanor.redpacket.entity.ExChangeEntityWrapper;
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
 * 兑换fragment
 */
public class QCoinFragment extends BaseFragment implements View.OnClickListener {

    private final String pageName = "QCoinFragment";
    private AutionAdapter mAutionAdapter;
    private ListView mLv;
    private View vEmpty;
    private List<AutionEntity> autionList = new ArrayList<AutionEntity>();
    private MoneyEntity mMoney = new MoneyEntity();

    private View mLoadingLayout;
    private View mNoNetworkLayout;
    /**
     * Reruns initData when tapped from the no-network view.
     */
    Button mBtnRetryConnet;
    private static final int GET_MONEY_SUCESS = 10000;
    /**
     * Public so other classes can post it; the adapter is given mHandler, and this code reloads
     * the whole list.
     */
    public static final int GET_REFRESH_LIST = 10001;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_q_coin, container, false);
            initView(mContentView);
            initData();
            setViewEvent();
        } else if (mContentView.getParent() != null) {
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        }
        // Here the base call comes after inflation, so mContentView is already set when it runs.
        super.onCreateView(inflater, container, savedInstanceState);
        return mContentView;
    }
    
    Handler mHandler = new BoyaaHandler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    mLoadingLayout.setVisibility(View.GONE);
                    mNoNetworkLayout.setVisibility(View.GONE);
                    mLv.setVisibility(View.VISIBLE);
                    // The adapter is created once over autionList; later loads only notify it,
                    // because initData refills that same list in place.
                    if (mAutionAdapter == null) {
                        mAutionAdapter = new AutionAdapter(mainActivity, autionList, mHandler);
                        mLv.setAdapter(mAutionAdapter);
                    } else {
                        mAutionAdapter.notifyDataSetChanged();
                    }
                    // Each successful list load also refreshes the balance.
                    loadMoney();
                    break;
                case 101:
                    mLv.setVisibility(View.GONE);
                    mLoadingLayout.setVisibility(View.GONE);
                    mNoNetworkLayout.setVisibility(View.VISIBLE);
                    break;

                case 151:

                    mNoNetworkLayout.setVisibility(View.GONE);
                    mLv.setVisibility(View.GONE);
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    break;
                case GET_MONEY_SUCESS:
                    // Balance 5000 shows as "5,000.00"; the cast requires the host activity to be
                    // MainActivity.
                    DecimalFormat df = new DecimalFormat("#,##0.00");
                    ((MainActivity) mainActivity).setAllMoney(df.format(mMoney.getBalance()));
                    // Rows are refreshed so they reflect the balance that loadMoney passed to the
                    // adapter.
                    if (mAutionAdapter != null) {
                        mAutionAdapter.notifyDataSetChanged();
                    }
                    break;
                                case GET_REFRESH_LIST:
                    initData();
                    break;
            }
        };
    };
    
    @Override
    public void onResume() {
    	super.onResume();
    	MobclickAgent.onPageStart(pageName);

    }

    @Override
    public void onStart() {
        super.onStart();
        // The balance is fetched on every start, in addition to after each list load.
        loadMoney();
    }

    private void initView(View v) {
        mLv = (ListView) mContentView.findViewById(R.id.lv_q_aution);
        vEmpty = mContentView.findViewById(R.id.lv_q_empty);
        // The ListView shows vEmpty by itself whenever the adapter has no rows.
        mLv.setEmptyView(vEmpty);

        mLoadingLayout = mContentView.findViewById(R.id.ll_q_loading);
        mNoNetworkLayout = mContentView.findViewById(R.id.ll_q_network_unavailable);
        mBtnRetryConnet = (Button) mContentView.findViewById(R.id.btn_retry);
    }

    private void initData() {
        // When offline no request is sent and only the retry view is shown.
        if (!NetworkUtil.isNetworkAvailable()) {
            mHandler.sendEmptyMessage(101);
            return;
        } else {
            mHandler.sendEmptyMessage(151);
        }
        ServerRequest.getData("exchange/exchange-qb-list", null, new ResponseListener<BaseEntity>() {

            @Override
            public void onSuccess(BaseEntity response) {
                // The cast relies on ExChangeEntityWrapper.class being passed as the response
                // type. Only status 100 posts message 100. Any other status shows the retry view.
                ExChangeEntityWrapper entityWrapper = (ExChangeEntityWrapper) response;
                if (entityWrapper.getApi_status() == JsonAuthRequest.STATUS_OK) {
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
        }, ExChangeEntityWrapper.class);

    }

    private void setViewEvent() {
        mBtnRetryConnet.setOnClickListener(this);
    }

    private void loadMoney() {
        ServerRequest.getData("home/money", null, new ResponseListener<MoneyEntity>() {

            @Override
            public void onSuccess(MoneyEntity response) {
                // Only a STATUS_OK response replaces mMoney; GET_MONEY_SUCESS is posted either
                // way, so otherwise the previous balance is shown again.
                if (response.getApi_status() == JsonAuthRequest.STATUS_OK) {
                    mMoney = response;
                    if (mAutionAdapter != null) {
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

    @Override
    public void onClick(View v) {
        if (v == mBtnRetryConnet) {
            initData();
        }

    }
    
    
    @Override
    public void onPause() {
    	super.onPause();
   	 	// Ends the page timing started in onResume.
   	 	MobclickAgent.onPageEnd(pageName);
    }

	@Override
	public void setName() {
		mFragmentname = "qcoin";
	}

}
