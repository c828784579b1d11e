/*
 * Loads a task list from the server's "package/list" endpoint, drops tasks whose package is
 * already installed and shows the rest in a grid with download progress. initData posts message
 * 151 to show the loading view and starts the request; success copies the packages into mListCache
 * and posts 100, and failure posts 150. mHandler switches between the loading, no-network, no-data
 * and grid views. On 100 it filters the cache into mList and marks which packages already have a
 * downloaded archive. While the fragment is started, download progress and state from
 * AppDownloader are forwarded to the adapter.
 */
package com.fenvanor.redpacket.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvanor.redpacket.BoyaaApplication;
import com.fenvanor.redpacket.Config;
import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.adapter.TaskAdapter;
import com.fenvanor.redpacket.entity.CommonTaskEntity;
import com.fenvanor.redpacket.entity.commonTaskEntityWrapper;
import com.fenvanor.redpacket.network.BoyaaHandler;
import com.fenvanor.redpacket.network.ResponseListener;
import com.fenvanor.redpacket.network.download.AppDownloader;
import com.fenvanor.redpacket.network.download.IDownloadObserver;
import com.fenvanor.redpacket.network.request.ServerRequest;
import com.fenvanor.redpacket.utils.FileUtil;
import com.fenvanor.redpacket.utils.LocalManager;
import com.fenvanor.redpacket.widget.BoyaaToast;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 任务页面，根据后台的接口获取任务列表并展示。
 */

public class CommonTaskFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Arguments for initData: CHANGE adds the "change"=1 request parameter, NORMAL sends none.
     */
    public final static int CHANGE = 1;
    public final static int NORMAL = 0;
    Button mBtnRetryConnet;
    TaskAdapter mAdapter;
    GridView gvTask;
    List<CommonTaskEntity> mList = new ArrayList<CommonTaskEntity>();
    /**
     * Raw server result; mList holds the filtered copy shown in the grid.
     */
    List<CommonTaskEntity> mListCache = new ArrayList<CommonTaskEntity>();
    private Button btnSwitch;
    /**
     * Package names of parseable archives in Config.APK_PATH, installed or not, passed to the
     * adapter.
     */
    private List<String> mAppDownloadedList = new ArrayList<String>();
    private View mNoDataLayout;
    private View mNoNetworkLayout;
    private View mLoadingLayout;
    private TextView mNoText;
    private PackageManager mPackageManager;

    private final String pageName = "CommonTaskFragment";
    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so progress reaches the adapter only while
        // the fragment is started.
        AppDownloader.getInstance().registObserver(iDownloadObserver);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppDownloader.getInstance().unregistObserver(iDownloadObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_task, container, false);
            initView();
            initData(NORMAL);
            setViewEvent();
            // Needed by getDownloadedList, which parses the archives in the download folder.
            mPackageManager = getActivity().getPackageManager();
        } else if (mContentView.getParent() != null) {
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        }

        return mContentView;
    }

    private void initView() {
        mLoadingLayout = mContentView.findViewById(R.id.ll_loading);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mNoNetworkLayout = mContentView.findViewById(R.id.ll_network_unavailable);
        mNoDataLayout = mContentView.findViewById(R.id.lv_empty);
        mNoText = (TextView) mNoDataLayout.findViewById(R.id.tv_nodata);
        mBtnRetryConnet = (Button) mContentView.findViewById(R.id.btn_retry);
        mBtnRetryConnet.setOnClickListener(this);
        gvTask = (GridView) mContentView.findViewById(R.id.gv_task);
        btnSwitch = (Button) mContentView.findViewById(R.id.btn_switch);
    }

    private void setViewEvent() {
        btnSwitch.setOnClickListener(this);
    }

    @Override
    public void onResume() {

        // ApkMangerFragment sets this to 1 after deleting files; the task list is then fetched
        // again, and a non-empty result rescans the download folder.
        Integer common = (Integer) BoyaaApplication.getParameter("common");
        if (common != null && common == 1) {
            initData(NORMAL);
        }

        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }

    // 从网络获取需要要做的任务
    public void initData(int whetherChange) {
        // 151 hides the grid and error view and shows the loading view before the request starts.
        mHandler.sendEmptyMessage(151);
        HashMap<String, Object> param = null;
        // For NORMAL the param map stays null; only CHANGE builds it.
        if (whetherChange == CHANGE) {
            param = new HashMap<String, Object>();
            param.put("change", 1);
        }
        ServerRequest.getData("package/list", param, new ResponseListener<commonTaskEntityWrapper>() {
            @Override
            public void onSuccess(commonTaskEntityWrapper response) {
                // Cleared before filling so each response replaces the previous task list instead
                // of adding to it.
                mListCache.clear();
                mListCache.addAll(response.getPackages());
                // View changes are left to mHandler, which also handles the loading and error
                // states.
                mHandler.sendEmptyMessage(100);
            }

            @Override
            public void onError(com.fenvanor.redpacket.network.Error error) {
                // Any error, whatever its kind, leads to the no-network view and toast.
                mHandler.sendEmptyMessage(150);

            }
        }, commonTaskEntityWrapper.class);

    }

    /**
     * Null checks cover downloads that report before the first non-empty result has created the
     * adapter.
     */
    IDownloadObserver iDownloadObserver = new IDownloadObserver() {
        @Override
        public void updateProgress(String packageName, long completeSize, long apkFileSize) {
            if (mAdapter != null)
                mAdapter.updateProgress(packageName, completeSize, apkFileSize);
        }

        @Override
        public void noticeState(String packageName, int state) {
            if (mAdapter != null)
                mAdapter.updateState(packageName, state);
        }

    };

    // 检查获取的任务列表与已经下载安装的应用,过滤掉重复的
    private void checkList(List<CommonTaskEntity> list) {
        // Compares each task's getName() with the packageName of every entry in
        // BoyaaApplication.PackInfoList, which is refreshed in BaseFragment.onStart. Example:
        // tasks a, b, c with b installed leave mList as a, c. An empty input leaves mList empty.
        mList.clear();
        int length = list.size();
        int existLength = BoyaaApplication.PackInfoList.size();
        boolean isExist;
        for (int i = 0; i < length; i++) {
            // 过滤已安装的包名
            isExist = false;
            for (int j = 0; j < existLength; j++) {
                if (list.get(i).getName().equals(BoyaaApplication.PackInfoList.get(j).packageName)) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                mList.add(list.get(i));
            }
        }
    }

    // 获得已经下载的包名
    private void getDownloadedList() {
        mAppDownloadedList.clear();
        File[] apkFilesArray = FileUtil.getFilesByPath(Config.APK_PATH);
        LocalManager.getAllThirdApps(mainActivity);
        if (apkFilesArray != null) {
            PackageInfo packageInfo;
            for (int i = 0; i < apkFilesArray.length; i++) {
                File file = apkFilesArray[i];
                // Archives that fail to parse are skipped; the rest are listed whether or not they
                // are installed.
                packageInfo = mPackageManager.getPackageArchiveInfo(Config.APK_PATH + file.getName(),
                        PackageManager.GET_ACTIVITIES);
                if (packageInfo != null) {
                    mAppDownloadedList.add(packageInfo.packageName);
                    Log.d("TaskAdapter", "already downloaded " + packageInfo.packageName);
                }
            }
        }
    }

    // 处理获取网络数据后的UI变化
    private Handler mHandler = new BoyaaHandler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    mLoadingLayout.setVisibility(View.GONE);
                    mNoNetworkLayout.setVisibility(View.GONE);
                    gvTask.setVisibility(View.VISIBLE);
                    // mList is refilled in place, without installed apps, because the adapter holds
                    // this same object. An empty result shows the no-data text and hides the grid.
                    checkList(mListCache);
                    if (mList.size() > 0) {// 限制了这里的size要大于0
                        gvTask.setVisibility(View.VISIBLE);
                        mNoDataLayout.setVisibility(View.GONE);
                        // Rescanned on each non-empty result so archives downloaded since the last
                        // load are included.
                        getDownloadedList();// 获取已经下载的pkgName
                        Log.d("TaskAdapter", "downloadedList is " + mAppDownloadedList.size());
                        // The adapter is created on the first non-empty result; later results
                        // reuse it with a fresh downloaded list and notifyDataSetChanged.
                        if (mAdapter == null) {
                            mAdapter = new TaskAdapter(mList, mainActivity);
                            mAdapter.setDownloadedList(mAppDownloadedList);
                            gvTask.setAdapter(mAdapter);
                        } else {
                            mAdapter.setDownloadedList(mAppDownloadedList);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // An empty filtered list, including one where every task is installed,
                        // shows the no-data text instead of the grid.
                        mNoDataLayout.setVisibility(View.VISIBLE);
                        TextView tv = (TextView) mNoDataLayout.findViewById(R.id.tv_nodata);
                        tv.setText(R.string.common_no_data);
                        gvTask.setVisibility(View.GONE);
                    }
                    break;
                case 150:
                    // Failure replaces the loading view with the no-network view and a short
                    // toast.
                    mLoadingLayout.setVisibility(View.GONE);
                    mNoNetworkLayout.setVisibility(View.VISIBLE);
                    gvTask.setVisibility(View.GONE);
                    BoyaaToast.show(mainActivity, R.string.network_unavailable, Toast.LENGTH_SHORT, Gravity.BOTTOM);
                    break;
                case 151:
                    mNoNetworkLayout.setVisibility(View.GONE);
                    gvTask.setVisibility(View.GONE);
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {

        // Retry sends a plain request; the switch button sends the same request with "change"=1.
        if (v == mBtnRetryConnet) {
            initData(NORMAL);
        } else if (v == btnSwitch) {
            initData(CHANGE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void setName() {
        // Name stored by setName; analytics use pageName instead.
        mFragmentname = "common";
    }

}
