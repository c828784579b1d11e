/*
 * Shows one app's details, fetched from the server by the package name passed in the "packagename"
 * extra, and drives a single download button through install, download, pause, wait and open
 * states. onCreate binds views, shows a progress dialog and starts the request. On success,
 * putDataInView fills the page, the mission rows and the screenshot strip, and works out the
 * button's first label. While the activity is started, a download observer receives progress and
 * state changes. These become Messages on mHandler, whose handleMessage alone relabels the button,
 * so all state updates go through that one place.
 */
package com.fenvanor.redpacket.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvanor.redpacket.BoyaaApplication;
import com.fenvanor.redpacket.Config;
import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.adapter.DetailGalleryAdapter;
import com.fenvanor.redpacket.dao.DaoFactory;
import com.fenvanor.redpacket.entity.AppDetailEntity;
import com.fenvanor.redpacket.entity.CommentEntity;
import com.fenvanor.redpacket.entity.MissionEntity;
import com.fenvanor.redpacket.network.BoyaaHandler;
import com.fenvanor.redpacket.network.ResponseListener;
import com.fenvanor.redpacket.network.download.AppDownloader;
import com.fenvanor.redpacket.network.download.IDownloadObserver;
import com.fenvanor.redpacket.network.image.ImageLoader;
import com.fenvanor.redpacket.network.request.ServerRequest;
import com.fenvanor.redpacket.utils.BoyaaMath;
import com.fenvanor.redpacket.utils.ClickLimit;
import com.fenvanor.redpacket.utils.FileUtil;
import com.fenvanor.redpacket.utils.LocalManager;
import com.fenvanor.redpacket.utils.ScreenAdapterUtil;
import com.fenvanor.redpacket.widget.BoyaaToast;
import com.fenvanor.redpacket.widget.CustomProgressDialog;
import com.fenvanor.redpacket.widget.HorizontalListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用详情界面，界面请求以及控件响应在此进行操作
 */
public class AppDetailActivity extends Activity implements View.OnClickListener {
    private final String pageName = "AppDetailActivity";

    /**
     * 应用ID
     */
    private int mAppId;
    private Activity mActivity;
    private LayoutInflater mInflater;
    private TextView mTvDownload;// 下载
    private TextView mTvCate;// 分类
    private TextView mTvInstall;// 安装数
    private TextView mTvSize;// 大小
    private ImageView mIvIcon;
    private TextView mRuleDes;// 红包规则
    /**
     * Not read anywhere in this class.
     */
    private boolean mIsFavor = false;// 是否喜欢
    private int mLikeStatus = 0;
    /**
     * Only reset in onDestroy; nothing in this class reads it.
     */
    private boolean isFirst = false;// 执行标记
    private TextView mTvArrow;

    // 简介分割线
    private TextView mSimpleDetail;
    private ImageView mIvAppDevider;
    private TextView mTvAd;// ad
    private TextView mTvPrivacy;// privacy
    private TextView mTvOfficial;// offical
    private TextView mTvVirus;// virus
    private RelativeLayout mRlDetailPic;// 细节图片
    private TextView mDownReward;// 下载奖励
    private HorizontalListView mBsgDetailPic;// 应用截图
    private BaseAdapter mDetailPicAdapter;
    private TextView mTvDetail;// 描述详情
    private List<String> mSnapShotUrls;

    // 评论列表
    private View llComments;
    private List<CommentEntity> mCommentsList = new ArrayList<CommentEntity>();
    private View vCommentLoading;

    /**
     * Not used within this class.
     */
    View llListHead;

    private String mPackageName;

    private CustomProgressDialog mDialog;

    /**
     * Leaves only the back arrow usable after the layout has been re-inflated on a load failure,
     * because every other view reference still points at the discarded layout.
     */
    private void showErrorLayout() {
        findViewById(R.id.return_arrow).setVisibility(View.VISIBLE);
        findViewById(R.id.return_arrow).setOnClickListener(this);
    }

    /**
     * Registered in onStart and removed in onStop, so download updates reach this page only while
     * it is visible.
     */
    IDownloadObserver iDownloadObserver = new IDownloadObserver() {

        @Override
        public void updateProgress(String packageName, long completeSize, long apkFileSize) {
            updateProgressLocal(packageName, completeSize, apkFileSize);
        }

        @Override
        public void noticeState(String packageName, int state) {
            updateState(packageName, state);
        }
    };

    /**
     * Ignores updates until the detail has loaded and for any other package. The entity's name is
     * treated as the package name, as isInstalled shows. Both sizes are narrowed to int to fit
     * Message.arg1 and arg2.
     */
    private void updateProgressLocal(String packageName, long completeSize, long apkFileSize) {
        if (packageName != null && mAppDetailEntity != null) {
            String localName = mAppDetailEntity.getName();
            if (localName.equals(packageName)) {
                Message msg = new Message();
                msg.what = AppDetailEntity.UPDATE_STATE_DOWNLOADING;
                msg.arg1 = (int) completeSize;
                msg.arg2 = (int) apkFileSize;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Before the detail loads, localName stays "", so only an empty package name would match. The
     * download state code is used directly as the Message's what.
     */
    private void updateState(String packageName, int state) {
        if (packageName != null) {
            String localName = "";
            if (mAppDetailEntity != null) {
                localName = mAppDetailEntity.getName();
            }
            if (localName.equals(packageName)) {
                Message msg = new Message();
                msg.what = state;
                mHandler.sendMessage(msg);
            }
        }
    }

    List<PackageInfo> packInfoList;

    /**
     * Besides reporting the result, a match has side effects: it posts UPDATE_STATE_INSTALLED, so
     * the button reads "open", and it removes the app's download record. The list is fetched again
     * on every call, so newly installed apps are seen.
     */
    private boolean isInstalled(AppDetailEntity appEntity) {
        packInfoList = LocalManager.getAllApps(mActivity);
        for (int i = 0; i < packInfoList.size(); i++) {
            if (appEntity.getName().equals(packInfoList.get(i).packageName)) {
                updateState(appEntity.getName(), AppDetailEntity.UPDATE_STATE_INSTALLED);
                AppDownloader.getInstance().deleteAppFromDB(appEntity);
                return true;
            }
        }
        return false;
    }

    /**
     * Scans every file in Config.APK_PATH and parses it as an APK archive. Files that cannot be
     * parsed return null and are skipped. The result is true if any archive's package name equals
     * the entity's name, and false when the directory listing is null.
     */
    private boolean isDownloaded(AppDetailEntity appEntity) {
        File[] apkFilesArray = FileUtil.getFilesByPath(Config.APK_PATH);
        LocalManager.getAllThirdApps(BoyaaApplication.THIS);
        boolean result = false;
        PackageManager mPackageManager = BoyaaApplication.THIS.getPackageManager();
        if (apkFilesArray != null) {
            for (int i = 0; i < apkFilesArray.length; i++) {
                File file = apkFilesArray[i];
                PackageInfo packageInfo = mPackageManager.getPackageArchiveInfo(Config.APK_PATH + file.getName(),
                        PackageManager.GET_ACTIVITIES);
                if (packageInfo == null) {
                    continue;
                }
                Log.d("TaskAdapter", "packageInfo packageName is " + packageInfo.packageName + " packageName 2 is "
                        + appEntity.getName());
                if (packageInfo.packageName.equals(appEntity.getName())) {
                    Log.d("TaskAdapter", "package name exists!!!!!");
                    result = true;
                }
            }
            return result;
        } else {
            return result;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppDownloader.getInstance().registObserver(iDownloadObserver);
    }

    /**
     * Picks the initial button label in priority order: installed (isInstalled posts "open"
     * itself), then APK already on disk ("install"), then this app is the current download, then
     * any stored download record. Must run after initView, because it writes to mTvDownload.
     */
    private void initDownloadState(AppDetailEntity appEntity, TextView tvDownload) {
        if (appEntity != null) {
            if (isInstalled(appEntity)) {
                return;
            }
            if (isDownloaded(appEntity)) {
                tvDownload.setText(getResources().getString(R.string.install));
            } else {
                // Only the app currently being downloaded takes this branch. A status of -1 from
                // the DAO is shown as the plain download label.
                if (AppDownloader.getInstance().getDownloadingName().equals(appEntity.getName())) {
                    Integer status = AppDownloader.getInstance().getAppDao()
                            .getAppStatusByName(appEntity.getName(), null);
                    if (status == -1) {
                        tvDownload.setText(getResources().getString(R.string.task_download));
                    } else if (status == AppDetailEntity.UPDATE_STATE_WAITING) {
                        tvDownload.setText(getResources().getString(R.string.waiting));
                    } else {
                        // Rebuilds progress from the partial file's size. For example,
                        // getKilobyte() of 2048 gives a total of 2048 * 1024 = 2,097,152 bytes,
                        // and a 1,048,576-byte file then yields a half-complete progress message.
                        String apkFilePath = FileUtil.createApkFilePath(appEntity.getApk_url());
                        File file = new File(apkFilePath);
                        int existLength = (int) file.length();
                        int totalLength = appEntity.getKilobyte().intValue() * 1024;
                        updateProgressLocal(appEntity.getName(), existLength, totalLength);
                    }
                } else {
                    // The label is set to "download" first, then a stored record, if present,
                    // replays its saved state through mHandler, which can replace that label.
                    AppDetailEntity appEntityInDB = DaoFactory.getAppDao().getAppByDownloadName(appEntity.getName());
                    tvDownload.setText(getResources().getString(R.string.task_download));
                    if (appEntityInDB != null) {
                        updateState(appEntityInDB.getName(), appEntityInDB.getUpdateState());
                    }
                }
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        AppDownloader.getInstance().unregistObserver(iDownloadObserver);
    }

    /**
     * Reuses one dialog instance and avoids calling show() on a dialog that is already visible.
     */
    private void showProgressDialog() {
        if (mDialog == null)
            mDialog = CustomProgressDialog.createDialog(this);
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mInflater = LayoutInflater.from(mActivity);
        // The extra holds the package name used for the server request; if it is absent, the
        // request is sent with null.
        mPackageName = getIntent().getStringExtra("packagename");
        showProgressDialog();
        setContentView(R.layout.activity_app_detail);
        // initView must come after setContentView and before any response arrives, because
        // putDataInView writes to the views bound here.
        initView();
        callServerToGetDetail(mPackageName);
    }

    private void callServerToGetDetail(String packagename) {
        // The request carries the field mPackageName, which onCreate has set to the same value as
        // the parameter.
        ServerRequest.getAppDetail(new ResponseListener<AppDetailEntity>() {
            @Override
            public void onSuccess(AppDetailEntity entity) {
                dismissProgressDialog();
                // The entity is stored before the UI work is posted, so clicks, onResume and
                // observer updates can use it from then on.
                mAppDetailEntity = entity;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        putDataInView(mAppDetailEntity);
                    }

                });
            }

            @Override
            public void onError(com.fenvanor.redpacket.network.Error error) {
                // Code 150 tells mHandler to reset the layout and show the network error toast.
                dismissProgressDialog();
                Message message = new Message();
                message.what = 150;
                mHandler.sendMessage(message);
            }

        }, AppDetailEntity.class, mPackageName);
    }

    private void initView() {
        findViewById(R.id.return_arrow).setVisibility(View.VISIBLE);
        findViewById(R.id.return_arrow).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.app_detail);

        mTvDownload = (TextView) findViewById(R.id.tv_app_download);
        mTvDownload.setOnClickListener(this);
        mTvCate = (TextView) findViewById(R.id.tv_app_cate);
        mIvIcon = (ImageView) findViewById(R.id.iv_app_icon);
        mTvInstall = (TextView) findViewById(R.id.tv_app_install);
        mTvSize = (TextView) findViewById(R.id.tv_app_size);
        mSimpleDetail = (TextView) findViewById(R.id.tv_app_description);
        mIvAppDevider = (ImageView) findViewById(R.id.iv_app_devider);
        mTvAd = (TextView) findViewById(R.id.tv_ad);
        mTvPrivacy = (TextView) findViewById(R.id.tv_privacy);
        mTvOfficial = (TextView) findViewById(R.id.tv_official);
        mTvVirus = (TextView) findViewById(R.id.tv_virus);
        mRlDetailPic = (RelativeLayout) findViewById(R.id.rl_detail_pic);
        // Sets the screenshot area to a quarter of the screen height; for example, a height of
        // 1920 gives 480 px.
        ViewGroup.LayoutParams rParam = mRlDetailPic.getLayoutParams();
        rParam.height = ScreenAdapterUtil.height / 4;
        mDownReward = (TextView) findViewById(R.id.packet_des);
        mBsgDetailPic = (HorizontalListView) findViewById(R.id.bsg_detail_pic);
        mTvDetail = (TextView) findViewById(R.id.tv_brief_content);
        mRuleDes = (TextView) findViewById(R.id.rule_des);
        // The short description and its divider stay hidden; nothing later in this class shows
        // them again.
        mSimpleDetail.setVisibility(View.GONE);
        mIvAppDevider.setVisibility(View.GONE);
    }

    private void putDataInView(AppDetailEntity mEntity) {
        // Reads the field rather than the parameter; the success callback passes the same object.
        initDownloadState(mAppDetailEntity, mTvDownload);
        ((TextView) findViewById(R.id.title)).setText(mEntity.getTitle());
        mTvInstall.setText(getResources().getString(R.string.install_prefix) + mEntity.getInstall_count()
                + getResources().getString(R.string.install_suffix));
        mTvCate.setText(getResources().getString(R.string.app_cate) + mEntity.getType());
        mTvSize.setText(getResources().getString(R.string.app_size) + mEntity.getSize());

        mTvAd.setVisibility(getVisibility(mEntity.getAd()));
        mTvPrivacy.setVisibility(getVisibility(mEntity.getPrivacy()));
        mTvVirus.setVisibility(getVisibility(mEntity.getVirus()));
        mTvOfficial.setVisibility(getVisibility(mEntity.getOfficial()));
        // Appends one row per mission to task_area. A second call would add the rows again.
        initTask(mEntity.getMissions());

        ImageLoader.getInstance().load(mEntity.getIcon(), mIvIcon, R.drawable.app_default_icon);
        mTvDetail.setText(mEntity.getSummary());
        // 规则
        mRuleDes.setText(getResources().getString(R.string.tips_first));

        mSnapShotUrls = mEntity.getSnapShotUrls();

        // The reward shown is the first mission's, so the missions list must hold at least one
        // entry. The three text pieces pair by index with the three styles: grey "earn ", red
        // amount, small red unit.
        setSpecialText(
                mDownReward,
                new String[] { getResources().getText(R.string.earn).toString() + " ",
                        mEntity.getMissions().get(0).getReward() + "",
                        getResources().getText(R.string.money_unit).toString() }, new int[] {
                        R.style.TextAppearance_Detail_Grey_Text, R.style.TextAppearance_Detail_Red_Text,
                        R.style.TextAppearance_Detail_Red_Small_Text });

        mBsgDetailPic.setBitmapWidth(mEntity.getSnapshot_width());
        mBsgDetailPic.setBitmapHeight(mEntity.getSnapshot_height());
        // With no screenshots, the whole screenshot area is hidden instead of showing an empty
        // strip.
        if (mSnapShotUrls.size() > 0) {
            mDetailPicAdapter = new DetailGalleryAdapter(mActivity, mSnapShotUrls);
            mBsgDetailPic.setAdapter(mDetailPicAdapter);
            // 点击截图全屏查看大图
            mBsgDetailPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(mActivity, FullScreenGalleryActivity.class);
                    // The full-screen page receives the large-image URLs joined by commas, plus
                    // the tapped position to start at.
                    intent.putExtra("appEntity", TextUtils.join(",", mAppDetailEntity.getLargeSnapShotUrls()));
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            });
        } else {
            mRlDetailPic.setVisibility(View.GONE);
        }
    }

    /**
     * A status of 0 shows the label and any other value hides it; for example, getAd() == 0 makes
     * the ad tag visible.
     */
    private int getVisibility(int status) {
        return status == 0 ? View.VISIBLE : View.GONE;
    }

    /**
     * Clears the view, then appends each piece as its own span with its own text appearance. style
     * must have at least as many entries as tx.
     */
    private void setSpecialText(TextView tv, String[] tx, int[] style) {
        tv.setText("");
        for (int i = 0; i < tx.length; i++) {
            SpannableString spannable = new SpannableString(tx[i]);
            TextAppearanceSpan appearanceSpan = new TextAppearanceSpan(this, style[i]);
            spannable.setSpan(appearanceSpan, 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.append(spannable);
        }
    }

    /**
     * Null until the detail request succeeds; every use outside putDataInView checks for null
     * first.
     */
    private AppDetailEntity mAppDetailEntity;

    /**
     * 释放
     */
    @Override
    protected void onDestroy() {
        isFirst = false;
        // Dismissed here so the dialog's window does not outlive the activity when the request is
        // still pending.
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * 执行任务条添加进去task
     */
    private void initTask(List<MissionEntity> mList) {
        LinearLayout taskZone = (LinearLayout) findViewById(R.id.task_area);
        Integer size = mList.size();
        View v;
        for (int i = 0; i < size; i++) {
            v = getLayoutInflater().inflate(R.layout.task_list_layout, null);
            putDataInView(i, v, mList);
            taskZone.addView(v);
        }
    }

    /**
     * The first row gets the "done" background and white number; every other row gets the "undo"
     * background. The number shown is the zero-based index, so rows read 0, 1, 2 and so on.
     */
    private void putDataInView(int position, View v, List<MissionEntity> mList) {
        if (position == 0) {
            v.findViewById(R.id.text_round_back).setBackgroundResource(R.drawable.task_done);
            ((TextView) v.findViewById(R.id.sequence)).setTextColor(getResources().getColor(R.color.white));
        } else {
            v.findViewById(R.id.text_round_back).setBackgroundResource(R.drawable.task_undo);
        }
        ((TextView) v.findViewById(R.id.sequence)).setText(position + "");
        putDataInTextTask((TextView) v.findViewById(R.id.task_des), mList.get(position), mList.get(position)
                .getStatement());
        // The status line reads get-prefix + reward + money unit for that mission.
        putDataInTextTask((TextView) v.findViewById(R.id.status), mList.get(position));
    }

    private void putDataInTextTask(TextView view, MissionEntity entity) {
        view.setText(getResources().getString(R.string.get) + entity.getReward()
                + getResources().getString(R.string.money_unit));
        view.setTextColor(generateStringColor(entity));
    }

    private void putDataInTextTask(TextView view, MissionEntity entity, Spannable str) {
        view.setText(str);
        view.setTextColor(generateStringColor(entity));
    }

    private void putDataInTextTask(TextView view, MissionEntity entity, String str) {
        view.setText(str);
        view.setTextColor(generateStringColor(entity));
    }

    /**
     * Returns the same grey for every mission; the entity argument does not affect the result.
     */
    private int generateStringColor(MissionEntity entity) {
        return getResources().getColor(R.color.text_color_grey);
    }

    private Spannable generateDownloadString() {
        String s = getResources().getString(R.string.download_login);
        Spannable wordToSpan = new SpannableString(s);
        int num = s.indexOf("\n");
        wordToSpan.setSpan(new AbsoluteSizeSpan(ScreenAdapterUtil.dip2px(8)), 0, num,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordToSpan.setSpan(new AbsoluteSizeSpan(ScreenAdapterUtil.dip2px(12)), num + 1, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return wordToSpan;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_app_download:
            // 详情尚未加载完成时忽略点击
            if (!ClickLimit.mutipleClick() && mAppDetailEntity != null) {
                // Installed apps are launched instead of downloaded. The "common" and "deep"
                // parameters are both set to 1 here, while the download path below sets only
                // "common".
                if (isInstalled(mAppDetailEntity)) {
                    BoyaaApplication.getInstance().launchAppByPkgNameFromQuickEntrance(mActivity,
                            mAppDetailEntity.getName(), "1");
                    BoyaaApplication.setParameter("common", 1);
                    BoyaaApplication.setParameter("deep", 1);
                } else {
                    AppDetailEntity appEntityInDB = AppDownloader.getInstance().getAppDao()
                            .getAppByDownloadName(mAppDetailEntity.getName());
                    if (appEntityInDB != null) {
                        // A downloaded record installs from its APK path. If the file has been
                        // deleted, it shows a toast and queues the download again. getId() must be
                        // a numeric string, because it is parsed as a long.
                        if (appEntityInDB.getUpdateState() == AppDetailEntity.UPDATE_STATE_DOWNLOADED) {
                            String apkFilePath = FileUtil.createApkFilePath(appEntityInDB.getApk_url());
                            if (FileUtil.existFile(apkFilePath)) {
                                BoyaaApplication.getInstance().installApplication(apkFilePath,
                                        Long.parseLong(mAppDetailEntity.getId()));
                            } else {
                                BoyaaToast.show(mActivity, R.string.install_file_not_exist, Toast.LENGTH_SHORT,
                                        Gravity.BOTTOM);
                                AppDownloader.getInstance().addTask(mAppDetailEntity);
                            }
                        } else if (appEntityInDB.getUpdateState() == AppDetailEntity.UPDATE_STATE_WAITING) {
                            AppDownloader.getInstance().removeWaiting(mAppDetailEntity.getName());
                        } else {
                            AppDownloader.getInstance().pauseOrDownload(appEntityInDB.getName());
                        }
                    } else {
                        // With no record at all, a new download task is created from the loaded
                        // entity.
                        AppDownloader.getInstance().addTask(mAppDetailEntity);
                    }
                    BoyaaApplication.setParameter("common", 1);
                }
            }

            break;
        case R.id.return_arrow:
            finish();
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks installation again on return, so after the system installer finishes, the button
        // switches to "open" and the stale download record is dropped.
        if (mAppDetailEntity != null)
            isInstalled(mAppDetailEntity);
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
    }

    /**
     * Each download state code maps to one button label. Codes 150 and 100 are local to this page:
     * 150 comes from the detail-request error, and 100 resets the button after a download error
     * toast.
     */
    private Handler mHandler = new BoyaaHandler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case AppDetailEntity.UPDATE_STATE_DOWNLOADED:
                mTvDownload.setText(getString(R.string.install));
                break;
            case AppDetailEntity.UPDATE_STATE_DOWNLOAD_PAUSE:
                mTvDownload.setText(getString(R.string.pause));
                break;
            case AppDetailEntity.UPDATE_STATE_WAITING:
                mTvDownload.setText(getString(R.string.waiting));
                break;
            case AppDetailEntity.UPDATE_STATE_INSTALLED:
                mTvDownload.setText(getString(R.string.open));
                break;
            case AppDetailEntity.UPDATE_STATE_DOWNLOADING:
                int completeSize = msg.arg1;
                int fileSize = msg.arg2;
                // arg1 and arg2 carry completed and total bytes as set by updateProgressLocal; the
                // percentage comes from BoyaaMath.percent.
                int complete = BoyaaMath.percent(completeSize, fileSize);
                mTvDownload.setText(complete + "%");
                break;
            case AppDetailEntity.UPDATE_STATE_ERROR:
                BoyaaToast.show(mActivity, R.string.network_unavailable, Toast.LENGTH_SHORT, Gravity.BOTTOM);
                mTvDownload.setText(getString(R.string.pause));
                break;
            case 150:
                // Re-inflating the layout discards every filled-in view, leaving a blank page with
                // only the back arrow wired up.
                setContentView(R.layout.activity_app_detail);
                showErrorLayout();
                BoyaaToast.show(mActivity, R.string.network_unavailable, Toast.LENGTH_SHORT, Gravity.BOTTOM);
                break;
            case AppDetailEntity.UPDATE_STATE_INIT:
                mTvDownload.setText(getString(R.string.task_download));
                break;
            case 100:
                BoyaaToast.show(mActivity, R.string.download_error, Toast.LENGTH_SHORT, Gravity.BOTTOM);
                mTvDownload.setText(getString(R.string.task_download));
                break;
            }
        }

    };
}
