/*
 * Builds the earnings tab: an auto-sliding poster carousel with page dots, today and total income
 * lines, and reward labels whose wording depends on login state. Three server fetches (banner
 * list, money, reward amounts) store their results in fields from the network callbacks and post a
 * message to mHandler, which updates the views. Banner data is staged in mTempList and copied into
 * mActList only inside the handler, so the list backing the adapter changes in one place. The view
 * is inflated once and reused; onStart and onStop start and stop sliding, onResume refetches
 * money, and onStart redraws reward labels from the last values fetched.
 */
package com.fenvanor.redpacket.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvanor.redpacket.BoyaaApplication;
import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.activity.ActDetailActivity;
import com.fenvanor.redpacket.activity.GrabRedPacket;
import com.fenvanor.redpacket.activity.IncomeDetailActivity;
import com.fenvanor.redpacket.activity.InvitationActivity;
import com.fenvanor.redpacket.activity.RegisterStepOneActivity;
import com.fenvanor.redpacket.activity.TodayIncomeActivity;
import com.fenvanor.redpacket.adapter.PosterGalleryAdapter;
import com.fenvanor.redpacket.entity.ActEntity;
import com.fenvanor.redpacket.entity.ActEntityWrapper;
import com.fenvanor.redpacket.entity.MoneyEntity;
import com.fenvanor.redpacket.entity.MoneyFixEntity;
import com.fenvanor.redpacket.network.BoyaaHandler;
import com.fenvanor.redpacket.network.ResponseListener;
import com.fenvanor.redpacket.network.request.ServerRequest;
import com.fenvanor.redpacket.utils.CheckLoginUtil;
import com.fenvanor.redpacket.widget.BoyaaAutoSlidGallery;
import com.fenvanor.redpacket.widget.BoyaaAutoSlidGalleryManager;
import com.fenvanor.redpacket.widget.BoyaaDots;
import com.fenvanor.redpacket.widget.BoyaaToast;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProfitFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Passed to both MobclickAgent.onPageStart in onResume and onPageEnd in onPause, so the two
     * calls always use the same page name.
     */
    private final String pageName = "ProfitFragment";
    /**
     * Message codes for mHandler; the banner load uses the literal 100, so any new code must
     * differ from 100 and from these two.
     */
    private static final int LOAD_MONEY_OVER = 10000;
    private static final int LOAD_MONEY_FIX_OVER = 10001;
    private RelativeLayout rlInviteFriend;
    private ImageView ivInvite;
    private TextView tvInviteLeft;
    private TextView tvInviteRight;

    private RelativeLayout rlGrab;
    private ImageView ivGrab;
    private TextView tvGrabLeft;
    private TextView tvGrabRight;
    private TextView tvRegist;
    private TextView tvTodayEarn;
    private TextView tvHistoryEarn;
    private BoyaaAutoSlidGallery mGallery;
    private PosterGalleryAdapter mGelleryAdapter;
    private BoyaaAutoSlidGalleryManager mGelleyManager;
    private Bitmap mDotSelected;
    private Bitmap mDotUnSelected;
    private BoyaaDots mDots;

    /**
     * Backs the gallery adapter and the click lookup; it is changed only by the handler's banner
     * case.
     */
    private List<ActEntity> mActList = new ArrayList<ActEntity>();
    /**
     * Receives the network banner list in the callback, before the handler copies it into
     * mActList.
     */
    private List<ActEntity> mTempList = new ArrayList<ActEntity>();
    /**
     * Both start as default instances so the views can be filled before the first response, and
     * the null check in onStart passes until a callback replaces them.
     */
    private MoneyEntity mMoney = new MoneyEntity();
    private MoneyFixEntity mMoneyFix= new MoneyFixEntity();;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate and wire up only on the first call; later calls reuse the cached view and detach
        // it from its old parent, because a View can have only one parent and adding it again
        // would throw IllegalStateException.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_profit, container, false);
            initView();
            initData();
            setViewEvent();
        } else if (mContentView.getParent() != null) {
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        }
        return mContentView;
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	// mGelleyManager stays null until the first banner response, so sliding restarts only once
    	// banners exist.
    	if (mActList.size() > 0 && mGelleyManager != null) {
			mGelleyManager.start();
		}
    	if (mMoneyFix != null) {
    		// Redrawing here picks up a change of login state, for example after returning from
    		// registration, without waiting for a new fetch.
    		initMoneyFixData();
		}
    	}
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Money is refetched on every resume so the income lines stay current after the user comes
    	// back from another screen.
    	loadMoney();
    	MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mGelleyManager != null) {
            // Sliding stops while the fragment is not visible; onStart starts it again.
            mGelleyManager.stop();
        }
    }

    private void initView() {
        rlInviteFriend = (RelativeLayout) mContentView.findViewById(R.id.rl_invite_friend);
        // Both rows use the same child ids, so each lookup is scoped to its own row container.
        ivInvite = (ImageView) rlInviteFriend.findViewById(R.id.iv_icon);
        tvInviteLeft = (TextView) rlInviteFriend.findViewById(R.id.tv_name);
        tvInviteRight = (TextView) rlInviteFriend.findViewById(R.id.tv_right);

        rlGrab = (RelativeLayout) mContentView.findViewById(R.id.rl_grab);
        ivGrab = (ImageView) rlGrab.findViewById(R.id.iv_icon);
        tvGrabLeft = (TextView) rlGrab.findViewById(R.id.tv_name);
        tvGrabRight = (TextView) rlGrab.findViewById(R.id.tv_right);

        tvRegist = (TextView) mContentView.findViewById(R.id.tv_regist);
        tvTodayEarn = (TextView) mContentView.findViewById(R.id.tv_today_earn);
        tvHistoryEarn = (TextView) mContentView.findViewById(R.id.tv_history_earn);
        mGallery = (BoyaaAutoSlidGallery) mContentView.findViewById(R.id.bsg_poster);
        mDots = (BoyaaDots) mContentView.findViewById(R.id.dots_poster);
    }

    private void initData() {
        // Decoded once and handed to BoyaaDots for the selected and unselected dot images.
        mDotSelected = BitmapFactory.decodeResource(getResources(), R.drawable.dot_selected);
        mDotUnSelected = BitmapFactory.decodeResource(getResources(), R.drawable.dot_default);
        mDots.setDot(mDotSelected, mDotUnSelected);

        // Both fetches are asynchronous; money is not loaded here because onResume does it.
        loadPoster();
        loadMoneyFix();
    }
    
    private void initMoneyData(){
    	// Three styled segments: a grey label with a trailing space, the raw red amount, then a
    	// smaller red unit; today's income is concatenated without formatting.
    	setSpecialText(tvTodayEarn, new String[] { mainActivity.getText(R.string.today_earn).toString() + " ",
        "" + mMoney.getToday_income(), mainActivity.getText(R.string.money_unit).toString() },
        new int[] { R.style.TextAppearance_Main_Grey_Text, R.style.TextAppearance_Main_Red_Text,
                R.style.TextAppearance_Main_Red_Small_Text });

		// Groups thousands and forces two decimals, so a balance of 1234.5 shows as "1,234.50" and
		// 0 as "0.00".
		DecimalFormat df = new DecimalFormat("#,##0.00");

		setSpecialText(tvHistoryEarn,
				new String[] {
						mainActivity.getText(R.string.history_earn).toString() + " ",
						"" + df.format(mMoney.getBalance()), mainActivity.getText(R.string.money_unit).toString() },
				new int[] { R.style.TextAppearance_Main_Grey_Text,
						R.style.TextAppearance_Main_Red_Text, R.style.TextAppearance_Main_Red_Small_Text });
    }
    
    private void initMoneyFixData(){
    	// A logged-in user sees the invite reward, and it is also stored in
    	// BoyaaApplication.INVITE_MONEY; a logged-out user sees the register reward and
    	// INVITE_MONEY is left as it was.
    	if (CheckLoginUtil.isLogin()) {
        	setSpecialText(tvRegist, new String[] { mainActivity.getText(R.string.invite).toString(),
                 " " + mainActivity.getText(R.string.earn) +mMoneyFix.getInvite_friend_reward() + mainActivity.getText(R.string.money_unit) },
        new int[] { R.style.TextAppearance_Main_White_Big_Text, R.style.TextAppearance_Main_White_Small_Text });
        	BoyaaApplication.INVITE_MONEY =  mMoneyFix.getInvite_friend_reward();
		}else {
			setSpecialText(tvRegist, new String[] { mainActivity.getText(R.string.regist).toString(),
	                 " " + mainActivity.getText(R.string.earn) +mMoneyFix.getRegister_reward() + mainActivity.getText(R.string.money_unit) },
	        new int[] { R.style.TextAppearance_Main_White_Big_Text, R.style.TextAppearance_Main_White_Small_Text });
		}
    	
    	
        

        // Repeats the login split for the invite row, switching both the label text and the amount
        // shown.
        if (CheckLoginUtil.isLogin()) {
            tvInviteLeft.setText(R.string.invite_friend);
            setSpecialText(tvInviteRight, new String[] { mainActivity.getText(R.string.earn).toString() + " ", "" +mMoneyFix.getInvite_friend_reward(), mainActivity.getText(R.string.money_unit).toString() },
                    new int[] { R.style.TextAppearance_Main_Grey_Text, R.style.TextAppearance_Main_Red_Text, R.style.TextAppearance_Main_Red_Small_Text });
            BoyaaApplication.INVITE_MONEY =  mMoneyFix.getInvite_friend_reward();
        } else {
            tvInviteLeft.setText(R.string.regist);
            setSpecialText(tvInviteRight, new String[] { mainActivity.getText(R.string.earn).toString() + " ", "" +mMoneyFix.getRegister_reward(), mainActivity.getText(R.string.money_unit).toString() },
                    new int[] { R.style.TextAppearance_Main_Grey_Text, R.style.TextAppearance_Main_Red_Text, R.style.TextAppearance_Main_Red_Small_Text });
        }

        ivInvite.setImageResource(R.drawable.earn_money);
        ivGrab.setImageResource(R.drawable.grab_red_packet);
        tvGrabLeft.setText(R.string.grab_red_packet);

        // The grab row shows a full-width question mark in place of an amount.
        setSpecialText(tvGrabRight, new String[] { mainActivity.getText(R.string.earn).toString() + " ", "？", mainActivity.getText(R.string.money_unit).toString() },
                new int[] { R.style.TextAppearance_Main_Grey_Text, R.style.TextAppearance_Main_Red_Text, R.style.TextAppearance_Main_Red_Small_Text });
    }

    private void setViewEvent() {
        // All five targets share onClick, which tells them apart by view identity.
        tvTodayEarn.setOnClickListener(this);
        tvHistoryEarn.setOnClickListener(this);
        rlInviteFriend.setOnClickListener(this);
        tvRegist.setOnClickListener(this);
        rlGrab.setOnClickListener(this);

        
    }

    @Override
    public void onClick(View v) {
        // Login is checked at click time; the today, history and grab targets show a login toast
        // when logged out, while the invite row and the headline open registration instead.
        if (v == tvTodayEarn) {
            if (CheckLoginUtil.isLogin()) {
                Intent intentToday = new Intent(mainActivity, TodayIncomeActivity.class);
                startActivity(intentToday);
            } else {
                BoyaaToast.show(mainActivity, R.string.login_first, Toast.LENGTH_SHORT, Gravity.BOTTOM);
            }
        } else if (v == rlInviteFriend) {
            // 邀请好友赚钱点击
            if (CheckLoginUtil.isLogin()) {
                Intent intentInvite = new Intent(mainActivity, InvitationActivity.class);
                startActivity(intentInvite);
            } else {
                Intent intentInvite = new Intent(mainActivity, RegisterStepOneActivity.class);
                intentInvite.putExtra("type", "register");
                startActivity(intentInvite);
            }
        } else if (v == tvRegist) {
            // Same behaviour as the invite row: the invitation screen when logged in, registration
            // with type "register" otherwise.
            if (CheckLoginUtil.isLogin()) {
                Intent intentInvite = new Intent(mainActivity, InvitationActivity.class);
                startActivity(intentInvite);
            } else {
                Intent intentInvite = new Intent(mainActivity, RegisterStepOneActivity.class);
                intentInvite.putExtra("type", "register");
                startActivity(intentInvite);
            }
        } else if (v == tvHistoryEarn) {
            if (CheckLoginUtil.isLogin()) {
                Intent intentToHistory = new Intent(mainActivity, IncomeDetailActivity.class);
                startActivity(intentToHistory);
            } else {
                BoyaaToast.show(mainActivity, R.string.login_first, Toast.LENGTH_SHORT, Gravity.BOTTOM);
            }

        } else if (v == rlGrab) {
            if (CheckLoginUtil.isLogin()) {
                Intent intentToGrab = new Intent(mainActivity, GrabRedPacket.class);
                startActivity(intentToGrab);
            } else {
                BoyaaToast.show(mainActivity, R.string.login_first, Toast.LENGTH_SHORT, Gravity.BOTTOM);
            }
        }
    }

    /**
     * Clears the text first so repeated calls replace rather than accumulate, then appends one
     * span per segment; style must have at least as many entries as tx. Example: {"Earn ", "5",
     * "unit"} gives "Earn 5unit" in three appearances.
     */
    private void setSpecialText(TextView tv, String[] tx, int[] style) {
        tv.setText("");
        for (int i = 0; i < tx.length; i++) {
            SpannableString spannable = new SpannableString(tx[i]);
            TextAppearanceSpan appearanceSpan = new TextAppearanceSpan(mainActivity, style[i]);
            spannable.setSpan(appearanceSpan, 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.append(spannable);
        }
    }

    private AdapterView.OnItemSelectedListener onPosterItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Keeps the highlighted dot on the same index as the gallery's selected poster.
            if (mDots != null) {
                mDots.setSelectIndex(position);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    
    private AdapterView.OnItemClickListener mPosterItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Indexes mActList, the same list the adapter was built from.
			final ActEntity entity = mActList.get(position);
			if (entity != null) {
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("banner_id", entity.getId());
				// The click is reported with the banner id before the link check, so clicks on
				// banners without a link are counted too.
				ServerRequest.postStatisticData(mainActivity, "statistic/bannerclick", param);
				// Only a banner whose link is not the empty string opens the detail screen with
				// its title and URL.
				if (!"".equals(entity.getLink_url())) {
					Intent intentToAct = new Intent(mainActivity, ActDetailActivity.class);
					intentToAct.putExtra("title", entity.getTitle());
					intentToAct.putExtra("load_url", entity.getLink_url());
					startActivity(intentToAct);
				}
			}
		}
	};

    private void loadPoster() {
        // Errors are ignored, so the carousel keeps whatever it showed before.
        ServerRequest.getData("home/banner-list", null, new ResponseListener<ActEntityWrapper>() {

            @Override
            public void onSuccess(ActEntityWrapper response) {
            	mTempList.clear();
            	mTempList.addAll( response.getList());
            	// 100 is the banner message code handled in mHandler.
            	mHandler.sendEmptyMessage(100);
            }

            @Override
            public void onError(com.fenvanor.redpacket.network.Error error) {
            }

        }, ActEntityWrapper.class);
    }

    private void loadMoney() {
        ServerRequest.getData("home/money", null, new ResponseListener<MoneyEntity>() {

            @Override
            public void onSuccess(MoneyEntity response) {
            	// Replaces mMoney as a whole; the handler reads the new object when it renders.
            	mMoney = response;
            	mHandler.sendEmptyMessage(LOAD_MONEY_OVER);
            }

            @Override
            public void onError(com.fenvanor.redpacket.network.Error error) {
               
            }
            
        }, MoneyEntity.class);
    }

    private void loadMoneyFix() {
        ServerRequest.getData("home/mission-list", null, new ResponseListener<MoneyFixEntity>() {

            @Override
            public void onSuccess(MoneyFixEntity response) {
            	// Replaces mMoneyFix as a whole; a null response would make the next onStart skip
            	// the redraw.
            	mMoneyFix = response;
            	mHandler.sendEmptyMessage(LOAD_MONEY_FIX_OVER);
            }

            @Override
            public void onError(com.fenvanor.redpacket.network.Error error) {

            }
        }, MoneyFixEntity.class);
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	// Ends the page timing started in onResume.
    	MobclickAgent.onPageEnd(pageName);
    }

    Handler mHandler = new BoyaaHandler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
			case 100:
				// Skips the update if the host activity is gone, since the adapter needs a live
				// context.
				if (mainActivity == null || mainActivity.isFinishing()) {
					return;
				}
				mActList.clear();
				mActList.addAll(mTempList);
				// Every banner response builds a new adapter, new listeners and a new slide
				// manager from scratch.
				mGelleryAdapter = new PosterGalleryAdapter(mainActivity, mActList);
				mGallery.setAdapter(mGelleryAdapter);
				mGallery.setOnItemSelectedListener(onPosterItemSelectedListener);
				mGallery.setOnItemClickListener(mPosterItemClickListener);
				// One dot per banner, spaced by 2, with the first dot selected to match the
				// gallery's starting position 0.
				mDots.setDotcount(mActList.size());
				mDots.setMarginPs(2);
				mDots.setSelectIndex(0);
				mGelleyManager = new BoyaaAutoSlidGalleryManager(mGallery);
				mGelleyManager.start();
				break;
			case LOAD_MONEY_OVER:
				// Redraws the income lines from the mMoney that loadMoney just stored.
				initMoneyData();
				break;
			case LOAD_MONEY_FIX_OVER:
				// Redraws the reward labels from the mMoneyFix that loadMoneyFix just stored.
				initMoneyFixData();
				break;
			default:
				break;
			}
        };
        

        
    };

	@Override
	public void setName() {
		mFragmentname = "profit";
	}
}
