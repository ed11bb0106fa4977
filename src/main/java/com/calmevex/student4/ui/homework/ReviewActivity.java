/*
 * Runs the review screen for one class session: a horizontal list of puzzle boxes, a horizontal
 * top-ten ranking, and the student's own rank. onCreate reads the class id and lesson from the
 * intent, binds views, builds the lists for either a phone or a tablet, and wires the click
 * listeners. onResume re-applies the immersion bar and, if the network is up, requests the puzzle
 * boxes (answer handled by ReviewListCallback) and the ranking (ReviewRankCallback fills rankItems
 * and selfRank). Tapping a box is throttled to one request every two seconds and sends a
 * checkIsDoing request whose answer goes to ReviewPuzzleCallback. The detail screen is opened with
 * request code 11, and returning from it reloads the puzzle list.
 */
package com.calmevex.student4.ui.homework;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.common.base.net.ApiClient;
import lib.common.base.net.RxSchedulers;
import lib.common.base.util.analytics.AnalyticsTracker;
import app.util.AppUtils;
import app.util.ToastUtils;

import com.calmevex.library.widget.MultiShapeView;
import com.calmevex.student4.R;
import com.calmevex.student4.config.AppConfig;
import com.calmevex.student4.entity.LessonBean;
import com.calmevex.student4.entity.PuzzleBean;
import com.calmevex.student4.entity.ReviewRankBean;
import com.calmevex.student4.network.ApiService;
import com.calmevex.student4.network.ErrorMessages;
import com.calmevex.student4.ui.BaseAdaptActivity;
import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.util.ErrorReporter;
import com.calmevex.student4.util.ImageLoader;
import com.calmevex.student4.util.LogReporter;
import com.calmevex.student4.util.TabletUtil;
import com.calmevex.student4.util.TimeFormatter;
import com.calmevex.student4.widget.ConfirmDialog;
import com.calmevex.student4.widget.TitleBar;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewActivity extends BaseAdaptActivity {

    private RecyclerView questionList;
    RecyclerView rankList;

    /**
     * The question decoration currently attached on phones. It is kept so updateItemDecoration can
     * remove exactly this instance before adding its replacement.
     */
    private RecyclerView.ItemDecoration phoneDecoration;
    /**
     * The question decoration currently attached on tablets, starting as
     * WideLeadInsetSpacing111Decoration. It is swapped by updateItemDecoration in the same
     * remove-then-add way.
     */
    private RecyclerView.ItemDecoration padDecoration;

    QuestionAdapter questionAdapter;
    ReviewRankAdapter rankAdapter;

    private MultiShapeView avatarView;
    TextView emptyNote;
    private TextView rankText;
    private ImageView rankFirstIcon;
    private ImageView rankPlusIcon;
    TitleBar titleBar;
    private TextView rankNoneText;
    private TextView scoreText;
    private TextView timeText;
    LinearLayout meLayout;
    FrameLayout rankLayout;

    /**
     * Time in milliseconds of the last start request that was sent. startPuzzle refuses taps
     * within 2000 ms of it; the initial 0 lets the first tap through.
     */
    private long lastClickTime = 0;

    /**
     * Created on the first 3012 response and then reused, so its negative button and dismiss
     * listener are set only once.
     */
    private ConfirmDialog switchDeviceDialog;

    /**
     * Work state returned to the caller: 0 means none started, 1 means partly done, 2 means all
     * done. It is set only by saveWorkResult.
     */
    private int workStatus = 0;

    private LessonBean lessonBean;
    /**
     * Taken from the "class_room_id" extra (0 if absent) and sent as classSchId in every request.
     */
    private int classRoomId;
    // 记录日志用的lesson tag
    String lessonTag = "";

    /**
     * Backing list of questionAdapter. The adapter keeps this same reference, so the list must be
     * changed in place, not reassigned, for updates to show.
     */
    List<PuzzleBean.Data> questions;
    /**
     * Backing list of rankAdapter. ReviewRankCallback clears and refills it in place.
     */
    List<ReviewRankBean.TopTen> rankItems;
    /**
     * Read by saveWorkResult; when null or empty, no result is set.
     */
    List<PuzzleBean.Data> puzzles;
    /**
     * Set by ReviewRankCallback and drawn by updateSelfRank. Null is drawn the same way as "no
     * rank".
     */
    ReviewRankBean.Self selfRank;

    /**
     * 保存做题的结果，将应该做的还是已经做了的统计下来
     */
    final void saveWorkResult() {
        // With nothing to count, any result recorded earlier stays as it was.
        if (puzzles == null || puzzles.isEmpty()) {
            return;
        }

        boolean isUnStart = true;
        boolean isAllDone = true;
        // Any status above 0 clears isUnStart, and any status below 2 clears isAllDone. For
        // example, statuses [0,0] give 0, [2,2] give 2, and [2,1] give 1. isUnStart is checked
        // first, so all-zero always yields 0.
        for (PuzzleBean.Data item : puzzles) {
            if (item.getStatus() > 0) {
                isUnStart = false;
            }
            if (item.getStatus() < 2) {
                isAllDone = false;
            }
        }
        workStatus = 1; // 其它状态
        if (isUnStart) {
            workStatus = 0;
        } else if (isAllDone) {
            workStatus = 2;
        }

        Intent intent = new Intent();
        intent.putExtra("work_status", workStatus);
        // setResult only records the value; the caller receives it when this activity finishes.
        setResult(RESULT_OK, intent);
    }

    private void setupUserAndLayout() {
        // Sex 2 passes the female avatar drawable and any other value the male one. It must run
        // after bindViews, because it and the list setup use the bound views.
        if (AppPrefs.getInstance().getUserInfo().getSex() == 2) {
            ImageLoader.loadImageRgb565(this, avatarView, AppPrefs.getInstance().getUserInfo().getPortrait(), R.drawable.me_avatar_female);
        } else {
            ImageLoader.loadImageRgb565(this, avatarView, AppPrefs.getInstance().getUserInfo().getPortrait(), R.drawable.me_avatar_male);
        }
        if (TabletUtil.isTablet())
            setupPadLists();
        else
            setupPhoneLists();
    }

    private void setupPhoneLists() {
        // Builds horizontal layout managers, new backing lists and adapters for both lists. Only
        // the question decoration is kept in a field; the rank list decoration is never replaced.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        questions = new ArrayList<>();
        questionAdapter = new QuestionAdapter(this, questions);
        questionList.setLayoutManager(manager);
        questionList.setAdapter(questionAdapter);
        phoneDecoration = new ReviewLeftOffsetDecoration(this);
        questionList.addItemDecoration(phoneDecoration);

        LinearLayoutManager rankManager = new LinearLayoutManager(this);
        rankManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rankItems = new ArrayList<>();
        rankAdapter = new ReviewRankAdapter(this, rankItems);
        rankList.setLayoutManager(rankManager);
        rankList.setAdapter(rankAdapter);
        rankList.addItemDecoration(new ReviewEndSpacingDecoration(this));
    }

    /**
     * Ranks 1 to 3 show a medal image instead of the number. A rank of 0 or below is drawn like a
     * missing rank, with only the "none" text showing.
     */
    final void updateSelfRank() {
        if (selfRank != null) {
            if (selfRank.getRank() <= 0) {
                rankText.setVisibility(View.GONE);
                rankFirstIcon.setVisibility(View.GONE);
                rankNoneText.setVisibility(View.VISIBLE);
                scoreText.setVisibility(View.GONE);
                timeText.setVisibility(View.GONE);
            } else {
                rankNoneText.setVisibility(View.GONE);
                scoreText.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.VISIBLE);
                scoreText.setText(selfRank.getScore() + "分");
                timeText.setText(TimeFormatter.formatRankTime(selfRank.getTime()));

                if (selfRank.getRank() == 1) {
                    rankText.setVisibility(View.GONE);
                    rankFirstIcon.setVisibility(View.VISIBLE);
                    rankFirstIcon.setImageResource(R.drawable.review_rank_first);
                } else if (selfRank.getRank() == 2) {
                    rankText.setVisibility(View.GONE);
                    rankFirstIcon.setVisibility(View.VISIBLE);
                    rankFirstIcon.setImageResource(R.drawable.review_rank_second);
                } else if (selfRank.getRank() == 3) {
                    rankText.setVisibility(View.GONE);
                    rankFirstIcon.setVisibility(View.VISIBLE);
                    rankFirstIcon.setImageResource(R.drawable.review_rank_third);
                } else {
                    rankText.setVisibility(View.VISIBLE);
                    rankText.setText(String.valueOf(selfRank.getRank()));
                    rankFirstIcon.setVisibility(View.GONE);
                }
            }
            // Large ranks are capped. For example, rank 1500 first sets the text "1500", which
            // this replaces with "999" next to the plus icon. Ranks at or below 0 also reach here
            // and hide the plus icon.
            if (selfRank.getRank() > 999) {
                rankPlusIcon.setVisibility(View.VISIBLE);
                rankText.setText(String.valueOf(999));
            } else {
                rankPlusIcon.setVisibility(View.GONE);
            }
        } else {
            // With no selfRank, only the "none" text is shown.
            rankText.setVisibility(View.GONE);
            rankFirstIcon.setVisibility(View.GONE);
            rankNoneText.setVisibility(View.VISIBLE);
            scoreText.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
        }
    }

    private void setupPadLists() {
        // Same as the phone setup, but it starts with WideLeadInsetSpacing111Decoration, stored in
        // padDecoration, and a different rank decoration.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        questions = new ArrayList<>();
        questionAdapter = new QuestionAdapter(this, questions);
        questionList.setLayoutManager(manager);
        questionList.setAdapter(questionAdapter);
        padDecoration = new WideLeadInsetSpacing111Decoration(this);
        questionList.addItemDecoration(padDecoration);

        LinearLayoutManager rankManager = new LinearLayoutManager(this);
        rankManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rankItems = new ArrayList<>();
        rankAdapter = new ReviewRankAdapter(this, rankItems);
        rankList.setLayoutManager(rankManager);
        rankList.setAdapter(rankAdapter);
        rankList.addItemDecoration(new ReviewFirstItemSpacing(this));
    }

    private void bindViews() {
        // Must run before setupUserAndLayout and bindListeners, which use these fields.
        questionList = findViewById(R.id.rlQuestion);
        rankList = findViewById(R.id.rlMedalRank);
        avatarView = findViewById(R.id.review_avatar);
        emptyNote = findViewById(R.id.tvNoPersonNote);
        rankText = findViewById(R.id.review_rank);
        rankFirstIcon = findViewById(R.id.review_rank_first);
        rankPlusIcon = findViewById(R.id.review_rank_plus);
        titleBar = findViewById(R.id.tbTitle);
        rankNoneText = findViewById(R.id.tvRankNone);
        scoreText = findViewById(R.id.tv_review_score);
        timeText = findViewById(R.id.tv_review_time);
        meLayout = findViewById(R.id.llMe);
        rankLayout = findViewById(R.id.flRank);
    }

    private void requestReviewRank() {
        try {
            // Sends {classSchId} to listRank, does the work on the io scheduler and delivers on
            // the main thread. AutoDispose ends the subscription at the lifecycle event matching
            // the one it started in, which is onPause when called from onResume. If put throws
            // JSONException, the trace is only printed and no request is sent.
            JSONObject obj = new JSONObject();
            obj.put("classSchId", classRoomId);
            ApiClient.getInstance().create(ApiService.class).listRank(ApiClient.toRequestBody(obj))
                    .compose(RxSchedulers.ioToMain())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(new ReviewRankCallback(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void requestPuzzleList() {
        try {
            // Same request pattern as requestReviewRank, aimed at listPuzzleBoxes. It runs on
            // every resume and again after the detail screen returns with request code 11.
            JSONObject obj = new JSONObject();
            obj.put("classSchId", classRoomId);
            ApiClient.getInstance().create(ApiService.class).listPuzzleBoxes(ApiClient.toRequestBody(obj))
                    .compose(RxSchedulers.ioToMain())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(new ReviewListCallback(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 调整做题item的视图尺寸和位置
     */
    final void adjustQuestionLayout(int nums) {
        // The cast requires questionList's parent to be a RelativeLayout. Exactly two items are
        // centered at wrap width with the flush decorations; any other count fills the parent
        // width with the inset decorations.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) questionList.getLayoutParams();
        if (nums == 2) {
            // 两个位置，左右居中排列
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            updateItemDecoration(true);
        } else {
            layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            updateItemDecoration(false);
        }
        // Applying the params again is what makes the rule and size changes take effect.
        questionList.setLayoutParams(layoutParams);
    }

    private void bindListeners() {
        // questionAdapter must already exist, which is why this runs after setupUserAndLayout.
        questionAdapter.setClickListener((position, item) -> {
            // colorMode is an inherited field. When it is 0, a tap only shows the network error
            // toast and nothing is started.
            if (colorMode == 0) {
                ToastUtils.showToastById(R.string.network_error);
                return;
            }
            if (item != null) {
                startPuzzle(item);
            }
        });

        // The title bar's left button goes through the same back path as the system back key.
        titleBar.getLeftButton().setOnClickListener(v -> onBackPressed());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 11, used by openPuzzleDetail, triggers a reload. The resultCode and
        // data are ignored.
        if (requestCode == 11) {
            requestPuzzleList();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.review_activity);

        if (getIntent() != null) {
            // Without the extra, the id is 0, and 0 is then sent in every request.
            classRoomId = getIntent().getIntExtra("class_room_id", 0);
            lessonBean = (LessonBean) getIntent().getSerializableExtra("class_room_sch");
            if (lessonBean != null) {
                // For example, level 2, unit 3, lesson 4 gives "P2U3L4". Without a lesson, the tag
                // is "Sch" plus the id, such as "Sch15". The tag labels the log reports in
                // handleStartFailure.
                lessonTag = "P" + lessonBean.level + "U" + lessonBean.getUnit() + "L" + lessonBean.getLesson();
            } else {
                lessonTag = "Sch" + classRoomId;
            }
        }

        // Order matters: views first, then adapters, then listeners that use those adapters.
        bindViews();
        setupUserAndLayout();
        bindListeners();

        Map<String, String> data = new HashMap<>();
        data.put("stuid", String.valueOf(AppPrefs.getInstance().getUserId()));
        // Logs a "page_homework" analytics event with the student id on each creation.
        AnalyticsTracker.trackEvent(this, "page_homework", data);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-applied on every resume. DismissTitleBarCallback does the same after the
        // switch-device dialog closes.
        immersionBar
                .titleBar(titleBar)
                .statusBarDarkFont(true)
                .navigationBarEnable(false)
                .init();

        // When offline, the self and rank sections are hidden and neither request is sent. The
        // lists keep whatever they held before.
        if (!AppUtils.isNetworkAvailable()) {
            ToastUtils.showToastById(R.string.network_disconnect);
            meLayout.setVisibility(View.GONE);
            rankLayout.setVisibility(View.GONE);
            return;
        }

        requestPuzzleList();
        requestReviewRank();
    }

    /**
     * 打开单独的做题界面
     */
    final void openPuzzleDetail(PuzzleBean.Data item) {
        // Box ids 1 and 2 each log their own analytics event; other ids log nothing.
        if (item.getId() == 1) {
            Map<String, String> data = new HashMap<>();
            data.put("stuid", String.valueOf(AppPrefs.getInstance().getUserId()));
            AnalyticsTracker.trackEvent(this, "btn_choose", data);
        } else if (item.getId() == 2) {
            Map<String, String> data = new HashMap<>();
            data.put("stuid", String.valueOf(AppPrefs.getInstance().getUserId()));
            AnalyticsTracker.trackEvent(this, "btn_read", data);
        }
        // The class id is appended to pageUrl as plain text with no separator, and in debug mode
        // "&debug=1" follows it.
        String spell = item.getPageUrl() + classRoomId;
        if (AppConfig.isDebugMode()) {
            spell += "&debug=1";
        }
        Intent detailIntent = new Intent(this, ReviewDetailActivity.class);
        detailIntent.putExtra("reviewPageUrl", spell);
        detailIntent.putExtra("class_sch_id", classRoomId);
        detailIntent.putExtra("class_room_sch", lessonBean);
        // Request code 11 is the one onActivityResult watches for to reload the boxes.
        startActivityForResult(detailIntent, 11);
    }

    private void startPuzzle(PuzzleBean.Data item) {
        long now = System.currentTimeMillis();
        // For example, a send at 10000 ms and a tap at 11500 ms is refused; a tap at 12000 ms or
        // later goes through.
        if (now - lastClickTime < 2 * 1000) {
            ToastUtils.showToastById(R.string.homework_click_quick);
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("classSchId", classRoomId);
            object.put("puzzleBoxDetailId", item.getId());

            // The time is stamped only when a request is about to be sent, so refused taps do not
            // extend the wait.
            lastClickTime = System.currentTimeMillis();
            ApiClient.getInstance().create(ApiService.class).checkIsDoing(ApiClient.toRequestBody(object))
                    .compose(RxSchedulers.ioToMain())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(new ReviewPuzzleCallback(this, item));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    final void handleStartFailure(PuzzleBean.Data item, int code, String resp) {
        if (code == 3012) {
            // 在其它设备复习
            if (switchDeviceDialog == null) {
                // The negative button and dismiss listener are attached only here, on first
                // creation. The shared dismissListener re-applies the immersion bar when the
                // dialog closes.
                switchDeviceDialog = new ConfirmDialog(this);
                switchDeviceDialog.setMessage(R.string.homework_switch_device);
                switchDeviceDialog.setNegativeButton(R.string.common_cancel, new ReviewEmptyClickListener(this));
                switchDeviceDialog.setOnDismissListener(dismissListener);
            }
            // Confirming continues the box of this response.
            switchDeviceDialog.setPositiveButton(R.string.common_sure, new DataClickListener(this, item));
            // The positive button is replaced on every 3012 response before showing, so confirming
            // acts on the latest tapped item.
            switchDeviceDialog.show();
        } else if (code == 3023) {
            // 没有作业
            ToastUtils.showToastById(R.string.review_no_homework);
            // 记录返回错误信息
            ErrorReporter.reportError(6, 60002, resp);
            // Codes 3023 and 3024 show the same toast but report different error numbers and log
            // texts, each tagged with lessonTag.
            LogReporter.reportOperation(8, 8, "没有作业 " + lessonTag);
        } else if (code == 3024) {
            // 未配置复习题目
            ToastUtils.showToastById(R.string.review_no_homework);
            // 记录返回错误信息
            ErrorReporter.reportError(6, 60003, resp);
            LogReporter.reportOperation(8, 9, "未配置复习题目 " + lessonTag);
        } else if (code == 202) {
            // 点的太快了，防止连点
            ToastUtils.showToastById(R.string.homework_click_quick);
        } else {
            // Any other code shows the text ErrorMessages derives from the code and the response.
            ToastUtils.showToast(ErrorMessages.getErrorMessage(code, resp));
        }
    }

    /**
     * 根据条目数目更新边距计算
     *
     * @param hideToEnd 为true表示只有两个条目时居中排列，为false表示默认显示
     */
    private void updateItemDecoration(boolean hideToEnd) {
        // Uses the same tablet check as setupUserAndLayout, so the decoration removed is the one
        // that was installed. Removing before adding keeps exactly one question decoration, so
        // offsets never stack.
        if (TabletUtil.isTablet()) {
            questionList.removeItemDecoration(padDecoration);
            if (hideToEnd) {
                padDecoration = new FlushLeadSpacing47Decoration(this);
            } else {
                padDecoration = new LeadInsetSpacing111Decoration(this);
            }
            questionList.addItemDecoration(padDecoration);
        } else {
            questionList.removeItemDecoration(phoneDecoration);
            if (hideToEnd) {
                phoneDecoration = new FlushLeadSpacing46Decoration(this);
            } else {
                phoneDecoration = new LeadInsetSpacing78Decoration(this);
            }
            questionList.addItemDecoration(phoneDecoration);
        }
    }

    /**
     * Reports a tapped box with its adapter position. bindListeners supplies the only
     * implementation shown.
     */
    interface QuestionClickListener {
        void onQuestionClick(int position, PuzzleBean.Data item);
    }

    public class QuestionAdapter extends RecyclerView.Adapter<QuestionViewHolder> {

        /**
         * The same list object as the activity's questions, read live on every bind.
         */
        List<PuzzleBean.Data> items;
        QuestionClickListener clickListener;
        private Context context;

        QuestionAdapter(Context context, List<PuzzleBean.Data> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void setClickListener(QuestionClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @NonNull
        @Override
        public QuestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new QuestionViewHolder(LayoutInflater.from(context).inflate(R.layout.review_question_item, null));
        }

        @Override
        public void onBindViewHolder(@NonNull QuestionViewHolder holder, int position) {
            // The picture is loaded for every status, even status 0, where it is kept INVISIBLE so
            // it still takes up its space.
            ImageLoader.loadImage(context, holder.centerPicture, items.get(position).getImageUrl());
            // Status 0 shows only the lock image loaded from getLockImageUrl. Status 1 shows the
            // picture. Status 2 shows the picture with the unlock layout on top.
            if (items.get(position).getStatus() == 0) {
                holder.centerPicture.setVisibility(View.INVISIBLE);
                holder.lockIcon.setVisibility(View.VISIBLE);
                holder.unlockLayout.setVisibility(View.GONE);
                ImageLoader.loadImage(context, holder.lockIcon, items.get(position).getLockImageUrl());
            } else if (items.get(position).getStatus() == 1) {
                holder.centerPicture.setVisibility(View.VISIBLE);
                holder.lockIcon.setVisibility(View.GONE);
                holder.unlockLayout.setVisibility(View.GONE);
            } else if (items.get(position).getStatus() == 2) {
                holder.centerPicture.setVisibility(View.VISIBLE);
                holder.lockIcon.setVisibility(View.GONE);
                holder.unlockLayout.setVisibility(View.VISIBLE);
            }

            holder.scoreText.setText(items.get(position).getScore() + "分");
            holder.timeText.setText(TimeFormatter.formatRankTime(items.get(position).getTime()));

            holder.typeText.setText(items.get(position).getName());
            // The fully qualified name is needed because, inside ReviewActivity, the simple name
            // QuestionClickListener means the nested interface, not this package-level class.
            holder.rootLayout.setOnClickListener(new com.calmevex.student4.ui.homework.QuestionClickListener(this, position));
        }
    }

    /**
     * Looks up each child view once when the holder is created, so binding only sets content.
     */
    class QuestionViewHolder extends RecyclerView.ViewHolder {
        // 题目列表中的选项
        private ImageView centerPicture;
        private ImageView lockIcon;
        private RelativeLayout unlockLayout;
        private TextView scoreText;
        private TextView timeText;
        private TextView typeText;
        private RelativeLayout rootLayout;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            this.centerPicture = itemView.findViewById(R.id.iv_question_center_picture);
            this.lockIcon = itemView.findViewById(R.id.ivLock);
            this.unlockLayout = itemView.findViewById(R.id.rlUnlock);
            this.scoreText = itemView.findViewById(R.id.tv_question_score);
            this.timeText = itemView.findViewById(R.id.tv_question_time);
            this.typeText = itemView.findViewById(R.id.tv_question_type);
            this.rootLayout = itemView.findViewById(R.id.rlRoot);
        }
    }

    /**
     * Field initializers run when the activity is constructed, so this is non-null by the time
     * handleStartFailure attaches it.
     */
    private DialogInterface.OnDismissListener dismissListener = new DismissTitleBarCallback(this);
}
