/*
 * Shows a red-packet screen that first asks the server when the packet opens, then shows a
 * countdown, a grab button, or the amount already taken. Network callbacks store the parsed
 * response in a field and then post a message code to mHandler. handleMessage does all the view
 * switching: 151 shows loading, 101 shows the error layout, and GET_SUCESS, GET_PACKET_SUCESS and
 * GET_PACKET_FAILE show results. The time response chooses the layout through setPageType and
 * seeds rangeTime for the CountDownTimer kept in timer, which onDestroy cancels.
 */
package com.fenvanor.redpacket.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.entity.BaseEntity;
import com.fenvanor.redpacket.entity.GrabRedPacketEntityWrapper;
import com.fenvanor.redpacket.entity.RedPacketTimeEntityWrapper;
import com.fenvanor.redpacket.network.BoyaaHandler;
import com.fenvanor.redpacket.network.ResponseListener;
import com.fenvanor.redpacket.network.request.JsonAuthRequest;
import com.fenvanor.redpacket.network.request.ServerRequest;
import com.fenvanor.redpacket.utils.NetworkUtil;
import com.fenvanor.redpacket.utils.TimeUtil;
import com.umeng.analytics.MobclickAgent;

public class GrabRedPacket extends BaseActivity implements View.OnClickListener {

	private final String pageName = "GrabRedPacket";
	private ImageView mIvBack;
	private ImageView mIvRedsrc;
	private ImageView mIvRedbg;
	private LinearLayout mllTime;
	private LinearLayout mllRedpacket;
	private TextView mTvAccountTitle;
	private TextView mTvMoreMoney;
	private TextView mTvGetRealMoney;
	private TextView mTvGetRealTime;
	private TextView mTvAllTime;
	Button mBtnGEtPacket;
	private View mLoadingLayout;
	private View mNoNetworkLayout;
	Button mBtnRetryConnet;
	/**
	 * Milliseconds left until the packet opens. It is set from the time response and lowered by
	 * 1000 on each timer tick, and the label shows the new value.
	 */
	long rangeTime = 0l;
	/**
	 * Both wrappers start empty. Each is replaced by the cast server response before the matching
	 * success code is posted, so handleMessage reads the latest response.
	 */
	RedPacketTimeEntityWrapper packetTimeEntityWrapper = new RedPacketTimeEntityWrapper();
	GrabRedPacketEntityWrapper grabRedPacketEntityWrapper = new GrabRedPacketEntityWrapper();
	private CountDownTimer timer;

	/**
	 * Result codes posted to mHandler by the request callbacks, used alongside the plain 100, 101
	 * and 151 layout codes.
	 */
	static final int GET_FAILE = 20001;
	static final int GET_SUCESS = 20002;
	static final int GET_PACKET_SUCESS = 20003;
	static final int GET_PACKET_FAILE = 20004;

	/**
	 * initView must run first, because setViewEvent and setData use the view fields it fills.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grab_redpacket);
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
			// Retry repeats the whole time request, which shows the loading layout again before
			// its result.
			getRedPacketTime();
			break;
		case R.id.btn_get_redpacket:
			// The button is disabled before the request, so a second tap cannot send another grab
			// while this one is pending. Both result cases keep it disabled; with no network it is
			// enabled again.
			mBtnGEtPacket.setEnabled(false);
			getRedPacket();
			break;
		default:
			break;
		}

	}

	private void initView() {
		mIvRedsrc = (ImageView) findViewById(R.id.im_red_src);
		mIvRedbg = (ImageView) findViewById(R.id.im_red_bg);
		mTvMoreMoney = (TextView) findViewById(R.id.tv_more_money);
		mTvGetRealMoney = (TextView) findViewById(R.id.tv_random_money);
		mTvGetRealTime = (TextView) findViewById(R.id.tv_real_time);
		mTvAllTime = (TextView) findViewById(R.id.tv_alltime);
		mTvAccountTitle = (TextView) findViewById(R.id.title);
		mIvBack = (ImageView) findViewById(R.id.return_arrow);
		mLoadingLayout = findViewById(R.id.ll_loading);
		mNoNetworkLayout = findViewById(R.id.ll_network_unavailable);
		mBtnRetryConnet = (Button) findViewById(R.id.btn_retry);
		mBtnGEtPacket = (Button) findViewById(R.id.btn_get_redpacket);
		mllRedpacket = (LinearLayout) findViewById(R.id.ll_redpacket);
		mllTime = (LinearLayout) findViewById(R.id.ll_time);
	}

	private void setViewEvent() {
		mIvBack.setOnClickListener(this);
		mBtnGEtPacket.setOnClickListener(this);
		mBtnRetryConnet.setOnClickListener(this);

	}

	private void setData() {
		mTvAccountTitle.setText(R.string.red_packet_title);
		mTvAccountTitle.setVisibility(View.VISIBLE);
		mIvBack.setVisibility(View.VISIBLE);
		// The request posts its own loading or error code, so the views change later, in
		// handleMessage.
		getRedPacketTime();
		mTvMoreMoney.setVisibility(View.GONE);

	}

	/**
	 * Messages are handled in the order they were posted. The 151 code sent before a request is
	 * therefore always shown before that request's result code.
	 */
	Handler mHandler = new BoyaaHandler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 101: // no network or request failed
				mllRedpacket.setVisibility(View.GONE);
				mLoadingLayout.setVisibility(View.GONE);
				mNoNetworkLayout.setVisibility(View.VISIBLE);
				break;
			case 151: // loading
				mllRedpacket.setVisibility(View.GONE);
				mNoNetworkLayout.setVisibility(View.GONE);
				mLoadingLayout.setVisibility(View.VISIBLE);
				break;
			case 100: // content ready
				mllRedpacket.setVisibility(View.VISIBLE);
				mLoadingLayout.setVisibility(View.GONE);
				mNoNetworkLayout.setVisibility(View.GONE);
				break;
			case GET_SUCESS:
				// A screen that is being left starts no timer, as onDestroy has cancelled the last.
				if (isFinishing()) {
					break;
				}
				mllRedpacket.setVisibility(View.VISIBLE);
				mLoadingLayout.setVisibility(View.GONE);
				// Fills the texts from the time response with formatted string resources.
				// setPageType then decides which views are shown.
				mTvGetRealTime.setText(getString(R.string.red_packet_timeget,
						packetTimeEntityWrapper.getTime_range()));
				mTvMoreMoney
						.setText(getString(R.string.red_packet_more,
								packetTimeEntityWrapper.getMax_reward()));
				mTvMoreMoney.setVisibility(View.GONE);
				setPageType(packetTimeEntityWrapper);
				// Example: time_to_begin of 90 gives rangeTime 90000. The first tick lowers it to
				// 89000 and shows that, later ticks follow about once a second, and onFinish then
				// shows the button. rangeTime is counted down by hand rather than read from
				// millisUntilFinished.
				timer = new CountDownTimer(rangeTime, 1000) {
					public void onTick(long millisUntilFinished) {
						rangeTime -= 1000;
						mTvAllTime.setText(TimeUtil.timeHour(rangeTime));
					}

					public void onFinish() {
						// Both branches show the button and hide the countdown row. The button is
						// enabled only when can_get_it is 1.
						if (packetTimeEntityWrapper.getCan_get_it() == 1) {
							mBtnGEtPacket.setEnabled(true);
							mBtnGEtPacket.setVisibility(View.VISIBLE);
							mllTime.setVisibility(View.GONE);
						} else {
							mBtnGEtPacket.setEnabled(false);
							mBtnGEtPacket.setVisibility(View.VISIBLE);
							mllTime.setVisibility(View.GONE);
						}
					}
				}.start();
				break;
			// After a grab the button stays disabled with the already-taken text. A money value of
			// exactly 0.0 shows the not-won text instead of an amount.
			case GET_PACKET_SUCESS:
				mBtnGEtPacket.setEnabled(false);
				mBtnGEtPacket.setVisibility(View.VISIBLE);
				mBtnGEtPacket.setText(R.string.red_packet_getready);
				mTvMoreMoney.setVisibility(View.GONE);
				mIvRedsrc.setVisibility(View.GONE);
				mllTime.setVisibility(View.GONE);
				if (grabRedPacketEntityWrapper.getMoney() == 0.0) {
					mTvGetRealMoney.setText(getString(R.string.red_packet_unget));
				} else {
					mTvGetRealMoney.setText(getString(R.string.red_packet_happy,
							grabRedPacketEntityWrapper.getMoney()));
				}
				mTvGetRealMoney.setVisibility(View.VISIBLE);
				mIvRedbg.setImageResource(R.drawable.have_get_bg);
				break;
			// A failed or rejected grab shows the same final layout as a zero-money grab, with the
			// button left disabled.
			case GET_PACKET_FAILE:
				mBtnGEtPacket.setEnabled(false);
				mBtnGEtPacket.setVisibility(View.VISIBLE);
				mBtnGEtPacket.setText(R.string.red_packet_getready);
				mTvMoreMoney.setVisibility(View.GONE);
				mIvRedsrc.setVisibility(View.GONE);
				mllTime.setVisibility(View.GONE);
				mTvGetRealMoney.setVisibility(View.VISIBLE);
				mTvGetRealMoney.setText(R.string.red_packet_unget);
				mIvRedbg.setImageResource(R.drawable.have_get_bg);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Chooses one of four layouts from can_get_it and in_time_range. With can_get_it 0 the packet
	 * is already taken and user_get_reward is shown. With 1 and in_time_range 0, the button is
	 * hidden and the countdown row is shown. With 1 and 1, the grab button is enabled. Any other
	 * pair, such as can_get_it 2, falls to the last branch, which mirrors the first. Every branch
	 * sets the button state and the visibility of the same views, so switching layouts leaves no
	 * stale view shown.
	 */
	public void setPageType(RedPacketTimeEntityWrapper packetTimeEntityWrapper) {
		if (packetTimeEntityWrapper.getCan_get_it() == 0) {
			mBtnGEtPacket.setEnabled(false);
			mBtnGEtPacket.setVisibility(View.VISIBLE);
			mBtnGEtPacket.setText(R.string.red_packet_getready);
			mTvMoreMoney.setVisibility(View.GONE);
			mIvRedsrc.setVisibility(View.GONE);
			mllTime.setVisibility(View.GONE);
			mTvGetRealMoney.setVisibility(View.VISIBLE);
			mIvRedbg.setImageResource(R.drawable.have_get_bg);
			mTvGetRealTime.setTextColor(getResources().getColor(R.color.black));
			double money = packetTimeEntityWrapper.getUser_get_reward();
			// The reward is compared as a double to exactly 0.0. Any non-zero amount, even 0.01,
			// is formatted into the happy string.
			if (money == 0.0) {
				mTvGetRealMoney.setText(getString(R.string.red_packet_unget));
			} else {
				mTvGetRealMoney.setText(getString(R.string.red_packet_happy,
						packetTimeEntityWrapper.getUser_get_reward()));
			}
		} else if (packetTimeEntityWrapper.getCan_get_it() == 1
				&& packetTimeEntityWrapper.getIn_time_range() == 0) {
			mBtnGEtPacket.setEnabled(false);
			mBtnGEtPacket.setVisibility(View.GONE);
			mBtnGEtPacket.setText(R.string.red_packet_get);
			mIvRedsrc.setVisibility(View.VISIBLE);
			mTvMoreMoney.setVisibility(View.GONE);
			mIvRedsrc.setImageResource(R.drawable.radom);
			mllTime.setVisibility(View.VISIBLE);
			mTvGetRealMoney.setVisibility(View.GONE);
			mIvRedbg.setImageResource(R.drawable.grab_redpacket_bg);
			mTvGetRealTime.setTextColor(getResources().getColor(
					R.color.text_grab_time_color));
		} else if (packetTimeEntityWrapper.getCan_get_it() == 1
				&& packetTimeEntityWrapper.getIn_time_range() == 1) {
			mBtnGEtPacket.setEnabled(true);
			mBtnGEtPacket.setVisibility(View.VISIBLE);
			mBtnGEtPacket.setText(R.string.red_packet_get);
			mTvMoreMoney.setVisibility(View.GONE);
			mIvRedsrc.setVisibility(View.VISIBLE);
			mIvRedsrc.setImageResource(R.drawable.real_money);
			mllTime.setVisibility(View.GONE);
			mTvGetRealMoney.setVisibility(View.GONE);
			mIvRedbg.setImageResource(R.drawable.grab_redpacket_bg);
			mTvGetRealTime.setTextColor(getResources().getColor(R.color.black));
		} else {
			mBtnGEtPacket.setEnabled(false);
			mBtnGEtPacket.setVisibility(View.VISIBLE);
			mBtnGEtPacket.setText(R.string.red_packet_getready);
			mTvMoreMoney.setVisibility(View.GONE);
			mIvRedsrc.setVisibility(View.GONE);
			mllTime.setVisibility(View.GONE);
			mTvGetRealMoney.setVisibility(View.VISIBLE);
			double money = packetTimeEntityWrapper.getUser_get_reward();
			if (money == 0.0) {
				mTvGetRealMoney.setText(getString(R.string.red_packet_unget));
			} else {
				mTvGetRealMoney.setText(getString(R.string.red_packet_happy,
						packetTimeEntityWrapper.getUser_get_reward()));
			}
			mIvRedbg.setImageResource(R.drawable.have_get_bg);
			mTvGetRealTime.setTextColor(getResources().getColor(R.color.black));
		}
	}

	private void getRedPacketTime() {
		// Without network only the error layout is shown and no request is made. The retry button
		// calls this method again.
		if (!NetworkUtil.isNetworkAvailable()) {
			mHandler.sendEmptyMessage(101);
		} else {
			mHandler.sendEmptyMessage(151);
			ServerRequest.getRedPacketTime(
					new ResponseListener<BaseEntity>() {
						@Override
						public void onSuccess(BaseEntity response) {
							if (response.getApi_status() == JsonAuthRequest.STATUS_OK) {
								// The cast relies on the request being typed with
								// RedPacketTimeEntityWrapper.class. The wrapper is stored before
								// the code is posted so that handleMessage reads it.
								packetTimeEntityWrapper = (RedPacketTimeEntityWrapper) response;
								// Scaled by 1000L into milliseconds for CountDownTimer. For
								// example, 3600 becomes 3600000, and the long literal keeps the
								// product in long arithmetic.
								rangeTime = packetTimeEntityWrapper
										.getTime_to_begin() * 1000L;
								mHandler.sendEmptyMessage(GET_SUCESS);
							} else {
								// A non-OK api status is handled the same way as a network error.
								mHandler.sendEmptyMessage(101);
							}
						}

						@Override
						public void onError(com.fenvanor.redpacket.network.Error error) {
							mHandler.sendEmptyMessage(101);
						}
					}, RedPacketTimeEntityWrapper.class);
		}

	}

	private void getRedPacket() {
		if (!NetworkUtil.isNetworkAvailable()) {
			makeToast(R.string.network_unavailable);
			mBtnGEtPacket.setEnabled(true);
		} else {
			// The progress dialog is dismissed in both callbacks before the result code is posted.
			showProgressDialog();
			ServerRequest.getRedPacketGet(new ResponseListener<BaseEntity>() {
				@Override
				public void onSuccess(BaseEntity response) {
					dismissProgressDialog();
					if (response.getApi_status() == JsonAuthRequest.STATUS_OK) {
						grabRedPacketEntityWrapper = (GrabRedPacketEntityWrapper) response;
						mHandler.sendEmptyMessage(GET_PACKET_SUCESS);
					} else {
						mHandler.sendEmptyMessage(GET_PACKET_FAILE);
					}
				}

				@Override
				public void onError(com.fenvanor.redpacket.network.Error error) {
					dismissProgressDialog();
					mHandler.sendEmptyMessage(GET_PACKET_FAILE);
				}
			}, GrabRedPacketEntityWrapper.class);
		}

	}

	/**
	 * Cancelling stops onTick from updating a destroyed screen. timer stays null if no time
	 * response ever succeeded.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page timing starts here and ends in onPause under the same pageName, so each
		// visible period is recorded as one page view.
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
