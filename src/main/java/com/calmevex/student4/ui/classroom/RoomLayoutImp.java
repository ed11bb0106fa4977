/*
 * Builds and drives the classroom screen: a board area holding a web view and blackboard, a
 * teacher tile, an assistant tile, and four student seats with matching video tiles. Sizes come
 * from the screen in initParams, and server results fed to bindRoomState, handleEvaluate and
 * handleWsResult bind users, seats and cached video surfaces to tiles. updateStage then animates
 * tiles between their resting slots and stage positions over the board. A handler running on
 * message codes drives the class duration, the countdown bar and the network warning. Call order:
 * onFinishInflate binds views, initParams must follow before any loading or stage call, and
 * releaseWebView ends use of the web view.
 */
package com.calmevex.student4.ui.classroom;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.log.Logger;
import app.util.AppUtils;
import app.util.ResourceUtils;
import app.util.SoundPlayer;
import app.util.ToastUtils;

import com.calmevex.student4.R;
import com.calmevex.student4.entity.DrawLineBean;
import com.calmevex.student4.entity.DrawTextBean;
import com.calmevex.student4.entity.H5EvaluateBean;
import com.calmevex.student4.entity.StagePosition;
import com.calmevex.student4.entity.WSResultBean;
import com.calmevex.student4.entity.WSResultBean.AwardBean;
import com.calmevex.student4.entity.WSResultBean.ControlBean;
import com.calmevex.student4.entity.WSResultBean.RoomUserBean;
import com.calmevex.student4.entity.WSResultBean.StageBean;
import com.calmevex.student4.entity.WSResultBean.StageDataBean;
import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.util.LineReplacer;
import com.calmevex.student4.util.TabletUtil;
import com.calmevex.student4.widget.BlackBoardView;
import com.calmevex.student4.widget.FrameAnimator;

import io.agora.rtc.IRtcEngineEventHandler;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Tile and seat indexes are shared across methods: seat i, student tile i and studentList entry i
 * describe the same student, for i from 0 to 3.
 */
public class RoomLayoutImp extends RoomLayout implements RoomVideoView.Listener {

    /**
     * Drawing surface sized to the board area in initParams; drawLine, drawText and onRoomEnd all
     * go to it.
     */
    private BlackBoardView blackBoard;
    private CardView webViewCard;
    private WebView webView;
    ImageView recordIcon;
    TextView timeText;
    private TextView dateText;
    private View maskView;
    private TextView durationText;
    private FrameLayout errorTipLayout;
    private TextView errorTipText;
    private SeekBar loadingSeekBar;
    private FrameAnimator loadingAnim;
    private TextView loadingText;
    private ImageView loadingIcon;
    private TextView networkWarningText;
    private ImageView networkIcon;
    private FrameLayout handLayout;
    ImageView handIcon;
    FrameAnimator recordAnim;


    private RoomVideoView assistVideo;
    private RoomVideoView teacherVideo;
    private RelativeLayout teacherLayout;
    private ImageView teacherBackground;
    private TextView teacherNameText;
    private ImageView standbyIcon;
    private LinearLayout loadingLayout;

    /**
     * The four seat views in on-screen order, filled once by bindSeatAndVideoViews.
     */
    private List<RoomSeatView> seatViews = new ArrayList<>();
    /**
     * Indexes 0 to 3 hold student tiles, 4 the teacher tile and 5 the assistant tile; every get(4)
     * and get(5) in this class relies on the insertion order in bindSeatAndVideoViews.
     */
    private List<RoomVideoView> videoViews = new ArrayList<>();
    /**
     * Video surfaces by user id; addVideoView fills it, showLoadingProgress removes one user and
     * releaseWebView empties it, and handleEvaluate reads it to give a surface to a tile that has
     * none.
     */
    private HashMap<Integer, SurfaceView> surfaceViews = new HashMap<>();

    int ownerId = 0;

    int studentType = 0;
    /**
     * Set by bindRoomState; handleEvaluate takes its clone-and-pad branch only for 101, so the
     * default of 100 takes the other branch.
     */
    private int roomType = 100;
    /**
     * Set by initParams and bindRoomState; 4 is what isIdleState tests, 3 what isOnClassState
     * tests, and 2 or 3 gate the duration ticker and answer display.
     */
    int roomStatus = 0;

    /**
     * Last data given to showStageData; handleEvaluate drops offline users from it and applies it
     * again.
     */
    private StageDataBean stageData;
    private boolean classStarted = false;

    /**
     * Kept from the last result that carried a teacher and passed to the teacher tile in
     * handleEvaluate.
     */
    private boolean teacherPrepared = false;

    /**
     * Kept when a result has no teacher, so addVideoView, the stage pruning and the teacher tile
     * keep using the last known teacher.
     */
    private WSResultBean.RoomUserBean teacherBean;
    private WSResultBean.RoomUserBean assistBean;
    private List<WSResultBean.RoomUserBean> studentList = new ArrayList<>();

    /**
     * Self record taken from getStudentN, used to fill the fourth slot in idle rooms; showAwards
     * keeps its award count current.
     */
    private RoomUserBean selfStudent;

    /**
     * Set by onAssistStage and setOnStage; also selects which hand icon setOnStage shows.
     */
    boolean assistOnStage = false;
    /**
     * True when the last room-type-101 result listed the local user among its students;
     * addVideoView and handleEvaluate put the local user in slot 3 only when this is false.
     */
    private boolean selfInStudents = false;

    /**
     * Board area size in pixels; initParams replaces these defaults, and calcStagePositions and
     * the blackboard size derive from them.
     */
    private int videoWidth = AppUtils.dpToPx(474);
    private int videoHeight = AppUtils.dpToPx(267);
    /**
     * Added to every stage left and top that calcStagePositions produces; 4dp on tablets, 0 on
     * phones.
     */
    private int videoMargin = AppUtils.dpToPx(4);

    int selfUserId;
    private int netLevel = 3;

    public RoomLayoutImp(Context context) {
        super(context);
    }

    public RoomLayoutImp(Context context, AttributeSet set) {
        super(context, set);
    }

    public RoomLayoutImp(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
    }

    public ImageView getNetworkIcon() {
        return networkIcon;
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    protected void onFinishInflate() {
        // Views are looked up here because the inflated children exist only after inflation
        // finishes; earlier lookups would find nothing.
        super.onFinishInflate();
        bindViews();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {
        gradeIcon = (ImageView) findViewById(R.id.ivGrade);
        webViewCard = (CardView) findViewById(R.id.cvWebView);
        webView = (WebView) findViewById(R.id.wbView);
        recordIcon = (ImageView) findViewById(R.id.ivRecord);
        countDownBar = (ProgressBar) findViewById(R.id.pbCountDown);
        blackBoard = (BlackBoardView) findViewById(R.id.blackBoard);
        loadingLayout = (LinearLayout) findViewById(R.id.llLoading);
        loadingSeekBar = (SeekBar) findViewById(R.id.sbLoading);
        loadingIcon = (ImageView) findViewById(R.id.ivLoading);
        loadingText = (TextView) findViewById(R.id.tvLoading);
        handLayout = (FrameLayout) findViewById(R.id.flHand);
        handIcon = (ImageView) findViewById(R.id.ivHand);

        timeText = (TextView) findViewById(R.id.tvTime);
        dateText = (TextView) findViewById(R.id.tvDate);
        durationText = (TextView) findViewById(R.id.tvDuration);
        errorTipLayout = (FrameLayout) findViewById(R.id.flErrorTip);
        errorTipText = (TextView) findViewById(R.id.tvErrorTip);
        maskView = (View) findViewById(R.id.vMask);
        teacherLayout = (RelativeLayout) findViewById(R.id.rlTeacher);
        teacherBackground = (ImageView) findViewById(R.id.ivTeacherBG);
        standbyIcon = (ImageView) findViewById(R.id.ivStandby);

        teacherNameText = (TextView) findViewById(R.id.tvTeacherName1);

        // The network icon and warning exist only on phones; on tablets both fields stay null,
        // which is why setStudentState, setRecordingState and hideNetWarning check for null.
        if (TabletUtil.isPhone()) {
            networkIcon = (ImageView) findViewById(R.id.ivNetwork);
            networkWarningText = (TextView) findViewById(R.id.tvNetWarning);
            // Removing a pending 112 keeps a hide scheduled by an earlier result from hiding the
            // new detecting text; the cast requires the context to be a ClassRoomActivity or it
            // throws ClassCastException.
            networkIcon.setOnClickListener(view -> {
                //网络检测结果3秒后自动隐藏
                handler.removeMessages(112);
                networkWarningText.setVisibility(View.VISIBLE);
                networkWarningText.setText(R.string.class_room_detecting);
                ((ClassRoomActivity) getContext()).detectNetwork();
            });
            // This detecting text stays until the first setStudentState call replaces it and
            // schedules its hide.
            networkWarningText.setVisibility(View.VISIBLE);
            networkWarningText.setText(R.string.class_room_detecting);
        }
        loadingSeekBar.setOnTouchListener(new ConsumeTouchListener(this));

        handIcon.setOnClickListener(new HandRaiseClickListener(this));

        bindSeatAndVideoViews();
    }

    /**
     * Collects the four seats and six tiles, registers this layout as listener of the student
     * tiles, and gives every tile its resting padding.
     */
    private void bindSeatAndVideoViews() {
        RoomSeatView rsvStu1 = (RoomSeatView) findViewById(R.id.rsvStu1);
        // Each seat is given its own large trophy view, matched by number.
        rsvStu1.setTrophyView((ImageView) findViewById(R.id.ivTrophyBig1));
        RoomSeatView rsvStu2 = (RoomSeatView) findViewById(R.id.rsvStu2);
        rsvStu2.setTrophyView((ImageView) findViewById(R.id.ivTrophyBig2));
        RoomSeatView rsvStu3 = (RoomSeatView) findViewById(R.id.rsvStu3);
        rsvStu3.setTrophyView((ImageView) findViewById(R.id.ivTrophyBig3));
        RoomSeatView rsvStu4 = (RoomSeatView) findViewById(R.id.rsvStu4);
        rsvStu4.setTrophyView((ImageView) findViewById(R.id.ivTrophyBig4));

        seatViews.add(rsvStu1);
        seatViews.add(rsvStu2);
        seatViews.add(rsvStu3);
        seatViews.add(rsvStu4);

        RoomVideoView rvvStu1 = (RoomVideoView) findViewById(R.id.rvvStu1);
        rvvStu1.setListener(this);
        RoomVideoView rvvStu2 = (RoomVideoView) findViewById(R.id.rvvStu2);
        rvvStu2.setListener(this);
        RoomVideoView rvvStu3 = (RoomVideoView) findViewById(R.id.rvvStu3);
        rvvStu3.setListener(this);
        RoomVideoView rvvStu4 = (RoomVideoView) findViewById(R.id.rvvStu4);
        rvvStu4.setListener(this);
        teacherVideo = (RoomVideoView) findViewById(R.id.rvvTeacher);
        teacherVideo.setTeacher(true);
        assistVideo = (RoomVideoView) findViewById(R.id.rvvAssist);
        assistVideo.setAssist(true);

        videoViews.add(rvvStu1);
        videoViews.add(rvvStu2);
        videoViews.add(rvvStu3);
        videoViews.add(rvvStu4);
        videoViews.add(teacherVideo);
        videoViews.add(assistVideo);

        // All tiles start unlocked; updateStage treats isLocked as meaning the tile is currently
        // on the stage.
        for (RoomVideoView videoView : videoViews) {
            videoView.isLocked = false;
        }

        // Tablet student tiles get a 4dp margin and 30dp top padding, phone tiles a 52dp right
        // padding; updateStage animates these same values away when a tile goes on stage and back
        // when it leaves.
        for (int i = 0; i < 4; i++) {
            if (TabletUtil.isTablet()) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(AppUtils.dpToPx(4), AppUtils.dpToPx(4), AppUtils.dpToPx(4), AppUtils.dpToPx(4));
                videoViews.get(i).layout.setLayoutParams(layoutParams);
                videoViews.get(i).surfaceContainer.setPadding(0, AppUtils.dpToPx(30), 0, 0);
            } else {
                videoViews.get(i).surfaceContainer.setPadding(AppUtils.dpToPx(5), AppUtils.dpToPx(5), AppUtils.dpToPx(52), AppUtils.dpToPx(5));
            }
            videoViews.get(i).showLargeLayout();
        }
        // Only the teacher tile gets a 10dp bottom padding here; the assistant tile keeps its
        // inflated padding.
        videoViews.get(4).surfaceContainer.setPadding(0, 0, 0, AppUtils.dpToPx(10));
        videoViews.get(4).showLargeLayout();
    }

    /**
     * Must run after inflation and before any loading call, because it creates loadingAnim. Each
     * tile's width, height, pageIndex and seatIndex become its resting width, height, left margin
     * and top margin, which updateStage returns tiles to.
     */
    public void initParams(int screenW, int screenH, int uid, int ownerId, int studentType, int roomStatus) {
        Logger.log("---> initParams w = " + screenW + "; h = " + screenH);
        this.selfUserId = uid;
        this.ownerId = ownerId;
        this.studentType = studentType;
        this.roomStatus = roomStatus;
        // Tablets use fixed dp geometry, with student i at a left of 195dp times i and a top of
        // 342dp and the teacher at 592dp; these values are only stored here, not applied as layout
        // params.
        if (TabletUtil.isTablet()) {
            videoHeight = AppUtils.dpToPx(322);
            videoWidth = AppUtils.dpToPx(572);
            videoMargin = AppUtils.dpToPx(4);

            teacherVideo.width = AppUtils.dpToPx(175);
            teacherVideo.height = AppUtils.dpToPx(140);
            teacherVideo.pageIndex = AppUtils.dpToPx(592);
            teacherVideo.seatIndex = AppUtils.dpToPx(4);

            for (int i = 0; i < 4; i++) {
                videoViews.get(i).width = AppUtils.dpToPx(185);
                videoViews.get(i).height = AppUtils.dpToPx(172);
                videoViews.get(i).pageIndex = AppUtils.dpToPx(195) * (i);
                videoViews.get(i).seatIndex = AppUtils.dpToPx(342);
            }

        } else {
            // The board takes 267/375 of the screen height at 16:9; for screenH 750 that gives
            // videoHeight 534 and videoWidth 949.
            videoHeight = (int) ((float) (screenH * 267) / 375f);
            videoWidth = (int) (16f * (float) videoHeight / 9f);
            videoMargin = AppUtils.dpToPx(0);
            RelativeLayout.LayoutParams cvParams = (RelativeLayout.LayoutParams) webViewCard.getLayoutParams();
            cvParams.width = videoWidth;
            cvParams.height = videoHeight;
            webViewCard.setLayoutParams(cvParams);
            // The teacher column gets the width left beside the board minus 22dp, and its inner
            // width is 4dp less; the column, backdrop and video heights follow the fixed ratios
            // 195/173, 127/169 and 137/169.
            int teacherW = screenW - videoWidth - AppUtils.dpToPx(22);
            int teacherInnerW = teacherW - AppUtils.dpToPx(4);
            RelativeLayout.LayoutParams teacherParams = (RelativeLayout.LayoutParams) teacherLayout.getLayoutParams();
            teacherParams.width = teacherW;
            teacherParams.height = (int) ((float) teacherW * 195f / 173f);
            teacherLayout.setLayoutParams(teacherParams);
            Logger.log("----> RoomLayoutImp rlTeacher " + teacherParams.width + " " + teacherParams.height);
            RelativeLayout.LayoutParams teacherBGParams = (RelativeLayout.LayoutParams) teacherBackground.getLayoutParams();
            teacherBGParams.width = teacherInnerW;
            teacherBGParams.height = (int) ((float) teacherInnerW * 127f / 169f);
            teacherBackground.setLayoutParams(teacherBGParams);
            teacherVideo.width = teacherInnerW;
            teacherVideo.height = (int) ((float) teacherInnerW * 137f / 169f);
            // The teacher tile rests 8dp to the right of the board and 2dp from the top.
            teacherVideo.pageIndex = videoWidth + AppUtils.dpToPx(8);
            teacherVideo.seatIndex = AppUtils.dpToPx(2);
            RelativeLayout.LayoutParams teacherVideoParams = (RelativeLayout.LayoutParams) teacherVideo.getLayoutParams();
            teacherVideoParams.width = teacherVideo.width;
            teacherVideoParams.height = teacherVideo.height;
            teacherVideoParams.leftMargin = teacherVideo.pageIndex;
            teacherVideoParams.topMargin = teacherVideo.seatIndex;
            teacherVideo.setLayoutParams(teacherVideoParams);
            Logger.log("----> RoomLayoutImp rvvTeacher " + teacherVideoParams.width + " " + teacherVideoParams.height);

            // The board plus teacher width, plus 6dp and minus 12dp, is split four ways for the
            // seats, and the seat height is whatever is left below the board minus 21dp.
            int seatWidth = (int) ((float) (videoWidth + teacherW + AppUtils.dpToPx(6) - AppUtils.dpToPx(12)) / 4f);
            int seatHeight = screenH - AppUtils.dpToPx(21) - videoHeight;
            for (int i = 0; i < 4; i++) {
                RelativeLayout.LayoutParams seatParams = (RelativeLayout.LayoutParams) seatViews.get(i).getLayoutParams();
                seatParams.width = seatWidth;
                seatParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                // Seats sit side by side with 4dp gaps, so seat i starts at (4dp + seatWidth)
                // times i; the student tile with the same index uses that left and rests 7dp below
                // the board.
                seatParams.leftMargin = (AppUtils.dpToPx(4) + seatWidth) * (i);
                seatViews.get(i).setLayoutParams(seatParams);
                seatViews.get(i).setSize(seatWidth, seatHeight);
                videoViews.get(i).width = seatWidth;
                videoViews.get(i).height = seatHeight;
                videoViews.get(i).pageIndex = (AppUtils.dpToPx(4) + seatWidth) * (i);
                videoViews.get(i).seatIndex = videoHeight +  AppUtils.dpToPx(7);
                RelativeLayout.LayoutParams videoViewParams = (RelativeLayout.LayoutParams) videoViews.get(i).getLayoutParams();
                videoViewParams.width = videoViews.get(i).width;
                videoViewParams.height = videoViews.get(i).height;
                videoViewParams.leftMargin = videoViews.get(i).pageIndex;
                videoViewParams.topMargin = videoViews.get(i).seatIndex;
                videoViews.get(i).setLayoutParams(videoViewParams);
            }
            // Time text padding is a fraction of the board; with 949 by 534 the left padding is
            // 132 and the top padding 283.
            timeText.setPadding((int) ((float) videoWidth * 0.14f), (int) ((float) videoHeight * 0.53f), 0, 0);
        }
        // The blackboard is given the same pixel size the stage positions are scaled to.
        blackBoard.setmHeight(videoHeight);
        blackBoard.setmWidth(videoWidth);
        // Created here rather than in bindViews, so showLoading2 and hideLoading2 fail until
        // initParams has run.
        loadingAnim = new FrameAnimator(loadingIcon, ResourceUtils.getResourceIds(R.array.loading_anim), 40);
    }


    /**
     * Used by addVideoView to decide when the local user's surface goes to the fourth tile.
     */
    private boolean isIdleState() {
        //空闲教室
        return roomStatus == 4;
    }

    final boolean isOnClassState() {
        return roomStatus == 3;
    }

    /**
     * Removing message 111 ends the self-reposting chain in setCountDownProgress before the bar is
     * hidden.
     */
    private void hideCountDownViews() {
        handler.removeMessages(111);
        if (countDownBar != null) {
            countDownBar.setVisibility(View.GONE);
        }
        if (recordIcon != null) {
            recordIcon.setVisibility(View.GONE);
        }
    }

    /**
     * setSplitTrack exists only from API 21, hence the version check.
     */
    private void showLoading2() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingAnim.setRunning(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            loadingSeekBar.setSplitTrack(false);
        }
    }

    /**
     * Resetting the icon to a transparent drawable keeps the last animation frame from staying on
     * screen.
     */
    public void hideLoading2() {
        loadingAnim.stop();
        loadingLayout.setVisibility(View.GONE);
        loadingIcon.setImageResource(R.drawable.transparent);
    }

    /**
     * Shows no toast itself: the text is passed through LineReplacer.replaceLine and the result is
     * loaded into the web view as a URL.
     */
    @Override
    public void showToast(String text) {
        webView.loadUrl(LineReplacer.replaceLine(text));
    }

    /**
     * Slides the record icon down by 172dp over 500ms with the answer frame showing;
     * RoomHideAnimator receives the animation's events.
     */
    final void playAnswerDownAnimation() {
        recordIcon.setImageResource(R.drawable.anim_answer11);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(recordIcon, "translationY", 0, AppUtils.dpToPx(172));
        objectAnimator.setDuration(500);
        objectAnimator.start();
        objectAnimator.addListener(new RoomHideAnimator(this));
    }

    /**
     * Posts a ProgressUpdateTask on the bar's queue 500ms later, carrying the starting progress.
     */
    final void startCountDownDelayed(int progress) {
        countDownBar.postDelayed(new ProgressUpdateTask(this, progress), 500L);
    }

    @Override
    public void hideEvaluate() {
        // recordAnim is dereferenced without a null check here, so it must already be assigned
        // when this is called.
        recordAnim.stop();
        recordIcon.setImageResource(R.drawable.anim_mic14);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(recordIcon, "translationY", 0, AppUtils.dpToPx(172));
        objectAnimator.setDuration(500);
        objectAnimator.start();
        objectAnimator.addListener(new RoomHideAnimator(this));
    }


    /**
     * Holds the layout only through a WeakReference, so a queued message does not keep it
     * reachable; once it is collected, messages are ignored.
     */
    public static class RoomHandler extends Handler {
        private WeakReference<RoomLayoutImp> roomRef;

        public RoomHandler(RoomLayoutImp roomLayoutImp) {
            roomRef = new WeakReference<>(roomLayoutImp);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RoomLayoutImp roomImp = roomRef.get();
            if (roomImp == null) {
                return;
            }
            // 110 moves the duration on by one second, 111 continues the countdown bar and 112
            // hides the network warning.
            if (msg.what == 110) {
                roomImp.updateDuration(msg.arg1 + 1);
            }
            if (msg.what == 111) {
                roomImp.setCountDownProgress(msg.arg1);
            }
            if (msg.what == 112) {
                roomImp.hideNetWarning();
            }
        }
    }

    /**
     * Each call shows the time and schedules the next one with the same value, which the handler
     * raises by one; 125 shows 2 and 5, then 126 follows a second later. A negative value returns
     * at once and ends the chain.
     */
    private void updateDuration(int seconds) {
        if (seconds < 0) {
            return;
        }
        long m = seconds / 60;
        long s = seconds - 60 * m;
        String display = getContext().getString(R.string.class_room_time_2, m, s);
        durationText.setText(display);
        Message msg = handler.obtainMessage();
        msg.what = 110;
        msg.arg1 = seconds;
        handler.sendMessageDelayed(msg, 1000);
    }

    /**
     * Built while the view is constructed, so it posts to that thread's looper.
     */
    public RoomHandler handler = new RoomHandler(this);

    Runnable initRunnable = new EnableButtonTask(this);

    CountDownTimer countDownTimer;
    ImageView gradeIcon;
    ProgressBar countDownBar;

    /**
     * Each step subtracts 50 and reposts itself 50ms later; starting from 3300 the bar shows 3250,
     * 3200 and so on, until a value at or below 150 is written and the bar is hidden, ending the
     * chain.
     */
    private void setCountDownProgress(int progress) {
        int result = progress - 50;
        if (result <= 150) {
            countDownBar.setProgress(result);
            countDownBar.setVisibility(View.GONE);
        } else {
            // Between 151 and 3000 the red drawable is set again on every step.
            if (result <= 150 * 20) {
                countDownBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.classroom_progress_drawable_red));
            }
            countDownBar.setProgress(result);
            Message msg = handler.obtainMessage(111);
            msg.arg1 = result;
            handler.sendMessageDelayed(msg, 50);
        }
    }

    @Override
    public void setTimerSeconds(int grades) {
        if (grades < 1 || grades > 3) {
            return;
        }
        if (grades == 1) {
            gradeIcon.setImageResource(R.drawable.classroom_icon_grade_excellent);
        }
        if (grades == 2) {
            gradeIcon.setImageResource(R.drawable.classroom_icon_grade_good);
        }
        if (grades == 3) {
            gradeIcon.setImageResource(R.drawable.classroom_icon_grade_nicetry);
        }
        // Both axes scale together from 0.9 to 1.2 over 1.5 seconds, and RoomShowAnimator receives
        // the set's events.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(gradeIcon, "scaleX", 0.9f, 1.2f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(gradeIcon, "scaleY", 0.9f, 1.2f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(1500);
        animatorSet.addListener(new RoomShowAnimator(this));
        animatorSet.playTogether(scaleX, scaleY);
        animatorSet.start();
    }

    /**
     * Teardown: drops every pending handler message, the surface cache and the countdown timer,
     * clears cookies and web caches, then destroys the web view. The field still points at the
     * destroyed view, so showToast, evaluateJs and handleStateResult must not run afterwards.
     */
    public void releaseWebView() {
        handler.removeCallbacksAndMessages(null);
        if (surfaceViews != null) {
            surfaceViews.clear();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (webView != null) {
            // Any exception is printed and swallowed; if a step throws, the steps after it,
            // including destroy, are skipped.
            try {
                CookieSyncManager.createInstance(getContext());
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                CookieSyncManager.getInstance().sync();
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                getContext().deleteDatabase("WebView.db");
                getContext().deleteDatabase("WebViewCache.db");
                webView.clearCache(true);
                webView.clearFormData();
                //清理缓存文件
                getContext().getCacheDir().delete();
                webView.setWebChromeClient(null);
                webView.setWebViewClient(null);
                webView.getSettings().setJavaScriptEnabled(false);
                webView.clearCache(true);
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides seat answers, marks the teacher camera not ready and stops the countdown bar.
     */
    public void resetClassViews() {
        clearSeats();
        resetTeacherVideo();
        hideCountDownViews();
    }

    @Override
    public void handleEvaluate(WSResultBean result) {
        if (result == null) {
            return;
        }
        if (result.getTeacher() != null) {
            teacherPrepared = result.getTeacher().isPrepared();
        }
        // Room type 101 works on a deep copy so slot 3 can be overwritten without touching the
        // result; a student whose clone fails is skipped, leaving the list one shorter before
        // padding.
        if (roomType == 101) {
            selfInStudents = false;
            if (result.getStudent() != null) {
                for (RoomUserBean student : result.getStudent()) {
                    if (student.userId == selfUserId) {
                        selfInStudents = true;
                    }
                }
            }
            studentList = new ArrayList<>();
            //clone一份学生列表
            if (result.getStudent() != null) {
                for (int i = 0; i < result.getStudent().size(); i++) {
                    RoomUserBean studentsBean = result.getStudent().get(i);
                    try {
                        studentList.add(studentsBean.clone());
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Pads to four entries with empty users; a result with two students leaves slots 2 and
            // 3 empty.
            if (studentList.size() < 4) {
                for (int i = studentList.size(); i < 4; i++) {
                    studentList.add(new RoomUserBean());
                }
            }
            // In an idle room without the local user, slot 3 becomes the local user, online, with
            // award count and portrait from getStudentN or the last stored self record; this
            // replaces whatever student already held slot 3.
            if (roomStatus == 4 && !selfInStudents) {
                studentList.get(3).userId = selfUserId;
                studentList.get(3).online = 1;
                if (result.getStudentN() != null) {
                    selfStudent = result.getStudentN();
                }
                if (selfStudent != null) {
                    studentList.get(3).awardCount = selfStudent.awardCount;
                    studentList.get(3).portrait = selfStudent.portrait;
                }
            }
        } else if (result.getStudent() != null) {
            studentList = result.getStudent();
        }

        // All four tiles and seats are cleared first, so slots beyond a shorter list end up empty.
        for (int i = 0; i < 4; i++) {
            videoViews.get(i).setRoomUserWithState(null, roomStatus, roomType);
            seatViews.get(i).bindUser((RoomUserBean) null);
        }

        videoViews.get(4).setIsPrepare(teacherPrepared);


        //bind学生列表数据
        if (studentList != null) {
            for (int i = 0; i < studentList.size(); i++) {
                if (i < 4) {
                    RoomUserBean studentBean = studentList.get(i);
                    // A cached surface is attached only to a tile that has none; a tile already
                    // holding a surface keeps it.
                    if (videoViews.get(i).surfaceView == null && studentBean != null && surfaceViews.get(studentBean.userId) != null) {
                        videoViews.get(i).surfaceView = surfaceViews.get(studentBean.userId);
                        videoViews.get(i).surfaceView.setVisibility(VISIBLE);
                        videoViews.get(i).maskView.setVisibility(GONE);
                        videoViews.get(i).addSurfaceView(surfaceViews.get(studentBean.userId));
                        videoViews.get(i).isConnected = true;
                    }
                    seatViews.get(i).bindUser(studentBean);
                    videoViews.get(i).setRoomUserWithState(studentBean, roomStatus, roomType);
                }
            }
        }

        // Seat info is bound by index, and entries past the fourth are ignored.
        if (result.getSeatInfo() != null) {
            for (int i = 0; i < result.getSeatInfo().size(); i++) {
                if (i < 4) {
                    seatViews.get(i).bindSeat(result.getSeatInfo().get(i));
                    videoViews.get(i).setSeat(result.getSeatInfo().get(i));
                }
            }
        }

        if (result.getTeacher() != null) {
            teacherBean = result.getTeacher();
        }
        // The teacher surface is shown only while the last known teacher is online.
        if (teacherBean == null || teacherBean.online == 0) {
            if (videoViews.get(4).surfaceView != null) {
                videoViews.get(4).surfaceView.setVisibility(GONE);
            }
        } else {
            if (videoViews.get(4).surfaceView != null) {
                videoViews.get(4).surfaceView.setVisibility(VISIBLE);
            }
        }
        // handleWsResult clears this surface before calling in, so the teacher surface is attached
        // again from the cache here.
        if (videoViews.get(4).surfaceView == null) {
            if (teacherBean != null && surfaceViews.get(teacherBean.userId) != null) {
                videoViews.get(4).surfaceView = surfaceViews.get(teacherBean.userId);
                videoViews.get(4).surfaceView.setVisibility(VISIBLE);
                videoViews.get(4).maskView.setVisibility(GONE);
                videoViews.get(4).addSurfaceView(surfaceViews.get(teacherBean.userId));
                videoViews.get(4).isConnected = true;
            }
        }

        videoViews.get(4).setRoomUserWithState(teacherBean, roomStatus, roomType);

        if (teacherBean != null) {
            teacherNameText.setText(teacherBean.getNickName());
            if (teacherBean.isNewTch) {
                standbyIcon.setVisibility(View.VISIBLE);
            } else {
                standbyIcon.setVisibility(View.INVISIBLE);
            }
            // The listener reads the teacherBean field when clicked, so it reflects the teacher
            // from the latest result, not the one bound here.
            standbyIcon.setOnClickListener(view -> {
                if (teacherBean.isNewTch) {
                    ToastUtils.showToastById(R.string.class_room_standby);
                }
            }
            );
        }

        assistBean = result.getAssist();
        videoViews.get(5).setRoomUserWithState(assistBean, roomStatus, roomType);

        //如果助教下线了，并且状态显示在线，则隐藏助教流
        if (assistBean != null && assistBean.online == 0) {
            if (assistOnStage) {
                clearAssist();
            }
        }

        // Walks backwards so remove(i) does not shift entries still to be visited; for a stage of
        // A, B, C with B offline, C is kept, B removed and A kept. The removed flag stops the
        // teacher check from removing a second entry at the same index.
        if (stageData != null && stageData.stage != null && stageData.stage.size() > 0) {
            //移除已下线用户的舞台信息
            for (int i = stageData.stage.size() - 1; i >= 0; i--) {
                boolean removed = false;
                for (RoomUserBean roomUserBean : studentList
                ) {
                    if (roomUserBean.online == 0 && stageData.stage.get(i).userId == roomUserBean.userId) {
                        stageData.stage.remove(i);
                        removed = true;
                        break;
                    }
                }
                if (!removed && teacherBean != null && teacherBean.online == 0 && stageData.stage.get(i).userId == teacherBean.userId) {
                    stageData.stage.remove(i);
                }
            }
            showStageData(stageData);
        }


    }

    @Override
    public void showAwards(List<AwardBean> awardBeans) {
        for (AwardBean bean : awardBeans) {
            if (bean.userId == selfUserId) {
                if (selfStudent != null && selfStudent.userId == selfUserId) {
                    selfStudent.awardCount = bean.totalCount;
                }
            }
            for (int i = 0; i < studentList.size(); i++) {
                if (studentList.get(i).userId == bean.userId) {
                    if (i < 4) {
                        seatViews.get(i).showAward(bean);
                    }
                }
            }
        }
    }

    /**
     * Hides the answer shown on every seat.
     */
    public synchronized void clearSeats() {
        for (int i = 0; i < seatViews.size(); i++) {
            seatViews.get(i).hideAnswer();
        }
    }

    @Override
    public void showStageData(WSResultBean.StageDataBean stageData) {
        this.stageData = stageData;
        updateStage(stageData);
    }

    /**
     * 根据舞台数据移动视频窗口上下台
     */
    private void updateStage(StageDataBean stageData) {
        //判断是否为空口，空口则清除学生舞台信息
        if (stageData == null || stageData.stage == null || stageData.stage.isEmpty()) {
            Logger.log("----> doStageAction \u5168\u90e8\u4e0b\u53f0");
            // With no stage entries, only the student and teacher tiles that are on stage are
            // animated back over 350ms from their current geometry, unlocked and given the large
            // layout; the assistant tile is never moved here.
            for (int i = 0; i < 5; i++) {
                RoomVideoView videoView = videoViews.get(i);
                if (videoView.isLocked) {
                    int startW = videoView.getWidth();
                    int startH = videoView.getHeight();
                    int startX = videoView.getLeft();
                    int startY = videoView.getTop();
                    ValueAnimator va = ValueAnimator.ofFloat(0, 1);
                    va.setDuration(350);
                    va.addUpdateListener(new VideoResizeListener(this, videoView, startW, startH, startX, startY));
                    va.start();
                    videoView.isLocked = false;
                    videoView.showLargeLayout();
                }
            }
            return;
        }
        //获取座位信息

        for (int i = 0; i < 5; i++) {
            RoomVideoView videoView = videoViews.get(i);
            // Positions are recomputed on every pass; the first stage entry matching the tile's
            // lastUserId wins, and a stageIndex past the list falls back to the first position.
            List<StagePosition> positions = calcStagePositions(stageData);

            StagePosition stagePosition = null;
            boolean contains = false;
            for (int j = 0; j < stageData.stage.size(); j++) {
                StageBean bean = stageData.stage.get(j);
                if (bean.userId == videoView.lastUserId) {
                    if (bean.stageIndex < positions.size()) {
                        stagePosition = positions.get(bean.stageIndex);
                    } else {
                        stagePosition = positions.get(0);
                    }
                    contains = true;
                    break;
                }
            }

            //判断数据是否被改变
            boolean changed = false;
            // A tile on stage keeps its target in scale (width), offsetX (height), offsetY (left)
            // and alpha (top); changed is true when the new target differs, and stays false for a
            // tile whose user is not on stage.
            if (stagePosition != null) {
                changed = !(videoView.scale == stagePosition.width
                        && videoView.offsetX == stagePosition.height
                        && videoView.offsetY == stagePosition.left
                        && videoView.alpha == stagePosition.top);
            }

            //判断是否需要下台
            if (videoView.isLocked && !contains) {
                Logger.log("----> doStageAction \u4e0b\u53f0 " + videoView.lastUserId);
                //下台
                int startW = videoView.getWidth();
                int startH = videoView.getHeight();
                int startX = videoView.getLeft();
                int startY = videoView.getTop();
                // Interpolates from the current geometry to the resting one while restoring the
                // resting padding in step; at value 0.5 a 400-pixel-wide tile resting at 200 is
                // 300 wide. From value 0.9 on, updateMeVisibility runs on each frame.
                ValueAnimator va = ValueAnimator.ofFloat(0, 1);
                va.setDuration(350);
                va.addUpdateListener(animation -> {
                    Float value = (Float) animation.getAnimatedValue();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                    params.width = (int) (startW + (videoView.width - startW) * value);
                    params.height = (int) (startH + (videoView.height - startH) * value);
                    params.leftMargin = (int) (startX + (videoView.pageIndex - startX) * value);
                    params.topMargin = (int) (startY + (videoView.seatIndex - startY) * value);
                    videoView.setLayoutParams(params);
                    if (videoView.isTeacher) {
                        videoView.surfaceContainer.setPadding(0, 0, 0, (int) (AppUtils.dpToPx(10) * value));
                    } else if (TabletUtil.isTablet()) {
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        layoutParams.setMargins(AppUtils.dpToPx(4), AppUtils.dpToPx(4), AppUtils.dpToPx(4), AppUtils.dpToPx(4));
                        videoView.layout.setLayoutParams(layoutParams);
                        videoView.surfaceContainer.setPadding(0, (int) (AppUtils.dpToPx(30) * value), 0, 0);
                    } else {
                        videoView.surfaceContainer.setPadding(AppUtils.dpToPx(5), AppUtils.dpToPx(5), (int) (AppUtils.dpToPx(52) * value), AppUtils.dpToPx(5));
                    }
                    if (value >= 0.9f) {
                        videoView.updateMeVisibility();
                    }
                });
                va.start();
                // The flags flip at once rather than when the animation ends, so the next
                // updateStage call already treats the tile as off stage.
                videoView.isLocked = false;
                videoView.showLargeLayout();
            } else if (!videoView.isLocked || changed) {
                if (contains && stagePosition != null) {
                    Logger.log("----> doStageAction \u4e0a\u53f0 " + videoView.lastUserId);
                    // The target is stored before animating because the listener reads these
                    // fields on every frame.
                    videoView.scale = stagePosition.width;
                    videoView.offsetX = stagePosition.height;
                    videoView.offsetY = stagePosition.left;
                    videoView.alpha = stagePosition.top;
                    ValueAnimator va = ValueAnimator.ofFloat(0, 1);
                    va.setDuration(350);
                    // Each frame starts from the resting geometry, so a tile already on stage
                    // whose target changed restarts from its resting size and place rather than
                    // its current one.
                    va.addUpdateListener(animation -> {
                        Float value = (Float) animation.getAnimatedValue();
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                        int startW = videoView.width;
                        params.width = (int) (startW + (videoView.scale - startW) * value);
                        int startH = videoView.height;
                        params.height = (int) (startH + (videoView.offsetX - startH) * value);
                        int startX = videoView.pageIndex;
                        params.leftMargin = (int) (startX + (videoView.offsetY - startX) * value);
                        int startY = videoView.seatIndex;
                        params.topMargin = (int) (startY + (videoView.alpha - startY) * value);
                        videoView.setLayoutParams(params);
                        // Padding shrinks to zero as value reaches 1, the reverse of what leaving
                        // the stage restores.
                        if (videoView.isTeacher) {
                            videoView.surfaceContainer.setPadding(0, 0, 0, (int) (AppUtils.dpToPx(10) * (1 - value)));
                        } else if (TabletUtil.isTablet()) {
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                            layoutParams.setMargins(0, 0, 0, 0);
                            videoView.layout.setLayoutParams(layoutParams);
                            videoView.surfaceContainer.setPadding(0, (int) (AppUtils.dpToPx(30) * (1 - value)), 0, 0);
                        } else {
                            videoView.surfaceContainer.setPadding(0, 0, (int) (AppUtils.dpToPx(52) * (1 - value)), 0);
                        }
                    });
                    va.start();
                    // The tile is locked, switched to the small layout and has its me view hidden
                    // right away.
                    videoView.showSmallLayout();
                    videoView.isLocked = true;
                    videoView.hideMeView();
                }
            }

        }

    }

    /**
     * Turns stage data into pixel rectangles over the board, one per stage slot, in the order
     * stageIndex refers to.
     */
    private List<StagePosition> calcStagePositions(StageDataBean stageDataBean) {
        List<StagePosition> stagePositions = new ArrayList<>();
        // These are float divisions and are only used when the data carries explicit positions.
        float scaleW = (float) (videoWidth * 1f / stageDataBean.width);
        float scaleH = (float) (videoHeight * 1f / stageDataBean.height);
        // Without positions, presets for 1 to 4 slots are laid out as fractions of a 455 by 256
        // reference board; any other total yields an empty list.
        if (stageDataBean.position == null || stageDataBean.position.isEmpty()) {
            switch (stageDataBean.total) {
                // With a 949 by 534 board, the single slot is 379 wide and 283 high, at left 283
                // and top 125 before the margin is added.
                case 1:
                    int stageH = (int) (videoHeight * 136f / 256f);
                    int stageW = (int) (videoWidth * 182f / 455f);
                    StagePosition stagePosition = new StagePosition();
                    stagePosition.height = stageH;
                    stagePosition.width = stageW;
                    stagePosition.left = (int) (videoWidth * 136f / 455f) + videoMargin;
                    stagePosition.top = (int) (videoHeight * 60f / 256f) + videoMargin;
                    stagePositions.add(stagePosition);
                    break;
                case 2:
                    int stageH1 = (int) (videoHeight * 122f / 256f);
                    int stageW1 = (int) (videoWidth * 163f / 455f);
                    StagePosition stagePosition1 = new StagePosition();
                    stagePosition1.height = stageH1;
                    stagePosition1.width = stageW1;
                    stagePosition1.left = (int) (videoWidth * 55f / 455f) + videoMargin;
                    stagePosition1.top = (int) (videoHeight * 67f / 256f) + videoMargin;
                    StagePosition stagePosition2 = new StagePosition();
                    stagePosition2.height = stageH1;
                    stagePosition2.width = stageW1;
                    stagePosition2.left = (int) (videoWidth * 237f / 455f) + videoMargin;
                    stagePosition2.top = (int) (videoHeight * 67f / 256f) + videoMargin;
                    stagePositions.add(stagePosition1);
                    stagePositions.add(stagePosition2);
                    break;
                case 3:
                    int stageH2 = (int) (videoHeight * 96f / 256f);
                    int stageW2 = (int) (videoWidth * 128f / 455f);
                    StagePosition stagePosition3 = new StagePosition();
                    stagePosition3.height = stageH2;
                    stagePosition3.width = stageW2;
                    stagePosition3.left = (int) (videoWidth * 164f / 455f) + videoMargin;
                    stagePosition3.top = (int) (videoHeight * 23f / 256f) + videoMargin;
                    StagePosition stagePosition4 = new StagePosition();
                    stagePosition4.height = stageH2;
                    stagePosition4.width = stageW2;
                    stagePosition4.left = (int) (videoWidth * 90f / 455f) + videoMargin;
                    stagePosition4.top = (int) (videoHeight * 138f / 256f) + videoMargin;
                    StagePosition stagePosition5 = new StagePosition();
                    stagePosition5.height = stageH2;
                    stagePosition5.width = stageW2;
                    stagePosition5.left = (int) (videoWidth * 244f / 455f) + videoMargin;
                    stagePosition5.top = (int) (videoHeight * 138f / 256f) + videoMargin;
                    stagePositions.add(stagePosition3);
                    stagePositions.add(stagePosition4);
                    stagePositions.add(stagePosition5);
                    break;
                case 4:
                    int stageH3 = (int) (videoHeight * 96f / 256f);
                    int stageW3 = (int) (videoWidth * 128f / 455f);
                    StagePosition stagePosition6 = new StagePosition();
                    stagePosition6.height = stageH3;
                    stagePosition6.width = stageW3;
                    stagePosition6.left = (int) (videoWidth * 90f / 455f) + videoMargin;
                    stagePosition6.top = (int) (videoHeight * 23f / 256f) + videoMargin;
                    StagePosition stagePosition7 = new StagePosition();
                    stagePosition7.height = stageH3;
                    stagePosition7.width = stageW3;
                    stagePosition7.left = (int) (videoWidth * 237f / 455f) + videoMargin;
                    stagePosition7.top = (int) (videoHeight * 23f / 256f) + videoMargin;
                    StagePosition stagePosition8 = new StagePosition();
                    stagePosition8.height = stageH3;
                    stagePosition8.width = stageW3;
                    stagePosition8.left = (int) (videoWidth * 90f / 455f) + videoMargin;
                    stagePosition8.top = (int) (videoHeight * 138f / 256f) + videoMargin;
                    StagePosition stagePosition9 = new StagePosition();
                    stagePosition9.height = stageH3;
                    stagePosition9.width = stageW3;
                    stagePosition9.left = (int) (videoWidth * 237f / 455f) + videoMargin;
                    stagePosition9.top = (int) (videoHeight * 138f / 256f) + videoMargin;
                    stagePositions.add(stagePosition6);
                    stagePositions.add(stagePosition7);
                    stagePositions.add(stagePosition8);
                    stagePositions.add(stagePosition9);
                    break;
            }
        } else {
            // Server positions are scaled from the stage size to the board; with a stage width of
            // 455 and a board of 910, scaleW is 2, so a left of 100 becomes 200 plus the margin
            // and a width of 50 becomes 100 plus 1dp.
            for (StagePosition sp : stageDataBean.position) {
                StagePosition position = new StagePosition();
                position.height = sp.height * scaleH + AppUtils.dpToPx(2);
                position.width = sp.width * scaleW + AppUtils.dpToPx(1);
                position.top = sp.top * scaleH + videoMargin;
                position.left = sp.left * scaleW + videoMargin;
                stagePositions.add(position);
            }
        }
        return stagePositions;
    }


    /**
     * Null on tablets, where no warning view is bound.
     */
    private void hideNetWarning() {
        if (networkWarningText != null) {
            networkWarningText.setVisibility(INVISIBLE);
        }
    }


    @Override
    public void setStudentState(final int globalQuality) {
        netLevel = globalQuality;
        if (networkIcon != null) {
            post(() -> {
                if (globalQuality == 3) {
                    networkIcon.setImageResource(R.drawable.classroom_net_icon_1);
                    networkWarningText.setText(R.string.class_room_detect_bad);
                } else if (globalQuality == 2) {
                    networkIcon.setImageResource(R.drawable.classroom_net_icon_3);
                    networkWarningText.setText(R.string.class_room_detect_normal);
                } else if (globalQuality == 1) {
                    networkIcon.setImageResource(R.drawable.classroom_net_icon_4);
                    networkWarningText.setText(R.string.class_room_detect_good);
                }
                handler.sendEmptyMessageDelayed(112, 3000);
            });
        }
    }

    @Override
    public void setRecordingState(int quality) {
        if (networkIcon != null) {
            post(() -> {
                if (quality == 3) {
                    networkIcon.setImageResource(R.drawable.classroom_net_icon_1);
                } else if (quality == 2) {
                    networkIcon.setImageResource(R.drawable.classroom_net_icon_3);
                } else if (quality == 1) {
                    networkIcon.setImageResource(R.drawable.classroom_net_icon_4);
                }
            });
        }
    }

    /**
     * Ends the loading overlay and reveals the web view.
     */
    public void showWebView() {
        hideLoading2();
        getWebView().setVisibility(VISIBLE);
    }

    public void showWebLoading() {
        loadingText.setText(R.string.class_room_web_loading);
        showLoading2();
    }

    /**
     * Values of 100 or more end the loading overlay and reveal the web view; smaller values only
     * move the bar.
     */
    public void setLoadingProgress(int progress) {
        if (loadingSeekBar != null) {
            loadingSeekBar.setProgress(progress);
        }
        if (progress >= 100) {
            hideLoading2();
            getWebView().setVisibility(VISIBLE);
        }
    }

    @Override
    public void setStreamState(int globalQuality) {
        boolean available = globalQuality == 0;
        if (videoViews != null && videoViews.get(4) != null) {
            videoViews.get(4).setCameraReady(available);
        }
    }

    @Override
    public void setNetworkQuality(int globalQuality) {
        for (int i = 0; i < 4; i++) {
            if (videoViews.get(i).roomUser != null) {
                videoViews.get(i).showHandUp(globalQuality);
            }
        }
    }

    /**
     * Requires initParams to have run, since showLoading2 starts loadingAnim.
     */
    public void showLoadingText(int resid, int progress) {
        loadingText.setText(resid);
        showLoading2();
        loadingSeekBar.setProgress(progress);
    }

    @Override
    public void setVolume2(int volume) {
        if (loadingSeekBar != null) {
            loadingSeekBar.setProgress(volume);
        }
    }

    @Override
    public void drawLine(DrawLineBean data) {
        blackBoard.drawLine(data);
    }

    @Override
    public void drawText(DrawTextBean data) {
        blackBoard.drawText(data);
    }

    /**
     * Marks the teacher tile's camera as not ready.
     */
    private void resetTeacherVideo() {
        if (videoViews != null && videoViews.get(4) != null) {
            videoViews.get(4).setCameraReady(false);
        }
    }

    @Override
    public void handleRoomState(WSResultBean result) {
        if (roomStatus == 2 || roomStatus == 3) {
            for (int i = 0; i < seatViews.size(); i++) {
                if (seatViews.get(i).userId == result.getUserId()) {
                    seatViews.get(i).showAnswer(result.getSelect());
                }
            }
        }
    }

    @Override
    public void updateDisplayControls(List<ControlBean> controls) {
        for (RoomVideoView videoView : videoViews) {
            for (ControlBean bean : controls) {
                if (videoView.lastUserId == bean.userId) {
                    if (videoView.roomUser != null) {
                        videoView.roomUser.h5Enabled = bean.enabled;
                    }
                    videoView.updateAuthBg(bean.enabled);
                }
            }
        }
    }

    @Override
    public void updateUserItem(int err, SoundPlayer actionSound) {
        if (errorTipLayout != null && errorTipLayout.getVisibility() == View.GONE) {
            errorTipLayout.setVisibility(View.VISIBLE);
            if (err == 0) {
                errorTipText.setText(R.string.class_room_error_tip_1);
                actionSound.play(9);
            } else if (err == 1) {
                errorTipText.setText(R.string.class_room_error_tip_2);
                actionSound.play(10);
            } else if (err == 2) {
                errorTipText.setText(R.string.class_room_error_tip_3);
                actionSound.play(11);
            }
            errorTipLayout.postDelayed(() -> errorTipLayout.setVisibility(View.GONE), 5000L);
        }
    }

    @Override
    public void addUserItem(SoundPlayer actionSound) {
        recordIcon.setVisibility(VISIBLE);
        recordIcon.setImageResource(R.drawable.anim_answer01);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(recordIcon, "translationY", AppUtils.dpToPx(172), 0);
        objectAnimator.setDuration(500);
        objectAnimator.start();
        objectAnimator.addListener(new StartAnswerAnimatorListener(this, actionSound));
    }

    @Override
    public void showNotice(String notice) {

    }

    @Override
    public void showVolumeLevels(IRtcEngineEventHandler.AudioVolumeInfo[] speakers) {
        for (RoomVideoView videoView : videoViews) {
            for (IRtcEngineEventHandler.AudioVolumeInfo volume : speakers) {
                if (volume.uid == 0) {
                    volume.uid = AppPrefs.getInstance().getUserId();
                }
                if (videoView.lastUserId == volume.uid) {
                    if (volume.volume < 25) {
                        videoView.setVolume(25);
                    } else {
                        videoView.setVolume(volume.volume);
                    }
                }
            }
        }
    }

    @Override
    public void updateUserState(SoundPlayer actionSound, int state) {
        if (recordAnim != null) {
            recordAnim.stop();
        }
        recordIcon.setVisibility(VISIBLE);
        recordIcon.setImageResource(R.drawable.anim_record01);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(recordIcon, "translationY", AppUtils.dpToPx(172), 0);
        objectAnimator.setDuration(500);
        objectAnimator.start();
        objectAnimator.addListener(new RecordAnimEndListener(this, actionSound, state));
    }

    @Override
    public void showEvaluate(H5EvaluateBean bean) {
        if (recordAnim != null) {
            recordAnim.stop();
        }
        recordIcon.setVisibility(VISIBLE);
        recordIcon.setImageResource(R.drawable.anim_mic01);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(recordIcon, "translationY", AppUtils.dpToPx(172), 0);
        objectAnimator.setDuration(500);
        objectAnimator.start();
        objectAnimator.addListener(new MicRecordAnimListener(this));
    }

    @Override
    public void showRoleStatus(int status) {
    }

    @Override
    public void showLoadingProgress(int uid) {
        Logger.log("----> onUserOffline " + uid);
        surfaceViews.remove(uid);
        for (RoomVideoView videoView : videoViews) {
            if (videoView.lastUserId == uid) {
                videoView.maskView.setVisibility(VISIBLE);
                videoView.isConnected = false;
                if (videoView.surfaceView != null) {
                    videoView.surfaceView.setVisibility(GONE);
                }
                videoView.refreshRoomUser();
                Logger.log("----> removeSurfaceView teacher " + videoViews.get(4).surfaceView);
            }
        }
    }

    /**
     * A negative delay writes 00:00 but the timer is still started with it; any earlier timer is
     * cancelled first so only one ticks, once per second.
     */
    private void startCountDown(long delay) {
        if (delay < 0) {
            timeText.setText("00:00");
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new LayoutCountdownTimer(this, delay, 1000);
        countDownTimer.start();
    }

    @Override
    public void onRoomEnd() {
        blackBoard.clear();
    }

    @Override
    public void onStateChanged(int stageState, boolean enableButton) {
        if (getContext() != null && getContext() instanceof ClassRoomActivity) {
            ((ClassRoomActivity) getContext()).setStageState(stageState, enableButton);
        }
    }

    @Override
    public void evaluateJs(String js, ValueCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(js, callback);
        } else {
            webView.loadUrl(js);
        }
    }

    /**
     * Status and type are stored before handleEvaluate because it reads both.
     */
    public void bindRoomState(WSResultBean bean, int roomStatus, int roomType) {
        this.roomStatus = roomStatus;
        this.roomType = roomType;
        classStarted = bean.isClassIsStarted();
        handleEvaluate(bean);

        // Tablets always show the hand area and show the icon only in class; phones show or hide
        // the whole area instead.
        if (TabletUtil.isTablet()) {
            handLayout.setVisibility(View.VISIBLE);
            if (isOnClassState()) {
                handIcon.setVisibility(View.VISIBLE);
            } else {
                handIcon.setVisibility(View.GONE);
            }
        } else {
            if (isOnClassState()) {
                handLayout.setVisibility(View.VISIBLE);
            } else {
                handLayout.setVisibility(View.GONE);
            }
        }
        if (isOnClassState()) {
            handIcon.setImageResource(R.drawable.classroom_onstage_icon_normal);
        }

        // Timestamps are in seconds, so a start of 600 and a current time of 480 give a 120000ms
        // countdown.
        startCountDown((bean.getStartTime() - bean.getCurrentTimestamp()) * 1000L);
        // Once started, the timer just created is cancelled again; removing 110 before
        // updateDuration stops a second duration chain from ticking alongside the first.
        if (classStarted) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            if (roomStatus == 2 || roomStatus == 3) {
                durationText.setVisibility(VISIBLE);
                handler.removeMessages(110);
                updateDuration((int) (bean.getCurrentTimestamp() - bean.getClassStartTime()));
            }
            dateText.setVisibility(View.GONE);
            maskView.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
        } else {
            // The start time is formatted in the device locale and shown over the mask together
            // with the time text.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            Date startDate = new Date();
            startDate.setTime(bean.getStartTime() * 1000L);
            dateText.setText(getContext().getString(R.string.class_room_start_time, dateFormat.format(startDate)));
            dateText.setVisibility(VISIBLE);
            maskView.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void handleWsMessage(String type, WSResultBean ws) {
        onClassStarted(ws);
        clearAssist();
    }

    @Override
    public void handleStateResult(String jsStr, WSResultBean result) {
        if (jsStr != null) {
            webView.loadUrl(LineReplacer.replaceLine(jsStr));
        }
        onClassStarted(result);
    }

    /**
     * Hides the pre-class views and resets seats, teacher camera and countdown bar; the duration
     * starts only for statuses 2 and 3 with a start time above zero, and removing 110 keeps a
     * single ticker.
     */
    private void onClassStarted(WSResultBean result) {
        classStarted = true;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        dateText.setVisibility(View.GONE);
        maskView.setVisibility(View.GONE);
        timeText.setVisibility(View.GONE);
        resetTeacherVideo();
        clearSeats();
        hideCountDownViews();
        if (roomStatus == 2 || roomStatus == 3) {
            if (result.getClassStartTime() > 0) {
                durationText.setVisibility(VISIBLE);
                handler.removeMessages(110);
                updateDuration((int) (result.getCurrentTimestamp() - result.getClassStartTime()));
            }

        }


    }

    @Override
    public void handleWsResult(WSResultBean wsResultBean) {
        if (videoViews.get(4) != null && videoViews.get(4).surfaceView != null) {
            if (videoViews.get(4).surfaceView.getParent() != null) {
                ((ViewGroup) videoViews.get(4).surfaceView.getParent()).removeView(videoViews.get(4).surfaceView);
            }
            videoViews.get(4).surfaceView = null;
        }
        handleEvaluate(wsResultBean);
    }

    @Override
    public void addVideoView(int uid, SurfaceView surfaceView) {
        if (surfaceView == null) {
            return;
        }
        surfaceViews.put(uid, surfaceView);
        Logger.log("----> onUserJoined " + uid + "; SurfaceView " + surfaceView);
        // Teacher and assistant surfaces are raised above the window; the check uses the last
        // known teacher and assistant, so a surface arriving before any result that names them is
        // not raised.
        if (teacherBean != null && uid == teacherBean.userId) {
            surfaceView.setZOrderOnTop(true);
            surfaceView.setZOrderMediaOverlay(true);
        }
        if (assistBean != null && uid == assistBean.userId) {
            surfaceView.setZOrderOnTop(true);
            surfaceView.setZOrderMediaOverlay(true);
        }
        // A view can have only one parent, and adding it to a second one throws
        // IllegalStateException, so it is detached first.
        if (surfaceView.getParent() != null) {
            ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
        }
        // Mirrors handleEvaluate, which places the local user in the fourth slot in idle rooms.
        if (isIdleState() && uid == selfUserId && !selfInStudents) {
            videoViews.get(3).surfaceView = surfaceView;
            videoViews.get(3).surfaceView.setVisibility(VISIBLE);
            videoViews.get(3).maskView.setVisibility(GONE);
            videoViews.get(3).addSurfaceView(surfaceView);
            videoViews.get(3).refreshRoomUser();
        } else {
            // Goes to the first tile whose lastUserId matches; with no match the surface stays
            // only in the cache until a later handleEvaluate attaches it.
            for (RoomVideoView videoView : videoViews) {
                if (videoView.lastUserId == uid) {
                    videoView.surfaceView = surfaceView;
                    videoView.surfaceView.setVisibility(VISIBLE);
                    videoView.maskView.setVisibility(GONE);
                    videoView.addSurfaceView(surfaceView);
                    videoView.isConnected = true;
                    videoView.refreshRoomUser();
                    break;
                }
            }
        }


    }

    /**
     * 显示助教上下台
     */
    @Override
    public void handleControlResult(WSResultBean result) {
        // A null result is ignored.
        if (result == null) {
            return;
        }
        int assistStage = result.getIsOnStage();
        String assistName = result.getAssistName();
        onAssistStage(assistStage, assistName);
    }

    /**
     * 助教上下台
     */
    private void onAssistStage(int assistStage, String assistName) {
        Logger.log("----> RoomLayout onAssistStage " + assistStage + " " + assistName);
        // 1 shows the assistant tile with its name; any other value hides it and restores its
        // large layout.
        if (assistStage == 1) {
            assistOnStage = true;
            if (videoViews.get(5).surfaceView != null) {
                videoViews.get(5).surfaceView.setVisibility(VISIBLE);
            }
            videoViews.get(5).setVisibility(VISIBLE);
            videoViews.get(5).setDisplayName(assistName);
        } else {
            assistOnStage = false;
            if (videoViews.get(5).surfaceView != null) {
                videoViews.get(5).surfaceView.setVisibility(GONE);
            }
            videoViews.get(5).setVisibility(GONE);
            videoViews.get(5).showLargeLayout();
        }
        setOnStage(assistStage == 1);
    }

    /**
     * 设置上下台状态，显示相应的按钮
     *
     * @param isOnStage 是否在台上
     */
    public void setOnStage(boolean isOnStage) {
        // The icon swaps only in the state isOnClassState tests; elsewhere just the flag changes.
        assistOnStage = isOnStage;

        if (isOnClassState()) {
            if (assistOnStage) {
                handIcon.setImageResource(R.drawable.classroom_offstage_icon_normal);
            } else {
                handIcon.setImageResource(R.drawable.classroom_onstage_icon_normal);
            }
        }
    }

    /**
     * 显示房间被禁用了音视频状态
     */
    @Override
    public void updateControls(List<ControlBean> controls) {
        // Matches every tile by lastUserId and applies the microphone flag, updating the tile even
        // when it has no user object.
        for (RoomVideoView videoView : videoViews) {
            for (ControlBean bean : controls) {
                if (videoView.lastUserId == bean.userId) {
                    if (videoView.roomUser != null) {
                        videoView.roomUser.micphoneEnabled = bean.enabled;
                    }
                    videoView.updateMicVolume(bean.enabled);
                }
            }
        }
    }

    @Override
    public void updateControlList(List<ControlBean> controlBeans) {
        // Skips the tile showing the stored local user id, so only other users' camera flags
        // change.
        for (RoomVideoView videoView : videoViews) {
            for (ControlBean bean : controlBeans) {
                if (videoView.lastUserId != AppPrefs.getInstance().getUserId()) {
                    if (videoView.lastUserId == bean.userId) {
                        if (videoView.roomUser != null) {
                            videoView.roomUser.cameraEnabled = bean.enabled;
                        }
                        videoView.refreshRoomUser();
                    }
                }
            }
        }
    }

    /**
     * Same as an off-stage control result with no name.
     */
    public void clearAssist() {
        onAssistStage(0, null);
    }
}
