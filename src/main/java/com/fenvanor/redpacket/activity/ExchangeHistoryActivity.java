/*
 * Lists the user's exchange history fetched from the server. The screen switches among a loading
 * view, an offline view with a retry button, and the list or its empty view. getExchangeList
 * checks connectivity, shows loading and sends the request. Every outcome becomes a numeric
 * message for the handler field, which sets view visibility and rebuilds the adapter from
 * exchangeHistoryEntities. Analytics page tracking follows resume and pause.
 */
package com.fenvanor.redpacket.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.adapter.ExchangeHistoryAdapter;
import com.fenvanor.redpacket.entity.BaseEntity;
import com.fenvanor.redpacket.entity.ExChangeHistoryEntityWrapper;
import com.fenvanor.redpacket.entity.ExchangeHistoryEntity;
import com.fenvanor.redpacket.network.BoyaaHandler;
import com.fenvanor.redpacket.network.ResponseListener;
import com.fenvanor.redpacket.network.request.JsonAuthRequest;
import com.fenvanor.redpacket.network.request.ServerRequest;
import com.fenvanor.redpacket.utils.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ExchangeHistoryActivity extends BaseActivity implements View.OnClickListener {
    private final String pageName = "ExchangeHistoryActivity";
    private ImageView mIvBack;
    private ListView mLvHistory;
    private ExchangeHistoryAdapter mExchangeHistoryAdapter;
    private TextView mTvAccountTitle;
    private View mLoadingLayout;
    private View mNoNetworkLayout;
    private View vEmpty;
    Button mBtnRetryConnet;
    /**
     * Holds the last successful result. It starts empty, so a failed first load still shows the
     * empty view.
     */
    private List<ExchangeHistoryEntity> exchangeHistoryEntities = new ArrayList<ExchangeHistoryEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_history);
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
            // Retry reruns the whole load, including the connectivity check.
            getExchangeList();
            break;
        default:
            break;
        }
    }

    private void initView() {
        mTvAccountTitle = (TextView) findViewById(R.id.title);
        mIvBack = (ImageView) findViewById(R.id.return_arrow);
        mLvHistory = (ListView) findViewById(R.id.lv_exchange_history);
        vEmpty = findViewById(R.id.lv_exchange_empty);
        // When the adapter has no rows, the ListView shows this view in place of the list.
        mLvHistory.setEmptyView(vEmpty);
        mLoadingLayout = findViewById(R.id.ll_loading);
        mNoNetworkLayout = findViewById(R.id.ll_network_unavailable);
        mBtnRetryConnet = (Button) findViewById(R.id.btn_retry);

    }

    private void setViewEvent() {
        mIvBack.setOnClickListener(this);
        mBtnRetryConnet.setOnClickListener(this);
    }

    private void setData() {
        mTvAccountTitle.setText(R.string.exchange_detail);
        mTvAccountTitle.setVisibility(View.VISIBLE);
        mIvBack.setVisibility(View.VISIBLE);
        getExchangeList();
    }

    private void getExchangeList() {
        if (!NetworkUtil.isNetworkAvailable()) {
            mHandler.sendEmptyMessage(101);
        } else {
            // Code 151 switches to the loading layout before the request is sent.
            mHandler.sendEmptyMessage(151);
            // No extra parameters are sent. The response is parsed as
            // ExChangeHistoryEntityWrapper, which is why onSuccess can cast it.
            ServerRequest.getData("exchange/history-exchange-list", null, new ResponseListener<BaseEntity>() {
                @Override
                public void onSuccess(BaseEntity response) {
                    Log.i("ray", "response.getStatus()" + response.getApi_status());
                    ExChangeHistoryEntityWrapper entityWrapper = (ExChangeHistoryEntityWrapper) response;
                    // Only an OK status replaces the list. Other statuses leave the previous rows
                    // in place and still end loading.
                    if (entityWrapper.getApi_status() == JsonAuthRequest.STATUS_OK) {
                        // Clearing empties the list held by the current adapter before the field
                        // points to the new list, which the handler then wraps in a fresh adapter.
                        exchangeHistoryEntities.clear();
                        exchangeHistoryEntities = entityWrapper.getList();
                    }
                    mHandler.sendEmptyMessage(100);
                }

                @Override
                public void onError(com.fenvanor.redpacket.network.Error error) {
                    // Errors also send 100, so loading ends and the list held last is shown, with
                    // no error text.
                    mHandler.sendEmptyMessage(100);
                }
            }, ExChangeHistoryEntityWrapper.class);
        }
    }

    /**
     * Codes 151 and 100 mark loading and loaded. Each case sets all three layouts, so exactly one
     * of loading, offline and list is left visible.
     */
    Handler mHandler = new BoyaaHandler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // 网络不可用
            case 101:
                mLvHistory.setVisibility(View.GONE);
                mLoadingLayout.setVisibility(View.GONE);
                mNoNetworkLayout.setVisibility(View.VISIBLE);
                break;
            case 100:
                mLoadingLayout.setVisibility(View.GONE);
                mNoNetworkLayout.setVisibility(View.GONE);
                mLvHistory.setVisibility(View.VISIBLE);
                // A new adapter is built on every load because the list field may point to a
                // different list object after a reply.
                mExchangeHistoryAdapter = new ExchangeHistoryAdapter(ExchangeHistoryActivity.this, exchangeHistoryEntities);
                mLvHistory.setAdapter(mExchangeHistoryAdapter);
                break;
            case 151:
                mNoNetworkLayout.setVisibility(View.GONE);
                mLvHistory.setVisibility(View.GONE);
                mLoadingLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Paired with onPause, so the analytics page span covers the time this screen is in the
     * foreground.
     */
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
    }
}
