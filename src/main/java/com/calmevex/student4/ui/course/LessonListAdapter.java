/*
 * Shows lessons in a RecyclerView as pages of up to four, followed by a single footer row.
 * updateLessons splits the flat list into LessonGroup pages, and each LessonGroupHolder binds one
 * page to four LessonItemView slots. A holder redraws its slots on every countdown tick, reading
 * adapter-wide state that callers set: the playing, work and selected lesson ids, the evaluating
 * flag and the server time. Each holder copies the LessonActionListener present when it is
 * created, so setActionListener must run before holders are built. After release, no further
 * redraws happen.
 */
package com.calmevex.student4.ui.course;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ScreenUtils;
import app.util.SoundPlayer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.calmevex.library.widget.CountDownView;
import com.calmevex.student4.R;
import com.calmevex.student4.entity.LessonBean;
import com.calmevex.student4.util.TabletUtil;

import java.util.ArrayList;
import java.util.List;

public class LessonListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The item type covers lesson pages, and the footer type covers the single row placed one past
     * the last page.
     */
    private static final int VIEW_TYPE_ITEM = 0x01;
    private static final int VIEW_TYPE_FOOTER = 0x02;

    // 填充的列表数据
    private List<LessonBean> lessons;
    /**
     * Pages of at most four lessons built by updateLessons; each page is one adapter row.
     */
    private List<LessonGroup> groups;
    // 列表的行数
    private int groupCount = 1;
    /**
     * classSchId of the lesson whose row shows the room countdown, or -1 for none; it is written
     * directly by package code and reset by clearSelection.
     */
    int playingLessonId = -1;
    int pendingLessonId = -1;
    // 需要更新作业状态的课程(ClassSchId)
    int workLessonId = -1;
    // 做评价动效
    private boolean evaluating = false;
    /**
     * Server timestamp that each holder passes to its CountDownView when a page is bound; it must
     * be set through setServerTime before binding.
     */
    private long serverTime = 0;
    // 选中的课程
    private int selectedLessonId;
    /**
     * Page index and in-page index of the selected lesson, or {-1, -1} for none;
     * updateSelectedPosition compares against it.
     */
    private int[] selectedPosition;

    /**
     * Set by release; once it is true, refreshItems returns at once on both binds and ticks.
     */
    private boolean released = false;

    private Context context;
    private LessonActionListener actionListener;
    private SoundPlayer player;

    public LessonListAdapter(Context context) {
        this.context = context;
        groups = new ArrayList<>();
        selectedPosition = new int[2];
        selectedPosition[0] = -1;
        selectedPosition[1] = -1;

        // A single SoundPlayer is built here and handed to every LessonItemView in every holder.
        List<Integer> sounds = new ArrayList<>();
        sounds.add(R.raw.class_star);
        player = new SoundPlayer(sounds);
    }

    @Override
    public synchronized int getItemCount() {
        if(groups == null) {
            return 0;
        }
        if(groups.size() == 0) {
            return 0;
        }
        return groups.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The position equal to groups.size() is the footer slot, which getItemCount adds only
        // when groups is non-empty.
        if(position == groups.size()) {
            return VIEW_TYPE_FOOTER;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if(getItemViewType(position) == VIEW_TYPE_ITEM) {
            LessonGroup group = groups.get(position);
            ((LessonGroupHolder)holder).bindGroup(position, group);
        } else {
            ((FooterViewHolder)holder).updateFooterLayout();
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == VIEW_TYPE_FOOTER) {
            return new FooterViewHolder(LayoutInflater.from(context).inflate(R.layout.class_list_recycle_footer, parent, false));
        } else {
            return new LessonGroupHolder(LayoutInflater.from(context).inflate(R.layout.class_list_recycle_item, parent, false), actionListener);
        }
    }

    /**
     * Resets highlight and animation state without touching the lesson data and without calling
     * notifyDataSetChanged, so visible rows change only at their next bind or tick.
     */
    public void clearSelection() {
        playingLessonId = -1;
        pendingLessonId = -1;
        workLessonId = -1;
        evaluating = false;
        selectedPosition[0] = -1;
        selectedPosition[1] = -1;
    }

    public void setActionListener(LessonActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Returns {page, index} for the lesson whose getLesson() equals selectedLessonId; if there is
     * none, it returns the waiting-to-study lesson, and otherwise {-1, -1}. Both scans continue
     * after a hit, so the last match wins. Example: with 10 lessons and the selected one at flat
     * index 5, the result is {1, 1}. Any exception is printed and the partial result is returned.
     */
    public int[] findSelectedPosition() {
        int[] pos = new int[]{-1, -1};
        try {
            boolean findResult = false;
            // 扫描收到的列表
            for (int i = 0; i < groups.size(); i++) {
                for (int j = 0; j < groups.get(i).lessons.size(); j++) {
                    if (groups.get(i).lessons.get(j).getLesson() == selectedLessonId) {
                        pos[0] = i;
                        pos[1] = j;
                        findResult = true;
                    }
                }
            }
            // 没找到选中的，就查找待学习的
            if (!findResult) {
                // 扫描收到的列表
                for (int i = 0; i < groups.size(); i++) {
                    for (int j = 0; j < groups.get(i).lessons.size(); j++) {
                        if (groups.get(i).lessons.get(j).isWaitingStudy()) {
                            pos[0] = i;
                            pos[1] = j;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pos;
    }

    public boolean isEvaluating() {
        return evaluating;
    }

    /**
     * Null or empty input returns early and leaves the previous pages, selection and groupCount in
     * place.
     */
    public void updateLessons(int selected, List<LessonBean> lessons) {
        if(lessons == null || lessons.size() == 0) {
            return;
        }
        this.selectedLessonId = selected;
        this.lessons = lessons;
        groups.clear();
        // Ceiling division by four: 10 lessons give 3 pages holding 4, 4 and 2 lessons.
        int groupsSize = lessons.size() % 4 == 0 ? lessons.size() / 4 : lessons.size() / 4 + 1;
        for(int i = 0; i < groupsSize; i++) {
            LessonGroup group = new LessonGroup();
            int fromIndex = i * 4;
            // The last page is clipped to the list end so subList stays in bounds; with 10
            // lessons, page 2 spans indexes 8 to 10.
            int toIndex = fromIndex + 4;
            if(toIndex > lessons.size()) {
                toIndex = lessons.size();
            }
            // The pages hold the same LessonBean references as the caller's list, so the setters
            // used later also change the caller's objects.
            group.lessons.addAll(lessons.subList(fromIndex, toIndex));
            groups.add(group);
        }
        // groupCount decides the footer size: a single page gets a full footer, and more pages
        // collapse it.
        groupCount = groups.size();
        notifyDataSetChanged();
    }

    /**
     * Writes the score into every lesson whose classSchId equals workLessonId, so workLessonId
     * must be set first.
     */
    public void updateWorkStatus(int score) {
        for (int i = 0; i < groups.size(); i++) {
            for (int j = 0; j < groups.get(i).lessons.size(); j++) {
                LessonBean lesson = groups.get(i).lessons.get(j);
                if (lesson.getClassSchId() == workLessonId) {
                    lesson.setWorkStatus(score);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 标记已评价状态
     * @param classSchId 标记已评价的课程Id
     */
    public void markEvaluated(int classSchId) {
        for (int i = 0; i < groups.size(); i++) {
            for (int j = 0; j < groups.get(i).lessons.size(); j++) {
                LessonBean lesson = groups.get(i).lessons.get(j);
                if (lesson.getClassSchId() == classSchId) {
                    lesson.setEvaluateStatus(2);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setServerTime(long time) {
        this.serverTime = time;
    }

    /**
     * The new position is stored either way. Example: from {-1, -1} to {0, 2} returns true, and a
     * second call with {0, 2} returns false.
     */
    public boolean updateSelectedPosition(int[] position) {
        // 更新选中位置信息，返回位置是否有变化
        boolean scrollNeed = (selectedPosition[0] != position[0] || selectedPosition[1] != position[1]);
        selectedPosition[0] = position[0];
        selectedPosition[1] = position[1];
        return scrollNeed;
    }

    /**
     * Only isRemote == 2 turns evaluation on and redraws; any other value leaves the flag as it
     * was. While the flag is on, the row matching workLessonId plays the star animation.
     */
    public void startEvaluating(int isRemote) {
        if (isRemote == 2) {
            evaluating = true;
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike startEvaluating, this does not redraw, so the change shows only at the next bind or
     * tick.
     */
    public void setEvaluating(boolean evaluating) {
        this.evaluating = evaluating;
    }

    /**
     * Matches scoreWorkId against classSchId, updates every lesson that matches, then redraws all
     * rows.
     */
    public void updateDuty(int scoreWorkId, int duty) {
        for (int i = 0; i < groups.size(); i++) {
            for (int j = 0; j < groups.get(i).lessons.size(); j++) {
                LessonBean lesson = groups.get(i).lessons.get(j);
                if (lesson.getClassSchId() == scoreWorkId) {
                    lesson.setDuty(duty);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Draws one page: a background chosen by row position, a CountDownView whose ticks trigger
     * redraws, and four fixed LessonItemView slots filled in page order.
     */
    class LessonGroupHolder extends RecyclerView.ViewHolder implements CountDownView.CountDownListener {

        private List<LessonItemView> itemViews = new ArrayList<>();
        private ImageView backgroundImage;
        private CountDownView countDown;
        private FrameLayout contentLayout;
        private LessonGroup group;
        private int position;
        private long currentTime;

        LessonActionListener listener;

        @SuppressLint("ClickableViewAccessibility")
        public LessonGroupHolder(View itemView, LessonActionListener listener) {
            super(itemView);
            this.listener = listener;
            contentLayout = itemView.findViewById(R.id.clRoot);
            backgroundImage = itemView.findViewById(R.id.ivBackGround);
            countDown = itemView.findViewById(R.id.cdCountDown);

            // 倒计时实现
            countDown.setOnCountdownListener(this);

            // Tablets size each page to the full screen height with a 4:3 width; phones use the
            // full width with a 16:9 height. Example: a 1080-wide phone gets 1920-tall pages.
            if(TabletUtil.isTablet()) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)contentLayout.getLayoutParams();
                layoutParams.height = ScreenUtils.getScreenHeight();
                layoutParams.width = (int)(layoutParams.height * 4f / 3f);
                contentLayout.setLayoutParams(layoutParams);
            } else {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)contentLayout.getLayoutParams();
                layoutParams.width = ScreenUtils.getScreenWidth();
                layoutParams.height = (int)(layoutParams.width * 16f / 9f);
                contentLayout.setLayoutParams(layoutParams);
            }

            itemViews.add(itemView.findViewById(R.id.livLesson1));
            itemViews.add(itemView.findViewById(R.id.livLesson2));
            itemViews.add(itemView.findViewById(R.id.livLesson3));
            itemViews.add(itemView.findViewById(R.id.livLesson4));

            for(LessonItemView itemView1 : itemViews) {
                // Each slot gets its own callback bound to this holder and this adapter, plus the
                // shared sound player.
                itemView1.setListener(new LessonItemCallback(this, LessonListAdapter.this));
                itemView1.setPlayer(player);
            }

        }

        /**
         * 倒计时回调
         * @param count 倒计时时间戳
         */
        @Override
        public void onTick(long count) {
            // The tick value replaces currentTime and is passed to every slot, so item states
            // follow the countdown clock rather than the time of the bind.
            this.currentTime = count;

            refreshItems();
        }

        public void bindGroup(int position, LessonGroup group) {
            // 存下索引和数据
            this.position = position;
            this.group = group;
            // start is called with the adapter's current serverTime on every bind, including binds
            // of a recycled holder to a new page.
            countDown.start(serverTime);

            refreshItems();
        }

        private void refreshItems() {
            // 已释放时不再刷新
            if(released) {
                return;
            }

            // 布局背景
            if (position % 3 == 0) {
                Glide.with(context).load(R.drawable.class_item_bg_1).format(DecodeFormat.PREFER_RGB_565).into(backgroundImage);
            } else if (position % 3 == 1) {
                Glide.with(context).load(R.drawable.class_item_bg_2).format(DecodeFormat.PREFER_RGB_565).into(backgroundImage);
            } else if (position % 3 == 2) {
                Glide.with(context).load(R.drawable.class_item_bg_3).format(DecodeFormat.PREFER_RGB_565).into(backgroundImage);
            }

            // 清除之前
            for(LessonItemView itemView : itemViews) {
                itemView.bindLesson(null, 0L);
            }

            // 每个组内的针对具体课程的数据进行填充
            for (int i = 0; i < group.lessons.size(); i++) {
                LessonBean lesson = group.lessons.get(i);
                if (lesson != null) {
                    // 填充item View
                    itemViews.get(i).bindLesson(lesson, currentTime);
                    // Only the row whose classSchId equals playingLessonId shows the room
                    // countdown; every other row hides the waiting dialog on each refresh.
                    if(playingLessonId == lesson.getClassSchId()) {
                        itemViews.get(i).updateRoomCountdown();
                    } else {
                        itemViews.get(i).hideWaitingDialog();
                    }
                    // The work lesson animates only while evaluating is true; when evaluating is
                    // false, that row is left as it was, and every other row stops its animation.
                    if (workLessonId == lesson.getClassSchId()) {
                        if (evaluating) {
                            // Star Animation for Evaluation
                            itemViews.get(i).startStarAnimation();
                        }
                    } else {
                        itemViews.get(i).stopStarAnimation();
                    }
                }
            }
        }
    }

    /**
     * Starts at the full footer size: on a tablet, screen height with two-thirds of that as width;
     * on a phone, screen width with 8:9 height.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rootLayout;

        public FooterViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rlRoot);
            if(TabletUtil.isTablet()) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)rootLayout.getLayoutParams();
                layoutParams.height = ScreenUtils.getScreenHeight();
                layoutParams.width = (int)(ScreenUtils.getScreenHeight() * 2f / 3f);
                rootLayout.setLayoutParams(layoutParams);
            } else {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)rootLayout.getLayoutParams();
                layoutParams.width = ScreenUtils.getScreenWidth();
                layoutParams.height = (int) (layoutParams.width * 8.0f / 9.0f);
                rootLayout.setLayoutParams(layoutParams);
            }
        }

        /**
         * A single page gets the full footer with its background; with more pages, the footer
         * shrinks to zero along one side and turns transparent. Example on a 1080-wide phone: one
         * page gives a 960-tall footer, and two pages give 0.
         */
        public void updateFooterLayout() {
            if(TabletUtil.isPhone()) {
                if(groupCount == 1) {
                    // 布局大小属性
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)rootLayout.getLayoutParams();
                    layoutParams.width = ScreenUtils.getScreenWidth();
                    layoutParams.height = (int)(layoutParams.width * 8.0f / 9.0f);
                    rootLayout.setLayoutParams(layoutParams);
                    // 布局背景
                    rootLayout.setBackgroundResource(R.drawable.class_item_bg_footer);
                } else {
                    // 布局大小属性
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)rootLayout.getLayoutParams();
                    layoutParams.width = ScreenUtils.getScreenWidth();
                    layoutParams.height = 0;
                    rootLayout.setLayoutParams(layoutParams);
                    // 布局背景
                    rootLayout.setBackgroundResource(R.drawable.transparent);
                }
            } else {
                // 平板情况
                if(groupCount == 1) {
                    // 布局大小属性
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)rootLayout.getLayoutParams();
                    layoutParams.height = ScreenUtils.getScreenHeight();
                    layoutParams.width = (int)(ScreenUtils.getScreenHeight() * 2f / 3f);
                    rootLayout.setLayoutParams(layoutParams);
                    // 布局背景
                    rootLayout.setBackgroundResource(R.drawable.class_item_bg_footer);
                } else {
                    // 布局大小属性
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)rootLayout.getLayoutParams();
                    layoutParams.height = ScreenUtils.getScreenHeight();
                    layoutParams.width = 0;
                    rootLayout.setLayoutParams(layoutParams);
                    // 布局背景
                    rootLayout.setBackgroundResource(R.drawable.transparent);
                }
            }
        }
    }

    /**
     * An inner class, not static, so each instance keeps a reference to its adapter.
     */
    public class LessonGroup {
        public List<LessonBean> lessons = new ArrayList<>();
    }

    /**
     * 列表项上的操作回调接口
     */
    public interface LessonActionListener {
        void onRequestClassStatus(LessonBean lessonBean);
        void onStartPlayback(LessonBean lessonBean);
        void onOpenPlayback(LessonBean lessonBean);
        void onRequestStartClass(LessonBean lessonBean);
        void onOpenLesson(LessonBean lessonBean);
    }

    /**
     * Sets only the flag that refreshItems checks, so binds and ticks after this no longer redraw
     * items.
     */
    public void release() {
        released = true;
    }
}
