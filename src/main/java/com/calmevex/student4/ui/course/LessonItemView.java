/*
 * Compound view that draws one lesson card from a LessonBean and a current timestamp, and passes
 * taps on to a LessonActionListener. bindLesson stores the lesson and times, sets the date,
 * completion, attendance and review icons, then takes one of three branches (locked, waiting for
 * study, or otherwise) and wires that branch's buttons and analytics events. bindReplay and
 * bindEvaluate run only for unlocked lessons. setPlayer creates the star animator that
 * startStarAnimation and stopStarAnimation use, so it has to run before them; updateRoomCountdown
 * and hideWaitingDialog refresh parts of an already bound card.
 */
package com.calmevex.student4.ui.course;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.log.Logger;

import app.util.ResourceUtils;
import app.util.SoundPlayer;
import app.util.ToastUtils;
import lib.common.base.util.analytics.AnalyticsTracker;

import com.calmevex.student4.R;
import com.calmevex.student4.entity.LessonBean;
import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.util.TimeFormatter;
import com.calmevex.student4.widget.FrameAnimator;

import java.util.HashMap;
import java.util.Map;

public class LessonItemView extends RelativeLayout {

    private TextView buttonText;
    private ImageView studyIcon;
    private ImageView reviewIcon;
    private RelativeLayout lessonLayout;
    private LinearLayout dialogLayout;
    private ImageView curStudyIcon;
    /**
     * curReviewIcon and reviewAnimView have package visibility, unlike the other child views.
     */
    ImageView curReviewIcon;
    ImageView reviewAnimView;
    private TextView absentText;
    private TextView dateText;
    private TextView timeText;
    private View spaceView;
    private TextView enterPlayerText;
    private TextView enterRoomText;
    private TextView enterReviewText;
    private TextView evaluateText;
    private TextView dialogText;

    private LessonBean lesson;
    /**
     * Holds -1 until bindLesson runs; every time test uses the values captured at bind time, so
     * the card only changes when it is bound again.
     */
    private long currentTime = -1;
    /**
     * Start and end are in milliseconds, as the divisions by 1000 in the countdown and the
     * evaluate window show.
     */
    private long startTime;
    private long endTime;

    private SoundPlayer player;
    private LessonActionListener listener;

    private FrameAnimator starAnimator;

    public LessonItemView(Context context) {
        super(context);
        initViews(context);
    }

    public LessonItemView(Context context, AttributeSet set) {
        super(context, set);
        initViews(context);
    }

    public LessonItemView(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
        initViews(context);
    }

    public void setListener(LessonActionListener listener) {
        this.listener = listener;
    }

    public void setPlayer(SoundPlayer player) {
        this.player = player;
        // The animator is built only here, so starAnimator stays null until setPlayer runs.
        starAnimator = new FrameAnimator(reviewAnimView, ResourceUtils.getResourceIds(R.array.star_anim), 42);
        starAnimator.setAnimationListener(new LessonStarAnimListener(this));
    }

    private void initViews(Context context) {
        // With attachToRoot true the layout becomes this view's children and this view is
        // returned, so the lookups below search those children.
        View rootView = LayoutInflater.from(context).inflate(R.layout.lesson_item_view, this, true);

        lessonLayout = rootView.findViewById(R.id.rlLesson);
        studyIcon = rootView.findViewById(R.id.ivStudy);
        reviewIcon = rootView.findViewById(R.id.ivReview);
        buttonText = rootView.findViewById(R.id.tvButton);
        dialogLayout = rootView.findViewById(R.id.rlDialog);
        curStudyIcon = rootView.findViewById(R.id.ivCurStudy);
        curReviewIcon = rootView.findViewById(R.id.ivCurReview);
        reviewAnimView = rootView.findViewById(R.id.ivReviewAnim);
        absentText = rootView.findViewById(R.id.tvAbsent);
        spaceView = rootView.findViewById(R.id.vSpace);
        dateText = rootView.findViewById(R.id.tvDate);
        timeText = rootView.findViewById(R.id.tvTime);
        enterPlayerText = rootView.findViewById(R.id.tvEnterPlayer);
        enterRoomText = rootView.findViewById(R.id.tvEnterRoom);
        enterReviewText = rootView.findViewById(R.id.tvEnterReview);
        evaluateText = rootView.findViewById(R.id.tvEvaluate);
        dialogText = rootView.findViewById(R.id.tvDialog2);
    }

    /**
     * 绑定评价信息
     */
    private void bindEvaluate() {
        // Evaluation is offered only for status 1, from getClassSchEvaluateTime seconds before the
        // end onward. For example, with endTime 3,600,000 ms and 600 s the threshold is 3,000,000
        // ms, so a currentTime of 3,100,000 shows the button.
        if (lesson.getEvaluateStatus() == 1
                && currentTime >= endTime - AppPrefs.getInstance().getConfigData().getClassSchEvaluateTime() * 1000) {
            evaluateText.setVisibility(VISIBLE);
        } else {
            evaluateText.setVisibility(GONE);
        }

        evaluateText.setOnClickListener(v -> {
            if (listener != null) {
                listener.onEvaluate(lesson);
            }

            AnalyticsTracker.trackEvent(getContext(), "btn_appraise");
        });
    }

    /**
     * 绑定回放信息
     */
    private void bindReplay() {
        // Missing replay info or a status of 0 or below hides the button and returns; only status
        // 3 gets the active background.
        if (lesson.getReplayInfo() == null || lesson.getReplayInfo().getReplayStatus() <= 0) {
            enterPlayerText.setVisibility(GONE);
            return;
        } else {
            enterPlayerText.setVisibility(VISIBLE);
        }

        if (lesson.getReplayInfo().getReplayStatus() == 3) {
            enterPlayerText.setBackgroundResource(R.drawable.class_item_enter_btn);
        } else {
            enterPlayerText.setBackgroundResource(R.drawable.class_item_enter_disable);
        }

        enterPlayerText.setOnClickListener(v -> {
            AnalyticsTracker.trackEvent(getContext(), "btn_video");
            // The status is read again at click time. Status 3 calls onVideo, 1 or 2 and each of
            // 4, 5 and 6 show their own toast, and any other value only logs the analytics event.
            if (lesson.getReplayInfo().getReplayStatus() == 3) {
                if (listener != null) {
                    listener.onVideo(lesson);
                }
            } else if (lesson.getReplayInfo().getReplayStatus() == 1
                    || lesson.getReplayInfo().getReplayStatus() == 2) {
                ToastUtils.showToastById(R.string.class_item_video_creating);
            } else if (lesson.getReplayInfo().getReplayStatus() == 4) {
                ToastUtils.showToastById(R.string.class_item_video_cannot_play);
            } else if (lesson.getReplayInfo().getReplayStatus() == 5) {
                ToastUtils.showToastById(R.string.class_item_video_expired);
            } else if (lesson.getReplayInfo().getReplayStatus() == 6) {
                ToastUtils.showToastById(R.string.class_item_video_mac);
            }
        });
    }

    public void startStarAnimation() {
        Logger.debug("--------> LessonItemView doStarAnimation", new Object[0]);

        // Returns early with no bound lesson, with work status 2 or more (the same test that shows
        // the finished review star), or while the animation runs, so repeated calls neither
        // restart it nor replay the sound.
        if (lesson == null || lesson.getWorkStatus() >= 2 || starAnimator.isRunning()) {
            return;
        }

        reviewAnimView.setVisibility(VISIBLE);
        curReviewIcon.setImageResource(R.drawable.class_item_star_review);
        starAnimator.start();
        // Needs the player given to setPlayer.
        player.play(0);
    }

    public void hideWaitingDialog() {
        if (lesson == null) {
            return;
        }

        // While the lesson waits for study the bubble stays up; otherwise INVISIBLE hides the
        // bubble but keeps its space, and the countdown text is removed.
        if (lesson.isWaitingStudy()) {
            return;
        }

        dialogLayout.setVisibility(INVISIBLE);
        dialogText.setVisibility(GONE);
    }

    private void showLockedTip() {
        // Unlocked lessons show nothing here, so the unlocked button's call is silent.
        if (lesson.isLocked()) {
            // The out-of-lessons toast comes first: a non-null remaining count of 0 or less
            // together with course type 2 or 5 shows it and stops; otherwise isShowClassTime
            // chooses between the locked toast and the not-arranged toast.
            if (AppPrefs.getInstance().getUserInfo().getRemainederLessonCnt() != null
                    && AppPrefs.getInstance().getUserInfo().getRemainederLessonCnt() <= 0
                    && (lesson.courseType == 2 || lesson.courseType == 5)) {
                ToastUtils.showToastById(R.string.main_class_lesson_none);
                return;
            }

            if (lesson.isShowClassTime()) {
                ToastUtils.showToastById(R.string.main_class_lesson_is_locked);
            } else {
                ToastUtils.showToastById(R.string.main_class_lesson_not_arrange);
            }
        }
    }

    /**
     * 上课倒计时
     */
    public void updateRoomCountdown() {
        if (lesson == null) {
            return;
        }

        // wasDetail is set in the locked branch of bindLesson, so until then the countdown does
        // nothing.
        if (!lesson.wasDetail) {
            return;
        }

        if (lesson.isShowClassTime()) {
            studyIcon.setVisibility(INVISIBLE);
            reviewIcon.setVisibility(INVISIBLE);

            if (lesson.isLocked()) {
                dialogLayout.setVisibility(View.INVISIBLE);
                dialogText.setVisibility(VISIBLE);
                // Formats with the timestamp stored by bindLesson, not with a fresh clock reading.
                dialogText.setText(TimeFormatter.formatFullDateTime(currentTime, lesson.getStartTime()));
            } else {
                dialogLayout.setVisibility(View.VISIBLE);
                dialogText.setVisibility(GONE);
            }
        } else {
            dialogLayout.setVisibility(View.INVISIBLE);
            dialogText.setVisibility(GONE);
        }
    }

    public void bindLesson(LessonBean lesson, long currentTime) {
        // A null lesson hides the whole card and keeps the fields of the previous lesson.
        if (lesson == null) {
            this.setVisibility(GONE);
            return;
        }

        this.setVisibility(VISIBLE);
        this.lesson = lesson;
        this.currentTime = currentTime;
        this.startTime = lesson.getStartTime();
        this.endTime = lesson.getEndTime();

        dateText.setText(TimeFormatter.formatFullDateTime(currentTime, this.lesson.getStartTime()));

        if (this.lesson.isFinishLesson()) {
            studyIcon.setImageResource(R.drawable.class_item_icon_star);
            curStudyIcon.setImageResource(R.drawable.class_item_star_on);
        } else {
            studyIcon.setImageResource(R.drawable.class_item_icon_study);
            curStudyIcon.setImageResource(R.drawable.class_item_star_study);
        }

        // Duty 1 and duties 2 to 4 use different labels; any other value hides the label with
        // INVISIBLE, so the layout keeps its space.
        if (this.lesson.getDuty() == 1) {
            absentText.setVisibility(VISIBLE);
            absentText.setText(R.string.class_item_absent);
        } else if (this.lesson.getDuty() == 2 || this.lesson.getDuty() == 3 || this.lesson.getDuty() == 4) {
            absentText.setVisibility(VISIBLE);
            absentText.setText(R.string.class_item_absent_1);
        } else {
            absentText.setVisibility(INVISIBLE);
        }

        // Work status 2 or above shows the finished review star, and startStarAnimation refuses to
        // run in that state.
        if (this.lesson.getWorkStatus() >= 2) {
            reviewIcon.setImageResource(R.drawable.class_item_icon_star);
            curReviewIcon.setImageResource(R.drawable.class_item_star_on);
        } else {
            reviewIcon.setImageResource(R.drawable.class_item_icon_review);
            curReviewIcon.setImageResource(R.drawable.class_item_star_review);
        }

        // A locked lesson shows a lock icon instead of its index, hides both progress icons and
        // leaves replay and evaluation unbound.
        if (this.lesson.isLocked()) {
            this.lesson.wasDetail = true;
            dialogLayout.setVisibility(View.INVISIBLE);
            timeText.setText("");
            timeText.setVisibility(GONE);
            spaceView.setVisibility(VISIBLE);
            dialogText.setVisibility(GONE);
            buttonText.setText("");
            buttonText.setBackgroundResource(R.drawable.class_item_icon_locked);

            buttonText.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onLessonClick(this.lesson);
                }

                showLockedTip();

                Map<String, String> map = new HashMap<>();
                map.put("lessonStatus", "unopen_lesson");
                AnalyticsTracker.trackEventWithParams(getContext(), "btn_lesson", map);
            });

            studyIcon.setVisibility(INVISIBLE);
            reviewIcon.setVisibility(INVISIBLE);
            reviewAnimView.setVisibility(INVISIBLE);
        } else {
            bindReplay();
            bindEvaluate();

            // Waiting-for-study branch: shows the bubble and drives the enter-room and review
            // buttons from the time window.
            if (this.lesson.isWaitingStudy()) {
                dialogLayout.setVisibility(VISIBLE);
                dialogText.setVisibility(GONE);
                studyIcon.setVisibility(INVISIBLE);
                reviewIcon.setVisibility(INVISIBLE);
                buttonText.setText(String.valueOf(this.lesson.getIndex()));
                buttonText.setBackgroundResource(R.drawable.class_item_icon_unlocked);

                // The enter-room button disappears once currentTime reaches endTime plus the
                // after-enter margin.
                if (this.currentTime >= this.endTime + AppPrefs.getInstance().getConfigData().getAfterEnterRoomMilli()) {
                    enterRoomText.setVisibility(GONE);
                } else {
                    enterRoomText.setVisibility(VISIBLE);
                }

                // Entry is disabled with an unset or zero timestamp, before startTime minus the
                // ahead margin, or after endTime plus the after margin. For example, with start
                // 1,000,000 ms and ahead 600,000 ms, a currentTime of 300,000 is before 400,000,
                // so the room is not open yet.
                if (this.currentTime <= 0
                        || this.currentTime < this.startTime - AppPrefs.getInstance().getConfigData().getAheadEnterRoomMilli()
                        || this.currentTime > this.endTime + AppPrefs.getInstance().getConfigData().getAfterEnterRoomMilli()) {
                    timeText.setText("");
                    timeText.setVisibility(GONE);
                    spaceView.setVisibility(VISIBLE);
                    enterRoomText.setBackgroundResource(R.drawable.class_item_enter_disable);
                    enterRoomText.setOnClickListener(v -> {
                        ToastUtils.showToastById(R.string.main_class_room_not_start);
                        Map<String, String> map = new HashMap<>();
                        map.put("lessonStatus", "wait_lesson");
                        AnalyticsTracker.trackEventWithParams(getContext(), "btn_lesson", map);
                    });
                } else {
                    enterRoomText.setBackgroundResource(R.drawable.class_item_enter_btn);
                    if (this.currentTime < this.startTime - AppPrefs.getInstance().getConfigData().getAheadEnterRoomMilli()) {
                        timeText.setText("");
                        timeText.setVisibility(GONE);
                        spaceView.setVisibility(VISIBLE);
                    } else {
                        // The countdown shows only between the opening of the entry window and the
                        // start; from the start onward the time text is cleared.
                        if (this.currentTime >= this.startTime) {
                            timeText.setText("");
                            timeText.setVisibility(GONE);
                            spaceView.setVisibility(VISIBLE);
                        } else {
                            // For example, 125,000 ms before the start gives 125 s, which is shown
                            // as 2 minutes and 5 seconds.
                            long deltaTime = (this.startTime - this.currentTime) / 1000;
                            long minute = deltaTime / 60;
                            long second = deltaTime % 60;
                            timeText.setText(getContext().getString(R.string.class_item_room_time, minute, second));
                            timeText.setVisibility(VISIBLE);
                            spaceView.setVisibility(GONE);
                        }
                    }

                    enterRoomText.setOnClickListener(v -> {
                        if (listener != null) {
                            listener.onEnterRoom(this.lesson);
                        }

                        Map<String, String> map = new HashMap<>();
                        map.put("lessonStatus", "wait_lesson");
                        AnalyticsTracker.trackEventWithParams(getContext(), "btn_lesson", map);
                    });
                }

                // Review is disabled while work status is 0 or below and less than the review time
                // has passed since the start; the click handler repeats the same test with the
                // bind-time timestamp.
                if (this.lesson.getWorkStatus() <= 0
                        && this.currentTime < this.startTime + AppPrefs.getInstance().getConfigData().getReviewTimeMilli()) {
                    enterReviewText.setBackgroundResource(R.drawable.class_item_enter_disable);
                } else {
                    enterReviewText.setBackgroundResource(R.drawable.class_item_enter_btn);
                }

                enterReviewText.setOnClickListener(v -> {
                    if (this.lesson.getWorkStatus() <= 0
                            && this.currentTime < this.startTime + AppPrefs.getInstance().getConfigData().getReviewTimeMilli()) {
                        ToastUtils.showToastById(R.string.main_class_review_later);
                    } else {
                        if (listener != null) {
                            listener.onHomework(this.lesson);
                        }
                    }

                    AnalyticsTracker.trackEvent(getContext(), "btn_homework");
                });
            } else {
                // Remaining unlocked lessons: the index is shown, both progress icons are visible,
                // and the room can no longer be entered.
                dialogLayout.setVisibility(View.INVISIBLE);
                timeText.setText("");
                timeText.setVisibility(GONE);
                spaceView.setVisibility(VISIBLE);
                dialogText.setVisibility(GONE);
                buttonText.setText("");
                buttonText.setText(String.valueOf(this.lesson.getIndex()));
                buttonText.setBackgroundResource(R.drawable.class_item_icon_unlocked);

                buttonText.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onLessonClick(this.lesson);
                    }

                    showLockedTip();

                    Map<String, String> map = new HashMap<>();
                    map.put("lessonStatus", "finish_lesson");
                    AnalyticsTracker.trackEventWithParams(getContext(), "btn_lesson", map);
                });

                studyIcon.setVisibility(VISIBLE);
                reviewIcon.setVisibility(VISIBLE);

                // Status 1 keeps a disabled enter button visible until endTime plus the after
                // margin, and its click only shows the wrong-time toast.
                if (this.lesson.getStatus() == 1
                        && this.currentTime < this.endTime + AppPrefs.getInstance().getConfigData().getAfterEnterRoomMilli()) {
                    enterRoomText.setVisibility(VISIBLE);
                    enterRoomText.setBackgroundResource(R.drawable.class_item_enter_disable);
                } else {
                    enterRoomText.setVisibility(GONE);
                }

                enterRoomText.setOnClickListener(v -> ToastUtils.showToastById(R.string.main_class_wrong_class_time));

                // Here only a work status of exactly 0 disables review, unlike the 0-or-below test
                // in the waiting branch.
                if (this.lesson.getWorkStatus() == 0) {
                    enterReviewText.setBackgroundResource(R.drawable.class_item_enter_disable);
                } else {
                    enterReviewText.setBackgroundResource(R.drawable.class_item_enter_btn);
                }

                enterReviewText.setOnClickListener(v -> {
                    if (this.lesson.getWorkStatus() == 0) {
                        ToastUtils.showToastById(R.string.main_class_review_later);
                    } else {
                        if (listener != null) {
                            listener.onHomework(this.lesson);
                        }
                    }
                });
            }
        }
    }

    public void stopStarAnimation() {
        // Acts only while the animator runs, and needs setPlayer to have created it.
        if (starAnimator.isRunning()) {
            reviewAnimView.setVisibility(INVISIBLE);
            starAnimator.stop();
        }
    }

    /**
     * Every callback receives the lesson bound when the tapped handler was wired.
     */
    public interface LessonActionListener {
        void onLessonClick(LessonBean lesson);

        void onVideo(LessonBean lesson);

        void onEvaluate(LessonBean lesson);

        void onHomework(LessonBean lesson);

        void onEnterRoom(LessonBean lesson);
    }
}
