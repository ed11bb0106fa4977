/*
 * Shows a student's class schedule as a bottom-up list over a background that scrolls along with
 * it, and gives administrators a room-id field for entering a room instead. On each resume,
 * refresh loads the course list, picks a class, and loads that class's schedule. showSchedule then
 * fills the adapter and scrolls to the lesson window the adapter reports. checkLessonWindow reads
 * the server's current time and, when the next lesson is near, starts a chain of handler messages
 * that advance that time in 1-second or 10-second steps and pass it to the adapter. The fields
 * classId, scheduleIndex, classStartTime, classEndTime and courseList are shared across these
 * callbacks, and a handler message every three minutes repeats the whole load while the fragment
 * stays resumed.
 */
package com.calmevex.student4.ui.main;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.log.Logger;
import com.calmevex.library.base.BaseFragment;
import lib.common.base.net.ApiClient;
import lib.common.base.net.RxSchedulers;
import com.calmevex.library.util.KeyboardUtil;
import com.calmevex.library.util.ToastUtil;
import com.calmevex.library.util.statusbar.StatusBarHelper;
import com.calmevex.student4.R;
import com.calmevex.student4.api.ApiSubscriber;
import com.calmevex.student4.api.ClassService;
import com.calmevex.student4.entity.BaseBean;
import com.calmevex.student4.entity.ClassCourseBean;
import com.calmevex.student4.entity.ClassScheduleBean;
import com.calmevex.student4.entity.UserInfoBean;
import com.calmevex.student4.manager.UserManager;
import com.calmevex.student4.widget.ClassSelectDialog;
import com.calmevex.student4.widget.LoadingDialog;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 课程界面
 */
public class ClassFragment extends BaseFragment {

    /**
     * View references bound once in initViews. They are null until onCreateView runs, so every
     * method touching them assumes the view exists.
     */
    private RelativeLayout titleLayout;
    private ImageView trophyIcon;
    private TextView trophyText;
    private ImageView coinIcon;
    private TextView coinText;
    private TextView notifyText;
    private LinearLayout classLayout;
    private ImageView classIcon;
    private ImageView classArrow;
    private TextView unitText;
    private ScrollView planetScrollView;
    private RecyclerView listView;
    private RelativeLayout emptyLayout;//没有课程时显示
    private LinearLayout netErrorLayout;//网络错误时显示
    private TextView retryText;
    private RelativeLayout adminLayout;//管理员角色时显示
    private TextView enterRoomText;
    private EditText roomIdEdit;
    private ImageView deleteIcon;
    private ImageView homeworkIcon;

    private LinearLayoutManager layoutManager;
    private ClassScheduleAdapter adapter;
    private StatusBarHelper popupBuilder;
    private ClassSelectDialog classDialog;
    private LoadingDialog loadingDialog;
    private TextWatcher roomIdWatcher;

    /**
     * Copy of the last successful course list, handed to the class picker dialog. It is cleared
     * and refilled on every successful load and emptied when the server returns no courses.
     */
    private List<ClassCourseBean.DataBean> courseList = new ArrayList<>();
    /**
     * 课程id
     */
    private int classId;
    /**
     * 上课的开始时间
     */
    private long classStartTime;
    /**
     * 上课的结束时间
     */
    private long classEndTime;
    /**
     * 上次加载课表的班级id
     */
    private int scheduleIndex = -1;
    /**
     * 上次点击作业时间，防止连续快速点击作业按钮
     */
    private long lastHomeworkClickTime = 0;

    /**
     * Carries both the progress ticks and the periodic refresh, so removing one message code never
     * cancels the other.
     */
    private FragmentHandler handler = new FragmentHandler(this);

    /**
     * A progress message keeps its base time in obj and its step in arg1. A refresh message
     * carries no data.
     */
    private static final int MSG_UPDATE_PROGRESS = 300;
    private static final int MSG_FLAG_REFRESH = 301;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_class_fragment, container, false);
        initViews(view);
        return view;
    }

    /**
     * 初始化View
     */
    private void initViews(View view) {
        titleLayout = view.findViewById(R.id.rlTitle);
        trophyIcon = view.findViewById(R.id.ivTrophy);
        trophyText = view.findViewById(R.id.tvTrophy);
        coinIcon = view.findViewById(R.id.ivCoin);
        coinText = view.findViewById(R.id.tvCoin);
        notifyText = view.findViewById(R.id.tvNotify);
        classLayout = view.findViewById(R.id.llClass);
        classIcon = view.findViewById(R.id.ivClass);
        classArrow = view.findViewById(R.id.ivClassArrow);
        unitText = view.findViewById(R.id.tvUnit);
        planetScrollView = view.findViewById(R.id.svPlanet);
        listView = view.findViewById(R.id.rvList);
        emptyLayout = view
                .findViewById(R.id.rlNone);
        netErrorLayout = view.findViewById(R.id.llNetError);
        retryText = view.findViewById(R.id.tvRetry);
        adminLayout = view.findViewById(R.id.rlAdmin);
        enterRoomText = view.findViewById(R.id.tvEnterRoom);
        roomIdEdit = view.findViewById(R.id.etRoomID);
        deleteIcon = view.findViewById(R.id.ivDelete);
        homeworkIcon = view.findViewById(R.id.ivHomework);

        adapter = new ClassScheduleAdapter(getContext());
        adapter.setItemListener(new ClassScheduleAdapter.ItemListener() {
            @Override
            public void onClassClick(ClassScheduleBean.ClassSchBean schBean) {
                Logger.log("-----> CLASS_INFO " + schBean
                        .toString(), new Object[0]);
                // The tapped item's id becomes the shared classId, which the homework button and
                // later status changes also read.
                classId = schBean.getId();
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).changeStatus(2, classId);
                }
            }

            @Override
            public void onScheduleClick(ClassScheduleBean.ClassSchBean schBean, int
                    durationLeft, int durationRight) {
                classId = schBean.getId();
                // The duration values come from the adapter unchanged and are passed straight
                // through to the activity.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).showScheduleDetail(schBean, durationLeft, durationRight);
                }
            }
        });

        // reverseLayout is true, so position 0 sits at the bottom and the list grows upward.
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);
        listView.setHasFixedSize(true);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolls the background by a smaller step tied to the item count. With 20 items
                // and dy 40, that is 40*2/20 = 4 px, and the result is truncated toward zero by
                // the int cast.
                planetScrollView.scrollBy(dx, (int) (dy * 2f / adapter.getItemCount()));
            }
        });

        classLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards against opening a dialog on a finishing or detached activity.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // With zero or one course there is nothing to switch to, so the picker never
                // opens.
                if (courseList == null || courseList.size() <= 1) {
                    return;
                }
                // The dialog is built once and reused. Its dismiss listener rotates the arrow from
                // 90 back to 0 degrees, mirroring the rotation started when it opens.
                if (classDialog == null) {
                    classDialog = new ClassSelectDialog(getActivity(), classLayout);
                    classDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            ObjectAnimator animator = ObjectAnimator.ofFloat
                                    (classArrow, "rotation", 90f, 0f);
                            animator.setDuration(250);
                            animator.start();
                        }
                    });
                }
                classDialog.show();
                // The data and selection listener are set again on every opening, so the dialog
                // always shows the current courseList.
                classDialog.setData(courseList);
                classDialog.setCourseSelectListener(new ClassSelectDialog.CourseSelectListener() {
                    @Override
                    public void onCourseSelected(ClassCourseBean.DataBean dataBean) {
                        classLayout.setVisibility(View.VISIBLE);
                        // Course type 1 gets one title icon and every other type gets the other,
                        // the same rule used on first load.
                        if (dataBean.getCourseType() == 1) {
                            classIcon.setImageResource(R.drawable.main_class_title_shoot);
                        } else {
                            classIcon.setImageResource(R.drawable.main_class_title_bamboo);
                        }
                        // Pending progress ticks are dropped so the previous class's lesson timer
                        // does not keep updating the adapter for the newly chosen class.
                        handler.removeMessages(MSG_UPDATE_PROGRESS);
                        loadSchedule(dataBean.getClassId());
                    }
                });

                // Rotates the arrow to 90 degrees while the dialog is open.
                ObjectAnimator animator = ObjectAnimator.ofFloat(classArrow, "rotation", 0f, 90f);
                animator.setDuration(250);
                animator.start();
            }
        });

        // Counts are read from UserManager at view creation and again in updateUserInfo.
        trophyText.setText(formatAwardCount());
        coinText.setText(formatCoinCount());

        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh();
            }
        });

        homeworkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps within 5000 ms of the last accepted tap only show a toast and do not update
                // the timestamp. For example, after an accepted tap at 0 ms, a tap at 3000 ms is
                // refused and a tap at 5000 ms is accepted.
                if (System.currentTimeMillis() - lastHomeworkClickTime < 5000) {
                    ToastUtil.show(R.string.homework_click_quick);
                    return;
                }
                lastHomeworkClickTime = System.currentTimeMillis();
                // Passes scheduleIndex, the class whose schedule last loaded successfully, along
                // with classId, which may come from a tapped item or an entered room.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).openHomework(scheduleIndex, classId);
                }
            }
        });

        //不同角色的界面显示
        if (UserManager.getInstance().isAdmin()) {
            // Administrators get only the room entry panel, and the schedule, counters and error
            // views are hidden. Students only hide that panel.
            adminLayout.setVisibility(View.VISIBLE);
            planetScrollView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            netErrorLayout.setVisibility(View.GONE);
            trophyIcon.setVisibility(View.GONE);
            trophyText.setVisibility(View.GONE);

            coinText.setVisibility(View.GONE);
            coinIcon.setVisibility(View.GONE);
            // The enter button starts disabled, and the text watcher below enables it once the
            // field holds any text.
            enterRoomText.setEnabled(false);
            enterRoomText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The text is trimmed before checking, so whitespace-only input enables
                        // the button through the watcher but is turned away here with the input
                        // prompt.
                        if (!TextUtils.isEmpty(roomIdEdit.getText().toString().trim())) {
                            // Input that does not parse as a number falls into the catch and shows
                            // the room-id prompt. The value is parsed as an int, so a number
                            // outside the int range also falls into the catch.
                            classId = Integer.parseInt(roomIdEdit.getText().toString().trim());
                            if (getContext() != null) {
                                KeyboardUtil.hideKeyboard(getContext(), roomIdEdit);
                            }
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).enterRoom(classId);
                            }
                        } else {
                            ToastUtil.show(R.string.main_class_enter_room_input);
                        }
                    } catch (Exception e) {
                        ToastUtil.show(R.string.main_class_room_id_right);
                    }
                }
            });
            roomIdWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1,
                                              int i2) {

                }

                @Override
                public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                    // The delete icon and the enter button both follow whether the field is empty,
                    // with no trimming.
                    if (!TextUtils.isEmpty(s)) {
                        deleteIcon.setVisibility(View.VISIBLE);
                    } else {
                        deleteIcon.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(s)) {
                        enterRoomText.setEnabled(true);
                    } else {
                        enterRoomText.setEnabled(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            };
            roomIdEdit.addTextChangedListener(roomIdWatcher);
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the field goes through the watcher, which hides this icon and
                    // disables the enter button again.
                    roomIdEdit.setText("");
                }
            });
        } else if (UserManager.getInstance().isStudent()) {
            adminLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            // The status bar helper and loading dialog both need an activity, so neither is
            // created while detached.
            popupBuilder = StatusBarHelper.with(getActivity(), this);
            popupBuilder.titleBar(titleLayout).statusBarDarkFont(true, 0.2f).keyboardEnable(false).init();
            loadingDialog = new LoadingDialog(getActivity());
        }
        // Reports status 1 with the current classId, which is still 0 on a new fragment until an
        // item or room sets it.
        if (UserManager.getInstance().isStudent() && getActivity() != null) {
            ((MainActivity) getActivity()).changeStatus(1, classId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads the data and re-arms the three-minute refresh.
        refresh();
    }

    @Override
    public void onPause() {
        // Only the refresh message is removed on pause. Progress ticks already queued stay in the
        // handler.
        super.onPause();
        //页面不可见时，不去刷新
        handler.removeMessages(MSG_FLAG_REFRESH);
    }

    /**
     * 加载班级信息
     */
    private void loadClassList() {
        // Both message codes are cleared first. Because refresh posts its next message after this
        // call, at most one refresh message is queued through this path.
        handler.removeMessages(MSG_FLAG_REFRESH);
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        ApiClient.getInstance()
                .create(ClassService.class)
                .getCourseList()
                .a(RxSchedulers.applySchedulers())
                .a(this.t())
                .a(new ApiSubscriber() {
                    @Override
                    protected void onSuccess(BaseBean baseBean) {
                        handleCourseList((ClassCourseBean) baseBean);
                    }

                    protected void handleCourseList(ClassCourseBean data) {
                        // A successful response always clears the network error view and the
                        // suspension notice before the data is examined.
                        planetScrollView.setVisibility(View.VISIBLE);
                        netErrorLayout.setVisibility(View.GONE);
                        notifyText.setVisibility(View.GONE);
                        // A null body, a null list or an empty list all fall into the no-course
                        // state.
                        if (data != null && data.getData() != null && data.getData().size() > 0) {
                            classLayout.setVisibility(View.VISIBLE);
                            //scheduleIndex等于-1的时候，为第一次刷新
                            if (scheduleIndex < 0) {
                                // On the first load, the first course with type 2 is chosen, or
                                // the first entry if there is none. For types [1, 2, 1], the
                                // second entry is loaded.
                                int classId = data.getData().get(0).getClassId();
                                ClassCourseBean.DataBean dataBean = data.getData().get(0);
                                for (ClassCourseBean.DataBean bean : data.getData()) {
                                    if (bean.getCourseType() == 2) {
                                        classId = bean.getClassId();
                                        dataBean = bean;
                                        break;
                                    }
                                }
                                if (dataBean.getCourseType() == 1) {
                                    classIcon.setImageResource(R.drawable.main_class_title_shoot);
                                } else {
                                    classIcon.setImageResource(R.drawable.main_class_title_bamboo);
                                }
                                loadSchedule(classId);
                            } else {
                                // Later loads reuse scheduleIndex, so a class picked in the dialog
                                // stays selected across refreshes.
                                loadSchedule(scheduleIndex);
                            }
                            // courseList is refilled after the schedule request is issued. It is
                            // not read by that request.
                            courseList.clear();
                            courseList.addAll(data.getData());
                        } else {
                            // With no courses, the homework button, list, class selector and unit
                            // label are hidden and the empty layout is shown.
                            homeworkIcon.setVisibility(View.GONE);
                            courseList.clear();
                            planetScrollView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                            classLayout.setVisibility(View.GONE);
                            unitText.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        // Code 3001 shows the empty layout together with the suspension notice.
                        // Every other error shows the network error layout, whose retry text calls
                        // refresh.
                        if (code == 3001) {
                            planetScrollView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                            netErrorLayout.setVisibility(View.GONE);
                            classLayout.setVisibility(View.GONE);
                            unitText.setVisibility(View.GONE);
                            notifyText.setVisibility(View.VISIBLE);
                            notifyText.setText(getString(R.string.main_class_stop));
                        } else {
                            listView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.GONE);
                            netErrorLayout.setVisibility(View.VISIBLE);
                            planetScrollView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * 加载课程curriculum信息
     */
    private void loadSchedule(final int index) {
        // The index argument is a class id, and it is recorded in scheduleIndex only if the
        // response has data.
        ApiClient.getInstance()
                .create(ClassService.class)
                .getSchedule(index)
                .a(RxSchedulers.applySchedulers())
                .a(this.t())
                .a(new ApiSubscriber() {
                    @Override
                    protected void onSuccess(BaseBean baseBean) {
                        handleSchedule((ClassScheduleBean) baseBean);
                    }

                    protected void handleSchedule(ClassScheduleBean data) {
                        showSchedule(data, index);
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        // A schedule failure hides the homework button and list and shows the
                        // network error layout, the same result as a response without data.
                        homeworkIcon.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        netErrorLayout.setVisibility(View.VISIBLE);
                        planetScrollView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Renders a loaded schedule, updates lesson progress, and scrolls to the current lesson
     * window. A response with null data shows the network error state instead.
     */
    private void showSchedule(ClassScheduleBean data, int index) {
        if (data != null && data.getData() != null) {
            homeworkIcon.setVisibility(View.VISIBLE);
            planetScrollView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            netErrorLayout.setVisibility(View.GONE);
            unitText.setVisibility(View.VISIBLE);
            // The unit label is built by plain concatenation, with no space between the word and
            // the number.
            unitText.setText("Unit" + data.getData().getCourseProgressUnit());
            // Progress is reset with zeros before the new items are set, so the previous window
            // indicator does not carry over into the new list.
            adapter.updateProgress(0, 0, 0);
            adapter.setData(data.getData().getClassSchVOS());
            // May set classStartTime and classEndTime and start the tick chain before the scroll
            // logic below reads the lesson window.
            checkLessonWindow(data);

            // range[0] is the window's item position and range[1] chooses the vertical offset
            // below. Scrolling happens when the adapter asks for it or when a different class was
            // loaded.
            final int[] range = adapter.getLessonWindow();
            //列表滚动到上课窗口
            if (adapter.shouldScroll(range) || scheduleIndex != index) {
                final int index2 = range[0];
                // Scrolls one item past range[0] so the target row is laid out before the delayed
                // pass measures it.
                listView.scrollToPosition(index2 + 1);
                // The 50 ms delay lets the list lay out after scrollToPosition, so the child
                // lookup finds the row in most cases. A null child skips the adjustment.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // getChildAt takes an index among visible children, so the first visible
                        // adapter position is subtracted from the adapter position.
                        View view = listView.getChildAt(index2 + 1 - layoutManager
                                .findFirstVisibleItemPosition());
                        if (view != null) {
                            int translationY = 0;
                            // The offset places part of the row at the list's middle. With a 1200
                            // px list and a 300 px row: value 0 gives 600-50=550, value 1 gives
                            // 450, and values 2 or 3 give 350. Any other value leaves the
                            // translation at 0.
                            if (range[1] == 0) {
                                translationY = listView.getHeight() / 2 - view
                                        .getHeight() / 6;
                            }
                            if (range[1] == 1) {
                                translationY = listView.getHeight() / 2 - view
                                        .getHeight() / 2;
                            }
                            if (range[1] == 2 || range[1] == 3) {
                                translationY = listView.getHeight() / 2 - view
                                        .getHeight
                                                () * 5 / 6;
                            }
                            listView.smoothScrollBy(0, translationY);
                        }
                    }
                }, 50);
            }
            //记录本次加载课表的班级id
            scheduleIndex = index;
        } else {
            // Without data, the homework button is hidden and the network error layout is shown,
            // but scheduleIndex keeps its previous value.
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            netErrorLayout.setVisibility(View.VISIBLE);
            planetScrollView.setVisibility(View.GONE);
            homeworkIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 判断上课窗口
     */
    private void checkLessonWindow(final ClassScheduleBean data) {
        // Without a lesson list there is nothing to compare against, so the stored lesson times
        // and tick chain are left untouched.
        if (data == null || data.getData() == null
                || data.getData().getClassSchVOS() == null) {
            return;
        }

        try {
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale
                    .getDefault());
            // The server's current time is used, not the device clock. A string that does not
            // match the pattern throws ParseException, which is caught below and skips the whole
            // check.
            long currentTime = format1.parse(data.getCurrentTime()).getTime();
            String nextClassStart = null;
            String nextClassEnd = null;
            // Lesson indexes are mapped into 1..lessonSize. With 10 lessons, index 23 becomes 3
            // and index 20 becomes 10 rather than 0.
            int lessonSize = data.getData().getClassSchVOS().size();
            // The loop does not break, so if several entries match the soon-lesson index, the last
            // one wins.
            for (ClassScheduleBean.ClassSchBean schBean : data.getData().getClassSchVOS()) {
                int index = schBean.getIndex() % lessonSize == 0 ? lessonSize : schBean.getIndex
                        () % lessonSize;
                //条件是schBean.getIndex()对lessonSize进行取余
                if (index == schBean.getSoonLessonIndex()) {
                    // Seconds are appended so the date and time strings match the same yyyy-MM-dd
                    // HH:mm:ss pattern as the current time.
                    nextClassStart = schBean.getClassDate() + " " + schBean.getStartTime() +
                            ":00";
                    nextClassEnd = schBean.getClassDate() + " " + schBean.getEndTime() +
                            ":00";
                }
            }

            if (nextClassStart != null) {
                classStartTime = format1.parse(nextClassStart).getTime();
                classEndTime = format1.parse(nextClassEnd).getTime();
                //判断在 -20～+21分钟的范围，才会去更新当前进度
                long distance = 20 * DateUtils.MINUTE_IN_MILLIS;
                // The window runs from 20 minutes before the start to 21 minutes after the end.
                // For a 10:00 to 10:40 lesson, times from 9:40 through 11:01 start progress
                // updates.
                if (currentTime >= classStartTime - distance && currentTime <= classEndTime + distance + DateUtils.MINUTE_IN_MILLIS) {
                    //更新进度
                    updateProgress(currentTime);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新上课进度，开课前每1秒、开课后每10秒更新一次
     *
     * @param currentTime 当前时间
     */
    public void updateProgress(long currentTime) {
        // Pushes the time to the adapter, then stops once the time reaches 20 minutes past the
        // end. Because the window check allows 21 minutes, a time in that last minute updates once
        // and schedules nothing.
        adapter.updateProgress(currentTime, classStartTime, classEndTime);
        if (currentTime >= classEndTime + DateUtils.MINUTE_IN_MILLIS * 20) {
            handler.removeMessages(MSG_UPDATE_PROGRESS);
            return;
        }

        // The handler adds arg1 to obj when the message arrives, so the server time advances by
        // the same amount as the delay without reading the device clock.
        Message msg = handler.obtainMessage();
        msg.what = MSG_UPDATE_PROGRESS;
        msg.obj = currentTime;

        // After the start, ticks come every 10 s. Up to and including the start, they come every 1
        // s. From 9:59:58 with a 10:00 start, ticks go 9:59:59, 10:00:00, 10:00:01, then 10:00:11,
        // and so on.
        if (currentTime > classStartTime) {
            msg.arg1 = 10000;
            handler.sendMessageDelayed(msg, 10000);
        } else {
            //如果是在20分钟内上课，则延迟1秒计算开始上课的进度
            msg.arg1 = 1000;
            handler.sendMessageDelayed(msg, 1000);
        }
    }

    /**
     * 刷新界面数据
     */
    public void refresh() {
        // Only students load data or schedule refreshes, so administrators never start the handler
        // loop.
        if (UserManager.getInstance().isStudent()) {
            // Loads data first, then queues the next refresh three minutes later through
            // MSG_FLAG_REFRESH.
            loadClassList();
            //三分钟刷新一次
            handler.sendEmptyMessageDelayed(MSG_FLAG_REFRESH, 1000 * 180);
        }
    }

    /**
     * 更新用户界面数据
     */
    public void updateUserInfo(UserInfoBean bean) {
        // The bean is only null-checked. The displayed values are read from UserManager, not from
        // the bean.
        if (bean != null) {
            trophyText.setText(formatAwardCount());
            coinText.setText(formatCoinCount());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The status bar helper is released only if onViewCreated created it with an attached
        // activity.
        if (popupBuilder != null) {
            popupBuilder.destroy();
        }
        // Null removes every pending message and runnable, including the delayed scroll adjustment
        // and the progress and refresh chains.
        handler.removeCallbacksAndMessages(null);
        if (roomIdEdit != null) {
            // The watcher is attached only in the administrator branch, and the keyboard is
            // released in every case.
            roomIdEdit.removeTextChangedListener(roomIdWatcher);
            KeyboardUtil.releaseKeyboard(getContext(), roomIdEdit);
        }
    }

    /**
     * 获得奖杯数
     */
    private String formatAwardCount() {
        // Any exception while reading the user info, such as missing user data, falls through to
        // "0".
        try {
            // Counts above 9999 are capped to "1w+", so 9999 shows as "9999" and 10000 shows as
            // "1w+".
            if (UserManager.getInstance().getUserInfo().getAwardCnt() > 9999) {
                return "1w+";
            } else {
                return String.valueOf(UserManager.getInstance().getUserInfo().getAwardCnt());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * 获得金币数
     */
    private String formatCoinCount() {
        // Same fallback as the trophy count: any exception yields "0".
        try {
            // Counts above 99999 are capped to "10w+", so 99999 shows in full and 100000 shows the
            // capped text.
            if (UserManager.getInstance().getUserInfo().getCoinCnt() > 99999) {
                return "10w+";
            } else {
                return String.valueOf(UserManager.getInstance().getUserInfo().getCoinCnt());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * Static and holding only a WeakReference, so queued messages do not keep the fragment
     * strongly reachable.
     */
    private static class FragmentHandler extends Handler {

        private final WeakReference<ClassFragment> fragmentRef;

        public FragmentHandler(ClassFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // A collected fragment makes any message a no-op, which ends both the tick and refresh
            // chains.
            ClassFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            if (msg.what == MSG_UPDATE_PROGRESS) {//更新当前学习状态
                // Adds the step to the previous base time and calls updateProgress, which posts
                // the next tick, so the chain continues until the end cutoff or until its messages
                // are removed.
                fragment.updateProgress((long) msg.obj + msg.arg1);
            }

            // Calling refresh here reloads and posts the next message, which keeps the
            // three-minute cycle going until onPause or loadClassList removes it.
            if (msg.what == MSG_FLAG_REFRESH) {//三分钟刷新一次
                fragment.refresh();
            }
        }
    }
}
