/*
 * Gates two MeActivity actions behind runtime permissions: taking a photo needs CAMERA, and
 * showing the update dialog needs WRITE_EXTERNAL_STORAGE. Each request method runs its action at
 * once when the permission is already held. Otherwise it asks for the permission with request code
 * 5 for the camera or 4 for storage. onPermissionResult receives the system's answer, matches it
 * by those codes and runs the same action once the results are granted.
 */
package com.calmevex.student4.ui.me.activity;

import android.Manifest;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class MeActivityPermissions {
    private static final String[] STORAGE_PERMISSIONS = {
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String[] CAMERA_PERMISSIONS = {
        Manifest.permission.CAMERA
    };

    static void requestCameraPermission(MeActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, CAMERA_PERMISSIONS)) {
            activity.takePhoto();
        } else {
            // Code 5 must match the camera branch in onPermissionResult; code 4 plays the same
            // role for storage.
            ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, 5);
        }
    }

    static void requestStoragePermission(MeActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, STORAGE_PERMISSIONS)) {
            activity.showUpdateDialog();
        } else {
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, 4);
        }
    }

    static void onPermissionResult(MeActivity activity, int requestCode, int[] grantResults) {
        if (requestCode == 4) {
            // For apps targeting below Android M, the grant array alone is not relied on: the
            // permission is checked again, and if it is missing the call ends without running the
            // action.
            if (activity.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
                if (!PermissionUtils.hasSelfPermissions(activity, STORAGE_PERMISSIONS)) {
                    return;
                }
            }
            // The action runs only when verifyPermissions accepts the returned grant results;
            // otherwise nothing happens and no message is shown.
            if (PermissionUtils.verifyPermissions(grantResults)) {
                activity.showUpdateDialog();
            }
        } else if (requestCode == 5) {
            if (activity.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
                if (!PermissionUtils.hasSelfPermissions(activity, CAMERA_PERMISSIONS)) {
                    return;
                }
            }
            if (PermissionUtils.verifyPermissions(grantResults)) {
                activity.takePhoto();
            }
        }
    }
}
