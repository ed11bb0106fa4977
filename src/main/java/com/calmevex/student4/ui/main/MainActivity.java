package com.calmevex.student4.ui.main;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.util.AppUtils;
import app.util.ToastUtils;

import lib.common.base.net.ApiClient;
import lib.common.base.net.RxSchedulers;

import com.calmevex.student4.R;
import com.calmevex.student4.config.ExternalFiles;
import com.calmevex.student4.entity.LessonBean;
import com.calmevex.student4.entity.UpdateInfoBean;
import com.calmevex.student4.network.ApiService;
import com.calmevex.student4.permission.AudioPermissionChecker;
import com.calmevex.student4.permission.PermissionBaseActivity;
import com.calmevex.student4.ui.classroom.ClassRoomActivity;
import com.calmevex.student4.ui.classroom.ClassRoomRoles;
import com.calmevex.student4.ui.homework.ReviewActivity;
import com.calmevex.student4.ui.login.LoginActivity;
import com.calmevex.student4.update.UpdatePresenter;
import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.util.LogReporter;
import com.calmevex.student4.util.NetDetectManager;
import com.calmevex.student4.util.TabletUtil;
import com.calmevex.student4.widget.LoadingDialog;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import org.json.JSONObject;

/**
 * Home screen after login. A supervisor (user type 1) gets AuditFragment, every other user
 * StudentFragment, whose phone pager holds TaskFragment. The fragments hand their lesson actions
 * here: entering a classroom (camera and microphone first, then checkIdentity for type 2 or
 * checkEnter and getClassRoom for the others) and opening a review (microphone first).
 */
public class MainActivity extends PermissionBaseActivity implements UpdatePresenter.UpdateListener {
    /** Request codes of the classroom and review screens; classroom result 100 means signed out. */
    private static final int REQUEST_CLASS_ROOM = 3;
    private static final int REQUEST_REVIEW = 10;

    StudentFragment studentFragment;
    AuditFragment auditFragment;
    LoadingDialog loadingDialog;
    /**
     * Role sent to the classroom as class_room_type: 0 student, 2 auditor (checkIdentity may turn
     * it into 3), 4 for pattern-1 lessons.
     */
    int classRoomType;
    /** Set while checkEnter and the classroom lookup run; a second entry request is ignored. */
    boolean isRequesting;
    LessonBean lesson;
    /** The class schedule id (classroom id) of the lesson being entered or reviewed. */
    int lessonId;
    private UpdatePresenter updatePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (TabletUtil.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        // MeActivity comes back here with "logout" after clearing the user data.
        if (getIntent().getBooleanExtra("logout", false)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.main_activity);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        initFragment();
        loadClientConfig();
        scheduleRefresh();
        // Network check logs whose upload failed on an earlier run.
        NetDetectManager.getInstance().uploadLogs();
        showUpdate((UpdateInfoBean) getIntent().getParcelableExtra("updateInfoBean"));
    }

    private void initFragment() {
        String tag = AppPrefs.getInstance().isTypeOne() ? "fragment_audit" : "fragment_student";
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            fragment = AppPrefs.getInstance().isTypeOne() ? new AuditFragment() : new StudentFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.flMain, fragment, tag).commit();
        }
        if (fragment instanceof AuditFragment) {
            auditFragment = (AuditFragment) fragment;
        } else {
            studentFragment = (StudentFragment) fragment;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (updatePresenter != null) {
            updatePresenter.cancelDownload();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onNetworkStateChanged(int state) {
        super.onNetworkStateChanged(state);
        if (updatePresenter != null) {
            updatePresenter.updateStatus(state);
        }
        if (studentFragment != null) {
            studentFragment.onNetworkStateChanged(state != 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CLASS_ROOM && resultCode == 100) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    /** Stores the client settings and fetches a newer voice evaluation file. */
    private void loadClientConfig() {
        ApiClient.getInstance().create(ApiService.class).getClientConfig()
                .compose(RxSchedulers.ioToMain())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new ClientConfigCallback(this));
    }

    /**
     * Refreshes the stored user info (and the student header) and the update icon.
     */
    public void scheduleRefresh() {
        ApiClient.getInstance().create(ApiService.class).getUserInfo()
                .compose(RxSchedulers.ioToMain())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new LoginCallback(this));
        ApiClient.getInstance().create(ApiService.class).getVersion(8, AppUtils.getAppVersionCode(this))
                .compose(RxSchedulers.ioToMain())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new VersionCheckCallback(this));
    }

    /**
     * An optional update found at start-up is offered once per version; a forced one never gets
     * past the login screen.
     */
    private void showUpdate(UpdateInfoBean updateInfo) {
        if (updateInfo == null || updateInfo.getForceCode() != 0 || TextUtils.equals(updateInfo.getVersionName(),
                AppPrefs.getInstance().getStringPref("appVersionIgnore", null))) {
            return;
        }
        updatePresenter = new UpdatePresenter(this);
        updatePresenter.setListener(this);
        updatePresenter.showOptionalUpdate(updateInfo, ExternalFiles.externalFilesDir);
    }

    @Override
    public void onDownloadRequested() {
        if (!AppUtils.isNetworkAvailable()) {
            ToastUtils.showToastById(R.string.network_error);
        }
    }

    @Override
    public void onDownloadFinished() {
        requestPermission(false);
    }

    @Override
    public void onSkipVersion(String versionName) {
        AppPrefs.getInstance().setStringPref("appVersionIgnore", versionName);
    }

    /**
     * Enters a lesson's classroom: as a student for students, as an auditor for the others.
     */
    public void onLessonSelected(int lessonId, LessonBean lesson) {
        this.lessonId = lessonId;
        this.lesson = lesson;
        classRoomType = AppPrefs.getInstance().isTypeThreeOrZero() ? 0 : 2;
        requestPermission(2);
    }

    /**
     * Enters the classroom of a pattern-1 lesson, which always uses type 4.
     */
    public void onLessonReview(int lessonId, LessonBean lesson) {
        this.lessonId = lessonId;
        this.lesson = lesson;
        classRoomType = 4;
        requestPermission(2);
    }

    /**
     * Opens a lesson's review once recording is allowed.
     */
    public void onLessonPlay(int lessonId, LessonBean lesson) {
        this.lessonId = lessonId;
        this.lesson = lesson;
        // Before Android 6 the recorder itself is probed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermission(4);
        } else if (hasMicrophonePermission()) {
            openReview();
        }
    }

    /**
     * Debug entry: a classroom id with a given room type, skipping the identity check.
     */
    public void onClassRoomSelected(int classRoomType, int classRoomId) {
        this.classRoomType = classRoomType;
        this.lessonId = classRoomId;
        this.lesson = null;
        requestPermission(2);
    }

    @Override
    public void onPermissionResult() {
        super.onPermissionResult();
        if (permissionStatus == 2) {
            checkAndEnterClassRoom();
        }
    }

    @Override
    public void checkAndEnterClassRoom() {
        if (classRoomType == 2) {
            checkIdentity();
        } else {
            startClass();
        }
    }

    private boolean hasMicrophonePermission() {
        boolean hasPermission = AudioPermissionChecker.checkAudioPermission(getFilesDir().getAbsolutePath());
        AudioPermissionChecker.releaseAudioCheck();
        if (!hasPermission) {
            if (!Build.MODEL.equals("vivo X7")) {
                new AlertDialog.Builder(this)
                        .setPositiveButton(R.string.permission_ok, new AppSettingsDialogListener(this))
                        .setNegativeButton(R.string.permission_cancel, new CancelDialogListener(this))
                        .setCancelable(false)
                        .setMessage(R.string.permission_no_microphone)
                        .show();
            }
            return false;
        }
        return true;
    }

    /** Asks whether the auditor enters lessonId as auditor (2) or assistant (3). */
    private void checkIdentity() {
        try {
            if (!AppUtils.isNetworkAvailable()) {
                ToastUtils.showToastById(R.string.network_error);
                return;
            }
            loadingDialog.show();
            JSONObject jo = new JSONObject();
            jo.put("id", lessonId);
            ApiClient.getInstance().create(ApiService.class).checkIdentity(ApiClient.toRequestBody(jo))
                    .compose(RxSchedulers.ioToMain())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(new CheckIdentityCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Asks whether lessonId may be entered now; StartClassCallback goes on or explains why not. */
    private void startClass() {
        try {
            if (!AppUtils.isNetworkAvailable()) {
                isRequesting = false;
                ToastUtils.showToastById(R.string.network_error);
                return;
            }
            if (isRequesting) {
                return;
            }
            isRequesting = true;
            loadingDialog.show();
            JSONObject jo = new JSONObject();
            jo.put("id", lessonId);
            jo.put("version", 140);
            ApiClient.getInstance().create(ApiService.class).checkEnter(ApiClient.toRequestBody(jo))
                    .compose(RxSchedulers.ioToMain())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(new StartClassCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Looks up the classroom of lessonId; ClassRoomCallback then enters it. */
    final void loadEnterLessonDetail() {
        ApiClient.getInstance().create(ApiService.class).getClassRoom(lessonId)
                .compose(RxSchedulers.ioToMain())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new ClassRoomCallback(this));
    }

    final void enterClassRoom() {
        Intent intent = new Intent(this, ClassRoomActivity.class);
        intent.putExtra("class_room_id", lessonId);
        if (lesson != null) {
            intent.putExtra("class_id", lesson.getClassId());
            intent.putExtra("class_room_sch", lesson);
        }
        intent.putExtra("class_room_type", classRoomType);
        startActivityForResult(intent, REQUEST_CLASS_ROOM);

        int classId = lesson != null ? lesson.getClassId() : -1;
        LogReporter.reportClassOperation(3, 0, ClassRoomRoles.getRoleName(classRoomType), lessonId, classId);
    }

    @Override
    public void openReview() {
        if (AppUtils.isNetworkAvailable()) {
            Intent intent = new Intent(this, ReviewActivity.class);
            intent.putExtra("class_room_id", lessonId);
            intent.putExtra("class_room_sch", lesson);
            startActivityForResult(intent, REQUEST_REVIEW);
        } else {
            ToastUtils.showToastById(R.string.network_error);
        }
    }
}
