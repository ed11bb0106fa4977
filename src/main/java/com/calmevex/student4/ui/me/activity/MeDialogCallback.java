/*
 * Links the photo-source dialog to MeActivity. Choosing a picture goes straight to pickImage,
 * while taking a photo first passes through the camera permission check.
 */
package com.calmevex.student4.ui.me.activity;

import com.calmevex.student4.widget.UpdateDialog;

class MeDialogCallback implements UpdateDialog.PhotoSourceListener {
    final MeActivity activity;

    MeDialogCallback(MeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPickImage() {
        activity.pickImage();
    }

    @Override
    public void onTakePhoto() {
        MeActivityPermissions.requestCameraPermission(activity);
    }
}
