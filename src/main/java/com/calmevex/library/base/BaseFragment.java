/*
 * Base fragment that reports page start and end to MobclickAgent, using the runtime class's simple
 * name as the page name. Reports come from onResume and onPause while userVisible is true, and
 * from setUserVisibleHint when the hint changes while the fragment is resumed. userVisible starts
 * true, so fragments that never get a hint report purely from their lifecycle. The Context passed
 * to onAttach is cached until onDetach.
 */
package com.calmevex.library.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.log.Logger;

import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment {

    public Context context;
    /**
     * Gates lifecycle reporting so a hidden page's start and end calls are skipped and stay
     * paired.
     */
    private boolean userVisible = true;

    /**
     * 以类名作为统计页面名称
     */
    public String getPageName() {
        // Uses the runtime subclass, so each subclass is reported under its own name.
        return this.getClass().getSimpleName().intern();
    }

    /**
     * 优先返回 onAttach 时保存的 Context
     */
    @Override
    public Context getContext() {
        // context is cleared in onDetach, so after detach this falls back to the framework value.
        return context == null ? super.getContext() : context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        Logger.log("----Fragment onAttach----" + this);
        super.onAttach(context);
        // Stored after super.onAttach and cleared in onDetach, so getContext prefers this value
        // only between the two.
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.log("----Fragment onCreate----" + this);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.log("----Fragment onCreateView----" + this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    @Override
    public void onPause() {
        Logger.log("----Fragment onPause----" + this);
        super.onPause();
        // Only ends the page if onResume would have started it, keeping start and end calls
        // balanced.
        if (userVisible) {
            trackPageVisibility(false, false);
        }
    }

    @Override
    public void onResume() {
        Logger.log("----Fragment onResume----" + this);
        super.onResume();
        if (userVisible) {
            trackPageVisibility(true, false);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Logger.log("----Fragment onViewCreated----" + this);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.log("----Fragment setUserVisibleHint----" + this);
        super.setUserVisibleHint(isVisibleToUser);
        // Example: while resumed, a false hint ends the page here; the later onPause sees
        // userVisible false and does not end it again. When not resumed, reporting waits for
        // onResume.
        userVisible = isVisibleToUser;
        if (isResumed()) {
            trackPageVisibility(userVisible, true);
        }
    }

    public void trackPageVisibility(boolean visible, @SuppressWarnings("unused") boolean callbackCalled) {
        // true maps to onPageStart and false to onPageEnd, both keyed by getPageName.
        if (visible) {
            MobclickAgent.onPageStart(getPageName());
        } else {
            MobclickAgent.onPageEnd(getPageName());
        }
    }
}
