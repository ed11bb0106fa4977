/*
 * Builds the student's profile and settings screen and handles the actions launched from it.
 * onCreate picks a phone or tablet layout and wires its views, and onResume refreshes the cache
 * size, the version check and the user profile each time the screen returns. The avatar path runs
 * through pickImage or takePhoto, then cropImage, then uploadAvatar, with onActivityResult
 * dispatching on the request code at each step. The test-class path runs through setClassInfo,
 * then requestPermission(2), then requestUserInfo, either directly before Android M or via
 * onPermissionGranted from M on. loadingDialog, the class-room fields and the photo and crop files
 * are shared along these chains.
 */
package com.calmevex.student4.ui.me.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.base.app.AppContext;
import lib.common.base.net.ApiClient;
import lib.common.base.net.RxSchedulers;
import app.log.Logger;
import lib.common.base.util.analytics.AnalyticsTracker;
import app.util.AppUtils;
import app.util.ToastUtils;

import io.reactivex.disposables.Disposable;

import com.igexin.sdk.PushManager;
import com.calmevex.library.widget.MultiShapeView;
import com.calmevex.student4.R;
import com.calmevex.student4.config.AppConfig;
import com.calmevex.student4.network.ApiService;
import com.calmevex.student4.upload.UploadItem;
import com.calmevex.student4.upload.UploadManager;
import com.calmevex.student4.ui.classroom.ClassRoomRoles;
import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.util.FileUtil;
import com.calmevex.student4.util.ImageLoader;
import com.calmevex.student4.util.LogReporter;
import com.calmevex.student4.util.RxTasks;
import com.calmevex.student4.util.SizeParser;
import com.calmevex.student4.util.TabletUtil;
import com.calmevex.student4.util.UrlConfig;
import com.calmevex.student4.entity.UserInfoBean;
import com.calmevex.student4.permission.AudioPermissionChecker;
import com.calmevex.student4.permission.CameraPermissionChecker;
import com.calmevex.student4.permission.PermissionBaseActivity;
import com.calmevex.student4.ui.classroom.ClassRoomActivity;
import com.calmevex.student4.ui.main.MainActivity;
import com.calmevex.student4.widget.ConfirmDialog;
import com.calmevex.student4.widget.LoadingDialog;
import com.calmevex.student4.widget.MessageInputDialog;
import com.calmevex.student4.widget.TitleBar;
import com.calmevex.student4.widget.UpdateDialog;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class MeActivity extends PermissionBaseActivity {
    /**
     * Request codes for the avatar chain; onActivityResult switches on these three values, so each
     * must stay distinct from the others and from the code used by enterClassRoom.
     */
    private final int REQUEST_PICK_IMAGE = 11;
    private final int REQUEST_TAKE_PHOTO = 12;
    private final int REQUEST_CROP = 13;
    private TitleBar titleBar;
    LinearLayout rootLayout;
    LoadingDialog loadingDialog;
    MultiShapeView avatarView;
    private TextView userNameText;
    TextView redDotText;
    private TextView classTextView;
    private TextView currentClassDialogText;
    TextView currentClassText;
    private TextView currentClassText2;
    RelativeLayout currentClassLayout;
    private TextView testClassText;
    private TextView accountText;
    private RelativeLayout cacheLayout;
    TextView phoneNumberText;
    TextView cacheSizeText;
    TextView logoutText;
    TextView logoutText2;
    private TextView changeCdnText;
    private RelativeLayout eyeLayout;
    private TextView eyeSwitchText;
    private RelativeLayout aboutUsLayout;
    private RelativeLayout testClassLayout;
    private TextView accountManageText;
    /**
     * Holds only the most recent cache-size computation started by loadAds; onDestroy disposes it
     * if it is still running.
     */
    private Disposable requestDisposable;
    /**
     * Set by uploadAvatar and passed to UploadManager.cancel in onDestroy, so the upload stops
     * when the screen is destroyed.
     */
    private UploadItem uploadRequest;
    private MessageInputDialog testCodeDialog;
    private View maskView;
    private View accountDivider;
    /**
     * Stays -1 until setClassInfo stores a value; enterClassRoom sends whatever is here as the
     * "class_id" extra.
     */
    private int classId = -1;
    private int classRoomId;
    /**
     * Set by setClassInfo to 0, 1 or 2, then sent to the class room and to the log report.
     */
    int classRoomType = 0;
    /**
     * Kept between takePhoto and the REQUEST_TAKE_PHOTO result, because the camera writes to this
     * Uri and returns no data of its own.
     */
    private Uri photoUri;
    /**
     * Written by cropImage as the crop output target and read by uploadAvatar, which does nothing
     * while it is still null.
     */
    private File cropTempFile;

    /**
     * Fills the single phone-layout class label from the stored user info, not from the bean
     * passed to showUserInfo. For example, ["A", "B"] shows "A/B". A null or empty list shows the
     * not-joined text, and a list of three or more leaves the label unchanged.
     */
    private void updateClassText() {
        List<String> classes = AppPrefs.getInstance().getUserInfo().getClasses();
        if (classes != null) {
            if (classes.size() == 0) {
                currentClassText.setText(R.string.me_not_join_class);
            } else if (classes.size() == 1) {
                currentClassText.setText(classes.get(0));
            } else if (classes.size() == 2) {
                currentClassText.setText(classes.get(0) + "/" + classes.get(1));
            }
        } else {
            currentClassText.setText(R.string.me_not_join_class);
        }
        // Each call adds another layout listener, so repeated calls from showUserInfo stack
        // listeners on the same view.
        currentClassText.getViewTreeObserver().addOnGlobalLayoutListener(new MeEllipsisListener(this));
        userNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user-name tap only does something in debug mode, where it shows the
                // environment description.
                if (AppConfig.isDebugMode()) {
                    Toast.makeText(MeActivity.this, AppConfig.getEnvDescription(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private boolean checkStoragePermission() {
        // Probes audio recording in the app's files directory and then releases the probe,
        // whatever the result. On failure it offers to open the app's system settings page with
        // the microphone message, except on one device model where no dialog appears; false is
        // returned in both cases.
        boolean check = AudioPermissionChecker.checkAudioPermission(getFilesDir().getAbsolutePath());
        AudioPermissionChecker.releaseAudioCheck();
        if (!check) {
            if (!(Build.MODEL.equals("vivo X7"))) {
                new AlertDialog.Builder(this)
                        .setPositiveButton(R.string.permission_ok, (dialog, which) -> {
                            // 跳转到系统设置权限页面
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // A "package:" Uri targets this app's own details page in system
                            // settings; NEW_TASK lets that page open in a task of its own.
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            dialog.cancel();
                        })
                        .setNegativeButton(R.string.permission_cancel, (dialog, which) -> {
                            dialog.cancel();
                        })
                        .setCancelable(false)
                        .setMessage(R.string.permission_no_microphone)
                        .show();
            }
            return false;
        }
        return true;
    }

    /**
     * Closes the loading dialog, opens the class room with the three values stored by
     * setClassInfo, and logs the entry. Request code 3 matches no case in onActivityResult, so
     * that result is not handled here.
     */
    final void enterClassRoom() {
        dismissLoading();

        Intent intent = new Intent(MeActivity.this, ClassRoomActivity.class);
        intent.putExtra("class_room_id", classRoomId);
        intent.putExtra("class_id", classId);
        intent.putExtra("class_room_type", classRoomType);

        startActivityForResult(intent, 3);

        LogReporter.reportClassOperation(3, 0, ClassRoomRoles.getRoleName(classRoomType),
                classRoomId, classId);
    }

    /**
     * Opens a chooser over the gallery's external images; the chosen Uri comes back under
     * REQUEST_PICK_IMAGE and goes into cropImage.
     */
    final void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_PICK_IMAGE);
    }

    /**
     * Computes the cache size off the main thread through RxTasks, and MeNicknameObserver receives
     * the value. It runs on every resume and again after the cache is cleared, so the size label
     * reflects the deletion.
     */
    private void loadAds() {
        RxTasks tasks = new RxTasks();
        tasks.setSupplier(() -> FileUtil.getCacheSize(MeActivity.this));
        requestDisposable = tasks.subscribeValue(new MeNicknameObserver(this));
    }

    /**
     * Produces names of the form IMG_yyyyMMdd_HHmmss.jpg from the current time, so two photos
     * taken within the same second get the same name.
     */
    private String createImageFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String filename = "IMG_" + dateFormat.format(date) + ".jpg";
        return filename;
    }

    /**
     * Guards against a finishing activity and a dialog that is not yet created or not showing, so
     * the method can be called from any callback without checking first.
     */
    final void dismissLoading() {
        if (!MeActivity.this.isFinishing()
                && loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Phone-layout setup: binds views, applies the stored eye-mode label and the visibility rules
     * for account type, and attaches every click handler.
     */
    private void initViews() {
        titleBar = findViewById(R.id.me_tbTitle);
        rootLayout = findViewById(R.id.llRoot);
        userNameText = findViewById(R.id.me_user_name);
        avatarView = findViewById(R.id.me_iv_avatar);
        redDotText = findViewById(R.id.me_tv_red_dot);
        changeCdnText = findViewById(R.id.tvChangeCDN);
        aboutUsLayout = findViewById(R.id.me_about_us);
        testClassLayout = findViewById(R.id.me_test_class);
        accountText = findViewById(R.id.tvAccount);
        cacheLayout = findViewById(R.id.rlCache);
        cacheSizeText = findViewById(R.id.tvCacheSize);
        phoneNumberText = findViewById(R.id.me_account_phone_number);
        logoutText = findViewById(R.id.tvLogout);
        logoutText2 = findViewById(R.id.tvLogout2);
        currentClassText = findViewById(R.id.tv_current_class_content);
        maskView = findViewById(R.id.mask);
        currentClassLayout = findViewById(R.id.rlCurrentClass);
        currentClassDialogText = findViewById(R.id.tv_current_class_dialog);
        accountDivider = findViewById(R.id.me_account_divider);
        // The class row starts disabled; the click handler set below shows the full class text
        // over a mask view, and tapping the mask hides both again.
        currentClassLayout.setEnabled(false);
        eyeLayout = findViewById(R.id.rlEye);
        eyeSwitchText = findViewById(R.id.tvEyeSwitch);
        accountManageText = findViewById(R.id.tvAccountManage);

        if (AppPrefs.getInstance().isEyeMode()) {
            eyeSwitchText.setText(R.string.me_protect_eye_open);
        } else {
            eyeSwitchText.setText(R.string.me_protect_eye_close);
        }

        maskView.setOnClickListener(view -> {
            maskView.setVisibility(View.GONE);
            currentClassDialogText.setVisibility(View.GONE);
        });

        currentClassLayout.setOnClickListener(view -> {
            currentClassDialogText.setVisibility(View.VISIBLE);
            currentClassDialogText.setText(currentClassText.getText());
            maskView.setVisibility(View.VISIBLE);
        });

        // Only account types three or zero see the current-class row and its divider; no else
        // branch hides them.
        if (AppPrefs.getInstance().isTypeThreeOrZero()) {
            currentClassLayout.setVisibility(View.VISIBLE);
            accountDivider.setVisibility(View.VISIBLE);
        }

        if (AppPrefs.getInstance().isTypeOne()) {
            testClassLayout.setVisibility(View.VISIBLE);
        } else {
            testClassLayout.setVisibility(View.GONE);
        }

        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new MeLayoutListener(this));
        titleBar.setTitle(R.string.main_me);
        titleBar.getLeftButton().setOnClickListener(v -> MeActivity.this.onBackPressed());

        phoneNumberText.setText(AppPrefs.getInstance().getPhone());

        aboutUsLayout.setOnClickListener(v -> startActivity(new Intent(MeActivity.this, AboutUsActivity.class)));

        // The input dialog is built once and reused. A trimmed code such as " 1024 " becomes class
        // room 1024 with class id 0 as a test entry. Non-numeric or overflowing input throws
        // NumberFormatException, which is caught and shown as the enter-a-valid-code toast.
        testClassLayout.setOnClickListener(view -> {
            if (testCodeDialog == null) {
                testCodeDialog = new MessageInputDialog(this);

                testCodeDialog.setNegativeButton(R.string.common_cancel, v -> {
                    AppUtils.hideSoftInputNow(MeActivity.this, testCodeDialog.getInputEdit());
                });

                testCodeDialog.setPositiveButton(R.string.me_test_enter, v -> {
                    try {
                        EditText editText = testCodeDialog.getInputEdit();
                        AppUtils.hideSoftInputNow(MeActivity.this, editText);

                        if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                            setClassInfo(Integer.parseInt(editText.getText().toString().trim()),
                                    0, true);
                        } else {
                            ToastUtils.showToastById(R.string.me_input_code);
                        }
                    } catch (Exception e) {
                        ToastUtils.showToastById(R.string.me_input_right_code);
                    }
                });
            }

            testCodeDialog.show();
        });

        avatarView.setOnClickListener(v -> MeActivityPermissions.requestStoragePermission(this));

        accountText.setOnClickListener(v -> startActivity(new Intent(MeActivity.this, PasswordActivity.class)));

        // The displayed size text is parsed back into a number, and zero means there is nothing to
        // clear. The toast reuses the text captured before clearing, so it reports the amount that
        // was removed.
        cacheLayout.setOnClickListener(view -> {
            String cache = cacheSizeText.getText().toString();

            if (SizeParser.parseSize(cache) != 0) {
                ConfirmDialog confirmDialog = new ConfirmDialog(MeActivity.this);
                confirmDialog.setMessage(R.string.me_whether_clear);
                confirmDialog.setNegativeButton(R.string.common_cancel, v -> confirmDialog.dismiss());
                confirmDialog.setPositiveButton(R.string.me_cache_confirm, v -> {
                    FileUtil.clearCache(MeActivity.this);
                    loadAds();
                    ToastUtils.showToast(getString(R.string.me_have_clear_cache, cache));
                });
                confirmDialog.show();
            } else {
                ToastUtils.showToastById(R.string.me_no_cache);
            }
        });

        logoutText.setOnClickListener(view -> {
            showLogoutDialog();
        });

        logoutText2.setOnClickListener(view -> {
            showLogoutDialog();
        });

        changeCdnText.setOnClickListener(v -> {
            openChangeDns();
        });

        eyeLayout.setOnClickListener(v -> showEyeProtectDialog());

        accountManageText.setOnClickListener(view -> {
            Intent intent = new Intent(this, H5Activity.class);
            intent.putExtra("url", UrlConfig.accountManageUrl);
            intent.putExtra("title", "账号管理");
            startActivity(intent);
        });
    }

    /**
     * Tablet-layout counterpart of initViews with the same handlers, a settings title and a
     * test-class text row. Some views may be absent from this layout, which is why findViewById
     * results are null-checked before use.
     */
    private void initSettingViews() {

        titleBar = findViewById(R.id.me_tbTitle);
        userNameText = findViewById(R.id.me_user_name);
        avatarView = findViewById(R.id.me_iv_avatar);
        redDotText = findViewById(R.id.me_tv_red_dot);
        phoneNumberText = findViewById(R.id.me_account_phone_number);
        classTextView = findViewById(R.id.tvClass);
        currentClassText = findViewById(R.id.tv_current_class_content);
        currentClassText2 = findViewById(R.id.tv_current_class_content2);
        accountText = findViewById(R.id.tvAccount);
        cacheLayout = findViewById(R.id.rlCache);
        cacheSizeText = findViewById(R.id.tvCacheSize);
        changeCdnText = findViewById(R.id.tvChangeCDN);
        aboutUsLayout = findViewById(R.id.me_about_us);
        testClassText = findViewById(R.id.tvTestClass);
        logoutText = findViewById(R.id.tvLogout);
        eyeLayout = findViewById(R.id.rlEye);
        eyeSwitchText = findViewById(R.id.tvEyeSwitch);
        accountManageText = findViewById(R.id.tvAccountManage);

        if (AppPrefs.getInstance().isEyeMode()) {
            eyeSwitchText.setText(R.string.me_protect_eye_open);
        } else {
            eyeSwitchText.setText(R.string.me_protect_eye_close);
        }

        titleBar.getLeftButton().setOnClickListener(view -> MeActivity.this.onBackPressed());
        titleBar.setTitle(R.string.me_setting);
        titleBar.getTitle().setTextColor(0xFF4D8572);
        phoneNumberText.setText(AppPrefs.getInstance().getPhone());

        // Type-one accounts see the test-class entry, and the class labels are made invisible,
        // keeping their space in the layout, rather than removed.
        if (AppPrefs.getInstance().isTypeOne()) {
            testClassText.setVisibility(View.VISIBLE);
            if (classTextView != null) {
                classTextView.setVisibility(View.INVISIBLE);
            }
            if (currentClassText != null) {
                currentClassText.setVisibility(View.INVISIBLE);
            }
            if (currentClassText2 != null) {
                currentClassText2.setVisibility(View.INVISIBLE);
            }
        } else {
            testClassText.setVisibility(View.GONE);
        }

        accountText.setOnClickListener(view -> startActivity(new Intent(this, PasswordActivity.class)));

        cacheLayout.setOnClickListener(view -> {
            String cache = cacheSizeText.getText().toString();

            if (SizeParser.parseSize(cache) != 0) {
                ConfirmDialog confirmDialog = new ConfirmDialog(MeActivity.this);
                confirmDialog.setMessage(R.string.me_whether_clear);
                confirmDialog.setNegativeButton(R.string.common_cancel, v -> confirmDialog.dismiss());
                confirmDialog.setPositiveButton(R.string.me_cache_confirm, v -> {
                    FileUtil.clearCache(MeActivity.this);
                    loadAds();
                    ToastUtils.showToast(getString(R.string.me_have_clear_cache, cache));
                });
                confirmDialog.show();
            } else {
                ToastUtils.showToastById(R.string.me_no_cache);
            }
        });

        aboutUsLayout.setOnClickListener(v -> startActivity(new Intent(MeActivity.this, AboutUsActivity.class)));

        testClassText.setOnClickListener(view -> {
            if (testCodeDialog == null) {
                testCodeDialog = new MessageInputDialog(this);

                testCodeDialog.setNegativeButton(R.string.common_cancel, v -> {
                    AppUtils.hideSoftInputNow(MeActivity.this, testCodeDialog.getInputEdit());
                });

                testCodeDialog.setPositiveButton(R.string.me_test_enter, v -> {
                    try {
                        EditText editText = testCodeDialog.getInputEdit();
                        AppUtils.hideSoftInputNow(MeActivity.this, editText);

                        if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                            setClassInfo(Integer.parseInt(editText.getText().toString().trim()),
                                    0, true);
                        } else {
                            ToastUtils.showToastById(R.string.me_input_code);
                        }
                    } catch (Exception e) {
                        ToastUtils.showToastById(R.string.me_input_right_code);
                    }
                });
            }

            testCodeDialog.show();
        });

        avatarView.setOnClickListener(v -> MeActivityPermissions.requestStoragePermission(this));

        logoutText.setOnClickListener(view -> {
            showLogoutDialog();
        });

        changeCdnText.setOnClickListener(v -> {
            openChangeDns();
        });

        eyeLayout.setOnClickListener(v -> showEyeProtectDialog());

        accountManageText.setOnClickListener(view -> {
            Intent intent = new Intent(this, H5Activity.class);
            intent.putExtra("url", UrlConfig.accountManageUrl);
            intent.putExtra("title", "账号管理");
            startActivity(intent);
        });
    }

    /**
     * Logs the sign-out, clears stored user data, unbinds the push alias and returns to
     * MainActivity. CLEAR_TOP drops the activities above it, and the "logout" extra tells it why
     * it was restarted.
     */
    private void logout() {
        LogReporter.reportOperation(5, 0, "登出成功");

        AppPrefs.getInstance().clearUserData();
        // The phone number is read after clearUserData, so the alias sent for unbinding is
        // whatever the preferences return at that point.
        if (PushManager.getInstance().unBindAlias(MeActivity.this, AppPrefs.getInstance().getPhone(), true)) {
            Logger.d("解绑成功  ");
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("logout", true);
        startActivity(intent);
        finish();
    }

    /**
     * Fetches the class room for the stored classRoomId; AutoDispose ties the subscription to this
     * activity's lifecycle so MeClassRoomCallback is not called after the matching lifecycle
     * event.
     */
    final void loadClassRoomInfo() {
        ApiClient.getInstance().create(ApiService.class)
                .getClassRoom(classRoomId)
                .compose(RxSchedulers.ioToMain())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new MeClassRoomCallback(this));
    }

    /**
     * Despite its name, this sends a version query with the app's version code, and
     * MeVersionCallback handles the reply; it runs on every resume.
     */
    private void loadClassList() {
        ApiClient.getInstance().create(ApiService.class)
                .getVersion(8, AppUtils.getAppVersionCode(this))
                .compose(RxSchedulers.ioToMain())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new MeVersionCallback(this));
    }

    /**
     * The negative button turns eye mode on and the positive button turns it off; each one saves
     * the preference, updates the mask and the row label, and shows a toast.
     */
    private void showEyeProtectDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessage(R.string.me_protect_eye_msg);
        confirmDialog.setNegativeButton(R.string.me_protect_eye_open, view -> {
            AppPrefs.getInstance().setEyeMode(true);
            updateMaskColor();
            ToastUtils.showToast(getString(R.string.me_protect_eye_on));
            eyeSwitchText.setText(R.string.me_protect_eye_open);
        });
        confirmDialog.setPositiveButton(R.string.me_protect_eye_close, view -> {
            AppPrefs.getInstance().setEyeMode(false);
            showOrangeMask();
            ToastUtils.showToast(getString(R.string.me_protect_eye_off));
            eyeSwitchText.setText(R.string.me_protect_eye_close);
        });
        confirmDialog.show();
    }

    /**
     * Last step of the avatar chain: it uploads the cropped JPEG through UploadManager with
     * loading shown, and MeUploadListener receives the outcome.
     */
    private void uploadAvatar() {
        if (cropTempFile == null)
            return;

        showLoading();

        uploadRequest = new UploadItem(cropTempFile.getPath(), 1);
        UploadManager.getInstance().upload(uploadRequest, new MeUploadListener(this));
    }

    @Override
    public void onPermissionGranted() {
        super.onPermissionGranted();

        // type 2 is requested by setClassInfo
        if (requestType == 2) {
            requestUserInfo();
        }
    }

    /** A refusal ends the entry that setClassInfo started with the loading dialog. */
    @Override
    public void onPermissionDenied() {
        super.onPermissionDenied();
        dismissLoading();
    }

    public void openChangeDns() {
        startActivity(new Intent(MeActivity.this, ChangeDNSActivity.class));
    }

    /**
     * Asks the camera app to write a full-size JPEG into the public Pictures directory. From
     * Android N on, a file Uri cannot be shared with another app, so a FileProvider content Uri
     * with read and write grants is used instead. If no camera app exists, the exception is
     * printed and nothing else happens.
     */
    public void takePhoto() {
        try {
            String filename = createImageFileName();
            File image = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), filename);

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                photoUri = FileProvider.getUriForFile(this, "com.calmevex.student4", image);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                photoUri = Uri.fromFile(image);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            }

            takePictureIntent.putExtra("return-data", false);
            takePictureIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            takePictureIntent.putExtra("noFaceDetection", true);
            startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
        } catch (ActivityNotFoundException ignore) {
            ignore.printStackTrace();
        }
    }

    @Override
    public void requestPermission(int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestRuntimePermission(type);
        } else {
            if (!CameraPermissionChecker.hasCameraPermission()) {
                // Loading is dismissed before the settings prompt so it cannot stay on screen
                // behind the dialog.
                dismissLoading();
                if (!(Build.MODEL.equals("vivo X7"))) {
                    new AlertDialog.Builder(this)
                            .setPositiveButton(R.string.permission_ok, (dialog, which) -> {
                                // 跳转到系统设置权限页面
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                dialog.cancel();
                            })
                            .setNegativeButton(R.string.permission_cancel, (dialog, which) -> {
                                dialog.cancel();
                            })
                            .setCancelable(false)
                            .setMessage(R.string.permission_no_camera)
                            .show();
                }
            } else {
                if (!checkStoragePermission()) {
                    dismissLoading();
                    return;
                }

                if (type == 2) {
                    requestUserInfo();
                }
            }
        }
    }

    /**
     * Asks the server whether the stored class room can be entered, sending its id and a fixed
     * version number, and MeJoinClassCallback handles the reply. With no network it shows a toast,
     * closes the loading dialog opened by setClassInfo and returns. JSON or request-building
     * exceptions are only printed.
     */
    public void requestUserInfo() {
        try {
            if (!AppUtils.isNetworkAvailable()) {
                ToastUtils.showToastById(R.string.network_error);

                if (!MeActivity.this.isFinishing()
                        && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                return;
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", classRoomId);
            jsonObject.put("version", 140);

            ApiClient.getInstance().create(ApiService.class)
                    .checkEnter(ApiClient.toRequestBody(jsonObject))
                    .compose(RxSchedulers.ioToMain())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(new MeJoinClassCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the user profile on every resume; MeLoginCallback receives it.
     */
    public void loadUserProfile() {
        ApiClient.getInstance().create(ApiService.class)
                .getUserInfo()
                .compose(RxSchedulers.ioToMain())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new MeLoginCallback(this));
    }

    public void showLogoutDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this);

        confirmDialog.setMessage(R.string.me_whether_logout);
        confirmDialog.setNegativeButton(R.string.common_cancel, view -> {
            confirmDialog.dismiss();
            AnalyticsTracker.track(MeActivity.this, "btn_logout_no");
        });
        confirmDialog.setPositiveButton(R.string.common_sure, view -> {
            logout();
            AnalyticsTracker.track(MeActivity.this, "btn_logout_yes");
        });
        confirmDialog.show();
    }

    /**
     * Null input leaves the screen as it was. Sex 2 uses the female placeholder avatar and every
     * other value uses the male one. The class labels are taken from AppPrefs, so the bean passed
     * in only supplies the portrait, sex and name.
     */
    public void showUserInfo(UserInfoBean userInfo) {
        if (userInfo != null) {
            if (userInfo.getSex() == 2) {
                ImageLoader.loadImageRgb565(this, avatarView, userInfo.getPortrait(),
                        R.drawable.me_avatar_female);
            } else {
                ImageLoader.loadImageRgb565(this, avatarView, userInfo.getPortrait(),
                        R.drawable.me_avatar_male);
            }

            userNameText.setText(userInfo.getName());
            if (!TabletUtil.isTablet()) {
                updateClassText();
            } else {
                // The tablet layout splits two classes across two labels: ["A", "B"] puts "A" in
                // the first label and shows "B" in the second. Zero classes, one class or a null
                // list hide the second label.
                List<String> classes = AppPrefs.getInstance().getUserInfo().getClasses();
                if (classes != null) {
                    if (classes.size() == 0) {
                        currentClassText.setText(R.string.me_not_join_class);
                        if (currentClassText2 != null) {
                            currentClassText2.setVisibility(View.GONE);
                        }
                    } else if (classes.size() == 1) {
                        currentClassText.setText(classes.get(0));
                        if (currentClassText2 != null) {
                            currentClassText2.setVisibility(View.GONE);
                        }
                    } else if (classes.size() == 2) {
                        currentClassText.setText(classes.get(0));
                        if (currentClassText2 != null) {
                            currentClassText2.setText(classes.get(1));
                            currentClassText2.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    currentClassText.setText(R.string.me_not_join_class);
                    if (currentClassText2 != null) {
                        currentClassText2.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Asks for a square 800 by 800 crop through the system crop action, then writes it to a fixed
     * cache file that is overwritten on each crop. From Android N on, a file-scheme source is
     * converted to this app's FileProvider Uri and given read and write grants. Gallery content
     * Uris are passed through as they are.
     */
    private void cropImage(Uri sourceUri) {
        if (sourceUri == null)
            return;

        Logger.d("-------> crop " + sourceUri.toString());
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", 800);
        cropIntent.putExtra("outputY", 800);
        cropIntent.putExtra("scale", true);
        cropIntent.putExtra("scaleUpIfNeeded", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if ("file".equals(sourceUri.getScheme())) {
                File file = new File(sourceUri.getPath());
                sourceUri = FileProvider.getUriForFile(this, "com.calmevex.student4", file);
            }
            Logger.d("-------> crop temp " + sourceUri.toString());
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            cropIntent.setDataAndType(sourceUri, "image/*");
        } else {
            cropIntent.setDataAndType(sourceUri, "image/*");
        }

        cropTempFile = new File(AppUtils.getCacheDirPath(AppContext.get()), "PDCropTemp.jpg");
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropTempFile));
        cropIntent.putExtra("return-data", false);
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(cropIntent, REQUEST_CROP);
    }

    /**
     * Sends the uploaded portrait value together with the user id. This call is not bound to the
     * lifecycle, as the lint suppression marks, so MeAvatarCallback, which receives the portrait
     * string, can run after the screen is gone.
     */
    @SuppressLint("AutoDispose")
    final void uploadPortrait(String portrait) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("portrait", portrait);
            jsonObject.put("id", AppPrefs.getInstance().getUserId());

            ApiClient.getInstance().create(ApiService.class)
                    .updatePortrait(ApiClient.toRequestBody(jsonObject))
                    .compose(RxSchedulers.ioToMain())
                    .subscribe(new MeAvatarCallback(this, portrait));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored at every step, so the avatar chain simply stops
        // there.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_IMAGE:
                    // A gallery result without a data Uri is dropped instead of being passed to
                    // cropImage.
                    if (data != null && data.getData() != null) {
                        cropImage(data.getData());
                    }
                    break;
                case REQUEST_TAKE_PHOTO:
                    cropImage(photoUri);
                    break;
                case REQUEST_CROP:
                    uploadAvatar();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation is requested before super.onCreate and before the layout is set, so the
        // screen is built in its final orientation.
        if (TabletUtil.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_me);

        if (TabletUtil.isTablet()) {
            initSettingViews();
        } else {
            initViews();
        }

        showUserInfo(AppPrefs.getInstance().getUserInfo());
        // The loading dialog is created after the views, and it is non-cancelable, so only
        // dismissLoading, requestUserInfo or onPermissionDenied close it.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        AnalyticsTracker.track(this, "page_setting");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }

        // Cancels the avatar upload if one was started; before any upload the field is still null
        // when it is passed here.
        UploadManager.getInstance().cancel(uploadRequest);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission outcome is sent to MeActivityPermissions, which handles the storage
        // request started from the avatar view.
        MeActivityPermissions.onPermissionResult(this, requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // immersionBar comes from the base class; the title bar is passed in so the status-bar
        // styling accounts for it.
        immersionBar.titleBar(titleBar).statusBarDarkFont(true).navigationBarEnable(false).init();

        loadAds();
        loadClassList();
        loadUserProfile();
    }

    private void showLoading() {
        if (!MeActivity.this.isFinishing()
                && loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Skipped while finishing, since a dialog cannot be shown on a finishing activity;
     * MeDialogCallback handles the dialog's buttons.
     */
    public void showUpdateDialog() {
        if (MeActivity.this.isFinishing())
            return;

        UpdateDialog updateDialog = new UpdateDialog(this, new MeDialogCallback(this));
        updateDialog.show();
    }

    /**
     * Stores the target class room and class, then picks the room type: account types three or
     * zero always get 0, even for a test code. Otherwise a test entry gets 1 and anything else
     * gets 2. It then opens the loading dialog and starts the type-2 permission request, which
     * leads on to requestUserInfo.
     */
    public void setClassInfo(int classRoomId, int classId, boolean isTest) {
        this.classRoomId = classRoomId;
        this.classId = classId;

        if (AppPrefs.getInstance().isTypeThreeOrZero()) {
            classRoomType = 0;
        } else if (isTest) {
            classRoomType = 1;
        } else {
            classRoomType = 2;
        }

        loadingDialog.show();

        requestPermission(2);
    }
}
