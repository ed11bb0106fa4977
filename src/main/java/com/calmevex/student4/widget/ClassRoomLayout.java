/*
 * Drives the classroom overlay: a draggable teacher video window, four student video and portrait
 * cells, a hand-raise button and an expand switch, a pre-class countdown with start date, and
 * first-run guide overlays. Five VideoSlot frames (indices 0–3 for students, 4 for the teacher)
 * carry the video surfaces, and layoutStage and detachStageViews move them between their home
 * containers and stage positions in this layout. updateRoomInfo and updateUsers bind users to
 * slots by list index, while attachSurfaceView and removeSurfaceView match surfaces by user id, so
 * users must be bound before their surfaces arrive. toggleExpand animates between a collapsed,
 * draggable state and an expanded state, and refreshControls recomputes mask, guide and time
 * visibility after each change.
 */
package com.calmevex.student4.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.log.Logger;
import com.calmevex.library.util.DensityUtil;
import com.calmevex.library.util.ScreenUtil;
import com.calmevex.student4.R;
import com.calmevex.student4.manager.UserManager;
import com.calmevex.student4.entity.StagePosition;
import com.calmevex.student4.entity.WSResultBean;
import com.calmevex.student4.ui.classroom.ClassRoomActivity;

import io.agora.rtc.IRtcEngineEventHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A FrameLayout that owns the whole classroom overlay; the XML must supply every id looked up in
 * bindViews, because the slots are wired into those views as soon as inflation finishes.
 */
public class ClassRoomLayout extends FrameLayout {
    /**
     * Moves dragView (the teacher window) in the collapsed state; touches reach it only while
     * dragEnabled is true.
     */
    private ViewDragHelper dragHelper;

    // 视频视图集合
    private List<StudentVideoView> studentVideoViews = new ArrayList<>();
    private List<StudentPortraitView> studentPortraitViews = new ArrayList<>();
    /**
     * Indices 0–3 mirror studentVideoViews and studentPortraitViews one to one; index 4 is always
     * the teacher slot, which lives in dragView.
     */
    private List<VideoSlot> slots = new ArrayList<>();

    /**
     * Keeps the last non-null student list, so a room update without students leaves the previous
     * bindings' source in place.
     */
    private List<WSResultBean.RoomUserBean> students = new ArrayList<>();
    /**
     * Holds the teacher, or the assistant when no teacher is sent; it is kept from earlier updates
     * when both are absent.
     */
    private WSResultBean.RoomUserBean teacher;

    private View maskView;
    private ImageView guideToVideoView;
    private ImageView guideDragView;
    private FrameLayout videoGuideLayout;
    private TextView timeText;
    private TextView dateText;

    private LinearLayout videoLayer;    // view container
    private FrameLayout teacherLayout;  // teacher view container
    private LinearLayout studentLayout; // student portrait container
    private RelativeLayout dragView;   // 拖动的视图
    private TextView teacherNameText;
    private ImageView handView;     // 举手
    private ImageView switchView;   // 切换

    private CountDownTimer countDownTimer;

    /**
     * Together with isOverridden this decides isHandHidden: the hand button and guides are
     * suppressed only when restricted and not overridden.
     */
    private boolean isRestricted;
    private boolean isOverridden;

    private int parentWidth;    // 父布局宽度
    private int parentHeight;   // 父布局高度

    /**
     * Reference size for scaling server-supplied stage positions in layoutStage; set only through
     * updateLayoutState.
     */
    private int displayWidth;   // 展示宽度
    private int displayHeight;  // 展示高度

    /**
     * Resting position of dragView, captured after the first layout and after every drag release;
     * expand and collapse animate to and from it.
     */
    private int dragOriginLeft = 0; // 拖拽的origin left
    private int dragOriginTop = 0;  // 拖拽的origin top

    /**
     * Cleared while expanded so touches go to the normal view handling instead of the drag helper.
     */
    private boolean dragEnabled = true;   // 是否允许拖拽
    private boolean isAnimating = false;  // 是否正在做布局动画
    private boolean isExpanded = false;   // 是否在展开状态
    private boolean isClassStarted = false; // 是否上课了

    public ClassRoomLayout(@NonNull Context context) {
        super(context);
        this.initDragHelper();
    }

    public ClassRoomLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initDragHelper();
    }

    public ClassRoomLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initDragHelper();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.bindViews();
        this.initSlots();
    }

    /**
     * Stores the display size and restriction flags, then syncs the hand button and overlays; call
     * it before layoutStage so stage scaling uses the current size.
     */
    public void updateLayoutState(int displayWidth, int displayHeight, boolean isRestricted, boolean isOverridden) {
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
        this.isRestricted = isRestricted;
        this.isOverridden = isOverridden;

        // The hand button is hidden both when hand raising is restricted and while the expanded
        // view covers the screen.
        if (this.isHandHidden() || isExpanded) {
            this.handView.setVisibility(GONE);
        } else {
            this.handView.setVisibility(VISIBLE);
        }

        this.refreshControls();
    }

    /**
     * Looks up all child views and installs their click handlers; it runs from onFinishInflate
     * before initSlots, which needs dragView and the StudentVideoView list it fills.
     */
    private void bindViews() {
        // hand switch view
        handView = findViewById(R.id.ivHand);
        switchView = findViewById(R.id.ivSwitch);
        // Tapping the switch while the drag guide is on screen counts as finishing that guide, so
        // it is not shown again.
        switchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (guideDragView.getVisibility() == VISIBLE) {
                    UserManager.getInstance().setDragGuideShown(true);
                }
                toggleExpand();
            }
        });
        // Asks the hosting ClassRoomActivity to raise the hand, then locks the button for 3000 ms
        // through enableHandRunnable to stop repeated raises.
        handView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 举手事件
                if (getContext() != null && getContext() instanceof ClassRoomActivity) {
                    ((ClassRoomActivity) getContext()).raiseHand();
                }

                // The button re-enables itself after the delay; release removes this pending
                // callback.
                handView.setEnabled(false);
                postDelayed(enableHandRunnable, 3000);

                if (guideDragView.getVisibility() == VISIBLE) {
                    UserManager.getInstance().setDragGuideShown(true);
                }

                refreshControls();
            }
        });
        // guide view
        maskView = findViewById(R.id.vMask);
        guideToVideoView = findViewById(R.id.ivGuideToVideo);
        guideDragView = findViewById(R.id.ivGuideDrag);
        videoGuideLayout = findViewById(R.id.flVideoGuide);

        timeText = findViewById(R.id.tvTime);
        dateText = findViewById(R.id.tvDate);

        // A tap on the mask acknowledges the drag guide if it is visible, and refreshControls then
        // drops the guide images.
        maskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 遮罩点击事件

                if (guideDragView.getVisibility() == VISIBLE) {
                    UserManager.getInstance().setDragGuideShown(true);
                }

                refreshControls();
            }
        });

        // The video guide is one-shot: once tapped it is flagged as shown and detached from this
        // layout, and the switch button hidden by expand is brought back.
        videoGuideLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // video guide layer click
                UserManager.getInstance().setVideoGuideShown(true);
                refreshControls();
                removeView(videoGuideLayout);
                switchView.setVisibility(VISIBLE);
            }
        });

        // video layer
        dragView = findViewById(R.id.flDragView);
        teacherNameText = findViewById(R.id.tvTeacherName1);
        // One-shot listener: after the first layout it records where the XML placed dragView as
        // its drag origin, then hides the video layer, which expand shows again.
        dragView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so later layout passes do not overwrite the origin that drag
                // releases and animations maintain.
                dragView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                dragOriginLeft = dragView.getLeft();
                dragOriginTop = dragView.getTop();

                videoLayer.setVisibility(GONE);
            }
        });

        videoLayer = findViewById(R.id.llVideoLayer);
        teacherLayout = findViewById(R.id.flTeacher);
        StudentVideoView svvStu1 = findViewById(R.id.svvStu1);
        StudentVideoView svvStu2 = findViewById(R.id.svvStu2);
        StudentVideoView svvStu3 = findViewById(R.id.svvStu3);
        StudentVideoView svvStu4 = findViewById(R.id.svvStu4);
        studentVideoViews.add(svvStu1);
        studentVideoViews.add(svvStu2);
        studentVideoViews.add(svvStu3);
        studentVideoViews.add(svvStu4);

        // student layer
        studentLayout = findViewById(R.id.rlStudent);
        StudentPortraitView spvStu1 = findViewById(R.id.spvStu1);
        StudentPortraitView spvStu2 = findViewById(R.id.spvStu2);
        StudentPortraitView spvStu3 = findViewById(R.id.spvStu3);
        StudentPortraitView spvStu4 = findViewById(R.id.spvStu4);
        studentPortraitViews.add(spvStu1);
        studentPortraitViews.add(spvStu2);
        studentPortraitViews.add(spvStu3);
        studentPortraitViews.add(spvStu4);
    }

    /**
     * Resets every time, date and guide element to GONE, then turns on only what the current state
     * needs, so callers can invoke it after any flag change.
     */
    private void refreshControls() {
        timeText.setVisibility(GONE);
        dateText.setVisibility(GONE);
        videoGuideLayout.setVisibility(GONE);
        guideToVideoView.setVisibility(GONE);
        guideDragView.setVisibility(GONE);

        // Expanded: the video guide is shown until it has been seen, unless the hand is hidden;
        // afterwards the mask stays up only before class starts.
        if (isExpanded) {
            // show classroom展开状态下直接取消引导
            maskView.setVisibility(GONE);
            timeText.setVisibility(GONE);
            dateText.setVisibility(GONE);

            if (UserManager.getInstance().isVideoGuideShown() || isHandHidden()) {
                // if done guide
                if (isClassStarted) {
                    maskView.setVisibility(GONE);
                } else {
                    maskView.setVisibility(VISIBLE);
                }
            } else {
                // if not done guide
                maskView.setVisibility(GONE);
                videoGuideLayout.setVisibility(VISIBLE);
            }

        } else {
            // if done guide
            if (UserManager.getInstance().isDragGuideShown() || isHandHidden()) {
                if (isClassStarted) {
                    // hide all
                    maskView.setVisibility(GONE);
                    timeText.setVisibility(GONE);
                    dateText.setVisibility(GONE);
                } else {
                    // show time
                    maskView.setVisibility(VISIBLE);
                    timeText.setVisibility(VISIBLE);
                    dateText.setVisibility(VISIBLE);
                }
            } else {
                // if not done guide
                maskView.setVisibility(VISIBLE);
                guideToVideoView.setVisibility(VISIBLE);
                guideDragView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * True only for isRestricted=true with isOverridden=false; any other combination keeps the
     * hand button and guides available.
     */
    private boolean isHandHidden() {
        return isRestricted && !isOverridden;
    }

    /**
     * Builds the five slots and places them in their home containers: the teacher frame fills
     * dragView, and each student frame goes into its StudentVideoView.
     */
    private void initSlots() {
        VideoSlot part1 = new VideoSlot(getContext(), false);
        VideoSlot part2 = new VideoSlot(getContext(), false);
        VideoSlot part3 = new VideoSlot(getContext(), false);
        VideoSlot part4 = new VideoSlot(getContext(), false);
        VideoSlot teacher = new VideoSlot(getContext(), true);

        this.slots.add(part1);
        this.slots.add(part2);
        this.slots.add(part3);
        this.slots.add(part4);
        this.slots.add(teacher);

        // No slot starts on stage; detachStageViews and collapse read this flag to decide what to
        // move back or hide.
        for (VideoSlot slot : this.slots) {
            slot.isAttached = false;
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // The teacher slot is added without an index here; detachStageViews later restores it at
        // index 1 of dragView.
        dragView.addView(slots.get(4).root, params);

        for (int i = 0; i < 4; i++) {
            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            // The home styling for student frames is a 3dp inset, 24dp top padding and a hidden
            // name; detachStageViews reapplies the same values when a student leaves the stage.
            params2.setMargins(DensityUtil.dp2px(3), DensityUtil.dp2px(3), DensityUtil.dp2px(3), DensityUtil.dp2px(3));
            slots.get(i).layoutFrame.setLayoutParams(params2);
            slots.get(i).surfaceContainer.setPadding(0, DensityUtil.dp2px(24), 0, 0);

            // Inserted at child index 2 so the frame sits at a fixed depth among the
            // StudentVideoView's own children.
            studentVideoViews.get(i).addView(slots.get(i).root, 2, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            slots.get(i).nameText.setVisibility(INVISIBLE);
        }
    }

    /**
     * Sets up the drag of the teacher window; sensitivity 1.0 is the helper's default touch slop.
     */
    private void initDragHelper() {
        dragHelper = ViewDragHelper.create(this, 1.0F, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(@NonNull View child, int pointerId) {
                // Only dragView can be picked up; drags that start on any other child are ignored.
                return child == dragView;
            }

            @Override
            public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
                // Keeps the window fully inside the parent vertically: with parentHeight 800 and a
                // 300px-tall window, top 650 clamps to 500 and top -20 clamps to 0.
                if (top < 0) {
                    return 0;
                }

                if (dragView.getHeight() + top > parentHeight) {
                    return parentHeight - dragView.getHeight();
                }

                return top;
            }

            @Override
            public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
                if (left < 0) {
                    return 0;
                }

                if (dragView.getWidth() + left > parentWidth) {
                    return parentWidth - dragView.getWidth();
                }

                return left;
            }

            // Turns the helper's temporary offset into real margins with NO_GRAVITY, so the next
            // layout pass keeps the window where it was dropped.
            @Override
            public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
                // 直接在释放时更新间距
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) releasedChild.getLayoutParams();
                params.gravity = Gravity.NO_GRAVITY;

                // The drop point becomes the new origin, so a later collapse animates back here
                // rather than to the XML position.
                dragOriginLeft = releasedChild.getLeft();
                dragOriginTop = releasedChild.getTop();

                params.leftMargin = releasedChild.getLeft();
                params.topMargin = releasedChild.getTop();
                releasedChild.setLayoutParams(params);
            }

            // A non-zero range lets the helper intercept drags that begin on dragView even when
            // its children handle clicks.
            @Override
            public int getViewHorizontalDragRange(@NonNull View child) {
                return dragView == child ? child.getWidth() : 0;
            }

            @Override
            public int getViewVerticalDragRange(@NonNull View child) {
                return dragView == child ? child.getHeight() : 0;
            }
        });
    }

    /**
     * Applies a full room snapshot: class state, user bindings, button visibility, then the
     * countdown and start date. Timestamps are in seconds and become milliseconds by the ×1000.
     */
    public void updateRoomInfo(WSResultBean info) {
        this.isClassStarted = info.isClassIsStarted();
        this.updateUsers(info);

        if (this.isHandHidden()) {
            handView.setVisibility(GONE);
        } else if (isExpanded) {
            handView.setVisibility(GONE);
        } else {
            handView.setVisibility(VISIBLE);
        }

        switchView.setVisibility(VISIBLE);

        // For example, a start time 1,500 s after the current timestamp gives 1,500,000 ms to
        // count down.
        long countdownTime = (info.getStartTime() - info.getCurrentTimestamp()) * 1000L;
        startCountdown(countdownTime);
        // The countdown is created first and cancelled at once when class has already started, so
        // only the pre-class case keeps a running timer.
        if (isClassStarted) {
            // 已经上课了
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        } else {
            // 未上课
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            Date date = new Date();
            date.setTime(info.getStartTime() * 1000L);
            String dateStr = format.format(date);
            dateText.setText(getContext().getString(R.string.class_room_start_time, dateStr));
        }

        this.refreshControls();
    }

    /**
     * Replaces any running timer with one that ticks every second; a negative span first shows
     * 00:00.
     */
    private void startCountdown(long time) {
        if (time < 0) {
            timeText.setText("00:00");
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // onTick rewrites timeText each second using the hour format when at least an hour remains
        // and the minute format otherwise.
        countDownTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Splits whole seconds into h:m:s, e.g. 3,725,000 ms → 3725 s → hour 1, minute
                // 62−60=2, sec 3725−3600−120=5.
                long time = millisUntilFinished / 1000;
                long hour = time / 3600;
                long minute = time / 60 - hour * 60;
                long sec = time - hour * 60 * 60 - minute * 60;

                if (hour > 0) {
                    timeText.setText(getContext().getString(R.string.class_room_time_1, hour, minute, sec));
                } else {
                    timeText.setText(getContext().getString(R.string.class_room_time_2, minute, sec));
                }
            }

            @Override
            public void onFinish() {
                countDownTimer.cancel();
            }
        };
        countDownTimer.start();
    }

    /**
     * 更新上课状态
     */
    public void onClassStarted() {
        // Called when the start signal arrives, separate from a full room update; stopping the
        // timer here and refreshing controls removes the countdown mask.
        isClassStarted = true;

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        refreshControls();
    }

    /**
     * Rebinds all five slots and the four portrait and video cells from a snapshot; synchronized
     * so overlapping updates do not interleave the clear-then-bind sequence.
     */
    public synchronized void updateUsers(WSResultBean info) {
        if (info == null) {
            return;
        }

        // Every binding is cleared first, so cells beyond the current student count show the
        // default mask.
        for (VideoSlot slot : slots) {
            slot.bindUser(null);
        }

        for (StudentPortraitView view : studentPortraitViews) {
            view.bindUser((WSResultBean.RoomUserBean) null);
        }

        for (StudentVideoView view : studentVideoViews) {
            view.bindUser((WSResultBean.RoomUserBean) null);
        }

        // A null student list keeps the previous list, so those students are bound again.
        if (info.getStudent() != null) {
            students = info.getStudent();
        }

        // Students map to cells by position, and only the first four get a portrait, a video cell
        // and a slot; later entries are ignored.
        for (int i = 0; i < students.size(); i++) {
            if (i < 4) {
                studentPortraitViews.get(i).bindUser(students.get(i));
                studentVideoViews.get(i).bindUser(students.get(i));
                slots.get(i).bindUser(students.get(i));
            }
        }

        // The assistant fills the teacher slot only when no teacher is present; if both are null
        // the previous teacher stays.
        if (info.getTeacher() != null) {
            teacher = info.getTeacher();
        } else if (info.getAssist() != null) {
            teacher = info.getAssist();
        }

        // Dropping the surface reference of an offline teacher makes bindUser take its no-surface
        // path and show a mask.
        if (teacher != null && teacher.online == 0) {
            // 如果老师不在线，将老师的窗口释放
            slots.get(4).surfaceView = null;
        }

        slots.get(4).bindUser(teacher);

        if (teacher != null) {
            teacherNameText.setText(teacher.getNickName());
        }
    }

    /**
     * 绑定视频视图
     */
    public void attachSurfaceView(int uid, SurfaceView surfaceView) {
        // Hands an RTC surface to whichever slot is bound to uid; a surface for a uid with no
        // bound slot is detached from its old parent and left unplaced.
        if (surfaceView == null) {
            return;
        }

        // The teacher's surface is put on top in z-order so it draws above the student surfaces,
        // which the SurfaceView API otherwise layers by its own rules.
        if (teacher != null && teacher.userId == uid) {
            surfaceView.setZOrderOnTop(true);
            surfaceView.setZOrderMediaOverlay(true);
        }

        // A View can have only one parent, so the surface is detached before it is added to the
        // slot container.
        ViewGroup parent = (ViewGroup) surfaceView.getParent();

        if (parent != null) {
            parent.removeView(surfaceView);
        }

        // Index 0 puts the video beneath the slot's mask and indicators; the mask is hidden and
        // reset to the default image for the next time it shows.
        for (VideoSlot slot : slots) {
            if (slot.userId == uid) {
                slot.surfaceView = surfaceView;
                slot.surfaceView.setVisibility(VISIBLE);
                slot.maskView.setVisibility(GONE);
                slot.maskView.setImageResource(R.drawable.classroom_bg_student_default);
                slot.surfaceContainer.addView(surfaceView, 0);
            }
        }
    }

    /**
     * 移除视频视图
     */
    public void removeSurfaceView(int uid) {
        // Drops the video of uid from its slot and shows a placeholder instead; the slot keeps its
        // user binding.
        Logger.log("----> removeSurfaceView " + uid, new Object[0]);
        for (VideoSlot slot : slots) {
            if (slot.userId == uid) {
                slot.maskView.setVisibility(VISIBLE);
                // An online user shows the connecting image while the stream is missing, and
                // anyone else the offline image.
                if (slot.user != null && slot.user.online == 1) {
                    // 在线显示连接中
                    slot.maskView.setImageResource(R.drawable.classroom_bg_student_connect);
                } else {
                    // 离线显示离线图标
                    slot.maskView.setImageResource(R.drawable.classroom_bg_student_offline);
                }

                if (slot.surfaceView != null) {
                    slot.surfaceContainer.removeView(slot.surfaceView);
                    slot.surfaceView = null;
                }
                Logger.log("----> removeSurfaceView teacher " + slots.get(4).surfaceView, new Object[0]);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Drags are intercepted only in the collapsed state; when expanded, touches go to the
        // normal FrameLayout handling.
        if (dragEnabled) {
            return dragHelper.shouldInterceptTouchEvent(ev);
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The helper consumes the event and the method reports whether a drag is currently in
        // progress.
        if (dragEnabled) {
            dragHelper.processTouchEvent(event);
            // moving view
            return dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING;
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public void computeScroll() {
        // Advances any settling motion of the helper and requests another frame while it
        // continues.
        if (dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // These sizes are the bounds used by the clamp callbacks.
        parentHeight = this.getHeight();
        parentWidth = this.getWidth();
    }

    /**
     * 切换展开状态
     */
    public void toggleExpand() {
        // Guards against re-entry: isAnimating stays true until the animator set of expand or
        // collapse reaches onAnimationEnd.
        if (isAnimating) {
            // 动画进行中，忽略点击
            return;
        }

        // Expanding refreshes controls at once, while collapse refreshes only when its animation
        // ends.
        isAnimating = true;
        if (isExpanded) {
            // 现在是展开的要将它折叠
            collapse();
        } else {
            // 现在是折叠的要将它展开
            expand();
            refreshControls();
        }
    }

    /**
     * 展开
     */
    public void expand() {
        // Dragging is disabled even on the early return, so the expanded state never accepts
        // drags.
        dragEnabled = false;
        if (isExpanded) {
            return;
        }

        isExpanded = true;
        // Being clickable in the expanded state makes the super touch handling consume touches, so
        // they do not pass to views beneath.
        setClickable(true);
        setFocusable(true);

        // 举手按钮隐藏
        handView.setVisibility(GONE);
        // While the video guide is still pending, the switch is hidden until the guide is tapped.
        if (!UserManager.getInstance().isVideoGuideShown() && !isHandHidden()) {
            // if not done guide
            // switch按钮隐藏
            switchView.setVisibility(GONE);
        }

        // 移动switch按钮
        ObjectAnimator animator = ObjectAnimator.ofFloat(switchView, "translationX", 0, DensityUtil.dp2px(77));
        // The switch slides 77dp right, the student strip 200dp right and the video layer in from
        // 60% of its width, each over 350 ms.
        animator.setDuration(350);
        animator.start();

        // 移动学生窗口
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(studentLayout, "translationX", 0, DensityUtil.dp2px(200));
        animator2.setDuration(350);
        animator2.start();

        // 播放动画逐渐放大老师视图
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(350);
        // Grows the teacher window from 153×115dp to 218×270dp while moving it from its drag
        // origin onto teacherLayout's position.
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dragView.getLayoutParams();
                params.gravity = Gravity.NO_GRAVITY;
                // Linear interpolation, e.g. at value 0.5 the width is dp2px(153)+dp2px(65)×0.5,
                // halfway to 218dp.
                params.width = (int) (DensityUtil.dp2px(153) + DensityUtil.dp2px(65) * value);
                params.height = (int) (DensityUtil.dp2px(115) + DensityUtil.dp2px(155) * value);
                // The margins go from dragOriginLeft/Top at value 0 to teacherLayout's left/top at
                // value 1.
                params.leftMargin = (int) (dragOriginLeft + (teacherLayout.getLeft() - dragOriginLeft) * value);
                params.topMargin = (int) (dragOriginTop + (teacherLayout.getTop() - dragOriginTop) * value);

                int padding = (int) (DensityUtil.dp2px(3) * value);
                dragView.setPadding(padding, padding, padding, padding);
                dragView.setLayoutParams(params);

                // Resizes the teacher frame only while it is still in dragView: its height grows
                // from 115dp to 264dp and 105dp of bottom padding is opened under the video.
                if (slots.get(4).root.getParent() != null && slots.get(4).root.getParent() == dragView) {
                    RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) slots.get(4).root.getLayoutParams();
                    params2.height = (int) (DensityUtil.dp2px(115) + DensityUtil.dp2px(149) * value);

                    int padding2 = (int) (DensityUtil.dp2px(105) * value);
                    slots.get(4).surfaceContainer.setPadding(0, 0, 0, padding2);
                }
            }
        });
        valueAnimator.start();

        // 显示视频窗口
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(videoLayer, "translationX", videoLayer.getWidth() * 0.6f, 0);
        // The listener runs with the slide-in: it shows the layer, frames the teacher window,
        // hides the teacher name and shows every student surface.
        AnimatorSet set = new AnimatorSet();
        set.setDuration(350);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // 显示viewLayer
                videoLayer.setVisibility(VISIBLE);
                // 添加老师视图的灰色背景
                dragView.setBackgroundResource(R.drawable.classroom_teacher_frame_bg);
                // 隐藏老师姓名
                if (slots.get(4).nameText != null) {
                    slots.get(4).nameText.setVisibility(INVISIBLE);
                }
                // 显示所有的视频视图
                for (int i = 0; i < 4; i++) {
                    VideoSlot slot = slots.get(i);
                    if (slot.surfaceView != null) {
                        slot.surfaceView.setVisibility(VISIBLE);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only here is toggleExpand allowed again.
                isAnimating = false;
            }
        });
        set.playTogether(animator3);
        set.start();
    }

    /**
     * 折叠
     */
    public void collapse() {
        // Dragging is re-enabled before the check, so a collapse call also restores dragging when
        // already collapsed.
        dragEnabled = true;
        if (!isExpanded) {
            return;
        }

        // No longer clickable, so touches can pass through to views beneath again.
        isExpanded = false;
        setClickable(false);
        setFocusable(false);

        // 举手按钮显示
        if (isHandHidden()) {
            handView.setVisibility(GONE);
        } else {
            handView.setVisibility(VISIBLE);
        }
        switchView.setVisibility(VISIBLE);

        // 移动switch按钮
        ObjectAnimator animator = ObjectAnimator.ofFloat(switchView, "translationX", DensityUtil.dp2px(77), 0);
        // Each animation mirrors its counterpart in expand with the same 350 ms duration.
        animator.setDuration(350);
        animator.start();

        // 移动学生窗口
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(studentLayout, "translationX", DensityUtil.dp2px(200), 0);
        animator2.setDuration(350);
        animator2.start();

        // 播放动画逐渐缩小老师视图
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(350);
        // Shrinks the window from 218×270dp back to 153×115dp and moves it from teacherLayout to
        // the drag origin.
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dragView.getLayoutParams();
                params.gravity = Gravity.NO_GRAVITY;
                params.width = (int) (DensityUtil.dp2px(218) - DensityUtil.dp2px(65) * value);
                params.height = (int) (DensityUtil.dp2px(270) - DensityUtil.dp2px(155) * value);
                int leftTarget = teacherLayout.getLeft();
                int topTarget = teacherLayout.getTop();
                // At value 0 this gives teacherLayout's position and at 1 it gives
                // dragOriginLeft/Top, the reverse of expand.
                params.leftMargin = (int) (leftTarget - (teacherLayout.getLeft() - dragOriginLeft) * value);
                params.topMargin = (int) (topTarget - (teacherLayout.getTop() - dragOriginTop) * value);

                // The 3dp frame padding fades from full to zero as value goes 0→1.
                int padding = (int) (DensityUtil.dp2px(3) * (1 - value));
                dragView.setPadding(padding, padding, padding, padding);
                dragView.setLayoutParams(params);

                if (slots.get(4).root.getParent() != null && slots.get(4).root.getParent() == dragView) {
                    RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) slots.get(4).root.getLayoutParams();
                    params2.height = (int) (DensityUtil.dp2px(264) - DensityUtil.dp2px(149) * value);

                    int padding2 = (int) (DensityUtil.dp2px(105) * (1 - value));
                    slots.get(4).surfaceContainer.setPadding(0, 0, 0, padding2);
                }
            }
        });
        valueAnimator.start();

        // 隐藏视频窗口
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(videoLayer, "translationX", 0, videoLayer.getWidth() * 0.6f);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(350);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // 隐藏未上台的视频视图
                for (int i = 0; i < 4; i++) {
                    // Student surfaces that are not on stage are hidden once the layer is gone;
                    // surfaces placed by layoutStage stay visible.
                    VideoSlot slot = slots.get(i);
                    if (slot.surfaceView != null && !slot.isAttached) {
                        slot.surfaceView.setVisibility(GONE);
                    }
                }

                // 隐藏viewLayer
                videoLayer.setVisibility(GONE);
                // 移除老师视图的背景
                dragView.setBackgroundResource(R.drawable.transparent);
                isAnimating = false;

                refreshControls();

                // 显示老师姓名
                if (slots.get(4).nameText != null) {
                    slots.get(4).nameText.setVisibility(VISIBLE);
                }
            }
        });
        set.playTogether(animator3);
        set.start();
    }

    /**
     * Returns the name of the last student whose id matches, overridden by the teacher's nickname
     * on a match, or an empty string if no one matches.
     */
    private String getUserName(int uid) {
        String name = "";
        for (int i = 0; i < students.size(); i++) {
            if (students.get(i).userId == uid) {
                name = students.get(i).getName();
            }
        }
        if (teacher != null && teacher.userId == uid) {
            name = teacher.getNickName();
        }

        return name;
    }

    /**
     * Reports whether the current user's slot is on stage; an unbound slot (id -1) or an id of 0
     * never matches, giving false.
     */
    public boolean isSelfStreaming() {
        for (VideoSlot slot : slots) {
            if (slot.userId > 0 && slot.userId == UserManager.getInstance().getUserId()) {
                return slot.isAttached;
            }
        }

        return false;
    }

    /**
     * Moves the slots of stage users out of their home containers into this layout. Positions come
     * either from the server's position list, scaled to the display, or from built-in layouts for
     * 1–4 windows.
     */
    public void layoutStage(WSResultBean.StageDataBean info) {
        if (info == null || info.stage == null) {
            return;
        }

        // Every slot first returns home, so users no longer listed on stage drop back to their
        // cells.
        this.detachStageViews();

        // The switch stays disabled while a stage layout is shown; resetStageLayout enables it
        // again.
        switchView.setEnabled(false);

        if (info.position != null && !info.position.isEmpty()) {
            // 根据position字段层叠窗口
            for (int i = 0; i < info.stage.size(); i++) {
                WSResultBean.StageBean bean = info.stage.get(i);
                StagePosition position;
                // A stageIndex beyond the position list falls back to the first position rather
                // than skipping the user.
                if (bean.stageIndex < info.position.size()) {
                    position = info.position.get(bean.stageIndex);
                } else {
                    position = info.position.get(0);
                }
                // All five slots are searched, so the teacher's slot can be placed on stage too.
                for (VideoSlot slot : slots) {
                    if (slot.userId == bean.userId) {
                        ViewGroup parent = (ViewGroup) slot.root.getParent();
                        if (parent != null) {
                            parent.removeView(slot.root);
                        }

                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT);
                        params.setMargins(0, 0, 0, 0);
                        slot.layoutFrame.setLayoutParams(params);
                        slot.surfaceContainer.setPadding(0, 0, 0, 0);
                        slot.nameText.setVisibility(VISIBLE);
                        slot.nameText.setText(getUserName(slot.userId));

                        if (slot.surfaceView != null) {
                            slot.surfaceView.setVisibility(VISIBLE);
                        }

                        // Scales from the server's reference size to the display, e.g.
                        // displayWidth 1920 over width 960 gives 2.0, so a 300-wide position
                        // becomes 600px plus 1dp for the frame line.
                        float sWidth = displayWidth * 1.0f / info.width;
                        float sHeight = displayHeight * 1.0f / info.height;

                        // 添加线的宽度
                        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams((int)(position.width * sWidth) + DensityUtil.dp2px(1), (int)(position.height * sHeight) + DensityUtil.dp2px(1));
                        params2.gravity = Gravity.NO_GRAVITY;
                        params2.setMargins((int) (position.left * sWidth), (int) (position.top * sHeight), 0, 0);
                        // Index 0 places the stage window below every other child, so controls and
                        // overlays stay on top.
                        addView(slot.root, 0, params2);

                        // Marks the slot as on stage; detachStageViews and collapse check this
                        // flag.
                        slot.isAttached = true;
                    }
                }
            }
        } else {
            // 根据窗口总数排列窗口
            List<StagePosition> positionList = new ArrayList<>();

            // 先把position算好
            switch (info.total) {
                // One window is centered at 52% of the screen height with width = height × 1.345.
                case 1: // 一个窗口居中
                    StagePosition position1 = new StagePosition();
                    position1.gravity = Gravity.CENTER;
                    position1.height = (int) (ScreenUtil.getScreenHeight() * 0.52f);
                    position1.width = (int) (position1.height * 1.345f);
                    positionList.add(position1);
                    break;

                case 2: // 两个窗口左右排列
                    // For a 1080px screen height: height2 = (int)(483.84) = 483 and width2 =
                    // (int)(649.6) = 649, so the second window's left is 649 plus 37dp.
                    int height2 = (int) (ScreenUtil.getScreenHeight() * 0.448f);
                    int width2 = (int)(height2 * 1.345f);

                    StagePosition p2_1 = new StagePosition();
                    p2_1.gravity = Gravity.CENTER_VERTICAL;
                    p2_1.height = height2;
                    p2_1.width = width2;
                    p2_1.left = DensityUtil.dp2px(17);

                    StagePosition p2_2 = new StagePosition();
                    p2_2.gravity = Gravity.CENTER_VERTICAL;
                    p2_2.height = height2;
                    p2_2.width = width2;
                    p2_2.left = width2 + DensityUtil.dp2px(37);

                    positionList.add(p2_1);
                    positionList.add(p2_2);
                    break;

                case 3: // 三个窗口一上两下排列
                    // For a 1080px height: height3 = 383, width3 = 515, and top3 = (1080 − 766 −
                    // the 15dp gap) / 2 centres the two rows vertically.
                    int height3 = (int) (ScreenUtil.getScreenHeight() * 0.3547f);
                    int width3 = (int)(height3 * 1.345f);
                    // The top window sits 160dp from the left and the two lower ones at 65dp and
                    // width3+79dp; a total outside 1–4 leaves the list empty and nothing is
                    // placed.
                    int top3 = (ScreenUtil.getScreenHeight() - height3 * 2 - DensityUtil.dp2px(15)) / 2;

                    StagePosition p3_1 = new StagePosition();
                    p3_1.gravity = Gravity.NO_GRAVITY;
                    p3_1.height = height3;
                    p3_1.width = width3;
                    p3_1.left = DensityUtil.dp2px(160);
                    p3_1.top = top3;

                    StagePosition p3_2 = new StagePosition();
                    p3_2.gravity = Gravity.NO_GRAVITY;
                    p3_2.height = height3;
                    p3_2.width = width3;
                    p3_2.left = DensityUtil.dp2px(65);
                    p3_2.top = top3 + height3 + DensityUtil.dp2px(15);

                    StagePosition p3_3 = new StagePosition();
                    p3_3.gravity = Gravity.NO_GRAVITY;
                    p3_3.height = height3;
                    p3_3.width = width3;
                    p3_3.left = width3 + DensityUtil.dp2px(79);
                    p3_3.top = top3 + height3 + DensityUtil.dp2px(15);

                    positionList.add(p3_1);
                    positionList.add(p3_2);
                    positionList.add(p3_3);
                    break;

                case 4: // 四个窗口排成田字格
                    // Same row sizes as three windows, arranged as a 2×2 grid with columns at 64dp
                    // and width4+79dp.
                    int height4 = (int) (ScreenUtil.getScreenHeight() * 0.3547f);
                    int width4 = (int)(height4 * 1.345f);
                    int top4 = (ScreenUtil.getScreenHeight() - height4 * 2 - DensityUtil.dp2px(15)) / 2;

                    StagePosition p4_1 = new StagePosition();
                    p4_1.gravity = Gravity.NO_GRAVITY;
                    p4_1.height = height4;
                    p4_1.width = width4;
                    p4_1.left = DensityUtil.dp2px(64);
                    p4_1.top = top4;

                    StagePosition p4_2 = new StagePosition();
                    p4_2.gravity = Gravity.NO_GRAVITY;
                    p4_2.height = height4;
                    p4_2.width = width4;
                    p4_2.left = width4 + DensityUtil.dp2px(79);
                    p4_2.top = top4;

                    StagePosition p4_3 = new StagePosition();
                    p4_3.gravity = Gravity.NO_GRAVITY;
                    p4_3.height = height4;
                    p4_3.width = width4;
                    p4_3.left = DensityUtil.dp2px(64);
                    p4_3.top = top4 + height4 + DensityUtil.dp2px(15);

                    StagePosition p4_4 = new StagePosition();
                    p4_4.gravity = Gravity.NO_GRAVITY;
                    p4_4.height = height4;
                    p4_4.width = width4;
                    p4_4.left = width4 + DensityUtil.dp2px(79);
                    p4_4.top = top4 + height4 + DensityUtil.dp2px(15);

                    positionList.add(p4_1);
                    positionList.add(p4_2);
                    positionList.add(p4_3);
                    positionList.add(p4_4);
                    break;
            }
            // Here a stageIndex without a computed position is skipped, unlike the server-position
            // branch.
            for (int i = 0; i < info.stage.size(); i++) {
                WSResultBean.StageBean bean = info.stage.get(i);
                StagePosition position;
                if (bean.stageIndex < positionList.size()) {
                    position = positionList.get(bean.stageIndex);
                } else {
                    continue;
                }
                for (VideoSlot slot : slots) {
                    if (slot.userId == bean.userId) {
                        ViewGroup parent = (ViewGroup) slot.root.getParent();
                        if (parent != null) {
                            parent.removeView(slot.root);
                        }

                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT);
                        params.setMargins(0, 0, 0, 0);
                        slot.layoutFrame.setLayoutParams(params);
                        slot.surfaceContainer.setPadding(0, 0, 0, 0);
                        slot.nameText.setVisibility(VISIBLE);
                        slot.nameText.setText(getUserName(slot.userId));

                        if (slot.surfaceView != null) {
                            slot.surfaceView.setVisibility(VISIBLE);
                        }

                        // Position gravity is applied with margins, so a single CENTER window
                        // ignores its zero margins and is centered.
                        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(position.width, position.height);
                        params2.gravity = position.gravity;
                        params2.setMargins(position.left, position.top, 0, 0);
                        addView(slot.root, 0, params2);

                        slot.isAttached = true;
                    }
                }
            }
        }
    }

    /**
     * Leaves stage mode: restores the switch and hand buttons and sends every staged slot home.
     */
    public void resetStageLayout() {
        switchView.setEnabled(true);
        handView.setEnabled(true);
        this.detachStageViews();
    }

    /**
     * Returns each slot flagged isAttached to its home container with the styling initSlots
     * applied, and clears the flag; slots not on stage are left untouched.
     */
    private void detachStageViews() {
        for (int i = 0; i < 4; i++) {
            // 学生
            VideoSlot slot = slots.get(i);
            // 先从当前父布局中移除
            if (slot.isAttached) {
                ViewGroup parent = (ViewGroup) slot.root.getParent();
                if (parent != null) {
                    parent.removeView(slot.root);
                }
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);

                FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                params2.setMargins(DensityUtil.dp2px(3), DensityUtil.dp2px(3), DensityUtil.dp2px(3), DensityUtil.dp2px(3));
                slots.get(i).layoutFrame.setLayoutParams(params2);
                slots.get(i).surfaceContainer.setPadding(0, DensityUtil.dp2px(24), 0, 0);
                slots.get(i).nameText.setVisibility(INVISIBLE);

                // The outer frame fills the cell with no inset, while the 3dp inset stays on
                // layoutFrame inside it.
                studentVideoViews.get(i).addView(slots.get(i).root, 2, params);
                slot.isAttached = false;
            }
        }

        // 老师
        VideoSlot slot = slots.get(4);
        // The teacher goes back into dragView at index 1 with its name shown, matching the
        // collapsed look.
        if (slot.isAttached) {
            // 先从当前父布局中移除
            ViewGroup parent = (ViewGroup) slot.root.getParent();
            if (parent != null) {
                parent.removeView(slot.root);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            dragView.addView(slots.get(4).root, 1, params);
            slots.get(4).nameText.setVisibility(VISIBLE);
            slots.get(4).nameText.setText(getUserName(slots.get(4).userId));
            slot.isAttached = false;
        }
    }

    /**
     * Turns on the raised-hand marker of the portrait matching uid; the marker is only turned on
     * here, and students past the fourth have no portrait.
     */
    public synchronized void showUserHighlight(int uid) {
        for (int i = 0; i < students.size(); i++) {
            if (students.get(i).userId == uid) {
                if (i < 4) {
                    studentPortraitViews.get(i).setHandUpVisible(true);
                }
            }
        }
    }

    /**
     * Each award goes to the portrait and video cell at the recipient's list index; recipients who
     * are not among the first four students are skipped.
     */
    public void showAwards(List<WSResultBean.AwardBean> awardList) {
        for (WSResultBean.AwardBean bean : awardList) {
            for (int i = 0; i < students.size(); i++) {
                if (students.get(i).userId == bean.userId) {
                    if (i < 4) {
                        studentPortraitViews.get(i).showAward(bean);
                        studentVideoViews.get(i).showAward(bean);
                    }
                }
            }
        }
    }

    /**
     * Records each mic state on the bound user and updates the slot's icon; a disabled mic also
     * zeroes the volume meter.
     */
    public void updateMicStates(List<WSResultBean.ControlBean> micList) {
        for (VideoSlot slot : slots) {
            for (WSResultBean.ControlBean bean : micList) {
                if (slot.userId == bean.userId) {
                    slot.user.micphoneEnabled = bean.enabled;
                    slot.updateMicIcon(bean.enabled);
                }
            }
        }
    }

    /**
     * The current user's slot and slots without a surface are skipped; for the rest the mask hides
     * when the camera flag is 1 and shows otherwise.
     */
    public void updateCameraStates(List<WSResultBean.ControlBean> cameraList) {
        for (VideoSlot slot : slots) {
            for (WSResultBean.ControlBean bean : cameraList) {
                if (slot.userId != UserManager.getInstance().getUserId() && slot.userId == bean.userId && slot.surfaceView != null) {
                    slot.user.cameraEnabled = bean.enabled;
                    if (bean.enabled == 1) {
                        slot.maskView.setVisibility(GONE);
                    } else {
                        slot.maskView.setVisibility(VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * The state is stored for every matching slot, but only student slots change their icon, since
     * bindUser keeps the teacher's auth icon hidden.
     */
    public void updateH5States(List<WSResultBean.ControlBean> h5List) {
        for (VideoSlot slot : slots) {
            for (WSResultBean.ControlBean bean : h5List) {
                if (slot.userId == bean.userId) {
                    slot.user.h5Enabled = bean.enabled;
                    if (!slot.isTeacher) {
                        slot.updateH5Icon(bean.enabled);
                    }
                }
            }
        }
    }

    /**
     * Feeds RTC speaker volumes to matching slots; each report is checked against every slot.
     */
    public void updateVolumes(IRtcEngineEventHandler.AudioVolumeInfo[] speakers) {
        for (VideoSlot slot : slots) {
            for (IRtcEngineEventHandler.AudioVolumeInfo info : speakers) {
                // A uid of 0 is treated as the current user; the rewrite changes the report object
                // itself, so later passes see the real id.
                if (info.uid == 0) {
                    info.uid = UserManager.getInstance().getUserId();
                }
                if (slot.userId == info.uid) {
                    slot.setVolume(info.volume);
                }
            }
        }
    }

    /**
     * Re-enables the hand button after its 3000 ms lock; release clears it.
     */
    private Runnable enableHandRunnable = new Runnable() {
        @Override
        public void run() {
            handView.setEnabled(true);
        }
    };

    /**
     * Stops pending callbacks and the timer, and treats any guide still on screen as seen so it is
     * not shown again.
     */
    public void release() {
        if (enableHandRunnable != null) {
            removeCallbacks(enableHandRunnable);
            enableHandRunnable = null;
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (guideDragView.getVisibility() == VISIBLE) {
            UserManager.getInstance().setDragGuideShown(true);
        }

        if (videoGuideLayout.getVisibility() == VISIBLE) {
            UserManager.getInstance().setVideoGuideShown(true);
        }
    }

    /**
     * One video frame inflated from classroom_sv_frame, holding the surface container, mask image,
     * name, volume meter and auth indicator for the user bound to it.
     */
    private static class VideoSlot {
        public FrameLayout surfaceContainer;
        public FrameLayout layoutFrame;
        public SurfaceView surfaceView;
        public SoundView soundView;
        public ImageView soundIcon;
        public View authBackground;
        public ImageView authIcon;
        public TextView nameText;
        public ImageView maskView;
        /**
         * The outer frame is the view that moves between home containers and stage positions.
         */
        private FrameLayout root;
        private boolean isTeacher;
        public int userId;

        public WSResultBean.RoomUserBean user;
        /**
         * True while the frame is placed on stage by layoutStage.
         */
        public boolean isAttached;

        public VideoSlot(Context context, boolean isTeacher) {
            this.isTeacher = isTeacher;
            root = (FrameLayout) View.inflate(context, R.layout.classroom_sv_frame, null);
            layoutFrame = root.findViewById(R.id.flLayout);
            surfaceContainer = root.findViewById(R.id.flSV);
            nameText = root.findViewById(R.id.tvName);
            maskView = root.findViewById(R.id.ivMask);
            soundView = root.findViewById(R.id.soundView);
            soundIcon = root.findViewById(R.id.ivSound);
            authBackground = root.findViewById(R.id.vAuthBg);
            authIcon = root.findViewById(R.id.ivAuth);

            // From API 21 the surface container is clipped to a rounded rectangle with a 10dp
            // radius.
            if (Build.VERSION.SDK_INT >= 21) {
                surfaceContainer.setOutlineProvider(new RoundRectOutlineProvider(DensityUtil.dp2px(10)));
                surfaceContainer.setClipToOutline(true);
            }
        }

        /**
         * Sets userId from the user, or -1 for null so no real id matches, and decides which
         * indicators and mask image fit the online, camera and surface state.
         */
        public void bindUser(WSResultBean.RoomUserBean user) {
            this.user = user;
            if (this.user == null) {
                this.userId = -1;
                maskView.setVisibility(VISIBLE);
                maskView.setImageResource(R.drawable.classroom_bg_student_default);
                soundIcon.setVisibility(INVISIBLE);
                soundView.setVisibility(INVISIBLE);
                authIcon.setVisibility(INVISIBLE);
                authBackground.setVisibility(INVISIBLE);
            } else {
                this.userId = this.user.userId;
                this.nameText.setText(isTeacher ? this.user.getNickName() : this.user.getName());
                soundIcon.setVisibility(VISIBLE);
                soundView.setVisibility(VISIBLE);

                updateMicIcon(this.user.micphoneEnabled);
                updateH5Icon(this.user.h5Enabled);

                // The teacher slot never shows the sound or auth indicators, whatever the mic or
                // H5 state.
                if (isTeacher) {
                    soundIcon.setVisibility(INVISIBLE);
                    soundView.setVisibility(INVISIBLE);
                    authIcon.setVisibility(INVISIBLE);
                    authBackground.setVisibility(INVISIBLE);
                }

                if (this.user.online == 1) {
                    // With a live surface, the mask is hidden for the current user or when the
                    // camera is on; other users with the camera off keep the mask.
                    if (surfaceView != null) {
                        if (this.userId == UserManager.getInstance().getUserId()) {
                            maskView.setVisibility(GONE);
                        } else if (this.user.cameraEnabled == 1) {
                            maskView.setVisibility(GONE);
                        } else {
                            maskView.setVisibility(VISIBLE);
                        }
                    } else {
                        // With no surface yet, a camera-on user shows the connecting image and a
                        // camera-off user the default image.
                        maskView.setVisibility(VISIBLE);
                        if (this.user.cameraEnabled == 1) {
                            maskView.setImageResource(R.drawable.classroom_bg_student_connect);
                        } else {
                            maskView.setImageResource(R.drawable.classroom_bg_student_default);
                        }
                    }
                } else {
                    // Offline users lose all indicators; the current user's own slot never shows
                    // the offline mask.
                    soundIcon.setVisibility(INVISIBLE);
                    soundView.setVisibility(INVISIBLE);
                    authIcon.setVisibility(INVISIBLE);
                    authBackground.setVisibility(INVISIBLE);

                    if (this.userId == UserManager.getInstance().getUserId()) {
                        maskView.setVisibility(GONE);
                    } else {
                        maskView.setVisibility(VISIBLE);
                        maskView.setImageResource(R.drawable.classroom_bg_student_offline);
                    }
                }
            }
        }

        /**
         * Integer division maps the reported level to meter steps, e.g. 130 / 25 = 5 and 24 / 25 =
         * 0.
         */
        public void setVolume(int level) {
            soundView.setVolume(level / 25);
        }

        /**
         * 0 means muted: the meter is zeroed and the silent icon shown; any other value shows the
         * normal icon.
         */
        public void updateMicIcon(int enabled) {
            if (enabled == 0) {
                soundView.setVolume(0);
                soundIcon.setImageResource(R.drawable.classroom_icon_sound_silence);
            } else {
                soundIcon.setImageResource(R.drawable.classroom_icon_sound_normal);
            }
        }

        /**
         * 0 hides the auth icon and its background; any other value shows both.
         */
        public void updateH5Icon(int enabled) {
            if (enabled == 0) {
                authIcon.setVisibility(INVISIBLE);
                authBackground.setVisibility(INVISIBLE);
            } else {
                authIcon.setVisibility(VISIBLE);
                authBackground.setVisibility(VISIBLE);
            }
        }
    }
}
