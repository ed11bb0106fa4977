/*
 * Camera step of the device check. When the view is built, it starts a live preview from a
 * DeviceHelper into the layout's frame. The user's answer on whether they can see the picture is
 * stored on the host activity, and the flow then moves to step 4. The helper is created in
 * initData and released in onDetach, so the preview runs for as long as the fragment is attached.
 */
package com.calmevex.student4.ui.me.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevex.library.device.DeviceHelper;
import com.calmevex.student4.R;

public class CameraDetectFragment extends BaseFragment implements View.OnClickListener {
    private TextView canSeeText;
    private TextView cannotSeeText;
    private DeviceHelper cameraHelper;
    private ImageView cameraOverlay;
    private FrameLayout cameraContainer;

    @Override
    protected void setupViews(View view) {
        canSeeText = (TextView) view.findViewById(R.id.cdf_tv_can_see);
        cannotSeeText = (TextView) view.findViewById(R.id.cdf_tv_can_not_see);
        cameraContainer = (FrameLayout) view.findViewById(R.id.cdf_fl_camera);
        cameraOverlay = (ImageView) view.findViewById(R.id.cdf_fl_camera_over);
    }

    @Override
    protected void initData() {
        // Marks the host as in the middle of a check; the start and result screens set this back
        // to false.
        activity.isDetecting = true;
        cameraHelper = new DeviceHelper(activity);
        cameraHelper.init();
        cameraHelper.setPreviewContainer(cameraContainer);
        cameraHelper.startPreview();
        // The overlay stays in the layout but is hidden while the preview runs; on detach it is
        // removed from layout with GONE.
        cameraOverlay.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initListeners() {
        canSeeText.setOnClickListener(this);
        cannotSeeText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both answers lead to step 4; only the stored camera flag differs.
        switch (view.getId()) {
            case R.id.cdf_tv_can_see:
                activity.setCameraPassed(true);
                activity.showStep(4);
                break;
            case R.id.cdf_tv_can_not_see:
                activity.setCameraPassed(false);
                activity.showStep(4);
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // cameraHelper is assigned only in initData, which runs from onCreateView, and it is
        // released after the base class has already cleared activity.
        cameraHelper.release();
        cameraOverlay.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_camera_detect;
    }
}
