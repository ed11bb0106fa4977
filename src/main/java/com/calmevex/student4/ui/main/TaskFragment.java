/*
 * Shows the student's study-task list: on each resume, pull-to-refresh or retry tap, refreshData
 * either switches to the offline layout or fetches the tasks, and fillData gives TaskAdapter the
 * tasks plus a server-clock offset. Lesson entry goes through enterLesson, which picks the review
 * or normal path on MainActivity, and a leave dialog whose Yes button sends a cancel-leave
 * request. classSchId and selectedLesson name the lesson an action concerns and must be set before
 * checkClassRoom, cancelLeave, onClassCancelled or startMainClass run, as these read the fields
 * instead of taking arguments.
 */
package com.calmevex.student4.ui.main;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.common.base.net.ApiClient;
import lib.common.base.net.RxSchedulers;
import app.util.AppUtils;
import app.util.ToastUtils;
import lib.common.base.util.analytics.AnalyticsTracker;

import com.calmevex.library.base.BaseFragment;
import com.calmevex.student4.R;
import com.calmevex.student4.entity.LessonBean;
import com.calmevex.student4.entity.LoginBean;
import com.calmevex.student4.entity.StudyTaskBean;
import com.calmevex.student4.network.ApiService;
import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.util.ClickGuard;
import com.calmevex.student4.widget.ConfirmDialog;
import com.calmevex.student4.widget.EvaluateDialog;
import com.calmevex.student4.widget.LoadingDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskFragment extends BaseFragment {
    private final WeakHandler messageHandler = new WeakHandler(this);
    private SmartRefreshLayout refreshLayout;
    private LoadingDialog loadingDialog;
    TaskAdapter adapter;
    RecyclerView recyclerView;
    FrameLayout emptyLayout;
    LinearLayout netErrorLayout;
    TextView placeholderText1;
    TextView placeholderText2;
    TextView netErrorText;
    private TextView retryButton;
    private SpannableString retryText;
    private ConfirmDialog leaveDialog;
    LessonBean selectedLesson;
    /**
     * Schedule id of the lesson currently being acted on; it is sent in request bodies and passed
     * to the rating dialog.
     */
    int classSchId;
    /**
     * While true, refreshData answers a lost network with a toast instead of switching to the
     * error layout.
     */
    boolean isRequesting = false;

    /**
     * Holds only a WeakReference to the fragment, so queued messages do not keep a destroyed
     * fragment reachable; a message arriving after collection returns at once.
     */
    private static class WeakHandler extends Handler {
        private final WeakReference<TaskFragment> fragmentRef;

        public WeakHandler(TaskFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef.get() == null) {
                return;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.task_fragment, container, false);
        initViews(view);
        setListeners();
        Map<String, String> map = new HashMap<>();
        map.put("stuid", String.valueOf(AppPrefs.getInstance().getUserId()));
        AnalyticsTracker.trackPage(getContext(), "page_task", map);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != adapter) {
            adapter.freeze();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including the first after onCreateView, so no separate initial
        // load is needed.
        refreshData();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the loading dialog and stops the refresh header when the fragment stops, even if
        // a request is still running.
        hideLoading();
    }

    private void initViews(View view) {
        // Back and outside touches cannot close the dialog; in this file only hideLoading
        // dismisses it.
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        placeholderText1 = view.findViewById(R.id.task_tv1_place_holder);
        placeholderText2 = view.findViewById(R.id.task_tv2_place_holder);
        refreshLayout = view.findViewById(R.id.task_refresh_layout);
        netErrorLayout = view.findViewById(R.id.taskNetError);
        netErrorText = view.findViewById(R.id.tvNetError);
        retryButton = view.findViewById(R.id.tvRetry);
        emptyLayout = view.findViewById(R.id.task_empty);
        recyclerView = view.findViewById(R.id.taskRV);
        adapter = new TaskAdapter(getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new TaskItemDecoration(this));
        String network_disconnect = getResources().getString(R.string.network_disconnect_retry);
        retryText = new SpannableString(network_disconnect);
        // Characters 13 to 16 of the retry string (end 17 is exclusive) get the clickable span, an
        // orange colour and an underline; the string must be at least 17 characters or setSpan
        // throws.
        int k1 = 13;
        int k2 = 17;
        retryText.setSpan(new WifiSettingsSpan3(this), k1, k2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        retryText.setSpan(new ForegroundColorSpan(Color.parseColor("#FCBA31")), k1, k2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        retryText.setSpan(new UnderlineSpan(), k1, k2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod lets the clickable span receive taps; without it the text would only
        // be styled.
        netErrorText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setListeners() {
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(refreshLayout -> refreshData());
        retryButton.setOnClickListener(v -> refreshData()); // 网络错误时重试
        adapter.setListener(new TaskItemListener(this));
    }

    final void refreshData() {
        // When getNetworkType reports 0 no request is made: during a request only a toast appears,
        // otherwise the list and empty view are hidden and the error layout shows the spanned
        // retry text.
        if (AppUtils.getNetworkType(context) == 0) {
            if (isRequesting) {
                ToastUtils.showToastById(R.string.network_disconnect);
                hideLoading();
                return;
            }
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            netErrorLayout.setVisibility(View.VISIBLE);
            netErrorText.setText(retryText);
            hideLoading();
            return;
        }
        // The loading dialog goes up before the request; AutoDispose disposes the subscription at
        // the event matching the one it was made in, so a request started from onResume is dropped
        // at onPause.
        showLoading();
        ApiClient.getInstance().createService(ApiService.class)
                .listStudyTasks()
                .compose(RxSchedulers.applySchedulers())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new TaskCallback(this));
    }

    private void showLoading() {
        // Skipped when detached or the activity is finishing, so no dialog opens on a closing
        // window; isShowing prevents a second show.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    final void hideLoading() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
        // This runs outside the dialog check, so the pull-to-refresh header stops even when the
        // activity is gone.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh(true);
        }
    }

    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    final void loadClassInfo() {
        ApiClient.getInstance().createService(ApiService.class)
                .listBanners()
                .compose(RxSchedulers.applySchedulers())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new BannerCallback(this));
    }

    final void enterLesson(LessonBean lesson) {
        // classSchId is stored before the guard check, so it changes even when entry is blocked.
        classSchId = lesson.getClassSchId();
        if (ClickGuard.isAllowed() && getActivity() != null) {
            // Course pattern 1 opens the lesson through onLessonReview; any other pattern uses
            // onLessonSelected.
            if (lesson.getCoursePattern() == 1) {
                ((MainActivity) context).onLessonReview(classSchId, lesson);
            } else {
                ((MainActivity) context).onLessonSelected(classSchId, lesson);
            }
        }
    }

    final void checkClassRoom() {
        if (!AppUtils.isNetworkAvailable()) {
            ToastUtils.showToastById(R.string.network_disconnect);
            return;
        }
        try {
            // The request body is a JSON object with the single key classSchId, and the response
            // goes to TaskLoginCallback.
            JSONObject json = new JSONObject();
            json.put("classSchId", classSchId);
            ApiClient.getInstance().createService(ApiService.class)
                    .getTeacherInfo(ApiClient.toRequestBody(json))
                    .compose(RxSchedulers.applySchedulers())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(new TaskLoginCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void onClassCancelled(boolean enter) {
        // enter false is a plain cancel and shows a success toast; enter true skips the toast and
        // opens the selected lesson.
        if (!enter) {
            ToastUtils.showToastById(R.string.main_class_cancel_success);
        }
        if (null != adapter) {
            // The adapter's duty value for classSchId becomes 0 in both cases.
            adapter.updateDuty(classSchId, 0);
        }
        // If selectedLesson is null the list still updates but nothing opens.
        if (enter && null != selectedLesson) {
            enterLesson(selectedLesson);
        }
    }

    private void cancelLeave(boolean enter) {
        if (!AppUtils.isNetworkAvailable()) {
            ToastUtils.showToastById(R.string.network_disconnect);
            return;
        }
        try {
            JSONObject json = new JSONObject();
            // classSchId is read when Yes is pressed, not when the dialog was built, so changing
            // the field in between changes the target lesson.
            json.put("classSchId", classSchId);
            ApiClient.getInstance().createService(ApiService.class)
                    .cancelLeave(ApiClient.toRequestBody(json))
                    .compose(RxSchedulers.applySchedulers())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(new CancelLeaveCallback2(this, enter));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    final void fillData(StudyTaskBean task) {
        // If the timestamp fails to parse, serverTime stays 0 and the offset becomes minus the
        // current device time.
        long serverTime = 0;
        try {
            // server time is sent in GMT+8; the adapter gets its offset from the local clock
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            Date date = format.parse(task.getCurrentTime());
            serverTime = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Offset is server clock minus device clock in milliseconds: a server 5000 ms ahead gives
        // +5000, one behind gives a negative value. It is set before setTasks, so it is in place
        // when the new tasks reach the adapter.
        adapter.setTimeOffset(serverTime - System.currentTimeMillis());
        adapter.setTasks(task);
    }

    final void startMainClass(LoginBean loginBean) {
        // Shown only while attached to a live activity; the rating dialog cannot be closed by back
        // or outside touch and gets the login data plus classSchId.
        if (getActivity() != null && !getActivity().isFinishing()) {
            EvaluateDialog dialog = new EvaluateDialog(
                    getActivity(), true, new LoadMoreListener(this));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setData(loginBean.getData(), classSchId);
            dialog.show();
        }
    }

    public void showLeaveDialog(boolean enter) {
        // Each call builds a new dialog and replaces the stored reference; No has an empty action,
        // and Yes calls cancelLeave with the same enter flag.
        leaveDialog = new ConfirmDialog(context);
        leaveDialog.setMessage(R.string.main_cancel_ask_for_leave);
        leaveDialog.setNegativeButton(R.string.common_no, v -> {
        });
        leaveDialog.setPositiveButton(R.string.common_yes, v -> cancelLeave(enter));
        leaveDialog.show();
    }
}
