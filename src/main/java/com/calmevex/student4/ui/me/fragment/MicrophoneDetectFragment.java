/*
 * Microphone step of the device check. It records through a DeviceHelper that is given a
 * VolumeView, so the view can show the input level. The user's answer is stored on the host
 * activity before the flow moves to step 3. Recording starts in initData and stops in onDetach.
 */
package com.calmevex.student4.ui.me.fragment;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calmevex.library.device.DeviceHelper;
import com.calmevex.library.widget.VolumeView;
import com.calmevex.student4.R;

public class MicrophoneDetectFragment extends BaseFragment implements View.OnClickListener {
    private TextView canSeeText;
    private TextView cannotSeeText;
    private VolumeView volumeView;
    private DeviceHelper microphoneHelper;

    @Override
    protected void setupViews(View view) {
        canSeeText = (TextView) view.findViewById(R.id.mdf_tv_can_see);
        cannotSeeText = (TextView) view.findViewById(R.id.mdf_tv_can_not_see);
        volumeView = (VolumeView) view.findViewById(R.id.mdf_iv_speaker);
    }

    @Override
    protected void initData() {
        activity.isDetecting = true;
        // The volume scale is set to 140 before the helper that feeds this view is built.
        volumeView.setMaxVolume(140);
        microphoneHelper = new DeviceHelper(activity, volumeView);
        // Recording starts as soon as the view is created, without waiting for onResume.
        microphoneHelper.startRecording();
    }

    @Override
    protected void initListeners() {
        canSeeText.setOnClickListener(this);
        cannotSeeText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both answers lead to step 3; only the stored flag differs.
        switch (view.getId()) {
            case R.id.mdf_tv_can_see:
                activity.setSpeakerPassed(true);
                activity.showStep(3);
                break;
            case R.id.mdf_tv_can_not_see:
                activity.setSpeakerPassed(false);
                activity.showStep(3);
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // microphoneHelper exists only once initData has run from onCreateView.
        microphoneHelper.stopRecording();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_microphone_detect;
    }
}
