/*
 * Base for the app's fragments: onCreateView stores the host activity in mainActivity and calls
 * setName so each subclass fills mFragmentname. onStart refreshes BoyaaApplication.PackInfoList
 * with the installed apps before subclasses run their own start code. onResume and onPause bracket
 * a "MainScreen" page for the analytics SDK.
 */
package com.fenvanor.redpacket.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvanor.redpacket.BoyaaApplication;
import com.fenvanor.redpacket.activity.MainActivity;
import com.fenvanor.redpacket.utils.LocalManager;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment {
    protected View mContentView;
    protected Activity mainActivity;
    public String mFragmentname;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both branches store getActivity(); on the first call mainActivity is still null, so the
        // else branch runs.
        if (mainActivity instanceof MainActivity) {
            mainActivity = (MainActivity) getActivity();
        } else {
            mainActivity = getActivity();
        }
        setName();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        BoyaaApplication.PackInfoList = LocalManager.getAllApps(mainActivity);
        super.onStart();
    }

    public abstract void setName();

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MainScreen");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }
}
