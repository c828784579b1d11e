/*
 * Loads the user's income summary from the "user/history" endpoint and shows the balance, the
 * total income and five income rows in a list. loadIncomeDetail posts the loading code 151. Its
 * callback stores the response in mIncomeDetail, then posts 100 on success or 150 on failure.
 * handleMessage switches between the content, loading and error layouts and builds the rows only
 * on success. The retry button calls loadIncomeDetail again.
 */
package com.fenvanor.redpacket.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.adapter.IncomeDetailAdapter;
import com.fenvanor.redpacket.entity.IncomeDetailEntity;
import com.fenvanor.redpacket.entity.IncomeItemEntity;
import com.fenvanor.redpacket.network.BoyaaHandler;
import com.fenvanor.redpacket.network.ResponseListener;
import com.fenvanor.redpacket.network.request.ServerRequest;
import com.fenvanor.redpacket.widget.BoyaaToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class IncomeDetailActivity extends Activity implements View.OnClickListener {

	private final String pageName = "IncomeDetailActivity";
	private View head;
	private ImageView ivArrow;
	private TextView tvTitle;
	private RelativeLayout rlHistoryRemain;
	private ImageView ivHistoryRemain;
	private TextView tvHistoryRemain;
	private TextView tvRemain;
	private RelativeLayout rlHistoryIncome;
	private ImageView ivHistoryIncome;
	private TextView tvHistoryIncome;
	private TextView tvIncome;
	private ListView mLvDetail;
	private IncomeDetailAdapter mAdapter;
	/**
	 * Backing rows for the list. initData appends to this list, and the adapter is built over it.
	 */
	private List<IncomeItemEntity> mList = new ArrayList<IncomeItemEntity>();
	private LinearLayout mllIncomeDetail;
	private View mLoadingLayout;
	private View mNoNetworkLayout;
	private Button mBtnRetryConnet;
	/**
	 * Replaced by the server response before code 100 is posted, and set to null on error.
	 * initData, the only reader here, runs only after 100.
	 */
	private IncomeDetailEntity mIncomeDetail = new IncomeDetailEntity();
	private Activity mActivity;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the handler's toast can pass this activity as its context.
		mActivity = this;
		// initView sets the content view and fills the fields that the handler and setViewEvent
		// use, so it runs first.
		initView();
		loadIncomeDetail();
		setViewEvent();
	}

	private void initView() {
		setContentView(R.layout.activity_income_detail);
		head = findViewById(R.id.head_income_detail);
		// The arrow and title sit inside the header view, so they are looked up through head. The
		// two summary rows reuse the same child ids, each searched within its own layout.
		ivArrow = (ImageView) head.findViewById(R.id.return_arrow);
		ivArrow.setVisibility(View.VISIBLE);
		tvTitle = (TextView) head.findViewById(R.id.title);
		tvTitle.setText(R.string.history_earn);
		rlHistoryRemain = (RelativeLayout) findViewById(R.id.rl_history_remain);
		ivHistoryRemain = (ImageView) rlHistoryRemain
				.findViewById(R.id.iv_icon);
		tvHistoryRemain = (TextView) rlHistoryRemain
				.findViewById(R.id.tv_right);
		tvRemain = (TextView) rlHistoryRemain.findViewById(R.id.tv_name);
		rlHistoryIncome = (RelativeLayout) findViewById(R.id.rl_history_income);
		ivHistoryIncome = (ImageView) rlHistoryIncome
				.findViewById(R.id.iv_icon);
		tvHistoryIncome = (TextView) rlHistoryIncome
				.findViewById(R.id.tv_right);
		tvIncome = (TextView) rlHistoryIncome.findViewById(R.id.tv_name);
		mLvDetail = (ListView) findViewById(R.id.lv_income_detail);
		mllIncomeDetail = (LinearLayout) findViewById(R.id.ll_income_detail);
		mLoadingLayout = findViewById(R.id.ll_loading);
		mNoNetworkLayout = findViewById(R.id.ll_network_unavailable);
		mBtnRetryConnet = (Button) findViewById(R.id.btn_retry);
	}

	private void initData() {
		ivHistoryRemain.setImageResource(R.drawable.history_remain);
		tvRemain.setText(R.string.history_remain);
		// The amount is joined to the unit text by string concatenation. For example, a balance of
		// 12.5 shows as "12.5" followed by the unit string.
		tvHistoryRemain.setText(mIncomeDetail.getCurrent_balance()
				+ getString(R.string.money_unit));
		ivHistoryIncome.setImageResource(R.drawable.history_income);
		tvIncome.setText(R.string.history_income);
		tvHistoryIncome.setText(mIncomeDetail.getTotal_income()
				+ getString(R.string.money_unit));
		// Rows are added in a fixed order: invite, mission, red packet, register, other. A list
		// that starts empty ends with five entries.
		IncomeItemEntity inviteItem = new IncomeItemEntity();
		inviteItem.setIconRes(R.drawable.invite_friend);
		inviteItem.setName(getString(R.string.invite_income));
		inviteItem.setReward(mIncomeDetail.getInvite_income());
		mList.add(inviteItem);
		IncomeItemEntity missionItem = new IncomeItemEntity();
		missionItem.setIconRes(R.drawable.invite_task);
		missionItem.setName(getString(R.string.invite_task));
		missionItem.setReward(mIncomeDetail.getMission_income());
		mList.add(missionItem);
		IncomeItemEntity redPacketItem = new IncomeItemEntity();
		redPacketItem.setIconRes(R.drawable.invite_act);
		redPacketItem.setName(getString(R.string.invite_act));
		redPacketItem.setReward(mIncomeDetail.getRedpacket_income());
		mList.add(redPacketItem);
		IncomeItemEntity registerItem = new IncomeItemEntity();
		registerItem.setIconRes(R.drawable.register_income);
		registerItem.setName(getString(R.string.register_income));
		registerItem.setReward(mIncomeDetail.getRegister_income());
		mList.add(registerItem);
		mAdapter = new IncomeDetailAdapter(mList, this);
		IncomeItemEntity otherItem = new IncomeItemEntity();
		otherItem.setIconRes(R.drawable.invite_others);
		otherItem.setName(getString(R.string.invite_others));
		otherItem.setReward(mIncomeDetail.getOther_income());
		mList.add(otherItem);
		// The adapter set on the ListView is the one created after all five rows have been added.
		mAdapter = new IncomeDetailAdapter(mList, this);
		mLvDetail.setAdapter(mAdapter);
	}

	private void setViewEvent() {
		ivArrow.setOnClickListener(this);
		mBtnRetryConnet.setOnClickListener(this);
	}

	private void loadIncomeDetail() {
		// The loading layout is shown first, and the callback later replaces it with the content
		// or the error layout.
		mHandler.sendEmptyMessage(151);
		ServerRequest.getData("user/history", null,
				new ResponseListener<IncomeDetailEntity>() {

					@Override
					public void onSuccess(IncomeDetailEntity response) {
						mIncomeDetail = response;
						mHandler.sendEmptyMessage(100);
					}

					@Override
					public void onError(com.fenvanor.redpacket.network.Error error) {
						mIncomeDetail = null;
						// Failures use code 150, which shows the error layout and a short toast at
						// the bottom.
						mHandler.sendEmptyMessage(150);
					}
				}, IncomeDetailEntity.class);
	}

	Handler mHandler = new BoyaaHandler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100: // data loaded
				mllIncomeDetail.setVisibility(View.VISIBLE);
				mNoNetworkLayout.setVisibility(View.GONE);
				mLoadingLayout.setVisibility(View.GONE);
				// Rows are built only here, once mIncomeDetail holds the response.
				initData();
				break;
			case 151: // loading
				mllIncomeDetail.setVisibility(View.GONE);
				mNoNetworkLayout.setVisibility(View.GONE);
				mLoadingLayout.setVisibility(View.VISIBLE);
				break;
			case 150: // request failed
				mllIncomeDetail.setVisibility(View.GONE);
				mLoadingLayout.setVisibility(View.GONE);
				mNoNetworkLayout.setVisibility(View.VISIBLE);
				BoyaaToast.show(mActivity, R.string.network_unavailable, Toast.LENGTH_SHORT,
						Gravity.BOTTOM);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_arrow:
			// The back arrow acts like the system back key.
			onBackPressed();
			break;
		case R.id.btn_retry:
			loadIncomeDetail();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page timing starts here and ends in onPause under the same pageName.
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
