/*
 * Full-screen replay video screen that implements PlaybackView and hands all decisions to
 * PlaybackPresenter. onCreate sets up the window, then the layout, then the presenter; the order
 * matters because presenter.onCreate calls bindViews and setupListeners, and these need the
 * inflated views. Lifecycle and network events go to the presenter, which calls back to show or
 * hide the loading animation, the controls, error and warning screens and the title. Swipe
 * gestures adjust the volume display or the window brightness through a shared overlay of icon and
 * progress bar.
 */
package com.calmevex.student4.ui.video;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.log.Logger;
import app.util.AppUtils;
import app.util.ResourceUtils;
import app.util.ToastUtils;

import com.google.android.exoplayer2.DefaultControlDispatcher;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.gyf.immersionbar.BarHide;
import com.calmevex.student4.R;
import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.entity.LessonBean;
import com.calmevex.student4.permission.PermissionBaseActivity;
import com.calmevex.student4.widget.FrameAnimator;

public class PlaybackActivity extends PermissionBaseActivity implements PlaybackView, CustomPlayView.GestureListener {
    private TextView titleText;
    private ImageView backButton;
    private LinearLayout topBar;
    private PlaybackPresenterContract presenter;
    private CustomPlayView playView;
    /**
     * The first showLoading only clears this flag; every later call also shows the controls.
     */
    private boolean firstVisit = true;
    private FrameLayout gestureView;
    private ImageView gestureIcon;
    private ProgressBar gestureProgress;
    private FrameLayout loadingView;
    private ImageView loadingIcon;
    private FrameAnimator loadingAnimator;

    private void initPresenter() {
        // The presenter receives this activity as its view and calls back into it from onCreate
        // onward.
        presenter = new PlaybackPresenter(this);
        presenter.onCreate();
    }

    /**
     * 无标题栏，保持屏幕常亮，全屏显示
     */
    private void setupWindow() {
        // Window features have to be requested before any content is set, so this runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 设置标题栏文字
     *
     * @param lesson 课程课节信息
     */
    @Override
    public void setTitle(LessonBean lesson) {
        // Builds the title from the course name, level, unit and lesson number through the
        // video_title format string.
        String title = getString(R.string.video_title, lesson.courseEnName,
                lesson.level, lesson.getUnit(), lesson.getLesson());
        titleText.setText(title);
    }

    @Override
    public void setTopBarVisibility(int visibility) {
        topBar.setVisibility(visibility);
    }


    @Override
    public void hideLoading() {
        playView.setLoading(false);
        loadingView.setVisibility(View.GONE);
        // loadingAnimator is set only in bindViews, so hideLoading called before binding skips it.
        if (loadingAnimator != null)
            loadingAnimator.stop();
    }

    @Override
    public void onBuffering() {
        showLoading();
    }

    @Override
    public void showErrorCode(int code) {
        showNoNetworkError(code);
    }

    @Override
    public void hideControls() {
        playView.hideController();
    }

    @Override
    public void showLoading() {
        playView.setLoading(true);
        loadingView.setVisibility(View.VISIBLE);
        // The animation is started only if it is not already running, so repeated buffering events
        // don't restart it.
        if (loadingAnimator != null && !loadingAnimator.isRunning())
            loadingAnimator.start(true);
        // Skips showing the controls on the very first loading, when playback is just starting.
        if (firstVisit) {
            firstVisit = false;
        } else {
            showControls();
        }
    }

    @Override
    public void showControls() {
        playView.showController();
    }

    @Override
    public LessonBean getLesson() {
        if (getIntent() == null)
            return null;
        // Reads the lesson passed under the extra key class_room_sch; returns null when the intent
        // or the extra is missing, and the presenter then skips title and playback.
        return (LessonBean) getIntent().getSerializableExtra("class_room_sch");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate so requestWindowFeature runs before any content is set.
        setupWindow();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback);
        // The presenter goes last because its onCreate calls bindViews, which needs the layout set
        // on the line above.
        initPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter disposes its timers and reports watched time after the activity's own
        // teardown.
        presenter.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // System bars are hidden again on every resume, since they can come back while the screen
        // is in the background.
        immersionBar.hideBar(BarHide.FLAG_HIDE_BAR).init();
        presenter.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onStop();
    }


    @Override
    public void bindViews() {
        titleText = findViewById(R.id.playback_tile);
        backButton = findViewById(R.id.playback_back);
        topBar = findViewById(R.id.playback_top);
        playView = findViewById(R.id.video_view);
        gestureView = findViewById(R.id.playback_gesture_placeholder);
        gestureIcon = findViewById(R.id.playback_gesture_icon_placeholder);
        gestureProgress = findViewById(R.id.playback_gesture_progress);
        loadingView = findViewById(R.id.playback_loading);
        loadingIcon = findViewById(R.id.playback_loading_icon);
        // Plays the loading_anim frames on the loading icon.
        loadingAnimator = new FrameAnimator(loadingIcon, ResourceUtils.getResourceIds(R.array.loading_anim), 40);
    }

    @Override
    public void setupListeners() {
        backButton.setOnClickListener(view -> {
            presenter.onViewClicked(R.id.playback_back);
        });
        // Routes play and pause presses through ControlDispatcher so the presenter sees them.
        playView.setControlDispatcher(new ControlDispatcher());
        playView.setControllerVisibilityListener(this);
        playView.setGestureListener(this);
    }

    @Override
    public void showNoNetwork() {
        // Shows the no-network error with code 104 in its message.
        showNoNetworkError(104);
    }

    @Override
    public int getStatus() {
        // networkState is kept by the base class; the presenter treats 0 as no network.
        return networkState;
    }

    /**
     * 显示回放视频有效期
     */
    @Override
    public void showValidityTip() {
        ToastUtils.showToast(getResources().
                getString(R.string.video_validity_period, AppPrefs.getInstance().getConfigData().getReplayVideoExpireDay()));
    }

    /**
     * 点击标题栏返回按钮退出视频播放
     */
    @Override
    public void exitOnBack() {
        onBackPressed();
    }

    /**
     * 有网络时重新加载视频
     */
    @Override
    public void onNetworkChanged() {
        // Retries only when AppUtils reports a network type other than 0; the loading view
        // replaces the controls until the player reports its state.
        if (AppUtils.getNetworkType(this) != 0) {
            showLoading();
            playView.hideController();
            presenter.retryPlayback();
        }
    }

    @Override
    public void hideGesture() {
        gestureView.setVisibility(View.GONE);
    }

    private void showNoNetworkError(int code) {
        hideLoading();
        // Shows the error text with the code, plus a retry button label.
        playView.showError(getResources().getString(R.string.video_no_network, code),
                R.string.video_refresh_retry);
    }

    private void showCannotPlay(int code) {
        hideLoading();
        playView.showError(getResources().getString(R.string.video_can_not_play, code),
                R.string.video_refresh_retry);
    }

    @Override
    public void showVolume(int currentVolume, int maxVolume) {
        Logger.log("currentVolume " + currentVolume + "  maxVolume" + maxVolume);
        gestureView.setVisibility(View.VISIBLE);
        gestureProgress.setMax(maxVolume);
        gestureProgress.setProgress(currentVolume);
        // A volume of 0 or below shows the mute icon; any positive volume shows the normal icon.
        if (currentVolume <= 0) {
            gestureIcon.setImageResource(R.drawable.video_volume_mute);
        } else {
            gestureIcon.setImageResource(R.drawable.video_volume);
        }
    }

    /**
     * The base class keeps the state that getStatus reads; the presenter reacts to the change.
     */
    @Override
    public void onNetworkStateChanged(int state) {
        super.onNetworkStateChanged(state);
        if (presenter != null) {
            presenter.onNetworkTypeChanged(state);
        }
    }

    @Override
    public void showPlayError(int code) {
        showCannotPlay(code);
    }

    @Override
    public void showCellularWarning() {
        hideLoading();
        playView.showWarning(R.string.video_using_4g_warning, R.string.video_continue_play);
    }

    @Override
    public void showTempTitle(LessonBean lesson) {
        titleText.setText(getString(R.string.video_title_temp, lesson.courseEnName));
    }

    @Override
    public void setPlayer(SimpleExoPlayer player) {
        playView.setPlayer(player);
    }

    /**
     * 控制播放器手势调节亮度
     */
    @Override
    public void adjustBrightness(float dyAdjustment) {
        gestureView.setVisibility(View.VISIBLE);
        gestureIcon.setImageResource(R.drawable.video_brightness);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // A negative screenBrightness means the window uses the system brightness, so the
        // adjustment starts from 0.5; values outside 0.08 to 1.0 are clamped first.
        if (attributes.screenBrightness < 0) {
            attributes.screenBrightness = 0.5f;
        } else if (attributes.screenBrightness < 0.08f) {
            attributes.screenBrightness = 0.08f;
        } else if (attributes.screenBrightness > 1.0f) {
            attributes.screenBrightness = 1.0f;
        }
        // The swipe distance is scaled by the display height, so a full-height swipe changes
        // brightness by 1.0. Example: 0.5 plus a 200 px swipe on a 2000 px display gives 0.6.
        attributes.screenBrightness += ((float) dyAdjustment / AppUtils.getDisplayHeight());
        // Clamps the result again so brightness stays between 0.08 and 1.0.
        if (attributes.screenBrightness > 1.0f) {
            attributes.screenBrightness = 1.0f;
        } else if (attributes.screenBrightness < 0.08f) {
            attributes.screenBrightness = 0.08f;
        }
        getWindow().setAttributes(attributes);
        // The bar runs from 0 to 92 so that 0.08 maps near 0 and 1.0 maps to 92; 0.6 shows as 60
        // minus 8, which is 52.
        gestureProgress.setMax(92);
        gestureProgress.setProgress((int) (attributes.screenBrightness * 100) - 8);
    }


    /**
     * 播放/暂停时通知 presenter
     */
    private class ControlDispatcher extends DefaultControlDispatcher {
        /**
         * super applies the play or pause to the player first, then the presenter reacts to the
         * new state; returning true reports the dispatch as handled.
         */
        @Override
        public boolean dispatchSetPlayWhenReady(Player player, boolean playWhenReady) {
            super.dispatchSetPlayWhenReady(player, playWhenReady);
            if (presenter != null) {
                presenter.dispatchSetPlayWhenReady(player, playWhenReady);
            }
            return true;
        }
    }
}
