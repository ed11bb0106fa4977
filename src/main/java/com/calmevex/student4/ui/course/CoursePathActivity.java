/*
 * Hosts a course's lesson path and starts lessons from it. The startLesson methods store the
 * lesson id, the LessonBean and, for playback and preview, a type; they then hand off to
 * startFlow, a permission request or openReview. When permissionStatus comes back as 2,
 * checkAndEnterClassRoom sends type 2 through checkIdentity and every other type through
 * checkEnter, each answered by its own callback class. openClassRoom launches ClassRoomActivity
 * with request code 3. Results are checked here and then forwarded to CoursePathFragment.
 */
package com.calmevex.student4.ui.course;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.util.AppUtils;
import app.util.ToastUtils;

import lib.common.base.net.ApiClient;
import lib.common.base.net.RxSchedulers;

import com.calmevex.student4.R;
import com.calmevex.student4.entity.LessonBean;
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
import com.calmevex.student4.util.TabletUtil;
import com.calmevex.student4.widget.LoadingDialog;
import com.calmevex.student4.widget.TitleBar;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class CoursePathActivity extends PermissionBaseActivity {
    /**
     * Set to 0, 2 or 4 by startLessonPlayback and startLessonPreview; only the value 2 changes
     * which entry request is sent.
     */
    int type = 0;
    int lessonId;
    LessonBean lesson;

    CoursePathFragment pathFragment;
    LoadingDialog loadingDialog;
    private TitleBar titleBar;

    /**
     * Holds the activity weakly, so a queued message does not keep a finished activity in memory.
     */
    private static class MessageHandler extends Handler
    {
        private final WeakReference<CoursePathActivity> activityRef;

        public MessageHandler(CoursePathActivity activity)
        {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message)
        {
            CoursePathActivity activity = activityRef.get();
            if(activity == null)
            {
                return;
            }
            switch(message.what)
            {

            }
        }
    }

    /**
     * Probes recording with the app's files directory, then releases the probe. On failure it
     * shows a non-cancelable dialog offering app settings or cancel.
     */
    private boolean hasMicrophonePermission()
    {
        boolean hasPermission = AudioPermissionChecker.checkAudioPermission(getFilesDir().getAbsolutePath());
        AudioPermissionChecker.releaseAudioCheck();
        if(!hasPermission)
        {
            // On one device model, matched by Build.MODEL, the dialog is skipped, but false is
            // still returned.
            if(!Build.MODEL.equals("vivo X7")) {
                new AlertDialog.Builder(this)
                        .setPositiveButton(R.string.permission_ok, new AppSettingsClickListener(this))
                        .setNegativeButton(R.string.permission_cancel, new CancelClickListener(this))
                        .setCancelable(false)
                        .setMessage(R.string.permission_no_microphone)
                        .show();
            }
            return false;
        }
        return true;
    }

    /**
     * Set while a checkEnter request is pending, so repeated calls do not send another; the
     * offline branch clears it.
     */
    boolean requesting = false;
    private UpdatePresenter classroomHelper;
    private MessageHandler handler = new MessageHandler(this);
    private void loadCourseInfo()
    {
        // JSONObject.put declares JSONException, hence the try; any exception is only printed.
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

    @Override
    public void checkAndEnterClassRoom() {
        // Type 2 goes through checkIdentity; every other type goes through checkEnter.
        if(type == 2) {
            loadCourseInfo();
        } else {
            requestCourseData();
        }
    }

    @Override
    public void onPermissionResult()
    {
        super.onPermissionResult();
        // Entry continues only when the base class reports permissionStatus 2; any other status
        // stops here.
        if(permissionStatus == 2) {
            checkAndEnterClassRoom();
        }
    }

    /**
     * Package-private and final, so classes in this package can reach it; the lesson extras are
     * added only when lesson is set.
     */
    final void openClassRoom() {
        Intent intent = new Intent(this, ClassRoomActivity.class);
        intent.putExtra("class_room_id", lessonId);
        if (lesson != null) {
            intent.putExtra("class_id", lesson.getClassId());
            intent.putExtra("class_room_sch", lesson);
        }
        intent.putExtra("class_room_type", type);
        this.startActivityForResult(intent, 3);

        // classId stays -1 in the report when no LessonBean is held.
        int classId = -1;
        if (lesson != null) {
            classId = lesson.getClassId();
        }
        LogReporter.reportClassOperation(3, 0, ClassRoomRoles.getRoleName(type), lessonId, classId);
    }

    /**
     * Loads the lesson info for lessonId. The response goes to LoadCoursePathCallback, and
     * AutoDispose drops it if the activity's lifecycle ends first.
     */
    final void fetchLessonInfo() {
        ApiClient.getInstance().create(ApiService.class).getLessonInfo(lessonId)
                .compose(RxSchedulers.ioToMain())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new LoadCoursePathCallback(this));
    }

    @Override
    public void openReview() {
        // colorMode is inherited; when it is 0, the review screen is not opened and the
        // network_error toast shows instead.
        if (colorMode != 0) {
            Intent intent = new Intent(this, ReviewActivity.class);
            intent.putExtra("class_room_id", lessonId);
            intent.putExtra("class_room_sch", lesson);
            this.startActivityForResult(intent, 10);
        } else {
            ToastUtils.showToastById(R.string.network_error);
        }
    }

    public void requestCourseData()
    {
        try {
            // Going offline clears requesting before returning, so the next call is not blocked.
            if (!AppUtils.isNetworkAvailable()) {
                requesting = false;
                ToastUtils.showToastById(R.string.network_error);
                return;
            }
            // A duplicate call while a request is pending returns without showing the dialog
            // again.
            if(requesting == true) {
                return;
            }
            requesting = true;
            loadingDialog.show();
            JSONObject jo = new JSONObject();
            jo.put("id", lessonId);
            // The body sends the lesson id plus a fixed version field of 140.
            jo.put("version", 140);
            ApiClient.getInstance().create(ApiService.class).checkEnter(ApiClient.toRequestBody(jo))
                    .compose(RxSchedulers.ioToMain())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from( this)))
                    .subscribe(new EnterCoursePathCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNetworkStateChanged(int status) {
        super.onNetworkStateChanged(status);
        if(classroomHelper != null) {
            classroomHelper.updateStatus(status);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 3 is the classroom launched by openClassRoom; result 100 from it opens
        // LoginActivity and closes this screen.
        if (requestCode == 3 && resultCode == 100) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }

        // The fragment still receives every result, including the one that finishes this activity.
        if (pathFragment != null) {
            pathFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (TabletUtil.isTablet()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_path_activity);
        loadingDialog = new LoadingDialog(this);

        initFragment();

        // Here startFlow gets 1, while the playback and preview methods pass 2.
        if (AppPrefs.getInstance().isTypeThreeOrZero()) {
            startFlow(1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (classroomHelper != null)
        {
            classroomHelper.cancelDownload();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        immersionBar.titleBar(titleBar).statusBarDarkFont(true).navigationBarEnable(false).init();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The fragment is told to refresh later only when the whole app has left the foreground,
        // not when moving to another screen of the app.
        if(!AppUtils.isAppInForeground(this))
        {
            if(pathFragment != null)
            {
                pathFragment.markRefreshNeeded();
            }
        }
    }

    public void startLessonPlayback(int lessonId, LessonBean lesson) {
        this.lessonId = lessonId;
        this.lesson = lesson;
        // Playback uses type 0 when AppPrefs reports isTypeThreeOrZero and type 2 otherwise; the
        // type later selects checkEnter or checkIdentity.
        if (AppPrefs.getInstance().isTypeThreeOrZero()) {
            this.type = 0;
        } else {
            this.type = 2;
        }
        this.startFlow(2);
    }

    public void startLessonPreview(int lessonId, LessonBean lesson) {
        this.lessonId = lessonId;
        this.lesson = lesson;
        // Preview always uses type 4, so entry goes through checkEnter.
        this.type = 4;
        this.startFlow(2);
    }

    public void startLessonRecord(int lessonId, LessonBean lesson) {
        this.lessonId = lessonId;
        this.lesson = lesson;
        // Runtime permissions exist from API 23, so newer devices request permission 4 through the
        // base class. Older ones probe the microphone directly and open review only if it works.
        // type is left unchanged here.
        if(Build.VERSION.SDK_INT >= 23) {
            this.requestPermission(4);
        } else if(hasMicrophonePermission()) {
           this.openReview();
        }
    }

    private void initFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("fragment_course_path");
        if (fragment == null) {
            pathFragment = new CoursePathFragment();
        } else {
            pathFragment = (CoursePathFragment)fragment;
        }
        // The fragment receives this activity's intent extras as its arguments, whether it is new
        // or reused.
        pathFragment.setArguments(this.getIntent().getExtras());
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.flClass, pathFragment, "fragment_course_path").commit();

        // titleBar is looked up here, so onResume relies on initFragment having run in onCreate.
        titleBar = findViewById(R.id.tbTitle);
        titleBar.getLeftButton().setOnClickListener(v -> onBackPressed());
    }
}
