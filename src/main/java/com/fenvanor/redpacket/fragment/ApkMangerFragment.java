/*
 * Shows the APK files found in Config.APK_PATH as a deletable list, with archives whose package is
 * already installed placed after those that are not. getApkFiles rebuilds mApkManagerList in
 * place: each archive that parses is matched by package name against the installed third-party
 * apps. Installed ones take icon, label and version from the installed package with state 1, and
 * the rest take them from the archive itself with state 0. The list object is handed to the
 * adapter once in initData and never replaced, so onStart and the delete button only refill it,
 * call notifyDataSetChanged and uncheck the select-all box.
 */
package com.fenvanor.redpacket.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.fenvanor.redpacket.BoyaaApplication;
import com.fenvanor.redpacket.Config;
import com.fenvanor.redpacket.R;
import com.fenvanor.redpacket.adapter.ApkManagerListAdapter;
import com.fenvanor.redpacket.entity.ApkManagerEntity;
import com.fenvanor.redpacket.utils.FileUtil;
import com.fenvanor.redpacket.utils.LocalManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * App管理，展示已下载的apk文件，已安装的排在后面。
 */
public class ApkMangerFragment extends BaseFragment implements View.OnClickListener {

    private ListView lvApkManagerList;
    /**
     * Filled during getApkFiles and appended to the end of mApkManagerList, so installed archives
     * always list last.
     */
    private List<ApkManagerEntity> mApkInstalledList;// 已经下载且安装到手机的apk
    /**
     * Single list object given to the adapter; getApkFiles clears and refills it rather than
     * assigning a new list.
     */
    private List<ApkManagerEntity> mApkManagerList;
    ApkManagerListAdapter mApkManagerListAdapter; // 描述apk页面的adapter

    File[] apkFilesArray;
    /**
     * Reported by setName as mFragmentname.
     */
    private final String pageName = "AutionFragment";

    private Button mBtnDelete;// 删除按钮
    private CheckBox cbAll;

    private View mLvEmpty;// ListView中数据为空时调用的view

    /**
     * Replaced on each getApkFiles call with the current third-party apps from LocalManager.
     */
    List<PackageInfo> mInstalledPackageInfoList;
    PackageManager mPackageManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated and wired only once; a later call reuses it after detaching it from
        // its old parent, since a view cannot be added to a second parent.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_apk_manager, container, false);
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
        // 对adapter进行更新操作,在手机上apk文件改变时基本都需要改变item
        super.onStart();
        // Rescans the folder on each start so files downloaded or installed since the last visit
        // show up; on the first start this repeats the scan initData already did.
        getApkFiles();
        mApkManagerListAdapter.notifyDataSetChanged();
        // setChecked only notifies the listener on a change, so a box that was checked also
        // triggers setAllCancelDelete here.
        cbAll.setChecked(false);
    }

    private void initView() {
        mBtnDelete = (Button) mContentView.findViewById(R.id.btn_apk_manager_delete);
        cbAll = (CheckBox) mContentView.findViewById(R.id.cb_all);
        lvApkManagerList = (ListView) mContentView.findViewById(R.id.lv_exist_apk);
        mLvEmpty = mContentView.findViewById(R.id.lv_empty);
    }

    private void initData() {

        lvApkManagerList.setEmptyView(mLvEmpty);
        // Set before setViewEvent attaches the listener, so no callback fires here.
        cbAll.setChecked(false);
        mPackageManager = mainActivity.getPackageManager();
        mApkManagerList = new ArrayList<ApkManagerEntity>();
        mApkInstalledList = new ArrayList<ApkManagerEntity>();
        mInstalledPackageInfoList = new ArrayList<PackageInfo>();
        // Must run after the lists and mPackageManager above are created, since getApkFiles uses
        // all of them.
        getApkFiles();// 获取所有存储apk的文件夹中的文件

        mApkManagerListAdapter = new ApkManagerListAdapter(mainActivity, mApkManagerList);
        lvApkManagerList.setAdapter(mApkManagerListAdapter);
    }

    private void setViewEvent() {
        mBtnDelete.setOnClickListener(this);
        cbAll.setOnCheckedChangeListener(mOncCheckedChangeListener);
    }

    private CompoundButton.OnCheckedChangeListener mOncCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (mApkManagerListAdapter != null) {// 避免空指针
                if (isChecked) {
                    mApkManagerListAdapter.setAllDelete();
                } else {
                    mApkManagerListAdapter.setAllCancelDelete();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_apk_manager_delete:
                if (mApkManagerListAdapter != null) {
                    mApkManagerListAdapter.deleteExcute();
                    // The list is rebuilt from the folder again after deleteExcute rather than
                    // edited item by item.
                    getApkFiles();// 重新读取apk文件
                    mApkManagerListAdapter.notifyDataSetChanged();
                    cbAll.setChecked(false);
                }
                // Runs even when the adapter is null; CommonTaskFragment.onResume refetches its
                // task list whenever this parameter reads 1.
                BoyaaApplication.setParameter("common", 1);
                break;
            default:
                break;
        }
    }

    private void getApkFiles() {
        mApkManagerList.clear();
        mApkInstalledList.clear();
        apkFilesArray = FileUtil.getFilesByPath(Config.APK_PATH);// 获得了文件夹中的所有文件
        mInstalledPackageInfoList = LocalManager.getAllThirdApps(mainActivity);

        if (apkFilesArray != null) {
            PackageInfo packageInfo;
            File file;
            // Set when the current archive matched an installed package, so the not-installed
            // branch is skipped, and reset before the next file. If building the installed entry
            // throws, jump is already true and the file appears in neither list.
            boolean jump = false;
            for (int i = 0; i < apkFilesArray.length; i++) {
                file = apkFilesArray[i];
                // 获取应用File完整路径
                packageInfo = mPackageManager.getPackageArchiveInfo(Config.APK_PATH + file.getName(),
                        PackageManager.GET_ACTIVITIES);
                // Files that cannot be parsed as an archive return null and are left out.
                if (packageInfo == null)
                    continue;
                // Linear search; the break stops at the first installed package with the same
                // name.
                for (int j = 0; j < mInstalledPackageInfoList.size(); j++) {
                    PackageInfo pkgInfoInstalled = mInstalledPackageInfoList.get(j);
                    if (pkgInfoInstalled.packageName.equals(packageInfo.packageName)) {
                        jump = true;
                        try {
                            ApkManagerEntity apkManagerEntity = new ApkManagerEntity();
                            apkManagerEntity.setAppIcon(pkgInfoInstalled.applicationInfo
                                    .loadIcon(mPackageManager));
                            apkManagerEntity.setAppName(pkgInfoInstalled.applicationInfo
                                    .loadLabel(mPackageManager).toString());
                            apkManagerEntity.setPackageName(pkgInfoInstalled.packageName);
                            apkManagerEntity.setVersionCode(pkgInfoInstalled.versionCode);
                            apkManagerEntity.setVersionName(pkgInfoInstalled.versionName);
                            apkManagerEntity.setState(1);
                            apkManagerEntity.setLocalPath(file.getAbsolutePath());
                            mApkInstalledList.add(apkManagerEntity);
                        } catch (Exception e) {
                            // 这里如果有异常其实可能缺少一个item。
                            e.printStackTrace();
                        }
                        break;
                    }
                }
                if (jump) {
                    jump = false;
                    continue;
                } else {
                    try {
                        ApkManagerEntity apkManagerEntityNotInstalled = new ApkManagerEntity();

                        // Pointing both paths at the archive lets loadIcon and loadLabel read the
                        // resources of a package that is not installed.
                        packageInfo.applicationInfo.sourceDir = file.getAbsolutePath();
                        packageInfo.applicationInfo.publicSourceDir = file.getAbsolutePath();

                        Drawable apkIcon = packageInfo.applicationInfo.loadIcon(mPackageManager);
                        String appName = (String) packageInfo.applicationInfo.loadLabel(mPackageManager);
                        apkManagerEntityNotInstalled.setAppIcon(apkIcon);
                        apkManagerEntityNotInstalled.setAppName(appName);
                        apkManagerEntityNotInstalled.setPackageName(packageInfo.packageName);
                        apkManagerEntityNotInstalled.setVersionCode(packageInfo.versionCode);
                        apkManagerEntityNotInstalled.setVersionName(packageInfo.versionName);
                        apkManagerEntityNotInstalled.setState(0);
                        apkManagerEntityNotInstalled.setLocalPath(file.getAbsolutePath());
                        mApkManagerList.add(apkManagerEntityNotInstalled);
                    } catch (Exception e) {
                        // 这里如果有异常其实可能缺少一个item。
                        e.printStackTrace();
                    }
                }
            }

        }
        // Example: a.apk installed, b.apk not installed and c.apk installed, in the order FileUtil
        // returns them, give b, a, c.
        if (mApkInstalledList != null)
            mApkManagerList.addAll(mApkInstalledList);

    }

    /**
     * Called from BaseFragment.onCreateView; the name matches the pageName AutionFragment uses for
     * analytics.
     */
    @Override
    public void setName() {
        mFragmentname = pageName;
    }
}
