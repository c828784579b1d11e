/*
 * Shows the user's income for today: a total with its change from yesterday, four income
 * categories and a trend chart. onCreate finds the views, sends a request to "user/today" and
 * wires the back arrow and retry button. The response listener stores the entity in mTodayIncome
 * and posts a message code to mHandler, which switches between the loading, error and content
 * layouts. Only the success code calls initData, which fills the texts and, when there are at
 * least two trend points, the chart.
 */
package com.fenvanor.redpacket.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.entity.TodayIncomeEntity;
import com.fenvanor.redpacket.entity.TrendsEntity;
import com.fenvanor.redpacket.network.BoyaaHandler;
import com.fenvanor.redpacket.network.ResponseListener;
import com.fenvanor.redpacket.network.request.ServerRequest;
import com.fenvanor.redpacket.widget.BoyaaToast;
import com.fenvanor.redpacket.widget.MyChartView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TodayIncomeActivity extends Activity implements OnClickListener {
	private Activity mActivity;
	/**
	 * Set by the response listener and read by initData; it is null after a failed request.
	 */
	private TodayIncomeEntity mTodayIncome;

	private View head;
	private ImageView ivArrow;
	private TextView tvTitle;
	private TextView tvIncome;
	private TextView tvPercent;

	private RelativeLayout rlInvite;
	private RelativeLayout rlTask;
	private RelativeLayout rlAct;
	private RelativeLayout rlOthers;

	private TextView tvInviteIncome;
	private TextView tvTaskIncome;
	private TextView tvActIncome;
	private TextView tvOthersIncome;

	private TextView tvInvite;
	private TextView tvTask;
	private TextView tvAct;
	private TextView tvOthers;

	private ImageView ivInviteIncome;
	private ImageView ivTaskIncome;
	private ImageView ivActIncome;
	private ImageView ivOthersIncome;

	private LinearLayout mllTodayIncome;
	private View mLoadingLayout;
	private View mNoNetworkLayout;
	private Button mBtnRetryConnet;

	// 自定义控件
	MyChartView myChart;

	private final String pageName = "TodayIncomeActivity";

	private List<TrendsEntity> mTrendsList = new ArrayList<TrendsEntity>();

	/**
	 * Largest trend income found by initData, passed to myChart.setMax.
	 */
	private double maxIncome = 0;
	/**
	 * Dates and incomes are copied from mTrendsList in the same order, so index i of each list
	 * describes the same day.
	 */
	ArrayList<String> days = new ArrayList<String>();
	ArrayList<Double> moneyList = new ArrayList<Double>();


	HashMap<Double, Double> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_today_income);
		// initView runs first because the views it looks up are used by loadTodayIncome's handler
		// messages and by setViewEvent.
		initView();
		loadTodayIncome();
		setViewEvent();

	}

	private void initView() {
		head = findViewById(R.id.head_income);
		myChart = (MyChartView) findViewById(R.id.my_chart);

		ivArrow = (ImageView) head.findViewById(R.id.return_arrow);
		ivArrow.setVisibility(View.VISIBLE);

		tvTitle = (TextView) head.findViewById(R.id.title);
		tvTitle.setText(R.string.today_income);

		tvIncome = (TextView) findViewById(R.id.tv_income);
		tvPercent = (TextView) findViewById(R.id.tv_percent);

		rlInvite = (RelativeLayout) findViewById(R.id.income_invitation);
		ivInviteIncome = (ImageView) rlInvite.findViewById(R.id.iv_icon);
		tvInviteIncome = (TextView) rlInvite.findViewById(R.id.tv_right);
		tvInvite = (TextView) rlInvite.findViewById(R.id.tv_name);

		rlTask = (RelativeLayout) findViewById(R.id.income_task);
		ivTaskIncome = (ImageView) rlTask.findViewById(R.id.iv_icon);
		tvTaskIncome = (TextView) rlTask.findViewById(R.id.tv_right);
		tvTask = (TextView) rlTask.findViewById(R.id.tv_name);

		rlAct = (RelativeLayout) findViewById(R.id.income_act);
		ivActIncome = (ImageView) rlAct.findViewById(R.id.iv_icon);
		tvActIncome = (TextView) rlAct.findViewById(R.id.tv_right);
		tvAct = (TextView) rlAct.findViewById(R.id.tv_name);

		rlOthers = (RelativeLayout) findViewById(R.id.income_others);
		ivOthersIncome = (ImageView) rlOthers.findViewById(R.id.iv_icon);
		tvOthersIncome = (TextView) rlOthers.findViewById(R.id.tv_right);
		tvOthers = (TextView) rlOthers.findViewById(R.id.tv_name);

		mllTodayIncome = (LinearLayout) findViewById(R.id.ll_today_income);
		mLoadingLayout = findViewById(R.id.ll_loading);
		mNoNetworkLayout = findViewById(R.id.ll_network_unavailable);
		mBtnRetryConnet = (Button) findViewById(R.id.btn_retry);
	}

	/**
	 * 初始化图表
	 */
	private void initChart() {
		myChart.setMax(maxIncome);

		// Fills the two lists in trend order, and the chart receives them only after the loop.
		for (int i = 0; i < mTrendsList.size(); i++) {
			days.add(mTrendsList.get(i).getDate());
			moneyList.add(mTrendsList.get(i).getIncome());
		}
		myChart.setDayList(days);
		myChart.setMoneyList(moneyList);

		// Requests a redraw so the chart paints with the new maximum and lists.
		myChart.postInvalidate();
	}

	/**
	 * 初始化网络数据
	 */
	private void initData() {
		// Appends a percent sign to the server value, e.g. 12.5 becomes "12.5%".
		tvPercent.setText(mTodayIncome.getPercent_to_yesterday() + "%");
		// The amount and the money unit get separate text appearances within the same TextView.
		setSpecialText(
				tvIncome,
				new String[] { Double.toString(mTodayIncome.getTotal_income()),
						getString(R.string.money_unit) }, new int[] {
						R.style.TextAppearance_Main_Red_Text,
						R.style.TextAppearance_Main_Red_Small_Text });

		ivInviteIncome.setImageResource(R.drawable.invite_friend);
		tvInviteIncome.setText(Double.toString(mTodayIncome.getInvite_income())
				+ getString(R.string.money_unit));
		tvInvite.setText(R.string.invite_income);

		ivTaskIncome.setImageResource(R.drawable.invite_task);
		tvTaskIncome.setText(Double.toString(mTodayIncome.getMission_income())
				+ getString(R.string.money_unit));
		tvTask.setText(R.string.invite_task);

		ivActIncome.setImageResource(R.drawable.invite_act);
		tvActIncome.setText(Double.toString(mTodayIncome.getRedpacket_income())
				+ getString(R.string.money_unit));
		tvAct.setText(R.string.invite_act);

		ivOthersIncome.setImageResource(R.drawable.invite_others);
		tvOthersIncome.setText(Double.toString(mTodayIncome.getOther_income())
				+ getString(R.string.money_unit));
		tvOthers.setText(R.string.invite_others);

		mTrendsList = mTodayIncome.getTrends();
		// A chart needs at least two points, so with no list or a single entry the method stops
		// here and the chart is left as it was.
		if (null == mTrendsList || mTrendsList.size() <= 1) {
			return;
		}
		// Keeps the largest income, e.g. incomes 2.5, 7.0 and 3.0 give maxIncome 7.0; because
		// maxIncome starts at 0, a list of only negative incomes leaves it at 0.
		for (int i = mTrendsList.size() - 1; i > -1; i--) {
			maxIncome = mTrendsList.get(i).getIncome() > maxIncome ? mTrendsList
					.get(i).getIncome() : maxIncome;
		}
		initChart();
	}

	/**
	 * 初始化视图事件监听器
	 */
	private void setViewEvent() {
		ivArrow.setOnClickListener(this);
		mBtnRetryConnet.setOnClickListener(this);
	}

	/**
	 * 向服务器请求今日收益信息
	 */
	private void loadTodayIncome() {
		// Shows the loading layout before the request is sent.
		mHandler.sendEmptyMessage(151);
		ServerRequest.getData("user/today", null,
				new ResponseListener<TodayIncomeEntity>() {

					@Override
					public void onSuccess(TodayIncomeEntity response) {
						// The entity is stored before the message is sent so that initData finds
						// it when code 100 is handled.
						mTodayIncome = response;
						mHandler.sendEmptyMessage(100);
					}

					@Override
					public void onError(com.fenvanor.redpacket.network.Error error) {
						// Clearing the entity drops any earlier result, and code 150 switches to
						// the error layout.
						mTodayIncome = null;
						mHandler.sendEmptyMessage(150);
					}
				}, TodayIncomeEntity.class);
	}

	/**
	 * Builds styled text piece by piece: strings[i] gets styleIds[i] across its whole length, so
	 * styleIds must be at least as long as strings or the loop throws. The view is emptied first
	 * so that repeated calls don't accumulate text.
	 */
	private void setSpecialText(TextView tv, String[] strings, int[] styleIds) {
		tv.setText("");
		for (int i = 0; i < strings.length; i++) {
			SpannableString spannableString = new SpannableString(strings[i]);
			TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(
					this, styleIds[i]);
			spannableString.setSpan(textAppearanceSpan, 0,
					spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.append(spannableString);
		}
	}

	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 3dp at density 1.5
		// gives 4.5 + 0.5 = 5.0, which becomes 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_arrow:
			onBackPressed();
			break;
		case R.id.btn_retry:
			// Retry repeats the whole request, which shows the loading layout again.
			loadTodayIncome();
			break;
		}
	}

	/**
	 * Maps message codes to screen states: 100 shows the content and fills it, 150 shows the
	 * no-network layout with a toast, and 151 shows the loading layout. Each case sets all three
	 * layouts so that only one of them is visible.
	 */
	private Handler mHandler = new BoyaaHandler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				mllTodayIncome.setVisibility(View.VISIBLE);
				mLoadingLayout.setVisibility(View.GONE);
				mNoNetworkLayout.setVisibility(View.GONE);
				initData();
				break;
			case 150:
				mllTodayIncome.setVisibility(View.GONE);
				mLoadingLayout.setVisibility(View.GONE);
				mNoNetworkLayout.setVisibility(View.VISIBLE);
				BoyaaToast.show(mActivity, R.string.network_unavailable,
						Toast.LENGTH_SHORT, Gravity.BOTTOM);
				break;
			case 151:
				mllTodayIncome.setVisibility(View.GONE);
				mNoNetworkLayout.setVisibility(View.GONE);
				mLoadingLayout.setVisibility(View.VISIBLE);
				break;
			}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page tracking, paired with the page-end calls in onPause under the same
		// pageName.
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
