/*
 * Hosts a live classroom screen. onCreate reads the room ids, room type, lesson and URL from the
 * intent, builds the layout (tablet, or a letterboxed 16:9 area on phones) and sets up the
 * embedded WebView with a JavaScript bridge. It then creates a ClassroomPresenter, which it drives
 * and which calls back through the ClassRoomView methods; most callbacks forward to the
 * RoomLayoutImp when it is non-null, some through small Runnable classes passed to runOnUiThread.
 * A WeakHandler runs a one-second room clock, started once room state arrives, that triggers the
 * end-of-class evaluation query. Back presses and error prompts go through confirm dialogs whose
 * listeners lead to exitRoom.
 */
package com.calmevex.student4.ui.classroom;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;

import lib.common.base.net.ApiClient;
import lib.common.base.net.RxSchedulers;
import app.log.Logger;
import lib.common.base.util.analytics.AnalyticsTracker;
import app.util.AppUtils;
import app.util.ScreenUtils;
import app.util.SoundPlayer;
import app.util.ToastUtils;

import com.gyf.immersionbar.BarHide;
import com.calmevex.student4.R;
import com.calmevex.student4.config.AppConfig;
import com.calmevex.student4.entity.DrawLineBean;
import com.calmevex.student4.entity.DrawTextBean;
import com.calmevex.student4.entity.H5EvaluateBean;
import com.calmevex.student4.entity.LessonBean;
import com.calmevex.student4.entity.UserInfoBean;
import com.calmevex.student4.entity.WSResultBean;
import com.calmevex.student4.network.ApiService;
import com.calmevex.student4.ui.BaseAdaptActivity;
import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.util.LogReporter;
import com.calmevex.student4.util.TabletUtil;
import com.calmevex.student4.widget.ConfirmDialog;
import com.calmevex.student4.widget.DebugRoomDialog;
import com.calmevex.student4.widget.EvaluateDialog;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.agora.rtc.IRtcEngineEventHandler;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ClassRoomActivity extends BaseAdaptActivity implements ClassRoomView {
    /**
     * Message code that hides the network warning text; setStudentState posts it 3 seconds after
     * showing a detection result.
     */
    private static final int MSG_HIDE_NET_WARN = 0x65;
    /**
     * Message code for the one-second clock tick; handleAwardResult uses the literal 100, which is
     * this same value.
     */
    private static final int MSG_TIME = 100;
    RoomLayoutImp roomLayout;
    private WebView webView;

    ClassroomPresenter presenter;
    /**
     * Set to true by switchToIntegrate.
     */
    boolean lessonReady = false;

    int classRoomId = 0;
    int classId = 0;

    /**
     * Room clock in milliseconds: seeded in handleAwardResult from the server timestamp in seconds
     * times 1000, then advanced by 1000 on each tick.
     */
    private long elapsedMillis;
    private int retryLimit = 5;
    /**
     * Room type from the intent: 0 enables the evaluation logic and the page analytics event, 2
     * and 3 put a touch listener on the WebView, 3 takes the assistant off stage on pause, and 4
     * starts roomPattern at 101.
     */
    int classRoomType = 0;
    /**
     * Either 100 or 101, set from the intent type in onCreate and later replaced by the server
     * coursePattern in handleAwardResult.
     */
    private int roomPattern = 100;
    private String roomUrl = "";
    /**
     * Lesson end from LessonBean; it is compared with elapsedMillis after the evaluate lead time
     * in seconds is multiplied by 1000, so both are handled as milliseconds. It stays 0 when the
     * intent carries no lesson.
     */
    private long endTime;

    DebugRoomDialog debugDialog;//调试框

    int studentId;
    private TextView debugButton;

    /**
     * Evaluation data: while null, a type 0 room asks the server for it from the timer or on back
     * press; once set, a back press opens the evaluate dialog directly.
     */
    UserInfoBean userInfo;
    /**
     * Latch so the timer sends the evaluation request at most once per activity.
     */
    private boolean evaluateShown = false;
    private EvaluateDialog evaluateDialog;

    //Pad
    private ImageView backButton;
    private TextView unitText;
    private ImageView networkIcon;
    private TextView networkWarningText;
    private LessonBean lesson;
    /**
     * hideLoading shows progress plus progressIncrement as the loading bar and marks JS ready once
     * that sum reaches 100.
     */
    int progress = 0, progressIncrement = 0;

    /**
     * Reschedules itself before doing the check, so the clock keeps running whatever the check
     * does. Example: endTime 3,600,000 and an evaluate time of 300 s give a threshold of 3,300,000
     * ms, and the first tick at or past it requests evaluation once. With endTime 0 the threshold
     * is negative, so the first tick requests it at once.
     */
    private void onTimerTick() {
        elapsedMillis += 1000;
        handler.sendEmptyMessageDelayed(MSG_TIME, 1000);

        if (userInfo == null && classRoomType == 0) {
            if (elapsedMillis >= (endTime - AppPrefs.getInstance().getConfigData().getClassSchEvaluateTime() * 1000) && !evaluateShown) {
                evaluateShown = true;
                requestEvaluate(false);
            }
        }
    }

    /**
     * The isFinishing guard keeps a second dialog or callback from logging out twice. Logs are
     * uploaded first, then the presenter takes the assistant off stage and logs out, and only then
     * does the activity finish.
     */
    final void exitRoom(){
        if (isFinishing()) {
            return;
        }
        // Reports local logs with the label for a normal classroom exit.
        LogReporter.uploadLocalLogs(4, 0, "正常退出教室", classRoomId, classId);
        if (presenter != null) {
            presenter.assistOffStage();
            presenter.logout();
        }

        finish();
    }
    /**
     * Holds the activity only weakly, so pending delayed messages do not keep a destroyed activity
     * reachable; onDestroy also clears every pending message.
     */
    private WeakHandler handler = new WeakHandler(this);

    private void hideNetWarning() {
        if (networkWarningText != null) {
            networkWarningText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs from onCreate after the intent has been read, so the debug dialog gets the intent-based
     * type, id and pattern. Later server data reaches it through setRoomData, setStudents,
     * setTeacher and setCourseAddress.
     */
    private void initDebugView() {
        debugButton = (TextView) findViewById(R.id.tvDebug);
        // 调试框
        if (AppConfig.isDebugMode()) {
            debugButton.setVisibility(View.VISIBLE);
            debugDialog = new DebugRoomDialog(this, classRoomType,
                    classRoomId, roomPattern, new ClassRoomDebugListener(this));

            debugButton.setOnClickListener(new ShowDialogClickListener(this));
        } else {
            debugButton.setVisibility(View.GONE);
        }
    }


    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    private void setupWebView() {
        // Only room types 2 and 3 attach a touch listener to the WebView.
        if (classRoomType == 3 || classRoomType == 2) {
            webView.setOnTouchListener(new TouchConsumeListener(this));
        }

        webView.setWebViewClient(new ClassRoomWebViewClient(this));

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        //自适应屏幕
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        // On API 19 and above this is overridden below by LOAD_CACHE_ELSE_NETWORK, so no-cache
        // applies only to older devices.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        webView.setWebChromeClient(new ClassRoomWebChromeClient(this));

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // The page calls JsToAndroid.postMessage and JsToAndroid.prompt. Android runs these bridge
        // methods on a WebView background thread, not the UI thread.
        webView.addJavascriptInterface(new JsBridge(), "JsToAndroid");
        // Appends the client tag and the app name to the default user agent so the page can
        // recognise this client.
        String userAgent = webView.getSettings().getUserAgentString()
                + " ACAndroidClient/" + getResources().getString(R.string.app_name);
        webSettings.setUserAgentString(userAgent);
    }

    /**
     * Main-thread handler that turns MSG_TIME and MSG_HIDE_NET_WARN into calls on the activity,
     * and drops them once the activity has been collected.
     */
    private static class WeakHandler extends Handler {
        private final WeakReference<ClassRoomActivity> activityRef;

        public WeakHandler(ClassRoomActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ClassRoomActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            if (msg.what == MSG_TIME) {
                activity.onTimerTick();
            }

            if (msg.what == MSG_HIDE_NET_WARN) {
                activity.hideNetWarning();
            }
        }
    }

    /**
     * Exceptions are caught in both methods so a failure, including a null presenter after
     * onDestroy, never escapes into the WebView bridge. prompt answers an empty string in that
     * case.
     */
    final class JsBridge {
        @JavascriptInterface
        public void postMessage(String message) {
            try {
                presenter.onPostMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public String prompt(String message) {
            try {
                return presenter.onJsPrompt(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Only the tablet layout has unitText. Course type 1 shows the English course name. Other
     * types show "Unit 3 - Lesson 2" only when both numbers are positive, and an empty string
     * otherwise or when there is no lesson.
     */
    private void updateUnitTitle() {
        if (unitText == null) {
            return;
        }

        if (lesson != null) {
            if (lesson.courseType == 1) {
                unitText.setText(lesson.courseEnName);
            } else {
                int unit = lesson.getUnit();
                int lesson1 = lesson.getLesson();
                if (unit > 0 && lesson1 > 0) {
                    unitText.setText("Unit " + unit + " - Lesson " + lesson1);
                } else {
                    unitText.setText("");
                }
            }
        } else {
            unitText.setText("");
        }
    }

    final void showQuitDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setContent(R.string.class_room_quit_title);
        dialog.setNegativeButton(R.string.common_cancel, new ExitNoClickListener(this));
        dialog.setPositiveButton(R.string.common_sure, new ExitYesClickListener(this));
        dialog.show();
    }

    /**
     * Reuses a single dialog instance and refreshes its user data and room id on each call. It is
     * not cancelable, and show is skipped while it is already visible so repeated calls never
     * stack dialogs.
     */
    final void showEvaluateDialog() {
        if (isFinishing()) {
            return;
        }
        if (evaluateDialog == null) {
            evaluateDialog = new EvaluateDialog(this, false, new ConfirmDialogCallback(this));
        }
        evaluateDialog.setCancelable(false);
        evaluateDialog.setCanceledOnTouchOutside(false);
        evaluateDialog.setData(userInfo, classRoomId);
        evaluateDialog.setRoom(true);
        if (!evaluateDialog.isShowing()) {
            evaluateDialog.show();
        }
    }

    public void startLesson() {
        presenter.raiseHand();
    }

    public void detectNetwork(){
        if(this.presenter != null){
            this.presenter.startNetDetect();
        }
    }

    @Override
    public void onBackPressed() {
        // Non-standard rooms, a missing lesson or an evaluate status other than 1 just ask whether
        // to quit. The same happens before the evaluate threshold that onTimerTick uses. Past the
        // threshold, existing user info opens the evaluate dialog; otherwise it is fetched first
        // with backPress set to true.
        if (classRoomType != 0 || lesson == null || lesson.getEvaluateStatus() != 1) {
            showQuitDialog();
            return;
        }

        if(elapsedMillis< (endTime - AppPrefs.getInstance().getConfigData().getClassSchEvaluateTime() * 1000)){
            showQuitDialog();
            return;
        }

        if (userInfo != null) {
            showEvaluateDialog();
        } else {
            requestEvaluate(true);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features and flags are set before super.onCreate and setContentView, because
        // requestWindowFeature must come before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.classroom_activity);

        if (getIntent() != null) {
            classRoomId = getIntent().getIntExtra("class_room_id", 0);
            classId = getIntent().getIntExtra("class_id", 0);
            classRoomType = getIntent().getIntExtra("class_room_type", 0);
            lesson = (LessonBean) getIntent().getSerializableExtra("class_room_sch");
            if (lesson != null) {
                endTime = lesson.getEndTime();
            }
            roomUrl = getIntent().getStringExtra("class_room_url");
        }

        studentId = AppPrefs.getInstance().getUserId();
        // Setting the pattern before initViews means the debug dialog is created with 101 for type
        // 4.
        if (classRoomType == 4) {
            roomPattern = 101;
        }

        initViews();

        presenter = new ClassroomPresenter(this, this, studentId,
                classRoomId, classId, classRoomType, roomUrl);

        // Wi-Fi (type 1) connects at once; mobile data (type 2) asks first, with quit and enter
        // buttons. Any other type shows a toast and calls the superclass back press, which skips
        // the quit and evaluate logic in the override.
        if (AppUtils.getNetworkType(this) == 1) {
            presenter.connect();
        } else if (AppUtils.getNetworkType(this) == 2) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setContent(R.string.class_room_net_mobile);
            dialog.setNegativeButton(R.string.class_room_quit, new RoomInfoClickListener(this));
            dialog.setPositiveButton(R.string.class_room_enter, new ClassRoomRetryListener(this));
            dialog.show();
        } else {
            ToastUtils.showToastById(R.string.class_room_net_disconnect);
            super.onBackPressed();
        }

        // The page-view analytics event is sent only for type 0 rooms.
        if (classRoomType == 0) {
            Map<String, String> params = new HashMap<>();
            params.put("stuId", String.valueOf(studentId));
            params.put("classSchId", String.valueOf(classRoomId));
            AnalyticsTracker.onEvent(this, "page_room", params);
        }
    }


    @Override
    public void onDestroy() {
        // The presenter is released and nulled, so exitRoom and detectNetwork do nothing after
        // this.
        super.onDestroy();

        if (presenter != null) {
            presenter.release();
            presenter = null;
        }

        if (roomLayout != null) {
            roomLayout.releaseWebView();
        }

        // Passing null removes every pending message, which also stops the clock chain started in
        // handleAwardResult.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // For type 3, pausing takes the assistant off stage both in the layout and in the
        // presenter.
        if (classRoomType == 3) {
            if (roomLayout != null) {
                roomLayout.setOnStage(false);
            }

            presenter.setAssistOnStage(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The system bars are hidden again on every resume.
        immersionBar.hideBar(BarHide.FLAG_HIDE_BAR).init();
    }


    private void initViews() {
        initDebugView();

        // The tablet branch passes the full screen size to the room layout and wires the back,
        // unit and network widgets. The phone branch fits the layout into a 16:9 box.
        if (TabletUtil.isTablet()) {
            backButton = (ImageView) findViewById(R.id.ivBack);
            roomLayout = (RoomLayoutImp) findViewById(R.id.rlRoomLayout);
            unitText = (TextView) findViewById(R.id.tvUnit);
            networkIcon = (ImageView) findViewById(R.id.ivNetwork);
            networkWarningText = (TextView) findViewById(R.id.tvNetWarning);

            backButton.setOnClickListener(new BackPressClickListener(this));
            // Cancels any pending hide before showing the detecting text, so an older 3-second
            // timer cannot hide the new result. setStudentState later fills in the result and
            // schedules the hide.
            networkIcon.setOnClickListener(v -> {
                AnalyticsTracker.onEvent(this, "btn_network");
                handler.removeMessages(MSG_HIDE_NET_WARN);

                networkWarningText.setVisibility(View.VISIBLE);
                networkWarningText.setText(R.string.class_room_detecting);

                detectNetwork();
            });

            networkWarningText.setVisibility(View.VISIBLE);
            networkWarningText.setText(R.string.class_room_detecting);

            roomLayout.initParams(ScreenUtils.getScreenWidth(),
                    ScreenUtils.getScreenHeight(), studentId, classRoomId, classId, classRoomType);

            updateUnitTitle();

            webView = roomLayout.getWebView();
        } else {
            roomLayout = (RoomLayoutImp) findViewById(R.id.rlRoomLayout);
            backButton = (ImageView) findViewById(R.id.ivBack);

            backButton.setOnClickListener(new ToolbarBackClickListener(this));

            int screenWidth = ScreenUtils.getScreenWidth();
            int screenHeight = ScreenUtils.getScreenHeight();
            FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) roomLayout.getLayoutParams();

            // Letterboxes to 16:9. A 2340x1080 screen (ratio 2.17, wider than 1.78) gives
            // 1920x1080; a 1280x960 screen gives 1280x720.
            if (1.0f * screenWidth / screenHeight > 16.0f / 9) {
                layoutParams2.height = screenHeight;
                layoutParams2.width = (int) (screenHeight * 16f / 9f);
            } else {
                layoutParams2.width = screenWidth;
                layoutParams2.height = (int) (screenWidth * 9f / 16f);
            }
            roomLayout.setLayoutParams(layoutParams2);
            roomLayout.initParams(layoutParams2.width, layoutParams2.height, studentId,
                    classRoomId, classId, classRoomType);

            webView = roomLayout.getWebView();
        }

        // Runs after both branches have fetched the WebView from roomLayout; webView is null
        // before that.
        setupWebView();
    }

    /**
     * Hides the loading view, maps coursePattern 1 to pattern 101 and anything else to 100, binds
     * the room state and reseeds the clock. removeMessages comes before the new tick because each
     * tick reschedules itself; without it, a second result would start a parallel chain and the
     * clock would run twice as fast.
     */
    @Override
    public void handleAwardResult(WSResultBean data) {
        RoomLayoutImp roomLayout = this.roomLayout;
        if (roomLayout != null) {
            roomLayout.hideLoading2();
        }

        if (data != null) {
            if (data.getCoursePattern() == 1) {
                roomPattern = 101;
            } else {
                roomPattern = 100;
            }

            RoomLayoutImp layout = this.roomLayout;
            if (layout != null) {
                layout.bindRoomState(data, classRoomType, roomPattern);
            }

            elapsedMillis = data.getCurrentTimestamp() * 1000L;

            handler.removeMessages(100);
            handler.sendEmptyMessageDelayed(100, 1000);
        }

        // In debug mode the dialog receives the data even when it is null.
        if (AppConfig.isDebugMode()) {
            DebugRoomDialog dialog = debugDialog;
            if (dialog != null) {
                dialog.setRoomData(data, roomPattern);
            }
        }
    }

    @Override
    public void showNotice(String str) {
        // The notice text is handed to SpeechTextTask on the UI thread.
        runOnUiThread(new SpeechTextTask(this, str));
    }

    @Override
    public void setNetworkQuality(int quality) {
        RoomLayoutImp layout = this.roomLayout;
        if (layout != null) {
            layout.setNetworkQuality(quality);
        }
    }

    @Override
    public void setVolume2(int v) {
        Logger.d("------> onPrepare " + v, new Object[0]);
        // The value is handed to LoadingTextTask on the UI thread.
        runOnUiThread(new LoadingTextTask(this, v));
    }

    @Override
    public void switchToIntegrate() {
        this.lessonReady = true;
    }

    @Override
    public void setTimerSeconds(int seconds) {
        runOnUiThread(new ClassRoomIntTask(this, seconds));

    }

    @Override
    public void setStreamState(int state) {
        RoomLayoutImp layout = this.roomLayout;
        if (layout != null) {
            layout.setStreamState(state);
        }
    }

    /**
     * 1 shows the switched-to-mobile toast and 2 the switched-to-Wi-Fi toast; other states are
     * ignored.
     */
    @Override
    public void onNetworkStateChanged(int state) {
        if (state == 1) {
            ToastUtils.showToastById(R.string.class_room_change_mobile);
        }

        if (state == 2) {
            ToastUtils.showToastById(R.string.class_room_change_wifi);
        }
    }

    /**
     * Posts the classSchId as a JSON body and passes the result to LoginCallback together with
     * backPress, so the callback can tell a back-press request from a timer request. AutoDispose
     * ties the subscription to this activity's lifecycle, and a JSON failure is only printed.
     */
    private void requestEvaluate(final boolean backPress) {
        try {
            JSONObject paramsJson = new JSONObject();
            paramsJson.put("classSchId", classRoomId);

            ApiClient.getInstance().create(ApiService.class)
                    .queryEvaluate(ApiClient.toRequestBody(paramsJson))
                    .compose(RxSchedulers.applySchedulers())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(new LoginCallback(this, backPress));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleRoomState(WSResultBean roomState) {
        RoomLayoutImp layout = this.roomLayout;
        if (layout != null) {
            layout.handleRoomState(roomState);
        }
    }

    @Override
    public void handleEvaluate(WSResultBean data) {
        RoomLayoutImp layout = this.roomLayout;
        if (layout != null) {
            layout.handleEvaluate(data);
        }

        // The debug path reads data.getStudent(), so it needs a non-null data object.
        if (AppConfig.isDebugMode()) {
            DebugRoomDialog dialog = debugDialog;
            if (dialog != null) {
                dialog.setStudents(data.getStudent());
            }
        }
    }

    @Override
    public void showLoading() {
        runOnUiThread(new ClassRoomRefreshTask(this));
    }

    @Override
    public void hideStage() {
        RoomLayoutImp layout = this.roomLayout;
        if (layout != null) {
            layout.hideStage();
        }
    }

    @Override
    public void updateDisplayControls(List<WSResultBean.ControlBean> controls) {
        RoomLayoutImp layout = this.roomLayout;
        if (layout != null) {
            layout.updateDisplayControls(controls);
        }
    }

    @Override
    public void onRoomEnd() {
        RoomLayoutImp layout = this.roomLayout;
        if (layout != null) {
            layout.onRoomEnd();
        }
    }

    /**
     * Forwards the uid and disabled flag to the presenter's muteRemoteUser.
     */
    public void setStageState(int uid, boolean disabled) {
        presenter.muteRemoteUser(uid, disabled);
    }

    /**
     * State 3 shows the bad icon and text, 2 normal and 1 good; any other state leaves both
     * unchanged but still schedules the hide. Only the tablet layout has networkIcon, so phones
     * skip straight to the layout update.
     */
    @Override
    public void setStudentState(final int state) {
        if (networkIcon != null) {
            runOnUiThread(() -> {
                if (state == 3) {
                    networkIcon.setImageResource(R.drawable.classroom_net_icon_1);
                    networkWarningText.setText(R.string.class_room_detect_bad);
                } else if (state == 2) {
                    networkIcon.setImageResource(R.drawable.classroom_net_icon_3);
                    networkWarningText.setText(R.string.class_room_detect_normal);
                } else if (state == 1) {
                    networkIcon.setImageResource(R.drawable.classroom_net_icon_4);
                    networkWarningText.setText(R.string.class_room_detect_good);
                }

                handler.sendEmptyMessageDelayed(MSG_HIDE_NET_WARN, 3000);
            });
        }

        RoomLayoutImp layout = this.roomLayout;
        if (layout != null) {
            layout.setStudentState(state);
        }
    }

    /**
     * stage true means currently on stage, so the dialog offers to go off stage; the confirm
     * listener receives the negated flag either way, and each branch logs its own analytics event
     * first.
     */
    public void toggleAssistStage(final boolean stage) {
        boolean l = !stage;
        if (stage) {
            Map<String, String> params = new HashMap<>();
            params.put("assistId", String.valueOf(studentId));
            params.put("classSchId", String.valueOf(classRoomId));
            params.put("classId", String.valueOf(classId));
            AnalyticsTracker.onEvent(this, "btn_downstage", params);

            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setContent(R.string.class_room_assist_off_tip);
            dialog.setNegativeButton(R.string.common_cancel, new NoopClickListener(this));
            dialog.setPositiveButton(R.string.class_room_assist_off, new ClassRoomToggleClickListener(this, l));
            dialog.show();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("assistId", String.valueOf(studentId));
            params.put("classSchId", String.valueOf(classRoomId));
            params.put("classId", String.valueOf(classId));
            AnalyticsTracker.onEvent(this, "btn_onstage", params);

            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setContent(R.string.class_room_assist_on_tip);
            dialog.setNegativeButton(R.string.common_cancel, new BlankClickListener(this));
            dialog.setPositiveButton(R.string.class_room_assist_on, new RoomToggleClickListener(this, l));
            dialog.show();
        }
    }

    /**
     * Does nothing while the evaluate dialog is showing. Otherwise it shows a non-cancelable
     * dialog with a single OK button handled by QuitRoomClickListener.
     */
    @Override
    public void showDialogText(String message) {

        if (evaluateDialog != null && evaluateDialog.isShowing()) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setContent(message);
        dialog.hideNegativeButton();
        dialog.setPositiveButton(R.string.common_sure, new QuitRoomClickListener(this));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void showToast(String message) {
        RoomLayoutImp layout = this.roomLayout;
        if (layout != null)
            layout.showToast(message);
    }

    @Override
    public void handleStateResult(String streamId, WSResultBean data) {
        RoomLayoutImp layout = this.roomLayout;
        if (layout != null) {
            layout.handleStateResult(streamId, data);
        }
    }

    @Override
    public void showAwards(List<WSResultBean.AwardBean> list) {
        RoomLayoutImp layout = this.roomLayout;
        if (layout != null) {
            layout.showAwards(list);
        }
    }

    /**
     * Adds a fixed 30 to the current progress. For example, progress 70 shows 100 and tells the
     * presenter that JS is ready, while progress 50 shows 80 and does not.
     */
    @Override
    public void hideLoading() {
        progressIncrement = 30;

        runOnUiThread(() -> {
            RoomLayoutImp layout = this.roomLayout;
            if (layout != null) {
                layout.setLoadingProgress(progress + progressIncrement);

                if (progress + progressIncrement >= 100) {
                    presenter.setJsReady(true);
                }
            }
        });
    }

    /**
     * Like showDialogText, but OK is handled by ClassRoomBackListener.
     */
    @Override
    public void showErrorText(String message) {
        if (evaluateDialog != null && evaluateDialog.isShowing()) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setContent(message);
        dialog.hideNegativeButton();
        dialog.setPositiveButton(R.string.common_sure, new ClassRoomBackListener(this));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void showLoadingProgress(int p) {
        runOnUiThread(new LoadingProgressTask(this, p));
    }

    @Override
    public void updateControlList(List<WSResultBean.ControlBean> controlBeans) {
        RoomLayoutImp layout = this.roomLayout;
        if (layout != null) {
            layout.updateControlList(controlBeans);
        }
    }

    @Override
    public void handleControlResult(WSResultBean data) {
        RoomLayoutImp layout = this.roomLayout;
        if (layout != null) {
            layout.handleControlResult(data);
        }
    }

    /**
     * Uses the same icon mapping as setStudentState, but runs on the calling thread and changes
     * neither the warning text nor the hide timer.
     */
    @Override
    public void setRecordingState(final int state) {
        if (networkIcon != null) {
            if (state == 3) {
                networkIcon.setImageResource(R.drawable.classroom_net_icon_1);
            } else if (state == 2) {
                networkIcon.setImageResource(R.drawable.classroom_net_icon_3);
            } else if (state == 1) {
                networkIcon.setImageResource(R.drawable.classroom_net_icon_4);
            }
        }

        RoomLayoutImp layout = this.roomLayout;
        if (layout != null) {
            layout.setRecordingState(state);
        }
    }

    @Override
    public void showRoleStatus(int role) {

    }

    @Override
    public void handleWsMessage(String streamId, WSResultBean data) {
        Logger.d("-------> onClassStart " + streamId, new Object[0]);

        // The stream id is shown in the debug dialog as the course address.
        if (AppConfig.isDebugMode()) {
            DebugRoomDialog dialog = debugDialog;
            if (dialog != null) {
                dialog.setCourseAddress(streamId);
            }
        }

        RoomLayoutImp layout = this.roomLayout;
        if (layout != null) {
            layout.handleWsMessage(streamId, data);
        }
    }

    @Override
    public void evaluateJs(String script, ValueCallback callback) {
        Logger.d("-------> onJavascript " + script, new Object[0]);
        RoomLayoutImp layout = this.roomLayout;
        if (layout != null) {
            layout.evaluateJs(script, callback);
        }
    }

    @Override
    public void addVideoView(int uid, SurfaceView view) {
        runOnUiThread(new UserJoinedTask(this, uid, view));
    }

    @Override
    public void handleWsResult(WSResultBean resultBean) {
        RoomLayoutImp layout = this.roomLayout;
        if (layout != null) {
            layout.handleWsResult(resultBean);
        }

        // The debug path reads resultBean.getTeacher(), so it needs a non-null result.
        if (AppConfig.isDebugMode()) {
            DebugRoomDialog dialog = debugDialog;
            if (dialog != null) {
                dialog.setTeacher(resultBean.getTeacher());
            }
        }
    }

    @Override
    public void updateControls(List<WSResultBean.ControlBean> cbList) {
        RoomLayoutImp layout = this.roomLayout;
        if (layout != null) {
            layout.updateControls(cbList);
        }
    }

    @Override
    public void showStageData(WSResultBean.StageDataBean data) {
        RoomLayoutImp layout = this.roomLayout;
        if (layout != null) {
            layout.showStageData(data);
        }
    }

    @Override
    public void drawLine(DrawLineBean drawLineBean) {
        RoomLayoutImp layout = this.roomLayout;
        if (layout != null) {
            layout.drawLine(drawLineBean);
        }
    }

    @Override
    public void drawText(DrawTextBean drawTextBean) {
        RoomLayoutImp layout = this.roomLayout;
        if (layout != null) {
            layout.drawText(drawTextBean);
        }
    }

    @Override
    public void updateUserItem(int uid, SoundPlayer user) {
        RoomLayoutImp layout = this.roomLayout;
        if (layout != null) {
            layout.updateUserItem(uid, user);
        }
    }



    /**
     * Suppressed while the evaluate dialog is showing. Its two buttons are quit
     * (ClassRoomExitListener) and the caller-supplied label handled by MicToggleClickListener.
     */
    @Override
    public void showTipMessage(@StringRes int content, @StringRes int sure) {
        if (evaluateDialog != null && evaluateDialog.isShowing()) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setContent(getString(content));
        dialog.setNegativeButton(R.string.common_quit, new ClassRoomExitListener(this));
        dialog.setPositiveButton(sure, new MicToggleClickListener(this));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Suppressed while the evaluate dialog is showing. Its single OK button is handled by
     * LeaveRoomClickListener.
     */
    @Override
    public void showCoursewareUrl(String message) {
        if (evaluateDialog != null && evaluateDialog.isShowing()) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setContent(message);
        dialog.hideNegativeButton();
        dialog.setPositiveButton(R.string.common_sure, new LeaveRoomClickListener(this));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    @Override
    public void showVolumeLevels(IRtcEngineEventHandler.AudioVolumeInfo[] volumeInfo) {
        // Volume arrays and user updates are passed to Runnables that apply them to the layout on
        // the UI thread.
        runOnUiThread(new AudioVolumeRunnable(this, volumeInfo));
    }

    @Override
    public void updateUserState(SoundPlayer data, int uid) {
        runOnUiThread(new PostDataRunnable(this, data, uid));
    }
    @Override
    public void showEvaluate(H5EvaluateBean bean) {
        runOnUiThread(new ShowEvaluateRunnable(this, bean));
    }

    @Override
    public void addUserItem(SoundPlayer user) {
        runOnUiThread(new ClassRoomDataTask(this, user));
    }

    @Override
    public void hideEvaluate() {
        RoomLayoutImp layout = this.roomLayout;
        if (layout != null) {
            layout.hideEvaluate();
        }
    }

}
