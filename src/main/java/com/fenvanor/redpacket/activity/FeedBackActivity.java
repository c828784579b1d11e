/*
 * Shows a feedback form and a list of ten expandable question rows, and sends the typed feedback
 * to the server. onCreate inflates the layout, binds the views, attaches this activity as the
 * click listener and sets the title. onClick then either checks and submits the feedback, closes
 * the screen, or toggles one question's answer. A submission goes through ServerRequest.feedBack,
 * whose listener posts a result code to the inherited mHandler and clears isFeedBack. isFeedBack
 * blocks a second submission while one is still pending. onResume and onPause report the page's
 * start and end to the analytics agent.
 */
package com.fenvanor.redpacket.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.entity.BaseEntity;
import com.fenvanor.redpacket.entity.UserEntity;
import com.fenvanor.redpacket.network.ResponseListener;
import com.fenvanor.redpacket.network.request.JsonAuthRequest;
import com.fenvanor.redpacket.network.request.ServerRequest;
import com.fenvanor.redpacket.utils.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 意见反馈Activity
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Page key passed to the analytics agent in onResume and onPause; both must use the same
	 * string so start and end are matched.
	 */
	private final String pageName = "FeedBackActivity";
	private EditText mEtFeedbackContent;
	private Button mBtnUpdate;
	private TextView mTvAccountTitle;
	private ImageView mIvBack;
	/**
	 * Answer text views, one per question row; index n pairs with mLlquestionN and mTvTitleN, and
	 * onClick shows or hides it.
	 */
	private TextView mTvque, mTvque1, mTvque2, mTvque3, mTvque4, mTvque5,
			mTvque6, mTvque7, mTvque8, mTvque9;
	/**
	 * Clickable row containers; onClick matches them by id to decide which answer to toggle.
	 */
	private LinearLayout mLlquestion, mLlquestion1, mLlquestion2,
			mLlquestion3, mLlquestion4, mLlquestion5, mLlquestion6,
			mLlquestion7, mLlquestion8, mLlquestion9;
	/**
	 * Question title views; their right-hand drawable shows whether the paired answer is open.
	 */
	private TextView mTvTitle, mTvTitle1, mTvTitle2, mTvTitle3, mTvTitle4,
			mTvTitle5, mTvTitle6, mTvTitle7, mTvTitle8, mTvTitle9;

	/**
	 * True from the moment a request is sent until one of its callbacks runs. While true, further
	 * taps on submit only show the is_feedback toast. If neither callback ever runs, it stays true
	 * and blocks every later submission.
	 */
	private boolean isFeedBack = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before initView, or every findViewById lookup returns null.
		setContentView(R.layout.activity_feedback);
		initView();
		// Must run after initView, because it attaches listeners to the fields that initView
		// fills.
		setViewEvent();
		setData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_feedback_submit:
			// Trimming makes whitespace-only input count as empty; for example, "   " becomes ""
			// and shows feedback_empty.
			String feedbackContent = mEtFeedbackContent.getText().toString()
					.trim();
			if (feedbackContent.equals(""))
				makeToast(R.string.feedback_empty);
			else {
				// The checks run in a fixed order: empty text, then a pending request, then the
				// network, then login. Only the first failing check produces a message.
				if (isFeedBack)
					makeToast(R.string.is_feedback);
				else {
					// With no network, message code 101 is handed to mHandler and nothing is sent.
					if (!NetworkUtil.isNetworkAvailable())
						mHandler.sendEmptyMessage(101);
					else {
						// A null or empty phone on the shared user entity is treated as not logged
						// in.
						if (UserEntity.getUserEntity().getPhone() == null
								|| UserEntity.getUserEntity().getPhone()
										.equals(""))
							makeToast(R.string.feedback_login);
						else {
							// The flag is set before the request starts, so a second tap before
							// the response arrives is rejected.
							isFeedBack = true;
							feedBack(feedbackContent);
						}
					}
				}
			}
			break;
		case R.id.return_arrow:
			finish();
			break;
		case R.id.ll_que:
			// isShown is false when the answer is GONE, so a tap on a closed row opens it and a
			// tap on an open row closes it. The left red_point drawable stays the same, and only
			// the right arrow switches between question_normal and question_press.
			if (mTvque.isShown()) {
				mTvque.setVisibility(View.GONE);
				mTvTitle.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(R.drawable.red_point), null, getResources()
						.getDrawable(R.drawable.question_normal), null);
			} else {
				mTvque.setVisibility(View.VISIBLE);
				mTvTitle.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(R.drawable.red_point), null, getResources()
						.getDrawable(R.drawable.question_press), null);
			}
			break;
		// Same toggle as ll_que, applied to pair 1; cases 2 to 9 repeat it with their own indexes.
		case R.id.ll_que1:
			if (mTvque1.isShown()) {
				mTvque1.setVisibility(View.GONE);
				mTvTitle1.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(R.drawable.red_point), null, getResources()
						.getDrawable(R.drawable.question_normal), null);
			} else {
				mTvque1.setVisibility(View.VISIBLE);
				mTvTitle1.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(R.drawable.red_point), null, getResources()
						.getDrawable(R.drawable.question_press), null);
			}
			break;
		case R.id.ll_que2:
			if (mTvque2.isShown()) {
				mTvque2.setVisibility(View.GONE);
				mTvTitle2.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(R.drawable.red_point), null, getResources()
						.getDrawable(R.drawable.question_normal), null);
			} else {
				mTvque2.setVisibility(View.VISIBLE);
				mTvTitle2.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(R.drawable.red_point), null, getResources()
						.getDrawable(R.drawable.question_press), null);
			}
			break;
		case R.id.ll_que3:
			if (mTvque3.isShown()) {
				mTvque3.setVisibility(View.GONE);
				mTvTitle3.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(R.drawable.red_point), null, getResources()
						.getDrawable(R.drawable.question_normal), null);
			} else {
				mTvque3.setVisibility(View.VISIBLE);
				mTvTitle3.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(R.drawable.red_point), null, getResources()
						.getDrawable(R.drawable.question_press), null);
			}
			break;
		case R.id.ll_que4:
			if (mTvque4.isShown()) {
				mTvque4.setVisibility(View.GONE);
				mTvTitle4.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(R.drawable.red_point), null, getResources()
						.getDrawable(R.drawable.question_normal), null);
			} else {
				mTvque4.setVisibility(View.VISIBLE);
				mTvTitle4.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(R.drawable.red_point), null, getResources()
						.getDrawable(R.drawable.question_press), null);
			}
			break;
		case R.id.ll_que5:
			if (mTvque5.isShown()) {
				mTvque5.setVisibility(View.GONE);
				mTvTitle5.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(R.drawable.red_point), null, getResources()
						.getDrawable(R.drawable.question_normal), null);
			} else {
				mTvque5.setVisibility(View.VISIBLE);
				mTvTitle5.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(R.drawable.red_point), null, getResources()
						.getDrawable(R.drawable.question_press), null);
			}
			break;
		case R.id.ll_que6:
			if (mTvque6.isShown()) {
				mTvque6.setVisibility(View.GONE);
				mTvTitle6.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(R.drawable.red_point), null, getResources()
						.getDrawable(R.drawable.question_normal), null);
			} else {
				mTvque6.setVisibility(View.VISIBLE);
				mTvTitle6.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(R.drawable.red_point), null, getResources()
						.getDrawable(R.drawable.question_press), null);
			}
			break;
		case R.id.ll_que7:
			if (mTvque7.isShown()) {
				mTvque7.setVisibility(View.GONE);
				mTvTitle7.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(R.drawable.red_point), null, getResources()
						.getDrawable(R.drawable.question_normal), null);
			} else {
				mTvque7.setVisibility(View.VISIBLE);
				mTvTitle7.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(R.drawable.red_point), null, getResources()
						.getDrawable(R.drawable.question_press), null);
			}
			break;
		case R.id.ll_que8:
			if (mTvque8.isShown()) {
				mTvque8.setVisibility(View.GONE);
				mTvTitle8.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(R.drawable.red_point), null, getResources()
						.getDrawable(R.drawable.question_normal), null);
			} else {
				mTvque8.setVisibility(View.VISIBLE);
				mTvTitle8.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(R.drawable.red_point), null, getResources()
						.getDrawable(R.drawable.question_press), null);
			}
			break;
		// Last pair; adding an eleventh question needs a new field trio, lookups in initView, a
		// listener in setViewEvent and a case here.
		case R.id.ll_que9:
			if (mTvque9.isShown()) {
				mTvque9.setVisibility(View.GONE);
				mTvTitle9.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(R.drawable.red_point), null, getResources()
						.getDrawable(R.drawable.question_normal), null);
			} else {
				mTvque9.setVisibility(View.VISIBLE);
				mTvTitle9.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(R.drawable.red_point), null, getResources()
						.getDrawable(R.drawable.question_press), null);
			}
			break;
		// Clicks from views with other ids are ignored.
		default:
			break;
		}
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		// Each id must exist in activity_feedback. A missing one leaves a null field, which fails
		// in setViewEvent or onClick.
		mBtnUpdate = (Button) findViewById(R.id.btn_feedback_submit);
		mEtFeedbackContent = (EditText) findViewById(R.id.et_feedback);
		mTvAccountTitle = (TextView) findViewById(R.id.title);
		mIvBack = (ImageView) findViewById(R.id.return_arrow);

		mTvque = (TextView) findViewById(R.id.tv_que);
		mTvque1 = (TextView) findViewById(R.id.tv_que1);
		mTvque2 = (TextView) findViewById(R.id.tv_que2);
		mTvque3 = (TextView) findViewById(R.id.tv_que3);
		mTvque4 = (TextView) findViewById(R.id.tv_que4);
		mTvque5 = (TextView) findViewById(R.id.tv_que5);
		mTvque6 = (TextView) findViewById(R.id.tv_que6);
		mTvque7 = (TextView) findViewById(R.id.tv_que7);
		mTvque8 = (TextView) findViewById(R.id.tv_que8);
		mTvque9 = (TextView) findViewById(R.id.tv_que9);

		mLlquestion = (LinearLayout) findViewById(R.id.ll_que);
		mLlquestion1 = (LinearLayout) findViewById(R.id.ll_que1);
		mLlquestion2 = (LinearLayout) findViewById(R.id.ll_que2);
		mLlquestion3 = (LinearLayout) findViewById(R.id.ll_que3);
		mLlquestion4 = (LinearLayout) findViewById(R.id.ll_que4);
		mLlquestion5 = (LinearLayout) findViewById(R.id.ll_que5);
		mLlquestion6 = (LinearLayout) findViewById(R.id.ll_que6);
		mLlquestion7 = (LinearLayout) findViewById(R.id.ll_que7);
		mLlquestion8 = (LinearLayout) findViewById(R.id.ll_que8);
		mLlquestion9 = (LinearLayout) findViewById(R.id.ll_que9);

		mTvTitle = (TextView) findViewById(R.id.tv_feedback_title);
		mTvTitle1 = (TextView) findViewById(R.id.tv_feedback_title1);
		mTvTitle2 = (TextView) findViewById(R.id.tv_feedback_title2);
		mTvTitle3 = (TextView) findViewById(R.id.tv_feedback_title3);
		mTvTitle4 = (TextView) findViewById(R.id.tv_feedback_title4);
		mTvTitle5 = (TextView) findViewById(R.id.tv_feedback_title5);
		mTvTitle6 = (TextView) findViewById(R.id.tv_feedback_title6);
		mTvTitle7 = (TextView) findViewById(R.id.tv_feedback_title7);
		mTvTitle8 = (TextView) findViewById(R.id.tv_feedback_title8);
		mTvTitle9 = (TextView) findViewById(R.id.tv_feedback_title9);
	}

	/**
	 * 设置监听事件
	 */
	private void setViewEvent() {
		// All twelve views (submit, back arrow and ten rows) route to this activity's onClick,
		// which tells them apart by id.
		mBtnUpdate.setOnClickListener(this);
		mIvBack.setOnClickListener(this);
		mLlquestion.setOnClickListener(this);
		mLlquestion1.setOnClickListener(this);
		mLlquestion2.setOnClickListener(this);
		mLlquestion3.setOnClickListener(this);
		mLlquestion4.setOnClickListener(this);
		mLlquestion5.setOnClickListener(this);
		mLlquestion6.setOnClickListener(this);
		mLlquestion7.setOnClickListener(this);
		mLlquestion8.setOnClickListener(this);
		mLlquestion9.setOnClickListener(this);
	}

	/**
	 * 设置显示的数据
	 */
	private void setData() {
		// Sets the title text and makes the title and back arrow visible; taps on the back arrow
		// are handled by the return_arrow case.
		mTvAccountTitle.setText(R.string.feedback_title);
		mTvAccountTitle.setVisibility(View.VISIBLE);
		mIvBack.setVisibility(View.VISIBLE);
	}

	/**
	 * 意见反馈请求
	 * 
	 * @param content
	 *            反馈内容
	 */
	private void feedBack(String content) {
		// Sends the content and parses the reply into a BaseEntity. The listener only posts
		// handler messages and resets isFeedBack; it changes no views directly.
		ServerRequest.feedBack(new ResponseListener<BaseEntity>() {

			@Override
			public void onSuccess(BaseEntity response) {
				// Only an api_status equal to STATUS_OK counts as success; any other status
				// reports FEEDBACK_FAILE, the same as a transport error.
				if (response.getApi_status() == JsonAuthRequest.STATUS_OK)
					mHandler.sendEmptyMessage(FEEDBACK_SUCCESS);
				else
					mHandler.sendEmptyMessage(FEEDBACK_FAILE);
				// Resetting the flag here and in onError means either outcome allows the next
				// submission.
				isFeedBack = false;
			}

			@Override
			public void onError(com.fenvanor.redpacket.network.Error error) {
				// On error the flag is cleared before the failure message is posted, the reverse
				// of the order in onSuccess.
				isFeedBack = false;
				mHandler.sendEmptyMessage(FEEDBACK_FAILE);
			}
		}, BaseEntity.class, content);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with onPageEnd and onPause in onPause, so the time spent on this screen is
		// attributed to pageName.
		MobclickAgent.onPageStart(pageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Mirrors onResume, ending the page and the session segment that were started there.
		MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(this);
	}
}
