/*
 * Shows a course's lessons as a path and handles the actions started from it. Setup runs in a
 * fixed order: onCreateView reads the course from the arguments, binds the views and builds the
 * adapter, then attaches a horizontal list on tablets or a reversed vertical list on phones.
 * onViewCreated creates the loading dialog and starts the first load. Loading is gated by two
 * flags, loadingInProgress and shouldRefresh, and the gates are reset by reloadData. The network
 * callbacks write results back into package-visible fields and then call refreshLessonUI, which
 * updates the views and posts a delayed scroll to the selected lesson. Delayed work goes through a
 * handler that holds the fragment only weakly and is cleared in onDestroy.
 */
package com.calmevex.student4.ui.course;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.log.Logger;
import lib.common.base.net.ApiClient;
import lib.common.base.net.RxSchedulers;
import app.util.AppUtils;
import app.util.ScreenUtils;
import app.util.ToastUtils;

import com.calmevex.library.base.BaseFragment;
import com.calmevex.student4.R;
import com.calmevex.student4.entity.CourseBean;
import com.calmevex.student4.entity.LessonBean;
import com.calmevex.student4.entity.LessonListBean;
import com.calmevex.student4.entity.LoginBean;
import com.calmevex.student4.entity.UserInfoBean;
import com.calmevex.student4.network.ApiService;
import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.util.ClickGuard;
import com.calmevex.student4.util.TabletUtil;
import com.calmevex.student4.widget.ConfirmDialog;
import com.calmevex.student4.widget.EvaluateDialog;
import com.calmevex.student4.widget.LoadingDialog;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class CoursePathFragment extends BaseFragment {
    private LinearLayoutManager layoutManager;
    LessonListAdapter lessonAdapter;
    LessonListBean lessonListBean;
    /**
     * Schedule id sent by the class-status, cancel-leave and evaluation paths; no method in this
     * class assigns it.
     */
    int classSchId;
    private LoadingDialog loadingDialog;
    RecyclerView lessonList;
    TextView contentText;
    ImageView noneImage;
    LinearLayout netErrorLayout;
    RelativeLayout notifyLayout;
    RelativeLayout noneLayout;
    TextView unitText;
    private FrameLayout studentContainer;
    private ImageView notifyImage;
    private TextView notifyText;
    LessonBean lessonBean;
    ConfirmDialog leaveDialog;
    TextView netErrorText;
    private TextView retryText;
    private SpannableString retrySpannable;
    private List<LessonBean> lessons;
    UnitChooseDialog unitChooseDialog;
    /**
     * Stays -1 unless the arguments hold a course; any negative value makes loadLessons ask for
     * the current lesson instead of a specific unit.
     */
    int courseId = -1;
    int level = -1;
    int unit = -1;
    String unitName = "";
    int courseType = 1;
    /**
     * When true, refreshLessonUI scrolls to the selected lesson even if the selection did not
     * change.
     */
    boolean scrollPending = false;
    String courseTitle = "";
    String courseEnName = "";
    /**
     * Starts true so the first loadLessons call sends a request; each request clears it again.
     */
    private boolean shouldRefresh = true;
    String lessonTitle = "";
    /**
     * Set by tryLoadData and cleared in this class only by reloadData, so repeat tryLoadData
     * calls, such as those from onResume, return early until a forced reload.
     */
    boolean loadingInProgress = false;
    /**
     * All delayed UI work is posted here so that onDestroy can drop it in a single call.
     */
    private FragmentHandler uiHandler = new FragmentHandler(this);
    boolean viewReady = true;
    /**
     * Holds the fragment through a WeakReference, so queued messages do not keep it reachable;
     * handleMessage only checks that the fragment still exists.
     */
    private static class FragmentHandler extends Handler {
        private final WeakReference<CoursePathFragment> fragmentRef;
        public FragmentHandler(CoursePathFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef.get() == null) {
                return;
            }
        }
    }
    /**
     * Request 10 with RESULT_OK passes the returned "work_status" extra to playStarAnim. Request 3
     * marks the list for reload on result 101 and marks the current schedule as evaluated on
     * result 102.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("---------> CoursePathFragment onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // A missing extra defaults to 0, and playStarAnim ignores 0.
                int workStatus = data.getIntExtra("work_status", 0);
                playStarAnim(workStatus);
            }
        }
        if (requestCode == 3) {
            if (resultCode == 101) {
                shouldRefresh = true;
            }
            if (resultCode == 102) {
                if (lessonAdapter != null) {
                    lessonAdapter.markEvaluated(classSchId);
                }
            }
        }
    }
    /**
     * Course id, level, unit and type come from a Serializable "course_data" argument; without it
     * the defaults (-1, -1, -1, type 1) apply.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.course_path_fragment, container, false);
        Bundle args = getArguments();
        if (args != null) {
            CourseBean course = (CourseBean) args.getSerializable("course_data");
            if (course != null) {
                courseId = course.getCourseId();
                level = course.getLevel();
                unit = course.getUnit();
                courseType = course.getCourseType();
            }
        }
        viewReady = true;
        // initViews must run before either list setup, because the setups use lessonList,
        // unitText, retryText and lessonAdapter, and initViews assigns all of them.
        initViews(view);
        if (TabletUtil.isTablet()) {
            setupHorizontalList(view);
        } else {
            setupReversedList(view);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Drops the pending scroll and star-animation posts, so they cannot reach the views after
        // destruction.
        uiHandler.removeCallbacksAndMessages(null);
        if (lessonAdapter != null) {
            lessonAdapter.release();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        Logger.log("---------> CoursePathFragment onResume");
        tryLoadData();
    }
    /**
     * The loading dialog is created here, after onCreateView; before this, showLoading and
     * dismissLoading find it null and do nothing.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        Logger.log("---------> CoursePathFragment onViewCreated");
        // The first load starts here, which sets loadingInProgress; the onResume that follows
        // therefore returns early instead of sending a second request.
        if (AppPrefs.getInstance().isTypeThreeOrZero()) {
            showLoading();
            tryLoadData();
        }
    }
    /**
     * Skipped while the activity is missing or finishing, so the dialog is never dismissed against
     * a dead window.
     */
    final void dismissLoading() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
    public void tryLoadData() {
        if (loadingInProgress) {
            return;
        }
        // The flag is set even when the preference check fails, so later calls stay blocked until
        // reloadData clears it.
        loadingInProgress = true;
        if (AppPrefs.getInstance().isTypeThreeOrZero()) {
            loadLessons();
        }
    }
    public void markRefreshNeeded() {
        this.shouldRefresh = true;
    }
    /**
     * With no network, the error layout shows the clickable retry text and no request is sent.
     * Otherwise a request goes out only if shouldRefresh is set.
     */
    private void loadLessons() {
        if (!AppUtils.isNetworkAvailable()) {
            lessonList.setVisibility(View.GONE);
            noneLayout.setVisibility(View.GONE);
            netErrorLayout.setVisibility(View.VISIBLE);
            netErrorText.setText(retrySpannable);
            unitText.setVisibility(View.GONE);
            dismissLoading();
            return;
        }
        if (shouldRefresh) {
            Logger.logf("------> CoursePathFragment shouldRefreshList ");
            shouldRefresh = false;
            // A negative courseId means no unit was chosen, so the server's current lesson is
            // requested; otherwise the known course, level and unit are requested, and no pending
            // scroll is kept.
            if (courseId < 0) {
                requestCurrentLesson();
            } else {
                scrollPending = false;
                requestLessonWithId();
            }
        }
    }
    /**
     * The dialog is built once, on first use, and cannot be cancelled by back or by an outside
     * touch; later calls only update its parameters. If no activity is attached on the first call,
     * nothing happens.
     */
    final void showUnitChooseDialog() {
        if (unitChooseDialog == null) {
            if (getActivity() != null) {
                unitChooseDialog = new UnitChooseDialog(getActivity(), courseType, unitName,
                        courseId, level, new UnitChooseListener(this));
                unitChooseDialog.setCancelable(false);
                unitChooseDialog.setCanceledOnTouchOutside(false);
            }
        }
        if (unitChooseDialog != null) {
            unitChooseDialog.updateParams(courseType, unitName, courseId, level);
        }
    }
    /**
     * Needs lessonListBean to be set by a callback first. It returns without change while the
     * adapter's star evaluation runs, so a refresh cannot interrupt the animation.
     */
    final void refreshLessonUI(boolean updateSelection) {
        if (lessonAdapter.isEvaluating()) {
            Logger.logf("-----> CoursePathFragment refreshLessonUI isStarAnimating "
                    + lessonAdapter.isEvaluating());
            return;
        }
        lessonList.setVisibility(View.VISIBLE);
        noneLayout.setVisibility(View.GONE);
        netErrorLayout.setVisibility(View.GONE);
        unitText.setVisibility(View.VISIBLE);
        // Type 1 shows the course title; other types show level and unit, with a different string
        // resource on tablets.
        if (courseType == 1) {
            unitText.setText(courseTitle);
        } else {
            if (TabletUtil.isTablet()) {
                unitText.setText(getString(R.string.main_class_unit, this.level, this.unit));
            } else {
                unitText.setText(getString(R.string.main_class_unit_1, this.level, this.unit));
            }
        }
        // The server time is parsed as GMT+08:00 and stays 0 if parsing fails.
        long currentTime = 0L;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            Date date = simpleDateFormat.parse(lessonListBean.getCurrentTime());

            if (date != null) {
                currentTime = date.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The adapter gets the server clock minus the device clock; for example, if the server
        // time parses to 1,000,000 ms and the device reads 1,005,000 ms, the offset is -5000 ms.
        lessonAdapter.setServerTime(currentTime - System.currentTimeMillis());
        lessonAdapter.updateLessons(lessonListBean.getData().getLastStudyLesson(),
                lessonListBean.getData().getLessons());
        lessons = lessonListBean.getData().getLessons();
        // Element 0 is the adapter position and element 1 the slot on the path; both are used in
        // the scroll below.
        int[] selectedPosition = lessonAdapter.findSelectedPosition();
        // The scroll runs 100 ms later through uiHandler, after this method has returned, and it
        // clears scrollPending when it runs.
        if (lessonAdapter.updateSelectedPosition(selectedPosition) || scrollPending) {
            // scroll the selected lesson into view, offset by its slot on the path
            uiHandler.postDelayed(() -> {
                scrollPending = false;
                // With a screen width of 1600 px on a tablet, slots 0 to 3 give offsets of 600,
                // 200, 0 and -200 px. With a screen height of 1600 px on a phone, they give 400,
                // 200, -200 and -400 px. Any other slot gives 0.
                int offset = 0;
                if (TabletUtil.isTablet()) {
                    if (selectedPosition[1] == 0) {
                        offset = (int) (ScreenUtils.getScreenWidth() * 3.0f / 8);
                    }
                    if (selectedPosition[1] == 1) {
                        offset = (int) (ScreenUtils.getScreenWidth() * 1.0f / 8);
                    }

                    if (selectedPosition[1] == 2) {
                        offset = (int) (-ScreenUtils.getScreenWidth() * 0.0f / 8);
                    }
                    if (selectedPosition[1] == 3) {
                        offset = (int) (-ScreenUtils.getScreenWidth() * 1.0f / 8);
                    }
                } else {
                    if (selectedPosition[1] == 0) {
                        offset = (int) (ScreenUtils.getScreenHeight() * 2.0f / 8);
                    }
                    if (selectedPosition[1] == 1) {
                        offset = (int) (ScreenUtils.getScreenHeight() * 1.0f / 8);
                    }

                    if (selectedPosition[1] == 2) {
                        offset = (int) (-ScreenUtils.getScreenHeight() * 1.0f / 8);
                    }
                    if (selectedPosition[1] == 3) {
                        offset = (int) (-ScreenUtils.getScreenHeight() * 2.0f / 8);
                    }
                }
                layoutManager.scrollToPositionWithOffset(selectedPosition[0], offset);
            }, 100);
        }
    }
    /**
     * The phone layout is vertical with reverseLayout set, so adapter position 0 sits at the
     * bottom of the list.
     */
    private void setupReversedList(@NonNull View root) {
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
        lessonList.setLayoutManager(layoutManager);
        lessonList.setAdapter(lessonAdapter);
        lessonList.setHasFixedSize(true);
        // Tapping the unit label reloads the course levels only for course types 2 and 5.
        unitText.setOnClickListener(v -> {
            if (courseType == 2 || courseType == 5) {
                retryLoad();
            }
        });
        // The retry text forces a reload with the loading dialog shown.
        retryText.setOnClickListener(v -> reloadData(true));
    }
    /**
     * The tablet layout is horizontal and not reversed; the listeners are the same as in the phone
     * layout.
     */
    public void setupHorizontalList(@NonNull View root) {
        layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);
        lessonList.setLayoutManager(layoutManager);
        lessonList.setAdapter(lessonAdapter);
        lessonList.setHasFixedSize(true);
        unitText.setOnClickListener(v -> {
            if (courseType == 2 || courseType == 5) {
                retryLoad();
            }
        });
        retryText.setOnClickListener(v -> reloadData(true));
    }
    /**
     * Starts the class for the given schedule id.
     */
    final void requestStartClass(int schedId) {
        try {
            showLoading();
            JSONObject bodyData = new JSONObject();
            bodyData.put("classSchId", schedId);
            // LessonDetailCallback gets schedId; the loading dialog was shown just above.
            ApiClient.getInstance().create(ApiService.class).startClass(ApiClient.toRequestBody(bodyData)).
                    compose(RxSchedulers.ioMain()).as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(new LessonDetailCallback(this, schedId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the dialog only if an attached activity is not finishing, the dialog exists and the
     * dialog is not already showing.
     */
    private void showLoading() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }
    /**
     * The result goes to LessonListCallback; AutoDispose ends the subscription with the fragment's
     * lifecycle.
     */
    private void requestCurrentLesson() {
        Logger.logf("-----> CoursePathFragment requestCurrentLesson");
        ApiClient.getInstance().create(ApiService.class).getCurrentLesson()
                .compose(RxSchedulers.ioMain())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new LessonListCallback(this));
    }



    /**
     * Builds the retry text for the no-network case: characters 13 to 17 of the string become a
     * clickable, colored, underlined span. The span only receives taps because LinkMovementMethod
     * is set on the text view.
     */
    private void initViews(@NonNull View view) {
        contentText = (TextView) view.findViewById(R.id.tvText);
        noneImage = (ImageView) view.findViewById(R.id.ivNone);
        unitText = (TextView) view.findViewById(R.id.tvUnit);
        studentContainer = (FrameLayout) view.findViewById(R.id.flStudent);
        lessonList = (RecyclerView) view.findViewById(R.id.rvList);
        noneLayout = (RelativeLayout) view.findViewById(R.id.rlNone);
        netErrorLayout = (LinearLayout) view.findViewById(R.id.llNetError);
        netErrorText = (TextView) view.findViewById(R.id.tvNetError);
        retryText = (TextView) view.findViewById(R.id.tvRetry);
        notifyLayout = (RelativeLayout) view.findViewById(R.id.rlNotify);
        notifyText = (TextView) view.findViewById(R.id.tvNotify);
        notifyImage = (ImageView) view.findViewById(R.id.ivNotify);
        retrySpannable = new SpannableString(getResources().getString(R.string.network_disconnect_retry));
        retrySpannable.setSpan(new WifiSettingsSpan2(this), 13, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        retrySpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FCBA31")), 13, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        retrySpannable.setSpan(new UnderlineSpan(), 13, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        netErrorText.setMovementMethod(LinkMovementMethod.getInstance());
        // A new adapter with the fragment's lesson actions; both list setups attach this instance.
        lessonAdapter = new LessonListAdapter(getContext());
        lessonAdapter.setActionListener(new CoursePathLessonActions(this));
    }
    /**
     * Sends the current classSchId and passes the answer to ClassTeacherCallback; any exception is
     * only printed.
     */
    final void requestClassStatus() {
        try {
            JSONObject bodyData = new JSONObject();
            bodyData.put("classSchId", classSchId);
            ApiClient.getInstance().create(ApiService.class).queryClassStatus(ApiClient.toRequestBody(bodyData))
                    .compose(RxSchedulers.ioMain())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(new ClassTeacherCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Sends the current courseId, level and unit together; CourseInfoCallback receives the answer.
     */
    private void requestLessonWithId() {
        try {
            Logger.logf("-----> CoursePathFragment requestLessonWithId");
            JSONObject bodyData = new JSONObject();
            bodyData.put("courseId", courseId);
            bodyData.put("level", level);
            bodyData.put("unit", unit);
            ApiClient.getInstance().create(ApiService.class).getLessonList(ApiClient.toRequestBody(bodyData))
                    .compose(RxSchedulers.ioMain())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(new CourseInfoCallback(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only course types 2 and 5 can show the notice. It appears when a remaining count is present
     * and either the user has no class or the count is at most 0.
     */
    @SuppressLint("ClickableViewAccessibility")
    void updateRemainingLessonNotice(@NonNull UserInfoBean userInfoBean) {
        if (notifyLayout == null) {
            return;
        }
        if (courseType != 2 && courseType != 5) {
            notifyLayout.setVisibility(View.GONE);
            notifyImage.setVisibility(View.GONE);
        } else {
            // For example, a count of 0 gives the "none" text even when the user has a class; a
            // count of 3 with no class gives the "stop" text; a null count hides the notice.
            if (userInfoBean.getRemainederLessonCnt() != null &&
                    (Boolean.FALSE.equals(userInfoBean.isHaveClass()) || userInfoBean.getRemainederLessonCnt() <= 0)) {
                notifyImage.setVisibility(View.VISIBLE);
                if (userInfoBean.getRemainederLessonCnt() != null &&
                        userInfoBean.getRemainederLessonCnt() <= 0) {
                    notifyText.setText(R.string.main_class_lesson_none);
                } else if (userInfoBean.isHaveClass() != null &&
                        !userInfoBean.isHaveClass()) {
                    notifyText.setText(R.string.main_class_lesson_stop);
                }
                // Tablets just show the notice. Phones also add a touch listener on the notice and
                // let the icon toggle its visibility.
                if (TabletUtil.isTablet()) {
                    notifyLayout.setVisibility(View.VISIBLE);
                } else {
                    notifyLayout.setVisibility(View.VISIBLE);
                    notifyLayout.setOnTouchListener(new DismissTouchListener(this));
                    notifyImage.setOnClickListener(v -> {
                        if (notifyLayout.getVisibility() == View.VISIBLE) {
                            notifyLayout.setVisibility(View.GONE);
                        } else {
                            notifyLayout.setVisibility(View.VISIBLE);
                        }
                    });
                    notifyText.setOnClickListener(v -> {
                    });
                }
            } else {
                notifyLayout.setVisibility(View.GONE);
                notifyImage.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Requests the levels of the given course; LevelCallback handles the answer.
     */
    public void requestCourse(int courseId) {
        try {
            JSONObject bodyData = new JSONObject();
            bodyData.put("courseId", courseId);
            ApiClient.getInstance().create(ApiService.class).getCourseLevels(ApiClient.toRequestBody(bodyData))
                    .compose(RxSchedulers.ioMain())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(new LevelCallback(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * A new ConfirmDialog is built on each call; only the positive button acts, by cancelling
     * leave for classSchId.
     */
    public void showLeaveDialog() {
        leaveDialog = new ConfirmDialog(context);
        leaveDialog.setMessage(R.string.main_cancel_ask_for_leave);
        leaveDialog.setNegativeButton(R.string.common_no, v -> {
        });
        leaveDialog.setPositiveButton(R.string.common_yes, v -> {
            requestCancelLeave();
        });
        leaveDialog.show();
    }
    private void requestCancelLeave() {
        try {
            JSONObject bodyData = new JSONObject();
            bodyData.put("classSchId", classSchId);
            ApiClient.getInstance().create(ApiService.class).cancelLeave(ApiClient.toRequestBody(bodyData))
                    .compose(RxSchedulers.ioMain())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(new CancelLeaveCallback(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Only work status 2 animates. The adapter is marked as evaluating at once, which blocks
     * refreshLessonUI. Evaluation starts at 800 ms, and at 1800 ms the flag is cleared and the new
     * status is applied.
     */
    private void playStarAnim(int workStatus) {
        Logger.logf(
                "-----> CoursePathFragment doStarAnim lessonID = " + classSchId + "; status = " + workStatus);
        if (workStatus == 2) {
            if (lessonAdapter != null) {
                lessonAdapter.setEvaluating(true);
                uiHandler.postDelayed(() -> lessonAdapter.startEvaluating(workStatus),
                        800L);
            }
            uiHandler.postDelayed(() -> {
                if (lessonAdapter != null) {
                    lessonAdapter.setEvaluating(false);
                    lessonAdapter.updateWorkStatus(workStatus);
                }
            }, 1800L);
        }
    }
    public void showAlreadyStarted() {
        ToastUtils.showToastById(R.string.main_class_has_been_started);
    }
    /**
     * Resets every gate: loadingInProgress and shouldRefresh let tryLoadData send a request,
     * scrollPending forces a scroll afterwards, and the adapter selection is cleared so it is
     * found again.
     */
    public void reloadData(boolean force) {
        if (force) {
            showLoading();
        }
        scrollPending = true;
        loadingInProgress = false;
        if (lessonAdapter != null) {
            lessonAdapter.clearSelection();
        }
        shouldRefresh = true;
        if (unitChooseDialog != null) {
            unitChooseDialog.setScrollPending(true);
        }
        tryLoadData();
    }
    /**
     * The host must be a CoursePathActivity, because of the cast. Lessons with pattern 1 open as a
     * preview and all others as playback, both with classSchId.
     */
    void openLesson(@NonNull LessonBean bean) {
        if (ClickGuard.canClick()) {
            if (getActivity() == null) {
                return;
            }
            if (bean.getCoursePattern() == 1) {
                ((CoursePathActivity) getActivity()).startLessonPreview(classSchId, bean);
            } else {
                ((CoursePathActivity) getActivity())
                        .startLessonPlayback(classSchId, bean);
            }
        }
    }
    /**
     * Shows a non-cancellable EvaluateDialog for the login data and classSchId; nothing is shown
     * if the activity is missing or finishing.
     */
    void showLoginDialog(@NonNull LoginBean loginBean) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        EvaluateDialog evaluateDialog = new EvaluateDialog(getActivity(), true, new CoursePathListener(this));
        evaluateDialog.setCancelable(false);
        evaluateDialog.setCanceledOnTouchOutside(false);
        evaluateDialog.setData(loginBean.getData(), classSchId);
        evaluateDialog.show();
    }
    private void retryLoad() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // A network type of 0 shows a network-error toast instead of requesting the course
            // levels.
            if (AppUtils.getNetworkType(getActivity()) != 0) {
                requestCourse(courseId);
            } else {
                ToastUtils.showToastById(R.string.network_error);
            }
        }
    }
    /**
     * Clears the adapter selection only when the course, level or unit really changes. It then
     * requests the lessons directly, bypassing the loadingInProgress and shouldRefresh gates.
     */
    public void selectUnit(int courseId, String unitName, int level, int unit) {
        if (courseId != this.courseId || level != this.level || unit != this.unit) {
            if (lessonAdapter != null) {
                lessonAdapter.clearSelection();
            }
        }
        this.courseId = courseId;
        this.level = level;
        this.unit = unit;
        this.unitName = unitName;
        if (unitText != null) {
            if (TabletUtil.isTablet()) {
                unitText.setText(getString(R.string.main_class_unit, this.level, this.unit));
            } else {
                unitText.setText(getString(R.string.main_class_unit_1, this.level, this.unit));
            }
        }
        showLoading();
        requestLessonWithId();
    }
}
