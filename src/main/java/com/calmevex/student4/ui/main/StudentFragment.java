/*
 * Shows the signed-in student's home screen, with a layout chosen by device type: phones get a tab
 * pager with a task page and a course page, and tablets get a profile header, a horizontal
 * study-task list and a reading-recommendation list on the left. On tablets, refreshData starts
 * the task request and the recommendation request. Each request shows the one shared loading
 * dialog, and onLoadFinished counts completions so the dialog closes after both. Lesson actions
 * share the classSchId field: enterLesson sets it, and the leave request, the cancel-leave request
 * and the evaluate dialog read it. Network replies go to callback objects built with this
 * fragment, which is why many fields and methods here are package-visible.
 */
package com.calmevex.student4.ui.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import lib.common.base.net.ApiClient;
import lib.common.base.net.RxSchedulers;
import app.log.Logger;
import app.util.ToastUtils;
import app.util.AppUtils;
import lib.common.base.util.analytics.AnalyticsTracker;

import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.calmevex.library.base.BaseFragment;
import com.calmevex.library.widget.MultiShapeView;
import com.calmevex.student4.R;
import com.calmevex.student4.config.AppConfig;
import com.calmevex.student4.network.ApiService;
import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.util.TabletUtil;
import com.calmevex.student4.util.ClickGuard;
import com.calmevex.student4.entity.LessonBean;
import com.calmevex.student4.entity.LoginBean;
import com.calmevex.student4.entity.RecommendBean;
import com.calmevex.student4.entity.StudyTaskBean;
import com.calmevex.student4.entity.UserInfoBean;
import com.calmevex.student4.ui.course.CourseActivity;
import com.calmevex.student4.ui.course.CourseFragment;
import com.calmevex.student4.ui.me.activity.MeActivity;
import com.calmevex.student4.ui.recommend.RecommendAdapter;
import com.calmevex.student4.widget.RoomDebugDialog;
import com.calmevex.student4.widget.LoadingDialog;
import com.calmevex.student4.widget.ConfirmDialog;
import com.calmevex.student4.widget.UserInfoDialog;
import com.calmevex.student4.widget.EvaluateDialog;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 正式学生 Fragment
 */
public class StudentFragment extends BaseFragment {

    /** 更新提示图标 */
    private ImageView updateIcon;
    /**
     * Set by showUpdateIcon and hideUpdateIcon, and passed to the portrait dialog each time it
     * opens, so the flag stays current on phones too, where updateIcon is never found.
     */
    private boolean hasUnreadInfo;

    private ConfirmDialog leaveDialog;
    private UserInfoDialog portraitDialog;

    private MultiShapeView portraitView;
    private TextView trophyText; //奖杯
    private TextView coinText; //金币
    private TextView nameText; //姓名
    private RelativeLayout settingLayout; //我
    private ImageView refreshIcon; //刷新
    LinearLayout taskEmptyView; //任务为空时提示布局
    LinearLayout taskNetErrorView; //任务加载失败布局
    FrameLayout taskExceptionLayout; //任务异常布局

    /**
     * Lesson to open after a leave is cancelled with enter set; onLessonCancelled opens it only
     * when it is non-null.
     */
    LessonBean pendingLesson;
    /**
     * Schedule id of the lesson last passed to enterLesson; the leave, cancel-leave and
     * evaluate-dialog steps all read this one value, so it must be set before they run.
     */
    int classSchId;

    private LoadingDialog loadingDialog;
    private ImmersionBar immersionBar;

    RecyclerView studyTaskRecycler;
    TaskAdapter taskAdapter;

    TextView taskNetErrorNote;
    /** 网络断开重试提示文本 */
    private SpannableString retrySpannable;
    /** 占位使用 */
    TextView taskTv1PlaceHolder,taskTv2PlaceHolder;
    /** 在读推荐无网络时是否仅提示 Toast */
    boolean hasShownNetToast;
    /** 学习任务无网络时是否仅提示 Toast */
    boolean hasShownNetToastOnRefresh;
    /**
     * Runs the delayed login check posted from onViewCreated.
     */
    private FragmentHandler handler = new FragmentHandler(this);

    private RoomDebugDialog devToolsDialog;

    /**
     * Set only by initTabLayout, so it is null on tablets; resetClassState falls back to the pager
     * only when taskAdapter is null.
     */
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /** 左侧在读推荐 */
    private RelativeLayout recommendLayout;
    private ImageView carTailIcon;
    RecyclerView recommendRecycler;
    RecommendAdapter recommendAdapter;
    private List<RecommendBean.Data> recommendData;
    TextView recommendNoteText; //左侧加载失败显示文本
    private TextView recommendEmptyText; //左侧在读推荐为空时显示文本
    private RelativeLayout recommendErrorLayout; //左侧加载失败布局

    /**
     * Number of loads finished since the dialog was last closed; onLoadFinished puts it back to 0
     * on reaching 2, and resetClassState sets it to 1 before a single load.
     */
    volatile int pendingCount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // initViews must run first because bindUserInfo writes into the views it looks up; on
        // phones the header text views stay null and are skipped.
        View view = inflater.inflate(R.layout.main_student_fragment, container, false);
        initViews(view);
        bindUserInfo(AppPrefs.getInstance().getUserInfo());
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (taskAdapter != null) {
            // taskAdapter is created only on the tablet path, hence the null check.
            taskAdapter.freeze();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // immersionBar is assigned in onViewCreated, which the fragment lifecycle runs before
        // onResume.
        immersionBar.statusBarDarkFont(true).navigationBarEnable(false).init();
        Logger.log("----> onResume mImmersionBar");
        if (TabletUtil.isTablet()) {
            // Tablets reload tasks and recommendations on every resume; phones do not reload here.
            refreshData();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Status bar setup and the login check both need an attached activity; the
        // LoginCheckRunnable gets this fragment and the root view, and the handler runs it 200 ms
        // later.
        if (getActivity() != null) {
            //设置共同沉浸式样式
            immersionBar = ImmersionBar.with(this);
            // 延时200ms执行
            handler.postDelayed(new LoginCheckRunnable(this, view), 200);
        }
    }

    private void initViews(View rootView) {
        // The user cannot cancel this dialog by tapping outside it or by any other cancel; it
        // closes only when onLoadFinished dismisses it.
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        // Phones build only the tab pager and every other device only the tablet header, so each
        // path leaves the other path's fields null.
        if (TabletUtil.isPhone()) {
            initTabLayout(rootView);
        } else {
            initHeaderViews(rootView);
            Map<String, String> params = new HashMap<>();
            params.put("stuid", String.valueOf(AppPrefs.getInstance().getUserId()));
            // Both page events carry the same params map holding the student id.
            AnalyticsTracker.onEvent(getContext(), "page_task", params);
            AnalyticsTracker.onEvent(getContext(), "page_recommend", params);
        }
    }


    private void initTabLayout(View rootView) {
        tabLayout = (TabLayout) rootView.findViewById(R.id.stuTabLayout);
        viewPager = (ViewPager) rootView.findViewById(R.id.stuViewPager);
        // The adapter creates both page fragments at once, and selectPage and resetClassState
        // reach them through its fields.
        final StudentAdapter adapter = new StudentAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        View view = LayoutInflater.from(context).inflate(R.layout.student_tab_item, null);
        TextView textView = (TextView) view.findViewById(R.id.stuItem);
        textView.setTextSize(21);
        textView.setTextColor(ContextCompat.getColor(context, R.color.student_tab_select_color));
        // Tab 0 exists because setupWithViewPager has just made one tab per adapter page; its
        // custom view uses text size 21 and the selected colour.
        tabLayout.getTabAt(0).setCustomView(view);
        // A tap on tab 0's custom view calls selectPage(0), which scrolls the task page to its
        // top.
        view.setOnClickListener(v -> adapter.selectPage(0));
        tabLayout.addOnTabSelectedListener(new StudentTabListener(this, viewPager, adapter));

        portraitView = (MultiShapeView) rootView.findViewById(R.id.ivPortrait);
        portraitView.setOnClickListener(v -> {
            // The profile dialog opens only when isTypeThreeOrZero is true; otherwise the tap does
            // nothing.
            if (AppPrefs.getInstance().isTypeThreeOrZero()) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).scheduleRefresh();
                }
                AnalyticsTracker.onEvent(context, "btn_information");
                // Created once and then reused; setShowUpdate runs before every show, so the
                // update flag reflects the latest showUpdateIcon or hideUpdateIcon call.
                if (portraitDialog == null) {
                    portraitDialog = new UserInfoDialog(context);
                    portraitDialog.setCancelable(true);
                    portraitDialog.setCanceledOnTouchOutside(true);
                }
                portraitDialog.setShowUpdate(hasUnreadInfo);
                portraitDialog.show();
            }
        });
        // Returning true consumes the long press in every build, but the debug dialog opens only
        // in debug mode with an attached activity.
        portraitView.setOnLongClickListener(v -> {
            if (AppConfig.isDebugMode() && getActivity() != null) {
                if (devToolsDialog == null) {
                    devToolsDialog = new RoomDebugDialog(getActivity());
                }
                devToolsDialog.show();
            }
            return true;
        });
    }

    private void initHeaderViews(View v) {
        taskTv1PlaceHolder = v.findViewById(R.id.task_tv1_place_holder);
        taskTv2PlaceHolder = v.findViewById(R.id.task_tv2_place_holder);
        portraitView = (MultiShapeView) v.findViewById(R.id.ivPortrait);
        trophyText = (TextView) v.findViewById(R.id.tvTrophy);
        coinText = (TextView) v.findViewById(R.id.tvCoin);
        nameText = (TextView) v.findViewById(R.id.tvName);
        taskEmptyView = v.findViewById(R.id.task_empty);
        taskNetErrorView = v.findViewById(R.id.taskNetError);
        taskNetErrorNote = v.findViewById(R.id.taskNetErrorNote);
        taskExceptionLayout = v.findViewById(R.id.taskException);
        settingLayout = (RelativeLayout) v.findViewById(R.id.rlSetting);
        // The tablet settings area opens MeActivity; a long press opens the same debug dialog as
        // on phones, under the same debug-mode check.
        settingLayout.setOnClickListener(clickedView -> {
            //平板个人信息界面
            startActivity(new Intent(getActivity(), MeActivity.class));
        });
        settingLayout.setOnLongClickListener(clickedView -> {
            if (AppConfig.isDebugMode() && getActivity() != null) {
                if (devToolsDialog == null) {
                    devToolsDialog = new RoomDebugDialog(getActivity());
                }
                devToolsDialog.show();
            }
            return true;
        });
        updateIcon = (ImageView) v.findViewById(R.id.ivUpdate);
        refreshIcon = (ImageView) v.findViewById(R.id.ivRefresh);
        // A manual refresh starts both loads, the same as a tablet resume.
        refreshIcon.setOnClickListener(clickedView -> {
            //点击立即刷新数据
            refreshData();
        });
        carTailIcon = v.findViewById(R.id.stuCarTail);
        recommendNoteText = v.findViewById(R.id.stuRecommendSENote);
        // One spannable is built here and reused as the retry text of both the task error note and
        // the recommendation error note.
        retrySpannable = new SpannableString(getResources().getString(R.string.network_disconnect_retry));
        // The click span, colour and underline cover the same range, so that stretch of the text
        // looks and behaves as one link.
        retrySpannable.setSpan(new WifiSettingsSpan2(this), 13, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        retrySpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FCBA31")), 13, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        retrySpannable.setSpan(new UnderlineSpan(), 13, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod lets taps reach the click span; without it the span would be drawn
        // but would not react.
        taskNetErrorNote.setMovementMethod(LinkMovementMethod.getInstance());
        // recommendNoteText is looked up above because it is needed here, before initRecommend
        // runs; initRecommend then assigns it again from the same id.
        recommendNoteText.setMovementMethod(LinkMovementMethod.getInstance());
        //平板学习任务数据填充
        initStudyTask(v);
        //平板左侧在读推荐初始化
        initRecommend(v);
        v.findViewById(R.id.ivCourse).setOnClickListener(clickedView -> {
            //打开课程页面
            Intent intent = new Intent(getContext(), CourseActivity.class);
            startActivity(intent);
        });
    }

    /**
     * 平板左侧在读推荐初始化
     *
     * @param view 根节点
     */
    private void initRecommend(View view) {
        // All lookups use the root view passed down from initHeaderViews.
        recommendLayout = view.findViewById(R.id.rlRecommend);
        recommendEmptyText = view.findViewById(R.id.stuRecommendEmpty);
        recommendRecycler = view.findViewById(R.id.stuRecommendClass);
        recommendErrorLayout = view.findViewById(R.id.stuRecommendSE);
        recommendNoteText = view.findViewById(R.id.stuRecommendSENote);

        recommendData = new ArrayList<>();
        // The adapter is built over the recommendData list object.
        recommendAdapter = new RecommendAdapter(getContext(), recommendData);
        recommendRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recommendRecycler.setAdapter(recommendAdapter);
        recommendAdapter.setOnLessonClickListener((position, data) -> {
            // ClickGuard.canClick filters rapid repeat taps; the play request goes to the hosting
            // MainActivity through context.
            if (ClickGuard.canClick() && getActivity() != null) {
                ((MainActivity) context).onLessonPlay(position, data);
            }
        });
        recommendRecycler.addItemDecoration(new DividerDecoration(this));
    }

    /**
     * 平板学习任务数据填充
     *
     * @param view 根节点
     */
    private void initStudyTask(View view) {
        studyTaskRecycler = view.findViewById(R.id.stuStudyTask);
        taskAdapter = new TaskAdapter(getContext());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // Tasks scroll sideways instead of in the default vertical direction.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        studyTaskRecycler.setLayoutManager(linearLayoutManager);
        studyTaskRecycler.setAdapter(taskAdapter);
        studyTaskRecycler.addItemDecoration(new LeftSpacingDecoration(this));
        taskAdapter.setListener(new StudentTaskListener(this));
    }

    /**
     * 刷新学习任务和在读推荐
     */
    private void refreshData() {
        // Each load may show the shared loading dialog, which closes only after onLoadFinished has
        // been called twice.
        loadStudyTasks();
        loadUserInfo();
    }

    /**
     * Each of the two loads started by refreshData is counted here; the loading dialog is
     * dismissed when the count reaches 2, and the count goes back to 0 at that moment whether or
     * not the dialog was showing.
     */
    final void onLoadFinished() {
        // Example: two loads finish, so the count goes to 1 and then to 2, which resets it and
        // closes the dialog.
        pendingCount++;
        if (pendingCount >= 2) {
            pendingCount = 0;
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }


    final void showGuide(View view) {
        // A ViewStub can be inflated only once and is then replaced in the hierarchy, so showGuide
        // can run only once per root view.
        ViewStub viewStub = (ViewStub) view.findViewById(R.id.vsGuide);
        viewStub.inflate();
        FrameLayout guide = (FrameLayout) view.findViewById(R.id.flGuide);
        ImageView guide1 = (ImageView) view.findViewById(R.id.ivGuide1);
        ImageView guide2 = (ImageView) view.findViewById(R.id.ivGuide2);
        ImageView guide3 = (ImageView) view.findViewById(R.id.ivGuide3);
        ImageView guide4 = (ImageView) view.findViewById(R.id.ivGuide4);
        ImageView ivNext = (ImageView) view.findViewById(R.id.ivNext);
        // The guide starts on its first image.
        guide1.setVisibility(View.VISIBLE);
        guide.setVisibility(View.VISIBLE);
        // Each tap moves one step: image 1, then 2, then 3, then 4, where the button switches to
        // the final image. A tap while image 4 shows hides the overlay and records that the guide
        // was seen.
        ivNext.setOnClickListener(v -> {
            if (guide1.getVisibility() == View.VISIBLE) {
                guide1.setVisibility(View.GONE);
                guide2.setVisibility(View.VISIBLE);
                guide3.setVisibility(View.GONE);
                guide4.setVisibility(View.GONE);
                ivNext.setImageResource(R.drawable.main_guide_next);
            } else if (guide2.getVisibility() == View.VISIBLE) {
                guide1.setVisibility(View.GONE);
                guide2.setVisibility(View.GONE);
                guide3.setVisibility(View.VISIBLE);
                guide4.setVisibility(View.GONE);
                ivNext.setImageResource(R.drawable.main_guide_next);
            } else if (guide3.getVisibility() == View.VISIBLE) {
                guide1.setVisibility(View.GONE);
                guide2.setVisibility(View.GONE);
                guide3.setVisibility(View.GONE);
                guide4.setVisibility(View.VISIBLE);
                ivNext.setImageResource(R.drawable.main_guide_know);
            } else {
                guide.setVisibility(View.GONE);
                AppPrefs.getInstance().setGuideShown(true);
            }
        });
        // On tablets the first three images are placed over the views they point to, using the
        // on-screen coordinates of those views.
        if (TabletUtil.isTablet()) {
            //定位推荐在读的位置
            int[] location = new int[2];
            recommendLayout.getLocationOnScreen(location);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) guide1.getLayoutParams();
            params.leftMargin = location[0];
            // guide1 starts at the recommendation panel's left edge and 5 dp below its top.
            params.topMargin = location[1] + AppUtils.dpToPx(5);
            //定位车尾 的 位置
            int[] carTailLocation = new int[2];
            carTailIcon.getLocationOnScreen(carTailLocation);
            FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) guide2.getLayoutParams();
            params2.gravity = Gravity.END;
            // guide2 is aligned to the end, so its right margin counts from the display's right
            // edge. Example: width 1920, tail x 1700 and dpToPx(15) = 30 give 1920 − 1700 − 30 =
            // 190.
            params2.rightMargin = AppUtils.getDisplayWidth() - carTailLocation[0] - AppUtils.dpToPx(15);
            params2.topMargin = carTailLocation[1] + AppUtils.dpToPx(40);
            //定位学习任务的位置
            int[] taskLocation = new int[2];
            studyTaskRecycler.getLocationOnScreen(taskLocation);
            FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) guide3.getLayoutParams();
            // guide3 is shifted 80 dp right of and 80 dp below the task list's top-left corner.
            params3.leftMargin = taskLocation[0] + AppUtils.dpToPx(80);
            params3.topMargin = taskLocation[1] + AppUtils.dpToPx(80);
        }
    }

    /**
     * Trophy counts above 9999 show as "9999+": 12000 gives "9999+" and 9999 gives "9999". Any
     * exception while reading the count yields "0".
     */
    private String formatAwardCount(UserInfoBean userInfo) {
        try {
            if (userInfo.getAwardCnt() > 9999) {
                return "9999+";
            } else {
                return String.valueOf(userInfo.getAwardCnt());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * Coin counts are capped the same way at 99999: 100000 gives "99999+".
     */
    private String formatCoinCount(UserInfoBean userInfo) {
        try {
            if (userInfo.getCoinCnt() > 99999) {
                return "99999+";
            } else {
                return String.valueOf(userInfo.getCoinCnt());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    final void loadStudyTasks() {
        // A network type of 0 is treated as no connection, so no request is sent and no loading
        // dialog appears.
        if (AppUtils.getNetworkType(context) == 0) {
            //无网络：已标记时仅提示Toast，否则显示错误布局
            if (hasShownNetToastOnRefresh) {
                ToastUtils.showToastById(R.string.network_disconnect);
                return;
            }
            // The exception layout holds both the empty view and the error view; here the error
            // view and its retry link show, and the list is hidden.
            taskExceptionLayout.setVisibility(View.VISIBLE);
            taskEmptyView.setVisibility(View.GONE);
            taskNetErrorView.setVisibility(View.VISIBLE);
            studyTaskRecycler.setVisibility(View.GONE);
            taskNetErrorNote.setText(retrySpannable);
            return;
        }
        // The dialog is shown only when a request is actually sent.
        showLoadingDialog();
        // AutoDispose ties the subscription to this fragment's lifecycle, so the reply is dropped
        // after the matching end event; StudyTaskCallback receives the result.
        ApiClient.getInstance().create(ApiService.class).getStudyTasks()
                .compose(RxSchedulers.ioMain())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new StudyTaskCallback(this));
    }

    public void onNetworkStateChanged(boolean isOnline) {

    }

    private void cancelLesson(boolean enter) {
        if (!AppUtils.isNetworkAvailable()) {
            ToastUtils.showToastById(R.string.network_disconnect);
            return;
        }
        // The body is a JSON object holding only classSchId. If put throws JSONException, it is
        // printed and no request is sent.
        try {
            JSONObject data = new JSONObject();
            data.put("classSchId", classSchId);
            ApiClient.getInstance().create(ApiService.class).cancelLeave(ApiClient.toRequestBody(data))
                    .compose(RxSchedulers.ioMain())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(new CancelLeaveCallback(this, enter));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showUpdateIcon() {
        // The flag is stored even when updateIcon is null, as on phones, so the portrait dialog
        // still receives it.
        hasUnreadInfo = true;
        if (updateIcon != null) {
            updateIcon.setVisibility(View.VISIBLE);
        }
    }

    public void hideUpdateIcon() {
        hasUnreadInfo = false;
        if (updateIcon != null) {
            updateIcon.setVisibility(View.GONE);
        }
    }

    private void loadUserInfo() {
        // Uses the same no-connection check as loadStudyTasks, but with its own toast flag and the
        // recommendation error layout.
        if (AppUtils.getNetworkType(context) == 0) {
            //无网络：已标记时仅提示Toast，否则显示错误布局
            if (hasShownNetToast) {
                ToastUtils.showToastById(R.string.network_disconnect);
                return;
            }
            // Only the error layout shows: the empty text and the list are both hidden.
            setRecommendVisibility(false, false, true);
            recommendNoteText.setText(retrySpannable);
            return;
        }
        showLoadingDialog();
        // RecommendCallback receives the result under the same lifecycle binding as the task
        // request.
        ApiClient.getInstance().create(ApiService.class).getRecommend()
                .compose(RxSchedulers.ioMain())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new RecommendCallback(this));
    }

    public void bindUserInfo(UserInfoBean userInfo) {
        // Null user info leaves every view unchanged; each view is null-checked because phones
        // never look up the header text views.
        if (userInfo != null) {
            if (portraitView != null) {
                // Sex 2 gets the female placeholder image, and any other value gets the male one.
                if (userInfo.getSex() == 2) {
                    com.calmevex.student4.util.ImageLoader.loadImageRgb565(getActivity(), portraitView, userInfo.getPortrait(),
                            R.drawable.me_avatar_female);
                } else {
                    com.calmevex.student4.util.ImageLoader.loadImageRgb565(getActivity(), portraitView, userInfo.getPortrait(),
                            R.drawable.me_avatar_male);
                }
            }
            if (trophyText != null) {
                trophyText.setText(formatAwardCount(userInfo));
            }
            if (coinText != null) {
                coinText.setText(formatCoinCount(userInfo));
            }
            if (nameText != null) {
                // An empty or null name hides the name view instead of showing blank text.
                if (TextUtils.isEmpty(userInfo.getName())) {
                    nameText.setVisibility(View.GONE);
                } else {
                    nameText.setVisibility(View.VISIBLE);
                    nameText.setText(userInfo.getName());
                }
            }
        }
    }

    private void showLoadingDialog() {
        // The check stops the second of two loads from showing the dialog again.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * 左侧在读推荐布局控制
     *
     * @param empty        在读推荐为空时显示文本 布局是否显示
     * @param recommend    在读推荐是否显示
     * @param netErrStatus 加载失败布局是否显示
     */
    final void setRecommendVisibility(boolean empty, boolean recommend, boolean netErrStatus) {
        // Each flag controls one view on its own; for example, (true, false, false) shows only the
        // empty text.
        if (empty) {
            recommendEmptyText.setVisibility(View.VISIBLE);
        } else {
            recommendEmptyText.setVisibility(View.GONE);
        }
        if (recommend) {
            recommendRecycler.setVisibility(View.VISIBLE);
        } else {
            recommendRecycler.setVisibility(View.GONE);
        }
        if (netErrStatus) {
            recommendErrorLayout.setVisibility(View.VISIBLE);
        } else {
            recommendErrorLayout.setVisibility(View.GONE);
        }

    }

    final void fillActiveTask(StudyTaskBean data) {
        // Stays 0 if parsing fails, which makes the offset minus the device time.
        long serverTime = 0;
        try {
            // The server time string is parsed in a fixed GMT+08:00 zone, whatever zone the device
            // uses.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            df.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            serverTime = df.parse(data.getCurrentTime()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The offset is server time minus device time: a server clock 5000 ms ahead of the device
        // gives +5000.
        taskAdapter.setTimeOffset(serverTime - System.currentTimeMillis());
        taskAdapter.setTasks(data);
    }

    final void requestLeave() {
        if (!AppUtils.isNetworkAvailable()) {
            ToastUtils.showToastById(R.string.network_disconnect);
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("classSchId", classSchId);

            // Sends classSchId to loginClass, and StudentLoginCallback handles the reply.
            ApiClient.getInstance().create(ApiService.class).loginClass(ApiClient.toRequestBody(data))
                    .compose(RxSchedulers.ioMain())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(new StudentLoginCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void enterLesson(LessonBean lesson) {
        // classSchId is stored before the click guard, so it changes even when the tap is filtered
        // out.
        classSchId = lesson.getClassSchId();
        if (ClickGuard.canClick() && getActivity() != null) {
            // Course pattern 1 goes to onLessonReview; any other value goes to onLessonSelected.
            if (lesson.getCoursePattern() == 1) {
                ((MainActivity) getActivity()).onLessonReview(classSchId, lesson);
            } else {
                ((MainActivity) getActivity()).onLessonSelected(classSchId, lesson);
            }
        }
    }

    final void startMainClass(LoginBean loginBean) {
        // The dialog is shown only while the activity exists and is not finishing, because showing
        // a dialog on a finishing activity can fail.
        if (getActivity() != null && !getActivity().isFinishing()) {
            EvaluateDialog dialog = new EvaluateDialog(getActivity(), true, new StudentDialogListener(this));
            // The dialog cannot be closed with back or by tapping outside it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setData(loginBean.getData(), classSchId);
            dialog.show();
        }
    }

    /**
     * The server says the lesson changed: the task list is reloaded, here on tablets or on the
     * pager's task page on phones.
     */
    public void resetClassState(boolean reload) {
        if (!reload) {
            return;
        }
        if (taskAdapter != null) {
            // One load only, so the loading dialog closes when it finishes.
            pendingCount = 1;
            loadStudyTasks();
        } else if (viewPager != null) {
            ((StudentAdapter) viewPager.getAdapter()).taskFragment.refreshData();
        }
    }

    public void showClassStarted() {
        ToastUtils.showToastById(R.string.main_class_has_been_started);
    }

    public void showLeaveDialog(boolean enter) {
        // Each call builds a new dialog and replaces the previous one in the field.
        leaveDialog = new ConfirmDialog(context);
        leaveDialog.setMessage(R.string.main_cancel_ask_for_leave);
        leaveDialog.setNegativeButton(R.string.common_no, view -> {
        });
        // enter travels through cancelLesson to its callback and comes back to onLessonCancelled.
        leaveDialog.setPositiveButton(R.string.common_yes, v -> cancelLesson(enter));
        leaveDialog.show();
    }

    final void onLessonCancelled(boolean enter) {
        // When entering, the success toast is skipped and the pending lesson opens instead.
        if (!enter) {
            ToastUtils.showToastById(R.string.main_class_cancel_success);
        }
        if (taskAdapter != null) {
            // Marks the task for classSchId with duty 0; only tablets have the adapter here.
            taskAdapter.updateDuty(classSchId, 0);
        }
        if (enter && pendingLesson != null) {
            enterLesson(pendingLesson);
        }
    }

    /**
     * Phone pager with two pages: study tasks and my courses, with titles read from resources.
     */
    public class StudentAdapter extends FragmentPagerAdapter {
        private String[] pageTitles;
        TaskFragment taskFragment;
        CourseFragment courseFragment;

        public StudentAdapter(FragmentManager fm) {
            super(fm);
            pageTitles = new String[]{getResources().getString(R.string.student_study_task),
                    getResources().getString(R.string.student_my_course)};
            // Both pages are created once here, and getItem returns these same instances;
            // instantiateItem keeps the fields on the fragments the pager shows, even restored ones.
            taskFragment = new TaskFragment();
            courseFragment = new CourseFragment();
        }

        public void selectPage(int selectPosition) {
            // Position 0 scrolls the task page and any other position scrolls the course page;
            // each call is skipped if its field is null.
            if (selectPosition == 0) {
                if (taskFragment != null) {
                    taskFragment.scrollToTop();
                }
            } else {
                if (courseFragment != null) {
                    courseFragment.scrollToTop();
                }
            }
        }

        @Override
        public int getCount() {
            // The page count follows the titles array, which holds two entries.
            return pageTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return taskFragment;
                case 1:
                    return courseFragment;
                default:
                    // Positions beyond 1 have no page.
                    return null;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // The instanceof checks stop a fragment of the wrong type at either position from
            // being stored in the fields.
            if (position == 0 && item instanceof TaskFragment) {
                taskFragment = (TaskFragment) item;
            } else if (position == 1 && item instanceof CourseFragment) {
                courseFragment = (CourseFragment) item;
            }
            return item;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }
    }

    /**
     * A static class with a weak reference, so the handler itself holds the fragment only weakly
     * while messages are queued.
     */
    private static class FragmentHandler extends Handler {

        private final WeakReference<StudentFragment> fragmentRef;

        public FragmentHandler(StudentFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            StudentFragment fragment = fragmentRef.get();
        }
    }
}
