/*
 * Drives runtime permission requests on a PermissionBaseActivity for four single permissions:
 * storage write, camera, record audio and phone state. Each request method first checks whether
 * the permission is already held and, if so, calls the matching granted callback at once.
 * Otherwise it either shows the activity's rationale with a pending request object or asks the
 * system directly. Request codes 0, 1, 2 and 3 stand for storage, camera, audio and phone state,
 * and the activity must pass the code it receives back into handlePermissionResult, which turns
 * the result into a granted, denied or never-ask callback.
 */
package com.calmevex.student4.permission;

import android.Manifest;
import android.content.Context;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

final class PermissionRequester {

    /**
     * Each permission group holds one entry, and the same array is used for the check, the
     * rationale test and the request, so the three cannot drift apart.
     */
    private static final String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * There are three outcomes. If the permission is held, onStorageGranted runs right away with
     * no system dialog. If it is not held and a rationale is due, showStorageRationale runs.
     * Otherwise the system dialog opens, and the answer later arrives in handlePermissionResult
     * under code 0.
     */
    static void requestStorage(PermissionBaseActivity activity) {
        if (PermissionUtils.hasSelfPermissions((Context) activity, storagePermissions)) {
            activity.onStorageGranted();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(activity, storagePermissions)) {
                activity.showStorageRationale(new StorageRequest(activity));
            } else {
                // Code 0 must stay equal to the code in StorageRequest.proceed and to case 0 of
                // handlePermissionResult; otherwise the storage result is routed to another
                // callback or dropped.
                ActivityCompat.requestPermissions(activity, storagePermissions, 0);
            }
        }
    }

    /**
     * The pending action behind the storage rationale: proceed re-issues the request with code 0, and
     * cancel reports denial. The activity is held weakly so a dialog that outlives it does not
     * keep it alive. If the activity is gone, both methods do nothing.
     */
    private static final class StorageRequest implements PermissionRequest {

        private final WeakReference<PermissionBaseActivity> activityRef;

        private StorageRequest(PermissionBaseActivity activity) {
            this.activityRef = new WeakReference<PermissionBaseActivity>(activity);
        }

        @Override
        public void proceed() {
            PermissionBaseActivity activity = this.activityRef.get();
            if (activity == null) return;

            ActivityCompat.requestPermissions(activity, storagePermissions, 0);
        }

        @Override
        public void cancel() {
            PermissionBaseActivity activity = this.activityRef.get();
            if (activity == null) return;

            activity.onStorageDenied();
        }
    }

    private static final String[] cameraPermissions = {
            Manifest.permission.CAMERA
    };

    /**
     * Same three-way flow as requestStorage, with request code 1 and the camera callbacks.
     */
    static void requestCamera(PermissionBaseActivity activity) {
        if (PermissionUtils.hasSelfPermissions((Context) activity, cameraPermissions)) {
            activity.onCameraGranted();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(activity, cameraPermissions)) {
                activity.showCameraRationale(new CameraRequest(activity));
            } else {
                ActivityCompat.requestPermissions(activity, cameraPermissions, 1);
            }
        }
    }

    /**
     * Camera counterpart of StorageRequest: proceed asks again with code 1 and cancel calls
     * onCameraDenied. Both return at once if the activity has been collected.
     */
    private static final class CameraRequest implements PermissionRequest {

        private final WeakReference<PermissionBaseActivity> activityRef;

        private CameraRequest(PermissionBaseActivity activity) {
            this.activityRef = new WeakReference<PermissionBaseActivity>(activity);
        }

        @Override
        public void proceed() {
            PermissionBaseActivity activity = this.activityRef.get();
            if (activity == null) return;

            ActivityCompat.requestPermissions(activity, cameraPermissions, 1);
        }

        @Override
        public void cancel() {
            PermissionBaseActivity activity = this.activityRef.get();
            if (activity == null) return;

            activity.onCameraDenied();
        }
    }

    private static final String[] recordAudioPermissions = {
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Same flow with request code 2; a granted result here goes straight to onRecordAudioGranted
     * without probing the microphone.
     */
    static void requestRecordAudio(PermissionBaseActivity activity) {
        if (PermissionUtils.hasSelfPermissions((Context) activity, recordAudioPermissions)) {
            activity.onRecordAudioGranted();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(activity, recordAudioPermissions)) {
                activity.showRecordAudioRationale(new RecordAudioRequest(activity));
            } else {
                ActivityCompat.requestPermissions(activity, recordAudioPermissions, 2);
            }
        }
    }

    /**
     * Pending audio request: proceed asks again with code 2 and cancel calls onRecordAudioDenied;
     * a collected activity turns both into no-ops.
     */
    private static final class RecordAudioRequest implements PermissionRequest {

        private final WeakReference<PermissionBaseActivity> activityRef;

        private RecordAudioRequest(PermissionBaseActivity activity) {
            this.activityRef = new WeakReference<PermissionBaseActivity>(activity);
        }

        @Override
        public void proceed() {
            PermissionBaseActivity activity = this.activityRef.get();
            if (activity == null) return;

            ActivityCompat.requestPermissions(activity, recordAudioPermissions, 2);
        }

        @Override
        public void cancel() {
            PermissionBaseActivity activity = this.activityRef.get();
            if (activity == null) return;

            activity.onRecordAudioDenied();
        }
    }

    private static final String[] phoneStatePermissions = {
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Same flow with request code 3 for the phone state permission.
     */
    static void requestPhoneState(PermissionBaseActivity activity) {
        if (PermissionUtils.hasSelfPermissions((Context) activity, phoneStatePermissions)) {
            activity.onPhoneStateGranted();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(activity, phoneStatePermissions)) {
                activity.showPhoneStateRationale(new PhoneStateRequest(activity));
            } else {
                ActivityCompat.requestPermissions(activity, phoneStatePermissions, 3);
            }
        }
    }

    /**
     * Pending phone state request: proceed asks again with code 3 and cancel calls
     * onPhoneStateDenied; nothing happens once the activity is gone.
     */
    private static final class PhoneStateRequest implements PermissionRequest {

        private final WeakReference<PermissionBaseActivity> activityRef;

        private PhoneStateRequest(PermissionBaseActivity activity) {
            this.activityRef = new WeakReference<PermissionBaseActivity>(activity);
        }

        @Override
        public void proceed() {
            PermissionBaseActivity activity = this.activityRef.get();
            if (activity == null) return;

            ActivityCompat.requestPermissions(activity, phoneStatePermissions, 3);
        }

        @Override
        public void cancel() {
            PermissionBaseActivity activity = this.activityRef.get();
            if (activity == null) return;

            activity.onPhoneStateDenied();
        }
    }

    /**
     * Routes a permission result by its request code; codes other than 0 to 3 match no case, so no
     * callback runs. Every case decides in the same order: a direct check for apps targeting below
     * API 23, then the grant results, then the rationale flag.
     */
    static void handlePermissionResult(PermissionBaseActivity activity,
                                       int requestCode,
                                       int[] grantResults) {
        switch (requestCode) {
            case 0: {
                // For a target below API 23 the current permission state is checked directly. If
                // the permission is missing, onStorageDenied is called and the grant results are
                // not looked at; if it is present, the grant results still decide.
                if (activity.getApplicationInfo().targetSdkVersion < 23) {
                    if (!PermissionUtils.hasSelfPermissions((Context) activity, storagePermissions)) {
                        activity.onStorageDenied();
                        return;
                    }
                }
                // The result counts as granted only when verifyPermissions accepts every entry of
                // grantResults.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onStorageGranted();
                } else {
                    // After a refusal, no rationale being due is read as a permanent refusal. For
                    // example, if the user refused and chose not to be asked again,
                    // shouldShowRequestPermissionRationale returns false and onStorageNeverAsk
                    // runs. If a rationale is still due, onStorageDenied runs instead.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, storagePermissions)) {
                        activity.onStorageNeverAsk();
                    } else {
                        activity.onStorageDenied();
                    }
                }
                break;
            }
            case 1: {
                // Camera result for code 1, decided the same way as storage but with the camera
                // callbacks.
                if (activity.getApplicationInfo().targetSdkVersion < 23) {
                    if (!PermissionUtils.hasSelfPermissions((Context) activity, cameraPermissions)) {
                        activity.onCameraDenied();
                        return;
                    }
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onCameraGranted();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, cameraPermissions)) {
                        activity.onCameraNeverAsk();
                    } else {
                        activity.onCameraDenied();
                    }
                }
                break;
            }
            case 2: {
                // Audio result for code 2, with the same order of checks and the record audio
                // callbacks.
                if (activity.getApplicationInfo().targetSdkVersion < 23) {
                    if (!PermissionUtils.hasSelfPermissions((Context) activity, recordAudioPermissions)) {
                        activity.onRecordAudioDenied();
                        return;
                    }
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onRecordAudioGranted();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, recordAudioPermissions)) {
                        activity.onRecordAudioNeverAsk();
                    } else {
                        activity.onRecordAudioDenied();
                    }
                }
                break;
            }
            case 3: {
                // Phone state result for code 3, with the same order of checks and the phone state
                // callbacks.
                if (activity.getApplicationInfo().targetSdkVersion < 23) {
                    if (!PermissionUtils.hasSelfPermissions((Context) activity, phoneStatePermissions)) {
                        activity.onPhoneStateDenied();
                        return;
                    }
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onPhoneStateGranted();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, phoneStatePermissions)) {
                        activity.onPhoneStateNeverAsk();
                    } else {
                        activity.onPhoneStateDenied();
                    }
                }
                break;
            }
        }
    }

}
