/*
 * First screen of the device check. It clears the host's detecting flag. On a tap of the start
 * button, it asks the activity to start the check, unless the activity's colorMode is zero, in
 * which case a network error toast is shown.
 */
package com.calmevex.student4.ui.me.fragment;

import android.view.View;
import android.widget.TextView;

import app.util.ToastUtils;
import com.calmevex.student4.R;

public class StartDetectFragment extends BaseFragment implements View.OnClickListener {
    private TextView startDetectButton;

    @Override
    protected void setupViews(View view) {
        startDetectButton = (TextView) view.findViewById(R.id.dda_tv_start_device_detect);
    }

    @Override
    protected void initData() {
        activity.isDetecting = false;
    }

    @Override
    protected void initListeners() {
        startDetectButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dda_tv_start_device_detect) {
            // A network type of 0 means there is no connection
            if (activity.colorMode != 0) {
                // The move into the test steps is left entirely to the activity.
                activity.startDetecting();
            } else {
                // The screen does not change, so the user can tap start again later.
                ToastUtils.showToastById(R.string.network_error);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_start_detect;
    }
}
