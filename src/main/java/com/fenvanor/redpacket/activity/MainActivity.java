/*
 * Main screen: on every start it makes sure a server token exists, reading it from preferences or
 * requesting it, and then shows either a three-page first-run guide or the main content. The
 * main-content path shows a loading view and runs an update check. A forced update opens the
 * update screen and closes this one; otherwise a four-tab bottom indicator is built whose listener
 * lazily adds one fragment per tab, hides the others and adjusts the title bar. Any token or
 * update failure shows a retry layout. On first creation it also places two home-screen shortcuts,
 * one with a tiled icon of installed apps. The steps share Config.USER_TOKEN, flags in two
 * preference files and the static update fields of BoyaaApplication.
 */
package com.fenvanor.redpacket.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.fenvanor.redpacket.BoyaaApplication;
import com.fenvanor.redpacket.Config;
import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.entity.BaseEntity;
import com.fenvanor.redpacket.entity.TabInfo;
import com.fenvanor.redpacket.entity.TokenEntity;
import com.fenvanor.redpacket.entity.UpdateEntityWrapper;
import com.fenvanor.redpacket.entity.UserEntity;
import com.fenvanor.redpacket.fragment.AutionFragment;
import com.fenvanor.redpacket.fragment.BaseFragment;
import com.fenvanor.redpacket.fragment.GameFragment;
import com.fenvanor.redpacket.fragment.MyFragment;
import com.fenvanor.redpacket.fragment.ProfitFragment;
import com.fenvanor.redpacket.network.BoyaaHandler;
import com.fenvanor.redpacket.network.ResponseListener;
import com.fenvanor.redpacket.network.request.JsonAuthRequest;
import com.fenvanor.redpacket.network.request.ServerRequest;
import com.fenvanor.redpacket.utils.EnviromentUtil;
import com.fenvanor.redpacket.utils.LocalManager;
import com.fenvanor.redpacket.utils.ObjectUtils;
import com.fenvanor.redpacket.utils.ScreenAdapterUtil;
import com.fenvanor.redpacket.utils.ShortCutUtil;
import com.fenvanor.redpacket.widget.BoyaaTabFirstPageIndicator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the page-change listener of the guide pager and as the click listener for the guide's
 * start and close buttons.
 */
public class MainActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * The four tab constants serve both as the TabInfo ids in supplyTabs and as the cases in the
     * tab listener's switch.
     */
    public static final int FRAGMENT_BENEFIT = 0;

    public static final int FRAGMENT_GAME = 1;

    public static final int FRAGMENT_EXCHANGE = 2;

    public static final int FRAGMENT_MY = 3;

    /**
     * Key in the default preferences, set to true once setUpShortCut has run, so the shortcuts are
     * only created while the flag is absent or false.
     */
    private static final String PREFERENCE_KEY_SHORTCUT_EXISTS = "IsShortCutExists";
    private ProfitFragment mBenefitFragment;
    private AutionFragment mExchangeFragment;
    private GameFragment mGameFragment;
    private MyFragment mMyFragment;
    private BoyaaTabFirstPageIndicator mIndicator;
    private BaseFragment currentFragment;
    private Activity mActivity;
    /**
     * Filled once in onCreate by supplyTabs, then handed to the indicator each time initView runs.
     */
    protected ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
    /**
     * Last tab chosen; initView passes it to the indicator, so a rebuilt tab bar reopens on that
     * tab instead of the first.
     */
    private int lastIndex = 0;
    private TextView mTitle;
    private TextView mBalanceTitle;
    private View mTopTitleBar;


    /**
     * Loading overlay shown by doContentShow and hidden once the tabs are built.
     */
    public View m_loading;
    private TextView mExchangeDetail;
    boolean exists;
    SharedPreferences sharedPreferences;
    private View mNoNetworkLayout;
    List<PackageInfo> mInstalledPackageInfoList;
    /**
     * The "default" preferences file, holding the "first" guide-seen flag and the stored "token".
     */
    private SharedPreferences mIsFirstSP;
    private ViewPager mViewPager;// 对应的viewPager
    private ViewPagerAdapter mVpAdapter;// viewPager对应的适配器

    private List<View> views;

    /**
     * The number of these drawables sets the number of guide pages and dots; onPageSelected treats
     * position 2 as the last of them.
     */
    private static final int[] pics = {R.drawable.splashpageone, R.drawable.splashpagetwo, R.drawable.splashpagethree};

    private ImageView[] dots; //记录小店点的状态

    private TextView mTvGetStart;
    private ImageView mIvClose;
    Handler mHandler = new BoyaaHandler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
            }
        }
    };
    private int currentIndex; //定义当前展示第几个点

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // Sent on every creation of the activity, before any layout work.
        ServerRequest.postStatisticData(mActivity, "statistic/active", null);
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Runs before setUpShortCut, which reads ScreenAdapterUtil.widthScale to size its icon
        // margins.
        ScreenAdapterUtil.init(dm);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // Missing key reads as false, so a fresh install creates the shortcuts.
        exists = sharedPreferences.getBoolean(PREFERENCE_KEY_SHORTCUT_EXISTS, false);
        if (!exists) {
            setUpShortCut();
        }
        try {
            // The push SDK is initialized with the application context; if its classes are absent
            // at runtime the error is only printed and the activity carries on.
            PushManager.getInstance().initialize(this.getApplicationContext());
        } catch (final NoClassDefFoundError e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_main);
        mTopTitleBar = findViewById(R.id.top_title);
        mTitle = (TextView) mTopTitleBar.findViewById(R.id.title);
        mBalanceTitle = (TextView) mTopTitleBar.findViewById(R.id.tv_balance);
        mExchangeDetail = (TextView) mTopTitleBar.findViewById(R.id.tv_exchange_detail);

        mIndicator = (BoyaaTabFirstPageIndicator) findViewById(R.id.indicator);
        // The tab list must be ready before initView hands it to the indicator.
        supplyTabs(mTabs);
        mIsFirstSP = getSharedPreferences("default", Context.MODE_PRIVATE);
    }

    private void showContent() {

        // "first" defaults to false, so the guide is shown until a guide button sets it to true.
        if (!mIsFirstSP.getBoolean("first", false)) {
            findViewById(R.id.not_first_content).setVisibility(View.GONE);
            findViewById(R.id.first_content).setVisibility(View.VISIBLE);
            initWelcomeView();
        } else {
            findViewById(R.id.first_content).setVisibility(View.GONE);
            findViewById(R.id.not_first_content).setVisibility(View.VISIBLE);
            // Fills the shared UserEntity from the "user" preferences before its phone is checked.
            ObjectUtils.spToObject(UserEntity.getUserEntity(), getSharedPreferences("user", Context.MODE_PRIVATE));
            // The non-short-circuit & evaluates both sides; a null phone is still fine because
            // "".equals(null) is false. Example: phone null gives false & true, so false and
            // IS_LOGIN stays unchanged.
            boolean phoneExisted =
                    (null != UserEntity.getUserEntity().getPhone())
                            & (!"".equals(UserEntity.getUserEntity().getPhone()));
            if (phoneExisted) {
                // IS_LOGIN is only ever set to true here, never reset to false.
                Config.IS_LOGIN = true;
            }
            doContentShow();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不调用父类实现，不保存任何状态
    }

    /**
     * Treats an empty stored token as missing. As a side effect it copies the stored value into
     * Config.USER_TOKEN and, when present, calls showContent, so each onStart with a token runs
     * the content path again.
     */
    private boolean tokenExisted() {
        Config.USER_TOKEN = mIsFirstSP.getString("token", "");
        if (("").equals(Config.USER_TOKEN)) {
            return false;
        } else {
            showContent();
            return true;
        }
    }

    /**
     * save the token to sharedPreference.
     *
     * @param token
     */
    private void storeTokenToSP(final String token) {
        // commit writes synchronously, so the token is on disk before requestToken goes on to
        // showContent.
        mIsFirstSP.edit().putString("token", token).commit();
    }

    private void initWelcomeView() {
        // One full-screen ImageView per entry in pics, each tagged with its page index.
        views = new ArrayList<View>();

        // 初始化引导页视图列表
        final LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < pics.length; i++) {
            final ImageView iv = new ImageView(this);
            iv.setLayoutParams(mParams);
            iv.setImageResource(pics[i]);
            // The ViewPagerAdapter replaces this listener with onPageClickListener when it
            // instantiates the page.
            iv.setOnClickListener(this);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setTag(i);
            views.add(iv);
        }
        // Dots are set up before the adapter is attached, because page-change callbacks call
        // setCurDot, which reads dots.
        initDots();
        mViewPager = (ViewPager) this.findViewById(R.id.page);
        mVpAdapter = new ViewPagerAdapter(views);
        mViewPager.setAdapter(mVpAdapter);
        mViewPager.setOnPageChangeListener(this);
        // These buttons start hidden in the layout only if it says so; onPageSelected shows them
        // on the last page and hides them elsewhere.
        mTvGetStart = (TextView) this.findViewById(R.id.login_btn);
        mIvClose = (ImageView) this.findViewById(R.id.close_btn);
        mTvGetStart.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
    }

    /**
     * 初始化底部小店显示状态
     */
    private void initDots() {
        // Expects the layout's R.id.ll to hold at least pics.length ImageView children, one dot
        // per page, in page order.
        final LinearLayout ll = (LinearLayout) findViewById(R.id.ll);

        dots = new ImageView[pics.length];

        // 循环取得小点图片
        for (int i = 0; i < pics.length; i++) {
            dots[i] = (ImageView) ll.getChildAt(i);
            // An enabled dot means not selected; the selected one is disabled.
            dots[i].setEnabled(true);
            dots[i].setOnClickListener(this);
            dots[i].setTag(i);// 设置位置tag，方便取出与当前位置对应
        }

        currentIndex = 0;
        dots[currentIndex].setEnabled(false);// 当前选中的点
    }

    private void doContentShow() {
        // Shows the loading view, then starts the update check, whose result either leaves this
        // screen or builds the tabs and hides the loading view.
        m_loading = (View) findViewById(R.id.ll_loading);
        m_loading.setVisibility(View.VISIBLE);
        mNoNetworkLayout = (View) findViewById(R.id.ll_network_unavailable);
        updateApk();
    }

    private void initView() {

        getSupportFragmentManager().beginTransaction();
        // Listener set before init, so it is in place whenever the indicator reports a tab
        // selection.
        mIndicator.setOnTransactionListener(new BoyaaTabFirstPageIndicator.onTransactionListener() {

            @Override
            public void onTransaction(final int index) {
                // Recorded so that a later initView call reopens this tab.
                lastIndex = index;
                final FragmentTransaction transaction =
                        getSupportFragmentManager().beginTransaction();
                // Every fragment already added is hidden first, so only the selected one stays
                // visible after the transaction.
                hideFragment(transaction);
                // Each case creates and adds its fragment only on first use, so switching tabs
                // keeps earlier fragments and their state. For an index outside 0 to 3 nothing is
                // added and currentFragment keeps its previous value, which is shown again.
                switch (index) {
                    case FRAGMENT_BENEFIT:
                        if (mBenefitFragment == null) {
                            mBenefitFragment = new ProfitFragment();
                            transaction.add(R.id.content, mBenefitFragment);
                        }
                        currentFragment = mBenefitFragment;
                        mTopTitleBar.setVisibility(View.GONE);
                        mBalanceTitle.setVisibility(View.GONE);
                        mTitle.setVisibility(View.VISIBLE);
                        mExchangeDetail.setVisibility(View.GONE);
                        break;
                    case FRAGMENT_GAME:
                        if (mGameFragment == null) {
                            mGameFragment = new GameFragment();
                            transaction.add(R.id.content, mGameFragment);
                        }
                        currentFragment = mGameFragment;
                        mTopTitleBar.setVisibility(View.VISIBLE);
                        mTitle.setText(R.string.game);
                        mTitle.setVisibility(View.VISIBLE);
                        mBalanceTitle.setVisibility(View.GONE);
                        mExchangeDetail.setVisibility(View.GONE);
                        break;
                    case FRAGMENT_EXCHANGE:
                        if (mExchangeFragment == null) {
                            mExchangeFragment = new AutionFragment();
                            transaction.add(R.id.content, mExchangeFragment);
                        }
                        currentFragment = mExchangeFragment;
                        mTopTitleBar.setVisibility(View.VISIBLE);
                        mTitle.setVisibility(View.GONE);
                        mBalanceTitle.setVisibility(View.VISIBLE);
                        mExchangeDetail.setVisibility(View.VISIBLE);

                        break;
                    case FRAGMENT_MY:
                        if (mMyFragment == null) {
                            mMyFragment = new MyFragment();
                            transaction.add(R.id.content, mMyFragment);
                        }
                        currentFragment = mMyFragment;
                        mTopTitleBar.setVisibility(View.GONE);
                        mBalanceTitle.setVisibility(View.GONE);
                        mTitle.setVisibility(View.VISIBLE);
                        mExchangeDetail.setVisibility(View.GONE);
                        mTitle.setText(R.string.my);
                        break;

                    default:
                        break;
                }
                // Shows whichever fragment the switch chose.
                transaction.show(currentFragment);

                // commit throws IllegalStateException once the fragment manager has saved its
                // state; it is swallowed here, so that tab switch is dropped.
                try {
                    transaction.commit();
                } catch (final IllegalStateException e) {

                }
            }
        });
        // Built from the stored lastIndex and the tab list filled in onCreate.
        mIndicator.init(lastIndex, mTabs, null);

        // The exchange-detail link in the title bar, visible only on the exchange tab, opens
        // ExchangeHistoryActivity.
        mExchangeDetail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intentDetail = new Intent();
                intentDetail.setClass(MainActivity.this, ExchangeHistoryActivity.class);
                startActivity(intentDetail);
            }
        });

    }

    /**
     * Hides only the fragments created so far; the rest are still null and were never added.
     */
    public void hideFragment(FragmentTransaction transaction) {
        if (mBenefitFragment != null) {
            transaction.hide(mBenefitFragment);
        }
        if (mExchangeFragment != null) {
            transaction.hide(mExchangeFragment);
        }
        if (mGameFragment != null) {
            transaction.hide(mGameFragment);
        }
        if (mMyFragment != null) {
            transaction.hide(mMyFragment);
        }
    }

    /**
     * 添加底部标签页
     *
     * @param tabs
     * @return 0
     */
    protected int supplyTabs(List<TabInfo> tabs) {
        // Tabs are added in index order, so list position equals each tab's constant.
        tabs.add(new TabInfo(FRAGMENT_BENEFIT, getString(R.string.benefit), R.drawable.bottom_choose_selector, 0,
                ProfitFragment.class));
        tabs.add(new TabInfo(FRAGMENT_GAME, getString(R.string.game), R.drawable.bottom_game_selector, 0,
                GameFragment.class));
        tabs.add(new TabInfo(FRAGMENT_EXCHANGE, getString(R.string.exchange), R.drawable.bottom_app_selector, 0,
                AutionFragment.class));
        tabs.add(new TabInfo(FRAGMENT_MY, getString(R.string.my), R.drawable.bottom_manager_selector, 0,
                MyFragment.class));
        // Always returns 0.
        return 0;
    }

    /**
     * First places a shortcut to this activity with the app icon. It then builds a second icon for
     * LaunchEntranceActivity, using the app icon's size as its canvas and the launch-entrance
     * image as the background.
     */
    private void setUpShortCut() {
        ShortCutUtil.createShortCut(mActivity, getString(R.string.boyaa_app_name), this.getClass()
                .getName(), R.drawable.boyaa_app_icon);
        final BitmapDrawable bd =
                (BitmapDrawable) this.getResources().getDrawable(R.drawable.boyaa_app_icon);
        final Bitmap bm = bd.getBitmap();
        final int width = bm.getWidth();
        final int height = bm.getHeight();
        // The composed icon has exactly the app icon's width and height.
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        final BitmapDrawable bdIcon =
                (BitmapDrawable) this.getResources().getDrawable(R.drawable.launch_entrance_icon);
        final Bitmap bitmapIconBg = bdIcon.getBitmap();
        // Background drawn at the origin, unscaled, before the app tiles.
        canvas.drawBitmap(bitmapIconBg, 0, 0, null);
        final PackageManager mPackageManager = mActivity.getPackageManager();
        // Tiles are used only when at least four third-party apps are found; otherwise the default
        // entrance icon is used.
        mInstalledPackageInfoList = LocalManager.getAllThirdApps(mActivity);
        if (mInstalledPackageInfoList.size() >= 4) {
            float marginLeft;
            // Margins are 11 and 10 pixels scaled by widthScale, or the raw values when the scale
            // is not positive. Example: widthScale 1.5 gives marginLeft 16.5 and marginTop 15.
            if (ScreenAdapterUtil.widthScale > 0) {
                marginLeft = ScreenAdapterUtil.widthScale * 11;
            } else {
                marginLeft = 11;
            }
            float marginTop;
            if (ScreenAdapterUtil.widthScale > 0) {
                marginTop = ScreenAdapterUtil.widthScale * 10;
            } else {
                marginTop = 10;
            }
            // Only the first four apps of the list are drawn, one per quadrant.
            for (int i = 0; i < 4; i++) {
                final PackageInfo packageInfoInstalled = mInstalledPackageInfoList.get(i);
                // The icon is drawn into the part's bitmap: it need not be a BitmapDrawable
                // (adaptive icons since Android 8).
                final Drawable iconDrawable =
                        packageInfoInstalled.applicationInfo.loadIcon(mPackageManager);
                // Each tile is half the icon minus the truncated margin. Example: a 144 by 144
                // icon with margins 16.5 and 15 gives 56 by 57 tiles, placed at (16.5,15),
                // (72,15), (16.5,72) and (72,72).
                final Bitmap bitmapIconPart = Bitmap.createBitmap(width / 2 - (int) marginLeft,
                        height / 2 - (int) marginTop, Bitmap.Config.ARGB_8888);
                iconDrawable.setBounds(0, 0, bitmapIconPart.getWidth(), bitmapIconPart.getHeight());
                iconDrawable.draw(new Canvas(bitmapIconPart));
                // Tiles 0 and 2 sit after the left margin and tiles 1 and 3 start at the midline;
                // tiles 0 and 1 sit below the top margin and tiles 2 and 3 start at the midline.
                switch (i) {
                    case 0:
                        canvas.drawBitmap(bitmapIconPart, marginLeft, marginTop, null);
                        break;
                    case 1:
                        canvas.drawBitmap(bitmapIconPart, width / 2, marginTop, null);
                        break;
                    case 2:
                        canvas.drawBitmap(bitmapIconPart, marginLeft, height / 2, null);
                        break;
                    case 3:
                        canvas.drawBitmap(bitmapIconPart, width / 2, height / 2, null);
                        break;

                    default:
                        break;
                }

            }

            // save immediately followed by restore leaves the canvas unchanged; the bitmap already
            // holds the drawing.
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
            ShortCutUtil.createShortCut(mActivity, getString(R.string.launch_entrance_title),
                    LaunchEntranceActivity.class.getName(), bitmap);
        } else {
            ShortCutUtil.createShortCut(mActivity, getString(R.string.launch_entrance_title),
                    LaunchEntranceActivity.class.getName(), R.drawable.launch_entrance_icon_default);
        }
        // The flag is stored whichever icon was used, so this runs once per preference file.
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PREFERENCE_KEY_SHORTCUT_EXISTS, true);
        editor.commit();

    }

    public void initActivityContent() {

        // Posted to the UI thread because it is reached from the update check's network callback.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Builds the tabs, then hides the loading overlay so the content is revealed.
                initView();
                m_loading.setVisibility(View.GONE);
            }
        });
    }


    /**
     * May be called from network callbacks, so all view work is posted to the UI thread.
     */
    public void showErrorLayout() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Looked up again here because a token failure can arrive before doContentShow has
                // set this field.
                mNoNetworkLayout = (View) findViewById(R.id.ll_network_unavailable);
                mNoNetworkLayout.setVisibility(View.VISIBLE);
                mNoNetworkLayout.findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Without a token the whole start is repeated from the token request;
                        // otherwise the update check, which rebuilds the tabs on success.
                        mNoNetworkLayout.setVisibility(View.GONE);
                        if (("").equals(Config.USER_TOKEN)) {
                            requestToken();
                        } else {
                            updateApk();
                        }
                    }
                });
            }
        });

    }

    /**
     * Asks the server whether the installed version code needs an update and stores the answer in
     * BoyaaApplication's static fields.
     */
    public void updateApk() {
        // The response class given here is what allows the cast to UpdateEntityWrapper in
        // onSuccess.
        ServerRequest.updateApk(new ResponseListener<BaseEntity>() {

            @Override
            public void onSuccess(BaseEntity response) {
                // Any status other than STATUS_OK is handled like a network error, with the retry
                // layout.
                if (response.getApi_status() == JsonAuthRequest.STATUS_OK) {
                    // If the wrapper were null the static flags would keep their previous values.
                    UpdateEntityWrapper entityWrapper = (UpdateEntityWrapper) response;
                    if (null != entityWrapper) {
                        // The server's update and force values count as true only when equal to 1.
                        if (entityWrapper.getUpdate() == 1) {
                            BoyaaApplication.isNeedUpdate = true;
                        } else {
                            BoyaaApplication.isNeedUpdate = false;
                        }
                        if (entityWrapper.getForce() == 1) {
                            BoyaaApplication.isForceUpdate = true;
                        } else {
                            BoyaaApplication.isForceUpdate = false;
                        }
                        BoyaaApplication.newVersionName = entityWrapper.getVersion();
                        BoyaaApplication.updateInfo = entityWrapper.getLogs();
                        BoyaaApplication.hallApkUrl = entityWrapper.getUrl();
                        BoyaaApplication.newPackageSize = entityWrapper.getSize();
                    }
                    // Both flags must hold to leave this screen. Example: update 1 and force 0
                    // still builds the tabs; update 1 and force 1 opens RedPacketUpdateActivity
                    // and finishes this one.
                    if (BoyaaApplication.isNeedUpdate && BoyaaApplication.isForceUpdate) {
                        Intent intentForceUpdate = new Intent(mActivity, RedPacketUpdateActivity.class);
                        startActivity(intentForceUpdate);
                        finish();
                    } else {
                        initActivityContent();
                    }
                } else {
                    showErrorLayout();
                }

            }

            @Override
            public void onError(com.fenvanor.redpacket.network.Error error) {
                showErrorLayout();
            }
        }, UpdateEntityWrapper.class, String.valueOf(EnviromentUtil.getVersionCode(this)));
    }

    @Override
    public void onClick(View v) {
        // Guide images and dots use this listener too; unless their id matches one of the two
        // cases they fall into default and do nothing.
        switch (v.getId()) {

            case R.id.close_btn:
                // An empty token means the token request has not succeeded, so the guide cannot be
                // left yet.
                if (("").equals(Config.USER_TOKEN)) {
                    Toast.makeText(this, this.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                } else {
                    findViewById(R.id.first_content).setVisibility(View.GONE);
                    findViewById(R.id.not_first_content).setVisibility(View.VISIBLE);
                    doContentShow();
                    // Marking the guide as seen sends later starts straight to the main content.
                    mIsFirstSP.edit().putBoolean("first", true).commit();
                }

                break;
            case R.id.login_btn:
                // Same token check as the close button, since registration needs a token.
                if (("").equals(Config.USER_TOKEN)) {
                    Toast.makeText(this, this.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, RegisterStepOneActivity.class);
                    // The "type" extra tells RegisterStepOneActivity this is a registration.
                    intent.putExtra("type", "register");
                    startActivity(intent);
                    mIsFirstSP.edit().putBoolean("first", true).commit();
                }

                break;
            default:
                break;
        }

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }


    @Override
    public void onPageSelected(int position) {
        // Position 2 is the last of the three guide pages. Only that page shows the start and
        // close buttons. The dots follow every page.
        if (position == 2) {
            mTvGetStart.setVisibility(View.VISIBLE);
            mIvClose.setVisibility(View.VISIBLE);
            mTvGetStart.bringToFront();
        } else {
            mTvGetStart.setVisibility(View.GONE);
            mIvClose.setVisibility(View.GONE);
        }
        setCurDot(position);
    }

    /**
     * 设置当前选中的点
     *
     * @param positon
     */
    private void setCurDot(final int positon) {
        // Ignores positions outside the dot range and repeats of the current position. Example:
        // moving from 0 to 2 disables dots[2], re-enables dots[0] and sets currentIndex to 2.
        if (positon < 0 || positon > pics.length - 1 || currentIndex == positon) {
            return;
        }

        dots[positon].setEnabled(false);
        dots[currentIndex].setEnabled(true);

        currentIndex = positon;
    }

    /**
     * Tapping one of the first two guide pages advances to the next one; taps on the last page do
     * nothing here, leaving the start and close buttons to act.
     */
    private View.OnClickListener onPageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final int i = mViewPager.getCurrentItem();
            Log.d("MainAcitivyt", "onPageClick click!!!!" + i);
            // Only pages 0 and 1 move on, so the index never passes the last page, 2.
            if (i < 2) {
                final Message message = new Message();
                message.what = 1;
                message.obj = i;
                // The page index travels in message.obj; the handler ignores message.what.
                mUIHandler.sendMessage(message);
            }
        }

    };

    /**
     * Jumps without animation to the page after the one in msg.obj. Example: obj 1 selects page 2,
     * which triggers onPageSelected and shows the buttons.
     */
    @SuppressLint("HandlerLeak")
    private Handler mUIHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            final int i = (Integer) msg.obj;
            mViewPager.setCurrentItem((i + 1), false);
            mViewPager.invalidate();
        }

    };

    /**
     * Pager adapter over a fixed list of prebuilt views; each view is its own key object.
     */
    class ViewPagerAdapter extends PagerAdapter {

        // 界面列表
        private List<View> views;

        public ViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public int getCount() {
            if (views != null) {
                return views.size();
            }

            return 0;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Installs the page-advance listener each time the page is created, replacing any
            // listener set earlier.
            views.get(position).setOnClickListener(onPageClickListener);
            ((ViewPager) container).addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the view itself as the
            // key.
            return view == (object);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // Returns no saved state, so the pager restores nothing of its own.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }
    }

    /**
     * 设置余额标题
     *
     * @param money
     */
    public void setAllMoney(final String money) {
        // Formats the balance into the exchange_balance string and shows it in the title bar,
        // where it is visible only on the exchange tab.
        mBalanceTitle.setText(getString(R.string.exchange_balance, money));
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onPause() */
    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with MobclickAgent.onResume so the analytics library tracks this screen's session.
        MobclickAgent.onPause(this);
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onResume() */
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the game tab only when it is the current fragment and the app parameter
        // "common" equals 1. The cast relies on a fragment named "game" being a GameFragment.
        if (currentFragment != null && "game".equals(currentFragment.mFragmentname)) {
            Integer login = (Integer) BoyaaApplication.getParameter("common");
            if (login != null && login.intValue() == 1) {
                ((GameFragment) currentFragment).initSubFragmentData();
            }
        }
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // An empty stored token triggers a request. A stored one makes tokenExisted call
        // showContent itself.
        if (!tokenExisted()) {//首先判断是否已经存在token
            requestToken();
        }
    }

    /**
     * Fetches a new token. On success it stores the token and shows the guide or content; on
     * failure it shows the retry layout, whose retry calls this again.
     */
    private void requestToken() {
        ServerRequest.getToken(new ResponseListener<TokenEntity>() {
            @Override
            public void onSuccess(final TokenEntity entity) {
                Config.USER_TOKEN = entity.getToken();
                storeTokenToSP(Config.USER_TOKEN);
                // The network callback may arrive off the main thread, so view work is posted to
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showContent();
                    }
                });
            }

            @Override
            public void onError(final com.fenvanor.redpacket.network.Error error) {
                Log.d("LoginActivity", "error!!!!");
                // showErrorLayout posts its own UI work, so it is safe to call from this callback.
                showErrorLayout();
            }
        }, TokenEntity.class);
    }
}
