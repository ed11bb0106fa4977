/*
 * Feeds a RecyclerView with scheduled lessons and, on devices where TabletUtil.isTablet() is
 * false, a banner carousel as the first row. Course types 3 and 4 render through CourseViewHolder,
 * which has a single enter option; every other type renders through LessonViewHolder, which adds
 * review and feedback options. Each lesson holder starts its CountDownView on bind, and every tick
 * stores the new time and re-renders the row against the entry window built from AppPrefs config
 * (ahead-of-start and after-end margins). The inner classes share the outer lessons, banner,
 * timeOffset, frozen and listener fields, and route clicks to the TaskListener given to
 * setListener. setTimeOffset only affects rows bound after it is called, since bind reads the
 * offset once.
 */
package com.calmevex.student4.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.log.Logger;
import app.util.ToastUtils;

import com.calmevex.library.widget.CountDownView;
import com.calmevex.library.widget.banner.BannerLayoutManager;
import com.calmevex.library.widget.banner.BannerPager;
import com.calmevex.student4.R;
import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.util.TabletUtil;
import com.calmevex.student4.util.ImageLoader;
import com.calmevex.student4.util.TimeFormatter;
import com.calmevex.student4.entity.BannerBean;
import com.calmevex.student4.entity.LessonBean;
import com.calmevex.student4.entity.StudyTaskBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Row kinds are told apart by the small int constants below; -1 is returned for a null lesson and
 * matches none of them.
 */
public class TaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int TYPE_LESSON = 0;
    private final int TYPE_ANOTHER = 1;
    private final int TYPE_BANNER = 2;

    private Context context;
    private List<LessonBean> lessons;
    private BannerBean banner;
    private TaskListener listener;
    private long timeOffset = 0L; // added to the local clock to get the current time
    /**
     * Once true, both holders' refreshView return at once, so rows keep what they last showed
     * while countdowns still run; no method here sets it back to false.
     */
    private boolean frozen = false;

    public TaskAdapter(Context context) {
        this.context = context;
        lessons = new ArrayList<>();
    }

    /**
     * Phones get one extra row for the banner even when banner is still null or lessons is empty,
     * so an empty schedule on a phone still yields one item.
     */
    @Override
    public int getItemCount() {
        if (TabletUtil.isTablet()) {
            return lessons.size();
        }
        return lessons.size() + 1;
    }

    /**
     * On tablets position maps straight to lessons; on phones position 0 is the banner and lesson
     * i sits at position i + 1, so position 3 reads lessons.get(2).
     */
    @Override
    public int getItemViewType(int position) {
        if (TabletUtil.isTablet()) {
            LessonBean lesson = lessons.get(position);
            // A null entry yields -1, which onCreateViewHolder turns into an empty placeholder
            // View and onBindViewHolder skips.
            if (lesson == null) return -1;
            if (lesson.getCourseType() == 3 || lesson.getCourseType() == 4) {
                return TYPE_ANOTHER;
            } else {

                return TYPE_LESSON;
            }
        } else {
            if (position == 0) {
                return TYPE_BANNER;
            }
            LessonBean lesson = lessons.get(position - 1);
            if (lesson == null) return -1;
            if (lesson.getCourseType() == 3 || lesson.getCourseType() == 4) {
                return TYPE_ANOTHER;
            } else {

                return TYPE_LESSON;
            }
        }
    }

    /**
     * Dispatch repeats getItemViewType's choice so the cast always matches the holder
     * onCreateViewHolder built for that type.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (TabletUtil.isTablet()) {
            LessonBean lesson = lessons.get(position);
            if (lesson != null) {
                if (getItemViewType(position) == TYPE_ANOTHER) {
                    ((CourseViewHolder) holder).bind(lesson);
                } else if (getItemViewType(position) == TYPE_LESSON) {
                    ((LessonViewHolder) holder).bind(lesson, position);
                }
            }
        } else {
            // A null lesson gives -1 here, so none of the branches run and the placeholder holder
            // stays blank.
            if (getItemViewType(position) == TYPE_BANNER) {
                ((BannerViewHolder) holder).bind(banner);
            } else if (getItemViewType(position) == TYPE_LESSON) {
                LessonBean lesson = lessons.get(position - 1);
                ((LessonViewHolder) holder).bind(lesson, position);
            } else if (getItemViewType(position) == TYPE_ANOTHER) {
                LessonBean lesson = lessons.get(position - 1);
                ((CourseViewHolder) holder).bind(lesson);
            }
        }
    }

    /**
     * Tablets never produce TYPE_BANNER, so only phones inflate the banner layout.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (TabletUtil.isTablet()) {
            if (viewType == TYPE_ANOTHER) {
                return new CourseViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.study_task_item_another, parent, false));
            } else if (viewType == TYPE_LESSON) {
                return new LessonViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.study_task_item, parent, false));
            }
        } else {
            if (viewType == TYPE_BANNER) {
                return new BannerViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.study_task_item_banner, parent, false));
            } else if (viewType == TYPE_LESSON) {
                return new LessonViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.study_task_item, parent, false));
            } else if (viewType == TYPE_ANOTHER) {
                return new CourseViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.study_task_item_another, parent, false));
            }
        }
        // Reached for the -1 type of a null lesson: an empty View is used because the method must
        // not return null.
        return new RecyclerView.ViewHolder(new View(context)) {
        };
    }

    /**
     * Replaces the whole list and rebinds every row; addAll copies element references, so later
     * updateDuty and markEvaluated calls change the same LessonBean objects the caller passed in.
     * If getData() returns null, addAll throws after the clear and the list stays empty.
     */
    public void setTasks(StudyTaskBean studyTask) {
        lessons.clear();
        lessons.addAll(studyTask.getData());
        notifyDataSetChanged();
    }

    public void freeze() {
        frozen = true;
    }

    /**
     * Rows already bound keep the offset they started their countdown with until they are bound
     * again.
     */
    public void setTimeOffset(long offset) {
        timeOffset = offset;
    }

    /**
     * Rebinds everything so the phone banner row picks up the new value; on tablets no row shows
     * it.
     */
    public void setBanner(BannerBean banner) {
        this.banner = banner;
        notifyDataSetChanged();
    }

    /**
     * Built once per created holder: the BannerPager gets its layout manager and a fresh
     * BannerAdapter here, so bind only has to hand over data.
     */
    class BannerViewHolder extends RecyclerView.ViewHolder {
        BannerPager bannerView;
        BannerAdapter bannerAdapter;

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            bannerView = itemView.findViewById(R.id.banner);
            bannerView.setLayoutManager(new BannerLayoutManager(context));
            bannerAdapter = new BannerAdapter(context);
            bannerView.setBannerAdapter(bannerAdapter);
        }

        /**
         * The work is posted to bannerView so it runs later on the UI thread rather than inside
         * the RecyclerView bind pass; bannerBean may still be null if setBanner has not been
         * called.
         */
        public void bind(final BannerBean bannerBean) {
            Logger.log("----> BannerViewHolder apply");
            bannerView.post(new BannerShowTask(this, bannerBean));
        }
    }

    /**
     * Row for course types 3 and 4, driven by its CountDownView ticks; currentTime and lesson are
     * per-holder copies that refreshView and the click listener read.
     */
    class CourseViewHolder extends RecyclerView.ViewHolder implements CountDownView.CountDownListener {
        private RelativeLayout infoLayout;
        private TextView courseName;
        private TextView stageText;
        private TextView teacherName;
        private TextView yearText;
        private TextView weekText;
        private TextView timeText;
        private ImageView teacherAvatar;
        private CountDownView countDown;

        private ImageView dutyIcon;
        private TextView optionText;
        private ImageView optionIcon;
        private LinearLayout playBackEntry;

        private long currentTime;
        private LessonBean lesson;

        public CourseViewHolder(@NonNull View itemView) {
            super(itemView);
            courseName = itemView.findViewById(R.id.task_course_name);
            stageText = itemView.findViewById(R.id.task_course_stage);
            teacherName = itemView.findViewById(R.id.task_teacher_name);
            yearText = itemView.findViewById(R.id.task_course_year);
            weekText = itemView.findViewById(R.id.task_course_week);
            timeText = itemView.findViewById(R.id.task_course_time);
            teacherAvatar = itemView.findViewById(R.id.task_teacher_avatar);
            countDown = itemView.findViewById(R.id.task_course_timer);
            dutyIcon = itemView.findViewById(R.id.task_course_duty);
            optionText = itemView.findViewById(R.id.tv_option);
            optionIcon = itemView.findViewById(R.id.iv_option);
            playBackEntry = itemView.findViewById(R.id.include_class_playBack);
            infoLayout = itemView.findViewById(R.id.task_course_info);

            countDown.setOnCountdownListener(this);

        }

        /**
         * Once the tick time reaches endTime plus the after-end margin the countdown is stopped
         * and the listener notified, but the row is still refreshed with that final time so its
         * option turns inactive.
         */
        @Override
        public void onTick(long currentTime) {
            if (currentTime >= lesson.getEndTime() +
                    AppPrefs.getInstance().getConfigData().getAfterEnterRoomMilli()) {
                countDown.stop();
                if (listener != null) {
                    listener.onCountdownFinished();
                }
            }
            this.currentTime = currentTime;

            refreshView();
        }

        /**
         * Seeds currentTime from the local clock plus timeOffset so the first render is right
         * before any tick arrives; the countdown is started only while the lesson's window has not
         * closed, otherwise stopped so a recycled holder stops ticking for its old lesson.
         */
        public void bind(LessonBean lesson) {
            this.lesson = lesson;

            currentTime = System.currentTimeMillis() + timeOffset;
            if (currentTime <= this.lesson.getEndTime() +
                    AppPrefs.getInstance().getConfigData().getAfterEnterRoomMilli()) {
                countDown.start(timeOffset);
            } else {
                countDown.stop();
            }

            refreshView();
        }

        /**
         * Renders duty badge, teacher, date labels, the countdown state and the enter option for
         * the current lesson and currentTime.
         */
        private void refreshView() {
            if (frozen) return;

            // The icon is made visible first so values 1 and 4 show it; values 0, 2 and 3 hide it,
            // and any other value leaves it visible with its previous image.
            dutyIcon.setVisibility(View.VISIBLE);
            int duty = lesson.getDuty();
            switch (duty) {
                case 0:
                    dutyIcon.setVisibility(View.GONE);
                    break;
                case 4:
                    dutyIcon.setImageResource(R.drawable.task_absent);
                    break;
                case 2:
                case 3:
                    dutyIcon.setVisibility(View.GONE);
                    break;
                case 1:
                    dutyIcon.setImageResource(R.drawable.task_ask_for_leave);
                    break;
            }

            ImageLoader.loadImageRgb565(context, teacherAvatar, lesson.getTchInfo().getPortrait(),
                    R.drawable.task_item_teacher_avatar);
            teacherName.setText(lesson.getTchInfo().getName());
            yearText.setText(TimeFormatter.formatDate(lesson.getStartTime()));
            weekText.setText(TimeFormatter.getWeekdayLabel(currentTime, lesson.getStartTime()));
            timeText.setText(TimeFormatter.formatTime(lesson.getStartTime()));

            // Branches split time into phases around startTime and endTime. With a 30-minute ahead
            // margin and startTime − currentTime = 870000 ms, diff is 870 s and the string gets 14
            // and 30; from startTime to endTime the classing text shows; after endTime until the
            // after margin, the timer hides but the option stays active.
            long startTime = lesson.getStartTime();
            long endTime = lesson.getEndTime();
            // Covers no time yet (currentTime ≤ 0), before the ahead window, and strictly past
            // endTime plus the after margin.
            if (currentTime <= 0 || currentTime < startTime - AppPrefs.getInstance().getConfigData().getAheadEnterRoomMilli() ||
                    currentTime > endTime + AppPrefs.getInstance().getConfigData().getAfterEnterRoomMilli()) {
                countDown.setText("");
                countDown.setVisibility(View.GONE);
                setOptionState(false);
            } else if (currentTime >= startTime - AppPrefs.getInstance().getConfigData().getAheadEnterRoomMilli()
                    && currentTime < startTime) {
                long diff = (startTime - currentTime) / 1000;
                countDown.setText(context.getString(R.string.class_item_room_time, diff / 60, diff % 60));
                countDown.setVisibility(View.VISIBLE);
                setOptionState(true);
            } else if (currentTime < endTime) {
                countDown.setText(R.string.task_classing);
                countDown.setVisibility(View.VISIBLE);
                setOptionState(true);
            } else if (currentTime < endTime + AppPrefs.getInstance().getConfigData().getAfterEnterRoomMilli()) {
                countDown.setText("");
                countDown.setVisibility(View.GONE);
                setOptionState(true);
            } else {
                countDown.setText("");
                countDown.setVisibility(View.GONE);
                setOptionState(false);
            }

            // The lambda reads the holder fields at click time, so it always checks the latest
            // tick and lesson; it reapplies the same window test as the first branch above before
            // calling onEnterClass.
            playBackEntry.setOnClickListener((v) -> {
                if (currentTime <= 0 || currentTime < lesson.getStartTime() - AppPrefs.getInstance().getConfigData().getAheadEnterRoomMilli() ||
                        currentTime > lesson.getEndTime() + AppPrefs.getInstance().getConfigData().getAfterEnterRoomMilli()) {
                    ToastUtils.showToastById(R.string.main_class_room_not_start);
                } else {
                    if (listener != null) {
                        listener.onEnterClass(lesson);
                    }
                }
            });

            courseName.setText(lesson.getCourseTypeName());
            infoLayout.setBackgroundResource(R.drawable.task_item_top_purple);
            // Only types 3 and 4 reach this holder, so these two cases cover every lesson it
            // binds; type 3 shows unit and lesson, type 4 hides the stage line.
            switch (lesson.getCourseType()) {
                case 3:
                    stageText.setVisibility(View.VISIBLE);
                    stageText.setText(context.getString(R.string.stu_task_name, lesson.getUnit(), lesson.getLesson()));
                    break;
                case 4:
                    stageText.setVisibility(View.GONE);
                    break;
            }
        }

        /**
         * Recolors the option label and swaps the circle drawable between the active and inactive
         * pair.
         */
        private void setOptionState(boolean active) {
            optionText.setText(R.string.task_class);
            if (active) {
                optionText.setTextColor(0xffffae00);
                optionIcon.setImageResource(R.drawable.study_task_option_light_circle);
            } else {
                optionText.setTextColor(0xffc1c5ca);
                optionIcon.setImageResource(R.drawable.study_task_option_dark_circle);
            }
        }
    }

    /**
     * Row for every course type other than 3 and 4, with enter, review and feedback options; on
     * tablets it also fills the two star badges.
     */
    class LessonViewHolder extends RecyclerView.ViewHolder implements CountDownView.CountDownListener {
        private RelativeLayout infoLayout;
        private TextView courseName;
        private TextView stageText;
        private TextView teacherName;
        private TextView yearText;
        private TextView weekText;
        private TextView timeText;
        private ImageView teacherAvatar;
        private CountDownView countDown;
        private LessonBean lesson;
        private long currentTime;
        private ImageView dutyIcon;
        private View playBackView;
        private View reviewView;
        private View feedbackView;
        private TextView starCourse;
        private TextView starReview;
        private TextView playBackText;
        private TextView reviewText;
        private TextView feedbackText;
        private ImageView playBackIcon;
        private ImageView reviewIcon;
        private ImageView feedbackIcon;
        private View divider1;
        private View divider2;
        private View dividerMid1;
        private View dividerMid2;
        private int position;

        public LessonViewHolder(@NonNull View itemView) {
            super(itemView);
            infoLayout = itemView.findViewById(R.id.task_course_info);
            courseName = itemView.findViewById(R.id.task_course_name);
            stageText = itemView.findViewById(R.id.task_course_stage);
            teacherName = itemView.findViewById(R.id.task_teacher_name);
            yearText = itemView.findViewById(R.id.task_course_year);
            weekText = itemView.findViewById(R.id.task_course_week);
            timeText = itemView.findViewById(R.id.task_course_time);
            teacherAvatar = itemView.findViewById(R.id.task_teacher_avatar);
            countDown = itemView.findViewById(R.id.task_course_timer);
            dutyIcon = itemView.findViewById(R.id.task_course_duty);
            playBackView = itemView.findViewById(R.id.include_class_playBack);
            reviewView = itemView.findViewById(R.id.include_review);
            feedbackView = itemView.findViewById(R.id.include_feedBack);
            playBackText = playBackView.findViewById(R.id.tv_option);
            reviewText = reviewView.findViewById(R.id.tv_option);
            feedbackText = feedbackView.findViewById(R.id.tv_option);
            playBackIcon = playBackView.findViewById(R.id.iv_option);
            reviewIcon = reviewView.findViewById(R.id.iv_option);
            feedbackIcon = feedbackView.findViewById(R.id.iv_option);
            divider1 = itemView.findViewById(R.id.task_item_divider1);
            divider2 = itemView.findViewById(R.id.task_item_divider2);
            dividerMid1 = itemView.findViewById(R.id.task_item_divider_mid1);
            dividerMid2 = itemView.findViewById(R.id.task_item_divider_mid2);

            // The star views are looked up only on tablets, and refreshView touches them only
            // under the same check.
            if (TabletUtil.isTablet()) {
                starCourse = itemView.findViewById(R.id.task_star_course);
                starReview = itemView.findViewById(R.id.task_star_review);
            }

            countDown.setOnCountdownListener(this);
        }

        /**
         * Same stop rule as CourseViewHolder: past endTime plus the after margin the countdown
         * stops, the listener hears of it, and the row still refreshes with this time.
         */
        @Override
        public void onTick(long currentTime) {
            if (currentTime >= lesson.getEndTime() +
                    AppPrefs.getInstance().getConfigData().getAfterEnterRoomMilli()) {
                countDown.stop();
                if (listener != null) {
                    listener.onCountdownFinished();
                }
            }

            this.currentTime = currentTime;

            refreshView();
        }

        /**
         * Feedback shows only while evaluateStatus is 1 and currentTime is at least endTime minus
         * the evaluate lead time; markEvaluated sets the status to 2, which hides it on the next
         * bind. With a 10-minute lead and endTime at 11:00, it appears from 10:50.
         */
        private void refreshFeedback(LessonBean lesson) {
            long endTime = lesson.getEndTime();
            feedbackText.setText(R.string.task_evaluate);
            if (lesson.getEvaluateStatus() == 1 &&
                    currentTime >= endTime - AppPrefs.getInstance().getConfigData().getClassSchEvaluateTimeMill()) {
                dividerMid2.setVisibility(View.VISIBLE);
                feedbackView.setVisibility(View.VISIBLE);
                feedbackText.setTextColor(0xffffae00);
                feedbackIcon.setImageResource(R.drawable.study_task_option_light_circle);
            } else {
                dividerMid2.setVisibility(View.GONE);
                feedbackView.setVisibility(View.GONE);
                feedbackText.setTextColor(0xffc1c5ca);
                feedbackIcon.setImageResource(R.drawable.study_task_option_dark_circle);
            }
        }

        /**
         * Review turns active once work status is above 0 or once startTime plus the review delay
         * has passed; the click listener in refreshView tests the same condition.
         */
        private void refreshReview(LessonBean lesson) {
            long startTime = lesson.getStartTime();
            reviewText.setText(R.string.task_review);
            if (lesson.getWorkStatus() > 0 ||
                    currentTime >= startTime + AppPrefs.getInstance().getConfigData().getReviewTimeMilli()) {
                reviewText.setTextColor(0xffffae00);
                reviewIcon.setImageResource(R.drawable.study_task_option_light_circle);
            } else {
                reviewText.setTextColor(0xffc1c5ca);
                reviewIcon.setImageResource(R.drawable.study_task_option_dark_circle);
            }
        }

        /**
         * Like CourseViewHolder.bind: fresh currentTime from clock plus offset, countdown started
         * only while the window is open, then a render.
         */
        public void bind(LessonBean lesson, int position) {
            this.lesson = lesson;
            this.position = position;

            currentTime = System.currentTimeMillis() + timeOffset;
            if (currentTime <= this.lesson.getEndTime() + AppPrefs.getInstance().getConfigData().getAfterEnterRoomMilli()) {
                countDown.start(timeOffset);
            } else {
                countDown.stop();
            }

            refreshView();
        }

        /**
         * Renders the whole row from lesson and currentTime and reattaches click listeners; called
         * on bind and on every tick.
         */
        private void refreshView() {
            if (frozen) return;

            ImageLoader.loadImageRgb565(context, teacherAvatar, lesson.getTchInfo().getPortrait(),
                    R.drawable.task_item_teacher_avatar);
            teacherName.setText(lesson.getTchInfo().getName());
            yearText.setText(TimeFormatter.formatDate(lesson.getStartTime()));
            weekText.setText(TimeFormatter.getWeekdayLabel(currentTime, lesson.getStartTime()));
            timeText.setText(TimeFormatter.formatTime(lesson.getStartTime()));
            refreshCountdown(lesson);
            refreshReview(lesson);
            refreshFeedback(lesson);

            // A star is lit when the lesson is finished or when work status is at least 2;
            // otherwise it shows the dark background with the option's label.
            if (TabletUtil.isTablet()) {
                if (lesson.isFinishLesson()) {
                    starCourse.setBackgroundResource(R.drawable.task_star);
                    starCourse.setText("");
                } else {
                    starCourse.setBackgroundResource(R.drawable.task_star_dark);
                    starCourse.setText(R.string.task_class);
                }
                if (lesson.getWorkStatus() >= 2) {
                    starReview.setBackgroundResource(R.drawable.task_star);
                    starReview.setText("");
                } else {
                    starReview.setBackgroundResource(R.drawable.task_star_dark);
                    starReview.setText(R.string.task_review);
                }
            }

            // Same duty mapping as CourseViewHolder: 1 and 4 show an icon, 0, 2 and 3 hide it,
            // other values keep it visible with its previous image.
            dutyIcon.setVisibility(View.VISIBLE);
            int duty = lesson.getDuty();
            switch (duty) {
                case 0:
                    dutyIcon.setVisibility(View.GONE);
                    break;
                case 4:
                    dutyIcon.setImageResource(R.drawable.task_absent);
                    break;
                case 2:
                case 3:
                    dutyIcon.setVisibility(View.GONE);
                    break;
                case 1:
                    dutyIcon.setImageResource(R.drawable.task_ask_for_leave);
                    break;
            }

            courseName.setText(lesson.getCourseTypeName());
            // Defaults to the unit and lesson text; type 1 replaces it with the Chinese course
            // name, type 5 puts that name in the title instead, and types without a case keep the
            // background from earlier binds or the layout.
            stageText.setVisibility(View.VISIBLE);
            stageText.setText(context.getString(R.string.stu_task_name, lesson.getUnit(), lesson.getLesson()));
            switch (lesson.getCourseType()) {
                case 1:
                    stageText.setText(lesson.getCourseCnName());
                    infoLayout.setBackgroundResource(R.drawable.task_item_top_green);
                    break;
                case 2:
                    infoLayout.setBackgroundResource(R.drawable.task_item_top_orange);
                    break;
                case 5:
                    courseName.setText(lesson.getCourseCnName());
                    infoLayout.setBackgroundResource(R.drawable.task_item_top_orange);
                    break;
            }

            // With duty 1 the enter option instead calls onLeaveToggle with true, but only before
            // startTime; otherwise it applies the same entry window as refreshCountdown before
            // calling onEnterClass.
            playBackView.setOnClickListener((v) -> {
                if (lesson.getDuty() == 1) {
                    if (currentTime < lesson.getStartTime()) {
                        if (listener != null) {
                            listener.onLeaveToggle(lesson, true);
                        }
                    } else {
                        ToastUtils.showToastById(R.string.class_leave_not_cancel);
                    }
                } else {
                    if (currentTime <= 0 || currentTime < lesson.getStartTime() - AppPrefs.getInstance().getConfigData().getAheadEnterRoomMilli() ||
                            currentTime > lesson.getEndTime() + AppPrefs.getInstance().getConfigData().getAfterEnterRoomMilli()) {
                        ToastUtils.showToastById(R.string.main_class_room_not_start);
                    } else {
                        if (listener != null) {
                            listener.onEnterClass(lesson);
                        }
                    }
                }
            });

            reviewView.setOnClickListener((v) -> {
                if (lesson.getWorkStatus() > 0 ||
                        currentTime >= lesson.getStartTime() + AppPrefs.getInstance().getConfigData().getReviewTimeMilli()) {
                    if (listener != null) {
                        listener.onReviewClick(lesson);
                    }
                } else {
                    ToastUtils.showToastById(R.string.main_class_review_later);
                }
            });

            feedbackView.setOnClickListener((v) -> {
                if (listener != null) {
                    listener.onFeedbackClick(lesson);
                }
            });

            // Shares the duty 1 rule with the enter option but passes false to onLeaveToggle;
            // other duty values do nothing on click.
            dutyIcon.setOnClickListener((v) -> {
                if (lesson.getDuty() == 1) {
                    if (currentTime < lesson.getStartTime()) {
                        if (listener != null) {
                            listener.onLeaveToggle(lesson, false);
                        }
                    } else {
                        ToastUtils.showToastById(R.string.class_leave_not_cancel);
                    }
                }
            });
        }

        /**
         * Same phase split as CourseViewHolder.refreshView, including the final branch only
         * reached at exactly endTime plus the after margin; it drives the enter option through
         * setOptionState.
         */
        private void refreshCountdown(LessonBean lesson) {
            long startTime = lesson.getStartTime();
            long endTime = lesson.getEndTime();
            if (currentTime <= 0 || currentTime < startTime - AppPrefs.getInstance().getConfigData().getAheadEnterRoomMilli() ||
                    currentTime > endTime + AppPrefs.getInstance().getConfigData().getAfterEnterRoomMilli()) {
                countDown.setText("");
                countDown.setVisibility(View.GONE);
                setOptionState(false);
            } else if (currentTime >= startTime - AppPrefs.getInstance().getConfigData().getAheadEnterRoomMilli() && currentTime < startTime) {
                long diff = (startTime - currentTime) / 1000;
                countDown.setText(context.getString(R.string.class_item_room_time, diff / 60, diff % 60));
                countDown.setVisibility(View.VISIBLE);
                setOptionState(true);
            } else if (currentTime < endTime) {
                countDown.setText(R.string.task_classing);
                countDown.setVisibility(View.VISIBLE);
                setOptionState(true);
            } else if (currentTime < endTime + AppPrefs.getInstance().getConfigData().getAfterEnterRoomMilli()) {
                countDown.setText("");
                countDown.setVisibility(View.GONE);
                setOptionState(true);
            } else {
                countDown.setText("");
                countDown.setVisibility(View.GONE);
                setOptionState(false);
            }
        }

        /**
         * Only the enter option is recolored here; review and feedback colors come from their own
         * refresh methods.
         */
        private void setOptionState(boolean active) {
            playBackText.setText(R.string.task_class);
            if (active) {
                playBackText.setTextColor(0xffffae00);
                playBackIcon.setImageResource(R.drawable.study_task_option_light_circle);
            } else {
                playBackText.setTextColor(0xffc1c5ca);
                playBackIcon.setImageResource(R.drawable.study_task_option_dark_circle);
            }
        }
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    /**
     * Updates every lesson with a matching classSchId, so duplicates all change, and a miss
     * changes nothing but still rebinds every row.
     */
    public void updateDuty(int classSchId, int dutyType) {
        for (int i = 0; i < lessons.size(); i++) {
            LessonBean item = lessons.get(i);
            if (item.getClassSchId() == classSchId) {
                item.setDuty(dutyType);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Status 2 fails refreshFeedback's check for 1, so the feedback option disappears when the
     * rows rebind.
     */
    public void markEvaluated(int classSchId) {
        for (int i = 0; i < lessons.size(); i++) {
            LessonBean item = lessons.get(i);
            if (item.getClassSchId() == classSchId) {
                item.setEvaluateStatus(2);
            }
        }
        notifyDataSetChanged();
    }

    public void clearLessons() {
        lessons.clear();
        notifyDataSetChanged();
    }

    /**
     * Feeds the banner carousel; setItems does not notify the pager, so the caller must refresh it
     * after replacing items.
     */
    class BannerAdapter extends BannerPager.Adapter<BannerPager.BannerViewHolder> {

        List<BannerBean.Data> items;

        Context context;

        public BannerAdapter(Context context) {
            this.items = new ArrayList<>();
            this.context = context;
        }

        /**
         * Copies the given elements into the owned list; a null argument makes addAll throw after
         * the clear.
         */
        public void setItems(List<BannerBean.Data> items) {
            this.items.clear();
            this.items.addAll(items);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public BannerPager.BannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.task_banner_itme, parent, false);
            return new BannerPager.BannerViewHolder(contentView);
        }

        @Override
        public void onBindViewHolder(BannerPager.BannerViewHolder holder, int position) {
            // Guards against a bind with no items, so get(position) is never reached on an empty
            // list.
            if (items.size() == 0) return;

            ImageView bannerView = (ImageView) holder.getView(R.id.iv_banner_item);
            BannerBean.Data bannerData = items.get(position);
            // Only link type 2 with a URL containing "recommend" reaches the listener; every other
            // banner shows the update-needed toast.
            bannerView.setOnClickListener(view -> {
                if (bannerData.getLinkType() == 2) {
                    if (bannerData.getLinkUrl().contains("recommend")) {
                        if (listener != null) {
                            listener.onRecommendClick();
                        }
                    } else {
                        ToastUtils.showToastById(R.string.common_need_update);
                    }
                } else {
                    ToastUtils.showToastById(R.string.common_need_update);
                }
            });

            ImageLoader.loadRoundedImageWithPlaceholder(context, bannerView,
                    bannerData.getCoverUrl(), R.drawable.task_banner_default,
                    15);
        }
    }

    /**
     * Implemented by the screen hosting this list; the holders call it from clicks and from
     * countdown expiry, and always check for null first.
     */
    interface TaskListener {
        void onRecommendClick();

        void onEnterClass(LessonBean item);

        void onFeedbackClick(LessonBean item);

        void onReviewClick(LessonBean item);

        /**
         * Called with true from the enter option and false from the duty icon, both only for duty
         * 1 before startTime.
         */
        void onLeaveToggle(LessonBean item, boolean ignoreError);

        /**
         * Can fire on more than one tick if several rows pass their windows, once per row that
         * crosses endTime plus the after margin.
         */
        void onCountdownFinished();
    }

}
