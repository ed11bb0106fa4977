package com.calmevex.student4.ui.me.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmevex.student4.ui.me.activity.DeviceDetectActivity;

/**
 * Base for the device-check steps, on the app's fragment base (page tracking, lifecycle log). The
 * host must be a DeviceDetectActivity, or the cast in onAttach throws ClassCastException.
 */
public abstract class BaseFragment extends com.calmevex.library.base.BaseFragment {
    protected DeviceDetectActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (DeviceDetectActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so subclasses must not touch activity after this point.
        activity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up before initData and initListeners run, so both may use them.
        View view = inflater.inflate(getLayoutId(), container, false);
        setupViews(view);
        initData();
        initListeners();
        return view;
    }

    protected abstract int getLayoutId();

    protected abstract void setupViews(View view);

    protected abstract void initData();

    protected abstract void initListeners();
}
